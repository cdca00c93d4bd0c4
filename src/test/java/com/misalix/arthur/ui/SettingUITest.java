/*
 * Opens the settings board from the main menu's private "setting" button. It checks that the music
 * and sound switches swap their texture, update the live and saved settings, and silence the
 * audio, and that the board closes by back, by its close button or by a tap on its mask. The field
 * helper reads private members by reflection and is also used by the other layer tests; saved
 * decodes the settings JSON from preferences.
 */
package com.misalix.arthur.ui;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.misalix.GameTestBase;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.data.Settings;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.entry.Audio;
import com.misalix.entry.DoodleGame;

/** The settings board, and sound and music following its switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingUITest extends GameTestBase {

	/** a field of o's class or of the class that one extends */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f;
		try {
			// Looks first in the object's own class, then one level up; a field declared deeper in
			// the hierarchy still throws NoSuchFieldException.
			f = o.getClass().getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			f = o.getClass().getSuperclass().getDeclaredField(name);
		}
		f.setAccessible(true);
		return (T) f.get(o);
	}

	void tap(Actor a) {
		tap(a.getX(), a.getY());
	}

	SettingUI openSettings() throws Exception {
		tap(SettingUITest.<Actor>field(screen(), "setting"));
		for (Actor a : screen().getStage().getActors()) {
			if (a instanceof SettingUI) return (SettingUI) a;
		}
		throw new AssertionError("no settings board");
	}

	static Music music(String file) {
		// AssetManager.get throws when the file is not loaded, so this also checks that the track
		// was loaded under "music/".
		return Utils.getAssetManager().get("music/" + file, Music.class);
	}

	static Settings saved() {
		return new Json().fromJson(Settings.class, DoodleGame.getPref().getString("settings", null));
	}

	@Test
	public void switchesFlipAndPersistAndCreditsComeAndGo() throws Exception {
		toMainMenu();
		SettingUI ui = openSettings();
		assertSame(ui.on, ui.musicBtn.getTextureRegion());

		tap(ui.musicBtn);
		assertSame(ui.off, ui.musicBtn.getTextureRegion());
		assertTrue(activity.getSettings().musicOff);
		assertTrue(saved().musicOff);
		tap(ui.soundBtn);
		assertTrue(saved().sfxOff);

		tap(ui.credit);
		assertNull(ui.optionLayer.getParent());
		assertSame(ui, ui.creditLayer.getParent());
		tap(60, 437); // the credits' back
		assertSame(ui, ui.optionLayer.getParent());
		assertNull(ui.creditLayer.getParent());

		back();
		assertNull(ui.getParent());
		assertTrue(saved().musicOff);

		ui = openSettings();
		assertSame(ui.off, ui.musicBtn.getTextureRegion());
		tap(ui.close);
		assertNull(ui.getParent());
		ui = openSettings();
		tap(400, 20); // the mask around the board
		assertNull(ui.getParent());
	}

	@Test
	public void soundAndMusicObeyTheSwitches() throws Exception {
		toMainMenu();
		SettingUI ui = openSettings();
		Audio audio = Audio.getInstance();
		assertTrue(music("menu.ogg").isPlaying());
		// playSound returns null once sound is off, so a non-null result here shows sound starts
		// on.
		assertNotNull(audio.playSound(0, false));

		tap(ui.musicBtn);
		assertFalse(music("menu.ogg").isPlaying());
		tap(ui.soundBtn);
		assertNull(audio.playSound(0, false));

		// a level with the music off stays silent; switched on again the battle music plays
		BaseGame game = Utils.getBaseGame();
		game.setScreen(new GameScene(game).initGLV(2));
		frames(3);
		assertFalse(music("battle.ogg").isPlaying());
		// Turning music back on takes both the setting and onSwitchMusic; the scene's battle track
		// then plays, not the menu's.
		activity.getSettings().musicOff = false;
		audio.onSwitchMusic(true);
		assertTrue(music("battle.ogg").isPlaying());
		assertFalse(music("menu.ogg").isPlaying());
	}
}
