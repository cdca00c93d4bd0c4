/*
 * Passes every input event on to the stage and records when the user last pressed a key, moved the
 * mouse, scrolled or touched down. A background thread keeps the screen on and checks every two
 * minutes. After more than five minutes without such input, it lets the screen turn off and ends.
 * dispose stops the loop the next time it wakes up.
 */
package com.cytavex.words.common;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.entry.DoodleGame;

public class BadInputProcessor implements InputProcessor, Runnable, Disposable
{
	Stage stage;
	Thread thread;
	boolean alive = true;
	/**
	 * Time in ms of the last key down, mouse move, scroll or touch down; drags, touch ups, key ups
	 * and typed keys don't refresh it.
	 */
	long last;

	public BadInputProcessor(Stage stage)
	{
		this.stage = stage;
		// The thread is created here but started only when the stage runs the queued action on its
		// next act.
		thread = new Thread(this);
		stage.addAction(Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				thread.start();
			}
		}));
	}

	@Override
	public boolean keyDown(int keycode)
	{
		last = System.currentTimeMillis();
		return stage.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character)
	{
		return stage.keyTyped(character);
	}

	@Override
	public boolean keyUp(int keycode)
	{
		return stage.keyUp(keycode);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		last = System.currentTimeMillis();
		return stage.mouseMoved(screenX, screenY);
	}

	@Override
	public boolean scrolled(int amount)
	{
		last = System.currentTimeMillis();
		return stage.scrolled(amount);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		last = System.currentTimeMillis();
		return stage.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		return stage.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		return stage.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public void dispose()
	{
		// Only clears the flag; the loop sees it once its current two-minute sleep ends, and the
		// screen flag is not changed here.
		alive = false;
	}

	@Override
	public void run()
	{
		DoodleGame.KeepScreenOn(true);
		last = System.currentTimeMillis();
		while (alive)
		{
			try
			{
				// Because checks are two minutes apart, the screen can stay on up to about seven
				// minutes after the last input.
				Thread.sleep(2 * 60 * 1000);
				long now = System.currentTimeMillis();
				// 五分钟无输入则允许熄屏
				if (now - last > 5 * 60 * 1000)
				{
					DoodleGame.KeepScreenOn(false);
					// The thread ends here, and later input does not set the keep-on flag again
					// from this class.
					break;
				}
			} catch (Exception e1)
			{

			}
		}
	}

}
