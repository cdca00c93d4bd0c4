/*
 * Drives the third boss, which flies and has hurt-back disabled. Its first frame moves it 15 px
 * left. Attack 1 schedules profile.bulletN shots. Attack 2 starts a looping sound and spawns a
 * beam beside the boss. While xpAttacking is set, detectAttack damages the hero whenever the
 * beam's rectangle overlaps the hero's box. After 2s of animation and a 0.2s fade, BeamStopper
 * clears the flag, removes the beam and stops the sound.
 */
package com.misalix.arthur.data;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.MarioX;
import com.misalix.arthur.MonsterBoss;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.ScheduleAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.Audio;

public class BossData3 extends BossData {
    Array<TextureRegion> bulletAni;
    Array<TextureRegion> beamAni;
    boolean xpAttacking = false;
    Audio.SoundData loopSound;
    final float aniTime = 0.8f;

    public BossData3(MonsterBoss boss) {
        super(boss);
        // Created empty; the beam actor is bound via setActor when each beam finishes animating.
        beamStopper = new BeamStopper(null);
        boss.setFlying();
        boss.enableHurtBack(false);
        bulletAni = BossData.loadTextureA("data/boss2.atlas", "bulletA");
        beamAni = BossData.loadTextureA("data/boss3.atlas", "beam");
    }

    @Override
    public void initBossData() {
        // Returning true after the first act applies the 15 px shift exactly once.
        boss.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                boss.translateObject(-15, 0);
                return true;
            }
        });
    }

    @Override
    public AnimateAction getAni() {
        return new AnimateAction(aniTime, bulletAni);
    }

    @Override
    public int getFireFlySoundID() {
        return 24;
    }

    @Override
    public void playAttack1() {
        MonsterProfile profile = boss.getProfile();
        // bulletInterval is in milliseconds and is converted to seconds for ScheduleAction.
        boss.addAction(new ScheduleAction(boss.shoot, 0, profile.bulletInterval / 1000f, profile.bulletN));
    }

    @Override
    public void detectAttack() {
        // The beam actor is read only while xpAttacking is set, which playAttack2 sets and
        // BeamStopper clears.
        if (xpAttacking) {
            MarioX hero = boss.getHero();
            if (hero.isAlive()) {
                Rectangle box = hero.getBoundingBox();
                ScalableAnchorActor a = beamStopper.actor;
                float w = a.getWidth(), h = a.getHeight();
                // Converts the anchored position to a bottom-left corner: with w 200, anchorX 0.5
                // and getX 400, x becomes 300.
                float x = a.getX() - a.getAnchorX() * w, y = a.getY() - a.getAnchorY() * h;
                Rectangle r = Rectangle.tmp.set(x, y, w, h);
                // Damage is applied on every call while overlapping, so a longer overlap costs
                // more hp.
                if (r.overlaps(box)) {
                    hero.addHp(-getAttackPower2());
                }
            }
        }
    }

    @Override
    public void playAttack2() {
        loopSound = Audio.getInstance().playSound(25, true);
        xpAttacking = true;
        ScalableAnchorActor beam = new ScalableAnchorActor(null);
        // setActor(beam) runs right here, while the sequence is built, so beamStopper.actor points
        // at this beam during the attack; the run step calls the stopper once the animation and
        // fade finish.
        beam.addAction(sequence(new AnimateAction(2f, beamAni), alpha(0, 0.2f), run(beamStopper.setActor(beam))));
        boss.getTMXLayer().addActor(beam);
        Rectangle box = boss.getBoundingBox();
        // Offsetting by half the first frame's width puts the beam's near end at the boss's side
        // when its horizontal anchor is centered.
        int hw = beamAni.get(0).getRegionWidth() / 2;
        beam.setY(box.y + box.height / 2);
        if (boss.isRightFace()) {
            beam.setFlipX(false);
            beam.setX(box.x + box.width + hw);
        } else {
            beam.setFlipX(true);
            beam.setX(box.x - hw + 6);
        }
    }

    @Override
    public void onCompleteA2() {
        super.onCompleteA2();
    }

    BeamStopper beamStopper;

    // Ends the beam attack: removes the beam actor and stops its looping sound.
    class BeamStopper implements Runnable {
        ScalableAnchorActor actor;

        BeamStopper(ScalableAnchorActor a) {
            actor = a;
        }

        BeamStopper setActor(ScalableAnchorActor a) {
            actor = a;
            return this;
        }

        @Override
        public void run() {
            xpAttacking = false;
            actor.remove();
            // Stopping and freeing the sound once, then nulling it, keeps a later run from
            // touching a freed sound.
            if (loopSound != null) {
                loopSound.sound.stop();
                Audio.getInstance().freeSoundData(loopSound);
                loopSound = null;
            }
        }
    }
}
