/*
 * Drives the first boss's two attacks. Attack 1 places a one-shot claw animation beside the boss
 * on the side it faces and removes it afterwards. Attack 2 tints the boss red and, after 0.15s,
 * shakes the layer. For about 500 ms it then drains the hero's hp every frame the hero is low
 * enough, and finally restores the boss's white color.
 */
package com.misalix.arthur.data;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.MarioX;
import com.misalix.arthur.MonsterBoss;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.Audio;

public class BossData1 extends BossData {
    Array<TextureRegion> claws;
    ScalableAnchorActor effect;
    float elapsed;
    long startTime;

    public BossData1(MonsterBoss boss) {
        super(boss);
        // One effect actor is created here and reused by every attack 1; an anchor Y of 0 puts its
        // bottom at the y passed to setPosition.
        effect = new ScalableAnchorActor(null);
        effect.setAnchorY(0);
        claws = BossData.loadTextureA("data/boss1.atlas", "bearClawA");
    }

    @Override
    public void playAttack1() {
        boss.setHit();
        boolean rf = boss.isRightFace();
        effect.setFlipX(rf);
        Rectangle box = boss.getBoundingBox();
        // When facing right, the claw starts at the box's right edge, otherwise at its left edge;
        // setFlipX mirrors the frames to match.
        if (rf) {
            effect.setPosition(box.x + box.width, box.y);
        } else {
            effect.setPosition(box.x, box.y);
        }
        // The same actor is re-added each time, and the sequence ends with removeActor so it
        // leaves the parent after the 0.8s animation.
        boss.getParent().addActor(effect);

        effect.addAction(Actions.sequence(
                new AnimateAction(0.8f, claws), removeActor()));
        Audio.getInstance().playSound(1);
    }

    /**
     * Only height is checked: the hero is in range whenever its box bottom is at or below y 97,
     * whatever its horizontal distance.
     */
    boolean isHeroInAttackRange(MarioX hero) {
        Rectangle box = hero.getBoundingBox();
        return box.y <= 97;
    }

    /**
     * Runs once per frame as an Action, and returning true ends it. Until 500 ms pass after
     * startTime, the hero loses getAttackPower2() hp on every frame it stays in range, so total
     * damage grows with frame rate. After that, the color is reset and the action ends.
     */
    boolean logic2() {
        long now = System.currentTimeMillis();
        boolean needClose = now - startTime > 500;
        if (needClose) {
            boss.setColor(Color.WHITE);
            return true;
        } else {
            MarioX hero = boss.getHero();
            if (isHeroInAttackRange(hero)) {
                hero.addHp(-getAttackPower2());
            }
        }
        return false;
    }

    @Override
    public void playAttack2() {
        Audio.getInstance().playSound(21);
        boss.setColor(Color.RED);
        // This one-shot action runs after 0.15s: it records the start time, shakes the layer and
        // attaches the per-frame damage action that calls logic2.
        boss.addAction(delay(0.15f, new Action() {
            @Override
            public boolean act(float delta) {
                startTime = System.currentTimeMillis();
                boss.getTMXLayer().shake();
                elapsed = 0;
                boss.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        return logic2();
                    }
                });
                return true;
            }
        }));
    }
}
