/*
 * Drives the second boss's attacks. Attack 1 hands off to boss.ShotFire, and getAni supplies an
 * 0.8s bullet animation. Attack 2 picks a random diagonal and fires 16 bullets from y 480, 8 per
 * side of the boss. The bullets are spaced 100 px apart and 0.2s apart in time, and all of them
 * are queued at once as delayed actions on the boss.
 */
package com.misalix.arthur.data;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.MonsterBoss;
import com.misalix.common.action.AnimateAction;

public class BossData2 extends BossData {
    Array<TextureRegion> bulletAni;
    final float aniTime = 0.8f;

    public BossData2(MonsterBoss boss) {
        super(boss);
        bulletAni = BossData.loadTextureA("data/boss2.atlas", "bulletA");
    }


    @Override
    public void initBossData() {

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
        boss.ShotFire();
    }

    @Override
    public void playAttack2() {
        // Power is read once when the volley is scheduled, so every one of the 16 bullets deals
        // the same amount.
        final int power = getAttackPower2();
        final float yFloor = boss.getBoundingBox().y;
        final float delayTime = 0.2f;
        final float ballDist = 100;
        final float bossLowDist = 8;
        final float[] left = new float[8];
        final float[] right = new float[8];
        // d2 is the drop from the spawn height 480 to the boss's floor. Each start x is shifted by
        // d2 against the horizontal sign given to fireBullet, so with equal magnitudes (350) a
        // shot falling d2 lands on the unshifted x. Example: yFloor 80, r.x 300, H 64 gives d2 400
        // and d 72, so left[0] = 300 - 72 + 400 = 628, landing at 228.
        final float H = boss.getHeight(), d = H + bossLowDist, d2 = 480 - yFloor;
        final Rectangle r = boss.getBoundingBox();
        final boolean dir45 = MathUtils.randomBoolean();
        if (dir45) {
            left[0] = r.x - d;
            right[0] = r.x + r.width + bossLowDist;
            left[0] += d2;
            right[0] += d2;
        } else {
            left[0] = r.x - bossLowDist;
            right[0] = r.x + r.width + d;
            left[0] -= d2;
            right[0] -= d2;
        }

        // Each further column sits 100 px farther out on its own side.
        for (int i = 1; i < 8; i++) {
            left[i] = left[i - 1] - ballDist;
        }
        for (int i = 1; i < 8; i++) {
            right[i] = right[i - 1] + ballDist;
        }
        // action_i keeps counting across both loops of a branch, so the 16 shots run 0.2s apart
        // and span 15 * 0.2 = 3s in total.
        int action_i = 0;

        if (dir45) {
            // The left side fires from its outermost column (i = 7) inward, then the right side
            // fires from its innermost column outward.
            for (int i = 7; i >= 0; i--) {
                final int Li = i;
                boss.addAction(delay(action_i++ * delayTime, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Each shot builds a fresh AnimateAction, because a scene2d Action belongs
                        // to one actor at a time.
                        boss.fireBullet(left[Li], 480f, -350, -350, power, new AnimateAction(1.2f, bulletAni));
                    }
                })));
            }
            for (int i = 0; i < 8; i++) {
                final int Ri = i;
                boss.addAction(delay(action_i++ * delayTime, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        boss.fireBullet(right[Ri], 480f, -350, -350, power, new AnimateAction(1.2f, bulletAni));
                    }
                })));
            }
        } else {
            // Mirrored case: firing down-right from the far right column inward.
            for (int i = 7; i >= 0; i--) {
                final int Ri = i;
                boss.addAction(delay(action_i++ * delayTime, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        boss.fireBullet(right[Ri], 480f, 350, -350, power, new AnimateAction(1.2f, bulletAni));
                    }
                })));
            }
            for (int i = 0; i < 8; i++) {
                final int Li = i;
                boss.addAction(delay(action_i++ * delayTime, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        boss.fireBullet(left[Li], 480f, 350, -350, power, new AnimateAction(1.2f, bulletAni));
                    }
                })));
            }

        }
    }
}
