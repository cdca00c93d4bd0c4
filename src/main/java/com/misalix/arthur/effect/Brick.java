/*
 * Builds a short brick-shatter effect at one tile cell. Five fragment actors start at the cell's
 * lower-left corner, each with its own random launch angle and a shared random speed. After a fall
 * each fragment fades, and the whole group is added to the tile layer and removes itself after ten
 * seconds.
 */
package com.misalix.arthur.effect;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.BackgroundLayer;
import com.misalix.arthur.MyTmxLayer;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.cytavex.words.common.FallingAction;

public class Brick {

	static public void breakBrick(int col, int row, MyTmxLayer tmx, TextureAtlas atlas){
		Group group = new LayerGroup();
		float x = col * tmx.getTileWidth();
		float y = row * tmx.getTileHeight();
		// Fragment velocities are stored interleaved as (vx, vy) pairs, so fragment i uses slots
		// 2*i and 2*i+1.
		float [] velocity = new float[10];
		velocity[0] = 0; velocity[1] = 0; velocity[2] = 0; velocity[3] = 0; velocity[4] = 0; velocity[5] = 0;
		velocity[6] = 0; velocity[7] = 0; velocity[8] = 0; velocity[9] = 0;
		// One speed between 850 and 1200 is shared by all five fragments, so only their directions
		// differ.
		float speed= MathUtils.random(850, 1200);
		float [] theta = new float [10];
		// Five [min, max] angle ranges in degrees, one pair per fragment; for example, fragment 1
		// gets an angle between 30 and 80.
		theta[0] = 95; theta[1] = 165; theta[2] = 30; theta[3] = 80; theta[4] = 120; theta[5] = 160;
		theta[6] = 85; theta[7] = 95; theta[8] = 45; theta[9] =90;
		int index = 0;
		for(int i=0; i<5; ++i){
			// An angle of 90 with speed 1000 gives velocity (0, 1000), straight up.
			float angle = MathUtils.random(theta[2*i], theta[2*i+1]);
			velocity[index++] = MathUtils.cosDeg(angle) * speed;
			velocity[index++] = MathUtils.sinDeg(angle) * speed;
		}
		
		int scene = tmx.getSceneNumber();
		// backgroundMap is indexed from zero, so scene numbers start at 1.
		scene = BackgroundLayer.backgroundMap[scene-1];
		for(int i=0; i<5; ++i){
			// Scene 2 and fragment 3 look up the region "brick23".
			TextureRegion region = atlas.findRegion("brick"+scene+i);
			ScalableAnchorActor actor = new ScalableAnchorActor(region);
			actor.setAnchor(0, 0);
			actor.setPosition(x, y);
			Action fall = new FallingAction(x, y, velocity[2*i], velocity[2*i+1], 1.2f);
			// After the fall, the alpha drops to 0.1 over 1.2 seconds.
			Action alpha = Actions.alpha(0.1f, 1.2f);
			Action seq = Actions.sequence(fall, alpha);
			actor.addAction(seq);
			
			group.addActor(actor);
		}
		
		// The ten-second removal comes well after each fragment's fall and fade.
		group.addAction(Actions.delay(10, Actions.removeActor()));
		tmx.addActor(group);
	}
}
