/*
 * Shows a modal five-slot daily bonus panel and pays out the reward when the current slot is
 * clicked. The constructor loads the daily atlas, builds the frame, and lays out one slot per day
 * of the current five-day cycle from the stored bonus count and today's claim flag. If no server
 * time was obtained, it lays an offline notice on top. Claiming credits coins or diamonds, saves
 * the hero status, records the claim, then plays a pop-up effect from a per-slot atlas before the
 * layer fades and closes. Every exit path goes through onBack, which removes the layer once and
 * unloads the atlases it loaded.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.screen.MainMenuScreen;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.DoodleGame;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

public class DailyBonusLayer extends BackKeyObject.BackKeyLayer {
    ScalableAnchorActor bg1;
    ScalableAnchorActor titleBg;
    ScalableAnchorActor title;
    MyBaseButton closeBtn;
    /**
     * The clickable slot for today; null when today is already claimed or after Award has replaced
     * it.
     */
    MyBaseButton btn = null;
    ScalableAnchorActor bg2;
    ScalableAnchorActor mask;
    TextureAtlas ta;
    TextureRegion claim0;
    TextureRegion claim1;
    TextureRegion claimed;
    TextureRegion maskRegion;
    /**
     * closing stops onBack from running twice; offline is true when the server start time was not
     * positive.
     */
    boolean closing, offline;
    boolean claimedAward;
    /**
     * Set only once showAwardEffect runs, so unload releases the effect atlas only in that case.
     */
    String bonusAtlas = null;
    FontActor offlineMsg;

    /**
     * Order matters: setupSlots reads the regions that initComponents loads, and handleOffline reads
     * the offline flag that setupSlots sets.
     */
    public DailyBonusLayer() {
        initComponents();
        setupSlots();
        handleOffline();
    }

    /**
     * True only when the game is not on its first launch, this is the first visit to the main
     * screen, no bonus was claimed today and the daily entry was not clicked; the first false
     * check short-circuits the rest.
     */
    public static boolean shouldShowBonus() {
        MyDoodleGame dg = MyDoodleGame.get();
        boolean ok = true;

        ok = ok && (!dg.getSettings().isFirstOpen) && dg.isFirstToMain();
        ok = ok && !DoodleGame.get().isClaimedToday();
        ok = ok && !MyDoodleGame.get().hasClickDaily();

        return ok;
    }

    /**
     * finishLoading blocks until the queued atlas is ready, so the field ta is usable on return;
     * initComponents relies on that.
     */
    void load() {
        Utils.load("data/daily.atlas", TextureAtlas.class);
        Utils.finishLoading();
        ta = Utils.getTextureAtlas("data/daily.atlas");
    }

    void unload() {
        Utils.unload("data/daily.atlas");
        if (bonusAtlas != null)
            Utils.unload(bonusAtlas);
    }

    void initComponents() {
        // This local ta first points at the shop atlas for the mask and outer frame, then is
        // switched to the daily atlas after load().
        TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");

        maskRegion = ta.findRegion("maskPlane1");
        // Returning itself from hit makes the full-screen mask absorb every touch, so controls
        // beneath the panel cannot be pressed.
        mask = new ScalableAnchorActor(maskRegion) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return this;
            }
        };
        bg1 = new ScalableAnchorActor(ta.findRegion("bg0"));

        load();

        ta = this.ta;
        bg2 = new ScalableAnchorActor(ta.findRegion("dailyBonus"));
        titleBg = new ScalableAnchorActor(ta.findRegion("titleBg"));
        title = new ScalableAnchorActor(ta.findRegion("titleDB"));

        closeBtn = new MySimpleButton(ta.findRegion("closeBtn")) {
            @Override
            public void onClick() {
                DailyBonusLayer.this.close();
            }
        };

        claim0 = ta.findRegion("claim0");
        claim1 = ta.findRegion("claim1");

        claimed = ta.findRegion("claimed");
    }

    /**
     * Slots are 114 apart and centred on x 400: slot 0 sits at 172, slot 2 at 400 and slot 4 at
     * 628.
     */
    float xAt(int i) {
        final float d = 114;
        return 400 + (i - 2) * d;
    }

    float y() {
        return 180;
    }

    void layout() {
        final float w = 800, h = 480;
        final float x = w / 2;
        final float y = h / 2;
        mask.setAnchor(0, 0);
        mask.setPosition(0, 0);
        mask.setSize(w, h);
        mask.setColor(Constants.maskColor);
        titleBg.setPosition(x, 400);
        title.setPosition(x, 415);
        bg1.setPosition(x, y);
        bg2.setPosition(x, y);
        // Places the close button on the top-right corner of the outer frame, 5 pixels inward on
        // each axis.
        float xx = x + bg1.getWidth() / 2 - 5;
        float yy = y + bg1.getHeight() / 2 - 5;
        closeBtn.setPosition(xx, yy);
        // Adding order sets drawing order, so the mask sits behind the frames and the close button
        // on top.
        addActor(mask);
        addActor(bg1);
        addActor(bg2);
        addActor(titleBg);
        addActor(title);
        addActor(closeBtn);
    }

    void setupSlots() {
        layout();
        DoodleGame dg = DoodleGame.get();
        int filled = dg.getBonusCount();
        boolean claimedToday = dg.isClaimedToday();
        // claimAward checks this flag before paying out.
        offline = DoodleGame.getStartedServerTime() <= 0;

        float yy = y();
        // Maps the running count onto the five-slot cycle. Example: count 7, not claimed today,
        // gives 2 claimed slots and the button at slot 2; count 10, claimed today, shows all 5 as
        // claimed instead of an empty row.
        if (claimedToday && (filled % 5) == 0) {
            filled = 5;
        } else if (filled >= 5) {
            filled = filled % 5;
        }
        int i = 0;
        while (i < filled) {
            ScalableAnchorActor c = new ScalableAnchorActor(claimed);
            c.setPosition(xAt(i), yy);
            addActor(c);
            i++;
        }
        // Only an unclaimed day gets a button; it captures its own slot index, which Award uses to
        // pick the reward.
        if (!claimedToday) {
            final int idx = i;
            btn = new MyScaleButton(claim0) {
                public void onClick() {
                    DailyBonusLayer.this.claimAward(idx);
                }
            }.setScaleFactor(1.2f);
            btn.setPosition(xAt(idx), yy);
            addActor(btn);
            i++;
        }
        // The remaining future slots get the locked image, up to slot 4.
        while (i < 5) {
            ScalableAnchorActor c = new ScalableAnchorActor(claim1);
            c.setPosition(xAt(i), yy);
            addActor(c);
            i++;
        }
    }

    boolean isNetOn() {
        return !this.offline;
    }

    private void handleOffline() {
        if (offline) {
            showOffline();
        }
    }

    /**
     * Builds a second modal overlay with its own touch-absorbing mask and a close button on the
     * message box's top-right corner; that button closes the whole layer.
     */
    void showOffline() {
        final float w = 800, h = 480;
        final float x = w / 2;
        final float y = h / 2;
        TextureAtlas ta = Utils.getTextureAtlas("data/daily.atlas");
        ScalableAnchorActor msgBox = new ScalableAnchorActor(ta.findRegion("msgBox"));
        ScalableAnchorActor offMsg = new ScalableAnchorActor(ta.findRegion("offlineMsg"));
        ScalableAnchorActor mk = new ScalableAnchorActor(maskRegion) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return this;
            }
        };
        MyBaseButton closeB2 = new MySimpleButton(ta.findRegion("closeBtn")) {
            @Override
            public void onClick() {
                DailyBonusLayer.this.close();
            }
        };
        mk.setAnchor(0, 0);
        mk.setSize(w, h);
        mk.setColor(Constants.maskColor);
        msgBox.setPosition(x, y);
        offMsg.setPosition(x, y);

        closeB2.setPosition(x + msgBox.getWidth() / 2, y + msgBox.getHeight() / 2);

        offlineMsg = new FontActor(BitMapFontCenter.getNormalFont(), "offline");
        offlineMsg.setScale(0.6f);
        offlineMsg.setPosition(x, y());

        addActor(mk);
        addActor(msgBox);
        addActor(offMsg);
        addActor(closeB2);
    }

    void Award(int idx) {
        // Positive entries are coins and negative ones diamonds: slot 1 pays 50 coins, slot 4 pays
        // 20 diamonds.
        int[] amount = new int[] {20, 50, 100, 200, -20};
        int reward = amount[idx];

        // Swaps the button for a claimed image and drops the reference so the slot cannot be
        // clicked again.
        ScalableAnchorActor c = new ScalableAnchorActor(claimed);
        c.setPosition(xAt(idx), y());
        addActor(c);
        if (btn != null) {
            btn.remove();
            btn = null;
        }
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        if (bs instanceof MainMenuScreen) {
            ((MainMenuScreen) bs).removeDailyHint();
        }
        HeroStatus hs = MyDoodleGame.get().getHeroStatus();
        if (reward > 0)
            hs.addCoin(reward);
        else
            hs.addDiamond(-reward);

        // The count is read before onClaimDailyBonus is called; with a count of 7 the reported day
        // is 7 % 5 + 1 = 3.
        int day = DoodleGame.get().getBonusCount();
        int i = (day % 5) + 1; // 1 ~ 5
        MyFlurry.onDailyBonus(i);
        // The hero status is saved before the claim is recorded.
        MyDoodleGame.get().saveHeroStatus(hs);
        DoodleGame.get().onClaimDailyBonus();
    }

    /**
     * Waits 0.8 s, fades the layer over 0.8 s, then closes it.
     */
    void fadeOut() {
        Action alpha = Actions.alpha(0, 0.8f);
        Action rm = new Action() {
            @Override
            public boolean act(float delta) {
                DailyBonusLayer.this.close();
                return true;
            }
        };
        Action seq = Actions.sequence(alpha, rm);
        addAction(Actions.delay(0.8f, seq));
    }

    /**
     * When offline, the offline notice is shown and nothing is paid, so the button stays in place.
     */
    void claimAward(int idx) {
        if (!isNetOn()) {
            showOffline();
        } else {
            Award(idx);
            showAwardEffect(idx);
        }
    }

    void showAwardEffect(int idx) {
        // Slot index 0 to 4 becomes 1 to 5, which picks the atlas data/daily1.atlas to
        // data/daily5.atlas and the region bonus1 to bonus5.
        final int index = idx + 1;
        String name = "daily" + index;
        this.bonusAtlas = "data/" + name + ".atlas";
        Utils.load(bonusAtlas, TextureAtlas.class);
        Utils.finishLoading();
        TextureAtlas ta = Utils.getTextureAtlas(bonusAtlas);
        TextureRegion bonus = ta.findRegion("bonus" + index);

        // If the region is missing, no effect plays and the layer stays open until it is closed by
        // hand; the atlas stays loaded until unload.
        if (bonus != null) {
            final float w = 800, h = 480;
            final float x = w / 2, y = h / 2;
            ScalableAnchorActor m = new ScalableAnchorActor(maskRegion);
            m.setSize(w, h);
            m.setAnchor(0, 0);
            m.setColor(Constants.maskColor);

            ScalableAnchorActor sa = new ScalableAnchorActor(bonus);
            sa.setPosition(x, y);
            sa.setScale(0.1f);

            ScalableAnchorActor light = new ScalableAnchorActor(this.ta.findRegion("bonusLight"));
            light.setPosition(x, y);
            light.setScale(0.2f);

            addActor(m);
            addActor(light);
            addActor(sa);

            // The reward scales from 0.1 to 0.8 over 1.5 s while its alpha bounces in over 0.7 s.
            // The light grows from 0.2 to 1 and turns 80 degrees every second, repeating forever.
            float dt = 1.5f;
            Action s1 = Actions.scaleTo(0.8f, 0.8f, dt);
            Action alpha1 = Actions.alpha(1f, dt - 0.8f, Interpolation.bounceOut);
            sa.setColor(1, 1, 1, 0);
            sa.addAction(Actions.parallel(s1, alpha1));

            Action s2 = Actions.scaleTo(1f, 1f, dt);
            Action rot = Actions.rotateBy(80, 1);
            light.addAction(Actions.parallel(s2, Actions.repeat(-1, rot)));

            Action d1 = Actions.delay(dt);
            Action alpha = Actions.alpha(0, 1.2f);
            Action rm = new Action() {
                @Override
                public boolean act(float delta) {
                    DailyBonusLayer.this.close();
                    return true;
                }
            };
            // After the pop-up plays, the whole layer fades over 1.2 s and closes, which removes it
            // and unloads its atlases.
            Action seq = Actions.sequence(d1, alpha, rm);
            addAction(seq);
        }
    }

    @Override
    public void onBack(BaseScreen bs) {
        // The flag makes the body run once, since the close buttons, fadeOut and the effect
        // sequence can all reach onBack.
        if (!closing) {
            closing = true;
            super.onBack(bs);
            remove();
            unload();
        }
    }

    /**
     * Routes every close through onBack with the current screen.
     */
    void close() {
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        onBack(bs);
    }

}
