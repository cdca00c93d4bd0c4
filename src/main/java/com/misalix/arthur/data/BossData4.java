/*
 * Drives the fourth boss. Attack 1 schedules profile.bulletN shots. Attack 2 raises a row of 8 ice
 * spikes on the side the boss faces. The spikes appear 0.1s apart as a travelling wave, and each
 * one fades in while rising from y 80 to 96. A spike sits in the iceSpike list from the end of its
 * rise until its fade-out completes. detectAttack damages the hero for every listed spike whose
 * box overlaps the hero's.
 */
package com.misalix.arthur.data;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.MarioX;
import com.misalix.arthur.MonsterBoss;
import com.misalix.arthur.MyTmxLayer;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.ScheduleAction;
import com.misalix.common.actor.ScalableAnchorActor;

public class BossData4 extends BossData {
    Array<TextureRegion> bulletAni;
    final float aniTime = 0.8f;
    Array<ScalableAnchorActor> iceSpike;

    public BossData4(MonsterBoss boss) {
        super(boss);
        // Holds only the spikes in their damaging window; 4 is just the starting capacity, and the
        // list grows to hold all 8.
        iceSpike = new Array<ScalableAnchorActor>(4);
        bulletAni = BossData.loadTextureA("data/boss4.atlas", "bulletB");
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
        return 27;
    }

    @Override
    public void playAttack1() {
        MonsterProfile profile = boss.getProfile();
        boss.addAction(new ScheduleAction(boss.shoot, 0, profile.bulletInterval / 1000f, profile.bulletN));
    }

    @Override
    public void detectAttack() {
        if (iceSpike.size != 0) {
            MarioX hero = boss.getHero();
            Rectangle box = hero.getBoundingBox();
            // Each overlapping spike subtracts power on its own, so two spikes touching the hero
            // deal double damage per call.
            for (ScalableAnchorActor sa : iceSpike) {
                Rectangle r = Rectangle.tmp.set(sa.getX(), sa.getY(), sa.getWidth(), sa.getHeight());
                // Only x is corrected for the anchor, because every spike has anchorY set to 0, so
                // getY is already its bottom.
                r.x -= r.width * sa.getAnchorX();
                if (r.overlaps(box)) {
                    hero.addHp(-getAttackPower2());
                }
            }
        }
    }

    @Override
    public void playAttack2() {
        // The region is looked up on every attack; its width sets both spike spacing and the
        // offset from the boss.
        TextureRegion ice = Utils.getTextureAtlas("data/boss4.atlas").findRegion("iceSpike");
        final float distX = 10, dAppear = 0.1f, din = 0.1f, dShow = 2f, dout = 0.2f, off = 6;
        float iw = ice.getRegionWidth(), x;
        Rectangle box = boss.getBoundingBox();
        MyTmxLayer layer = boss.getTMXLayer();
        boolean rf = boss.isRightFace();
        if (rf) {
            // x is the first spike's center. Example: box.x 300, width 64 and iw 40 give 300 + 64
            // + 10 + 20 = 394, leaving a 10 px gap from the boss.
            x = box.x + box.width + distX + iw / 2;
            for (int i = 0; i < 8; i++) {
                final ScalableAnchorActor saa = new ScalableAnchorActor(ice);
                saa.setFlipX(true);
                saa.setAnchorY(0);
                saa.setPosition(x, 80f);
                // Spike i waits i * 0.1s, so the eighth spike starts 0.7s after the first.
                Action d0 = delay(i * dAppear);
                Action ain = alpha(1f, din);
                Action mUp = moveTo(x, 96f, din);
                Action par = parallel(ain, mUp);
                Action d1 = delay(dShow);
                Action aout = alpha(0f, dout);
                Action rm = removeActor();
                // getActor returns the spike, because this action runs inside the spike's own
                // sequence.
                Action startAttack = new Action() {
                    @Override
                    public boolean act(float delta) {
                        ScalableAnchorActor sa = (ScalableAnchorActor) getActor();
                        iceSpike.add(sa);
                        return true;
                    }
                };
                Action endAttack = new Action() {
                    @Override
                    public boolean act(float delta) {
                        ScalableAnchorActor sa = (ScalableAnchorActor) getActor();
                        iceSpike.removeValue(sa, true);
                        return true;
                    }
                };


                // Spikes register for damage only after rising and leave the list before
                // removeActor, so they also hurt during the 0.2s fade, a 2.2s damaging window in
                // all.
                Action seq = sequence(d0, par, startAttack, d1, aout, endAttack, rm);
                saa.addAction(seq);
                // Alpha starts at 0, so the spike stays invisible through its initial delay until
                // the fade-in.
                saa.getColor().a = 0;
                layer.addActor(saa);
                // Each step moves iw - 6, so neighbouring spikes overlap by 6 px.
                x += iw - off;
            }
        } else {
            // Mirror of the right-facing case: the spikes are not flipped and are laid out
            // leftward from distX past the boss's left edge.
            x = box.x - distX - iw / 2;
            for (int i = 0; i < 8; i++) {
                final ScalableAnchorActor saa = new ScalableAnchorActor(ice);
                saa.setAnchorY(0);
                saa.setPosition(x, 80f);
                Action d0 = delay(i * dAppear);
                Action ain = alpha(1f, din);
                Action mUp = moveTo(x, 96f, din);
                Action par = parallel(ain, mUp);
                Action d1 = delay(dShow);
                Action aout = alpha(0f, dout);
                Action rm = removeActor();
                Action startAttack = new Action() {
                    @Override
                    public boolean act(float delta) {
                        ScalableAnchorActor sa = (ScalableAnchorActor) getActor();
                        iceSpike.add(sa);
                        return true;
                    }
                };
                Action endAttack = new Action() {
                    @Override
                    public boolean act(float delta) {
                        ScalableAnchorActor sa = (ScalableAnchorActor) getActor();
                        iceSpike.removeValue(sa, true);
                        return true;
                    }
                };


                Action seq = sequence(d0, par, startAttack, d1, aout, endAttack, rm);
                saa.addAction(seq);
                saa.getColor().a = 0;
                layer.addActor(saa);
                // Steps left by the same iw - 6 spacing.
                x -= iw - off;
            }
        }
    }
}
