/*
 * Runs a stationary monster that fires volleys at the hero, driven by the Update held in updateFn.
 * idle waits for inGuard(); firstFn then waits firstAttackDelay and plays the attack, and at 80%
 * of it afterFirstAttackRun schedules a volley and hands over to attackFn. attackFn replays the
 * attack every attackInterval, and afterAttackRun, hooked to animation completion, schedules each
 * later volley and then returns to idle or restarts the timer. Each scheduled call reaches
 * shoot(n), which aims a volley's first bullet at the hero and reuses that direction for the rest;
 * the shooting flag marks a volley in progress.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.data.MonsterProfile;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.ScheduleAction;
import com.misalix.common.action.ScheduleUnit;
import com.misalix.entry.MyDoodleGame;

public class MonsterShoot extends MonsterActor {
    final static float Vangle = 30;

    public MonsterShoot(MonsterProfile profile) {
        super(profile);

        // Field initializers, including updateFn = null, run after super(profile) and before these
        // lines, so idle already exists here and this assignment is the one that takes effect.
        // STILL keeps updatePosition from moving the monster sideways.
        xstate = XMoveState.STILL;
        stop(WALK);
        updateFn = idle;
    }

    float shootTheta;
    float attackInterval;
    float firstAttackDelay;
    boolean shooting;

    @Override
    public void initProfile() {
        super.initProfile();
        // Profile values are divided by 1000 so they compare with the summed dt values in the
        // timers; 1500 becomes 1.5.
        attackInterval = profile.attackInterval / 1000f;
        firstAttackDelay = profile.firstAttackDelay / 1000f;
    }

    Update updateFn = null;
    @Override
    public void update(float dt) {
        // Captured before updatePosition, so this frame runs the state that was current when the
        // frame began.
        Update fn = updateFn;
        updatePosition(dt);
        if (fn != null) {
            fn.update(dt);
        }
    }

    Update idle = new Update() {
        @Override
        public void update(float dt) {
            // The shooting check keeps a running volley from restarting the sequence.
            if (!shooting && inGuard()) {
                setFaceToHero();
                firstFn.reset();
                updateFn = firstFn;
            }
        }

        @Override
        public void reset() {
        }
    };

    /** only working for first attack  **/
    Runnable afterFirstAttackRun = new Runnable() {
        @Override
        public void run() {
            // This runs only once, because the 80% callback is cleared below. Later attacks rely
            // on attackFn.reset(), which hooks afterAttackRun to animation completion instead.
            addAction(new ScheduleAction(shoot, 0f, profile.bulletInterval/1000f, profile.bulletN));
            armature.animation.setOnPercentage("attack", 0.8f, null);
            attackFn.reset();
            updateFn = attackFn;
            stop(ATTACK);
        }
    };
    Update firstFn = new Update() {
        float elapsed = 0f;
        @Override
        public void update(float dt) {
            if (!isAttacking()) {
                elapsed += dt;
                if (isAfterFirstDelay(elapsed)) {
                    attack();
                    armature.animation.setOnPercentage("attack", 0.8f, afterFirstAttackRun);
                }
            }
        }

        @Override
        public void reset() {
            elapsed = 0f;
        }
    };
    boolean isAfterFirstDelay(float delayedTime) {
        return delayedTime >= firstAttackDelay;
    }
    boolean isAfterAttackDelay(float delayedTime) {
        return delayedTime >= attackInterval;
    }

    @Override
    public void checkAndAttack() {
        /* cancel default attack procedure */
    }

    /**
     * call <code>afterAttackRun</code> if attack action finish.
     */
    Runnable afterAttackRun = new Runnable() {
        @Override
        public void run() {
            addAction(new ScheduleAction(shoot, 0f, profile.bulletInterval/1000f, profile.bulletN));
            stop(ATTACK);

            // Goes back to idle only when no volley is running and inGuard() fails. Otherwise the
            // interval timer restarts and the completion callback is registered again.
            if (!shooting && !inGuard()) {
                updateFn = idle;
            }
            else {
                attackFn.reset();
            }
        }
    };
    Update attackFn = new Update() {
        float elapsed = 0f;
        @Override
        public void update(float dt) {
            if (!isAttacking()) {
                elapsed += dt;

                if (!shooting) {
                    setFaceToHero();
                }

                if (isAfterAttackDelay(elapsed)) {
                    attack();
                }
            }
        }

        @Override
        public void reset() {
            elapsed = 0f;
            armature.animation.setOnComplete("attack", afterAttackRun);
        }
    };
    Runnable attack_ = new Runnable() {
        @Override
        public void run() {
            attack();
        }
    };

    /**
     * start attack
     */
    void attack() {
        play(ATTACK);
    }

    float getShootY() {
        // getY() is the center (see MoveActor.resetBox), so this is the bottom edge plus one tile
        // height. With y 200, height 80 and tile 32 it gives 192, or 172 for bulletLA.
        float y = getY() - getHeight()/2 + layer.getTileHeight();
        String bn = profile.bulletName;
        if (bn != null && bn.equals("bulletLA")) {
            y -= 20;
        }
        return y;
    }

    final Vector2 shootV = new Vector2();
    ScheduleUnit shoot = new ScheduleUnit() {
        @Override
        public boolean schedule(int n) {
            shooting = true;
            return shoot(n);
        }
    };
    public boolean shoot(int n) {
        Array<TextureRegion> bullets = MyDoodleGame.get().getObject(profile.bulletName, Array.class);
        Bullet sa = Bullet.getPool().obtain().init(null, layer);
        sa.setPower(profile.attackPower);
        // A repeat count of -1 loops the animation forever. The duration is 0.2 per frame, so 5
        // frames give 1.0.
        sa.addAction(Actions.repeat(-1, new AnimateAction(bullets.size * 0.2f, bullets)));

        float x = getX();
        float y = getShootY();
        boolean rf = isRightFace();
        sa.setFlipX(rf);
        if (rf) {
            x += getWidth()/2;
        }
        else {
            x -= getWidth()/2;
        }

        // dXY is the scratch vector that updatePosition rewrites every frame, so the volley's
        // direction is kept in shootV between shots.
        Vector2 aim = dXY;
        if (n == 0) {
            float dy = layer.hero.getY() - y;
            // dx takes its sign from facing, not from the hero's side, so shots always leave
            // forward.
            float dx = Math.abs(layer.hero.getX() - x);
            if (!isRightFace()) {
                dx = -dx;
            }
            aim = dXY.set(dx, dy);
            shootV.set(aim);
        }
        else {
            aim.set(shootV);
        }

        // When isGuardX() holds, shots fly level at bulletSpeed. Otherwise the aim is scaled to
        // that speed, e.g. (30, 40) at speed 100 becomes (60, 80).
        if (isGuardX()) {
            aim = aim.set(Math.signum(aim.x) * profile.bulletSpeed, 0);
        }
        else {
            aim = aim.nor().scl(profile.bulletSpeed);
        }
        sa.setV(aim.x, aim.y).setPosition(x, y);
        layer.addBullet(sa);
        // With bulletN 3, calls n = 0 and n = 1 leave shooting true and n = 2 clears it.
        shooting = n+1 != profile.bulletN;
        playShoot(profile.bulletName);
        return false;
    }
}
