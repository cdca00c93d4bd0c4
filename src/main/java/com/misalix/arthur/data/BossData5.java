/*
 * Behaviour for the boss drawn from the boss5 atlas. The constructor marks the boss as flying and
 * loads the "bulletC" frames, which getAni and the second attack both animate. playAttack1
 * schedules the boss's own shoot action, prepareXp lifts the boss and later brings it back, and
 * playAttack2 spawns six homing BulletC instances on a circle beside the boss. Each BulletC
 * recomputes its velocity before every move, so it keeps its speed but points at its target; the
 * anonymous subclasses in playAttack2 aim it at the hero.
 */
package com.misalix.arthur.data;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.Bullet;
import com.misalix.arthur.MonsterBoss;
import com.misalix.arthur.MyTmxLayer;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.ScheduleAction;

public class BossData5 extends BossData {

    public BossData5(MonsterBoss boss) {
        super(boss);

        boss.setFlying();

        bulletAni = loadTextureA("data/boss5.atlas", "bulletC");
    }

    /**
     * One cycle of the bullet animation in seconds; the second attack's looping animation runs at
     * 1.5 times this, 1.2 s.
     */
    final float aniTime = 0.8f;
    Array<TextureRegion> bulletAni;

    @Override
    public AnimateAction getAni() {
        return new AnimateAction(aniTime, bulletAni);
    }

    @Override
    public void initBossData() {

    }

    @Override
    public int getFireFlySoundID() {
        return 27;
    }

    @Override
    public void playAttack1() {
        MonsterProfile p = boss.getProfile();
        // bulletInterval is divided by 1000, which treats it as milliseconds, before it goes to
        // ScheduleAction with boss.shoot and bulletN.
        boss.addAction(new ScheduleAction(boss.shoot, 0, p.bulletInterval/1000f, p.bulletN));
    }

    @Override
    public void prepareXp() {
        float xpY = 240f;

        // oldY is read before either action is added. Both actions start together, so the boss
        // rises to y 240 in 0.2 s and, 3 s after this call, glides back to oldY in 0.3 s.
        float oldY = boss.getY();
        boss.addAction(Actions.moveTo(boss.getX(), xpY, 0.2f));
        boss.addAction(Actions.delay(3f, Actions.moveTo(boss.getX(), oldY, 0.3f)));
    }

    @Override
    public void playAttack2() {
        MyTmxLayer layer = boss.getTMXLayer();
        // Three bullets are placed on an arc above the line y 250, and the other three are their
        // mirror images below it.
        BulletC[] bc = new BulletC[6];
        int i;
        for (i=0; i<bc.length; i++) {
            bc[i] = new BulletC() {
                @Override
                float getDx() {
                    // The target vector is the hero's position minus the bullet's, so resetV
                    // steers toward the hero; resetV then sets the same flip from Vx, which has
                    // dx's sign.
                    float dx = boss.getHero().getX() - getX();
                    setFlipX(dx > 0); //顺便根据hero的方向调整朝向
                    return dx;
                }
                @Override
                float getDy() {
                    return boss.getHero().getY() - getY();
                }
            };
            bc[i].setScale(0.6f);
            bc[i].init(null, layer);
        }

        boolean rf = boss.isRightFace();
        if (rf) {
            //准备上半边，每隔30度
            float centerX = boss.getX() + 50;
            // With six bullets theta0 is 75, so the upper half sits at 75, 45 and 15 degrees on a
            // circle of radius 120 around (centerX, 250), each moving outward at speed 200.
            float theta0 = (bc.length-1)*30/2f; // 以theta0为起点，每次减少30度
            for (i=0; i<bc.length/2; i++) {
                float t = theta0 - i*30;
                float c = MathUtils.cosDeg(t), s = MathUtils.sinDeg(t);
                bc[i].setPosition(centerX + 120*c, 250 + 120*s); //一个diameter
                bc[i].setV(200*c, 200*s);
            }
            // Only taken for an odd count; with six bullets i is 3 here, and 7 is not 6.
            if (i*2+1 == bc.length) { //是奇数ద子弹，则移动当前to正右边的位置
                bc[i].setPosition(centerX + 120, 250); //一个diameter
                bc[i].setV(200, 0);
                i++;
            }
            for (; i<bc.length; i++) {//以到正右边的位置为镜像x轴，找到对应镜像的子弹
                // bc[3] mirrors bc[2], bc[4] mirrors bc[1] and bc[5] mirrors bc[0]: y is reflected
                // about 250 through 500 - y and Vy is negated, giving -15, -45 and -75 degrees.
                BulletC upper = bc[bc.length-1-i];
                float x = upper.getX(), y = 500-upper.getY();
                bc[i].setPosition(x, y);
                bc[i].setV(upper.getVx(), -upper.getVy());
            }
        }
        else {
            //准备上半边，每隔30度
            float centerX = boss.getX() - 50;
            // Here theta0 is 105, so the upper half lies left of centerX at 105, 135 and 165
            // degrees, and the mirrored lower half at 195, 225 and 255.
            float theta0 = 180-(bc.length-1)*30/2f; //逆时针增加30度
            for (i=0; i<bc.length/2; i++) {
                float t = theta0 + i*30;
                float c = MathUtils.cosDeg(t), s = MathUtils.sinDeg(t);
                bc[i].setPosition(centerX + 120*c, 250 + 120*s); //一个diameter
                bc[i].setV(200*c, 200*s);
            }
            if (i*2+1 == bc.length) { //是奇数子弹，则移动当前子弹，速度朝左
                bc[i].setPosition(centerX + 120, 250); //一个diameter
                bc[i].setV(-200, 0);
                i++;
            }
            for (; i<bc.length; i++) {//以中间的水平线为镜像x轴，找到对应镜像的子弹
                BulletC upper = bc[bc.length-1-i];
                float x = upper.getX(), y = 500-upper.getY();
                bc[i].setPosition(x, y);
                bc[i].setV(upper.getVx(), -upper.getVy());
            }
        }

        for (i=0; i<bc.length; i++) {
            layer.addBullet(bc[i]);
            bc[i].setPower(getAttackPower2());
            // The starting flip follows the boss's facing until the first resetV; repeat(-1) loops
            // the animation without end at 1.2 s per cycle.
            bc[i].setFlipX(rf);
            bc[i].addAction(Actions.repeat(-1, new AnimateAction(aniTime*1.5f, bulletAni)));
        }
    }

    //取定速度跟着hero
    static class BulletC extends Bullet {
        BulletC() {
            setRecycle(false);
        }

        /**
         * The base target vector is zero, so resetV leaves the velocity unchanged unless a
         * subclass overrides these.
         */
        float getDx() {
            return 0;
        }
        float getDy() {
            return 0;
        }

        float getVx() {  return Vx; }
        float getVy() {  return Vy; }

        @Override
        protected void moveBullet(float delta) {
            // The velocity is redirected before the base move uses it, so each frame heads toward
            // the target's current position.
            resetV();
            super.moveBullet(delta);
        }

        void resetV() {
            float dx = getDx(), dy = getDy();
            float r2 = dx*dx+dy*dy;
            // Skips when the bullet is at its target, where dividing by the distance would fail.
            if (r2 <= Float.MIN_VALUE) return;
            // r becomes distance/speed, so Vx = dx*speed/distance and the speed is kept. Example:
            // V (200, 0) with a target offset (30, 40) gives r2 2500, sqrt(40000/2500) = 4, r 0.25
            // and a new V of (120, 160), still length 200.
            double r = Math.sqrt((Vx*Vx+Vy*Vy)/r2);
            r = 1/r;
            Vx = (float) (dx/r);
            Vy = (float) (dy/r);
            setFlipX(Vx > 0);
        }

    }
}
