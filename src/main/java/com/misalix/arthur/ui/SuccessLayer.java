/*
 * Shows the victory overlay after a level is cleared, and the small guided tour of the shop that
 * can follow it on level 2. The constructor builds the actors, places them and starts the coin
 * pulse; onEnter then awards and saves coins, adds the light effects and shows either the rate
 * prompt or an ad. The four buttons lead to the level or scene menus, a restart, the next level,
 * or the shop. The shop guide chains three mask layers: each step's button closes its own layer
 * and adds the next one. The mask layers need calcRect, then setup, then setArrowPos, before they
 * are added to a stage.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.AdPolicy;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.MyTmxLayer;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.screen.LevelSelectScreen;
import com.misalix.arthur.screen.SceneSelectScreen;
import com.misalix.arthur.screen.ShopLayerBase;
import com.misalix.arthur.screen.ShopLayerWeapon;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.LineLayout;
import com.misalix.common.Rect;
import com.misalix.common.ScreenSwitcher;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

public class SuccessLayer extends BackKeyObject.BackKeyLayer {
    public static final String NAME = "SuccessLayer";

    GameScene gameScene;
    AnchorActor level;
    AnchorActor lvNumber;

    MyBaseButton next;
    MyBaseButton menu;
    MyBaseButton retry;
    MyBaseButton shop;

    ScalableAnchorActor mask;
    ScalableAnchorActor victory;
    ScalableAnchorActor coinIcon;
    TexStringActor coinNumber;
    ScalableAnchorActor starBg;
    ScalableAnchorActor star;


    public SuccessLayer(GameScene gs) {
        gameScene = gs;
        setName(NAME);
        initComponents();
        layout();
        zoomCoin();
    }

    /**
     * Runs when the layer is shown. Music and looping sounds stop and monsters are paused so
     * nothing keeps playing behind the overlay. The coins credited here are the same getCoins()
     * total that the count-up animation displays.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        Audio.getInstance().stopMusic();
        Audio.getInstance().clearLoopSound();

        gameScene.getTileLayer().setPauseMonsters(true);
        Audio.getInstance().playSound(5);
        MyFlurry.onLevelSuccess(glv());
        handleShopGuide();

        // The status is read before the coins are added, and the same getter result is saved
        // further down, after addCoin.
        HeroStatus hs = MyDoodleGame.get().getHeroStatus();
        MyDoodleGame.get().getHeroStatus().addCoin(getCoins());
        addLight();

        // The rate prompt and the ad are alternatives: a level that shows the rate prompt (half a
        // second later) shows no ad.
        boolean rate = RateLayer.shouldShowRate(gameScene.getGlobalLevel());
        if (rate) {
            addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    getStage().addActor(new RateLayer());
                }
            })));
        } else {
            if (!MyDoodleGame.get().isAdFree()) {
                AdPolicy.showFullOrFeatureview();
            }
        }
        MyDoodleGame.get().saveHeroStatus(hs);
        MyDoodleGame.get().saveSettings();
    }

    //Between 0 to 3
    int getStars() {
        // Boss levels always give 3 stars. Other levels clamp the collected count, so 5 collected
        // becomes 3 and -1 becomes 0. This range lets the star region name and the three light
        // positions below be chosen by the count.
        return !Helper.isBossLv(gameScene.getGlobalLevel()) ? MathUtils.clamp(gameScene.getMariox().getCollectedStars(), 0, 3) : 3;
    }

    int getCoins() {
        MyTmxLayer tileLayer = gameScene.getTileLayer();
        int basicAward = tileLayer.getCoinBasicAward();
        int extraAward = tileLayer.getCoinExtraAward();
        // For example, 2 stars with an extra award of 10 and a basic award of 20 gives 2*10+20 =
        // 40.
        return getStars() * extraAward + basicAward;
    }

    int glv() {
        return gameScene.getGlobalLevel();
    }

    void initComponents() {
        // The star count picks the matching region, "Vstar0" to "Vstar3", so the count must be
        // known before the actors are built.
        int Nstars = getStars();
        TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
        TextureRegion r = ta.findRegion("maskPlane");

        // Only a 1x1 texel of the mask region is used, and layout stretches it to fill the 800x480
        // screen. Its hit() always returns itself, so any touch that reaches the mask stops there
        // and never reaches the game scene underneath.
        mask = new ScalableAnchorActor(new TextureRegion(r, 1, 1, 1, 1)) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return this; // intercept clicks
            }
        };

        shop = new MyScaleButton(ta.findRegion("shop")) {
            @Override
            public void onClick() {
                onShop();
            }
        }
            .setScaleFactor(1.05f);
        menu = new MyScaleButton(ta.findRegion("menu")) {
            @Override
            public void onClick() {
                onMenu();
            }
        }
            .setScaleFactor(1.05f);
        retry = new MyScaleButton(ta.findRegion("retry")) {
            @Override
            public void onClick() {
                onRetry();
            }
        }
            .setScaleFactor(1.05f);
        next = new MyScaleButton(ta.findRegion("continue")) {
            @Override
            public void onClick() {
                onNext();
            }
        }
            .setScaleFactor(1.05f);
        starBg = new ScalableAnchorActor(ta.findRegion("VstarBg"));
        star = new ScalableAnchorActor(ta.findRegion("Vstar" + Nstars));
        victory = new ScalableAnchorActor(ta.findRegion("Victory"));
        coinIcon = new ScalableAnchorActor(Utils.getTextureAtlas("data/shop.atlas").findRegion("moneyCoinIcon"));
        level = new ScalableAnchorActor(ta.findRegion("Level"));
        // The level number and the coin text share the same "d24g" texture font.
        lvNumber = new TexStringActor(MyDoodleGame.get().getObject("d24g", TextureString.class),
                "" + gameScene.getGlobalLevel());
        // The coin text starts at "+0" and is counted up by the action added in layout.
        coinNumber = new TexStringActor(MyDoodleGame.get().getObject("d24g", TextureString.class),
                getFormattedCoinNumber(0));
    }

    String getFormattedCoinNumber(int n) {
        return "+" + n;
    }

    /**
     * Places the actors on the 800x480 layout. The add order at the end sets the draw order, so
     * the mask, added first, lies under everything else.
     */
    void layout() {
        mask.setAnchor(0, 0);
        mask.setPosition(0, 0);
        mask.setSize(800, 480);
        mask.setColor(Constants.maskColor);

        shop.setPosition(740, 437);
        // The hint policy is handed the shop button after it has been placed, at its final
        // position.
        MyDoodleGame.getHintPolicy().handleShopHint(shop);

        LineLayout lineLayout = new LineLayout();
        lineLayout.setN(3);
        int spread = 240;
        // The range starts at 400-240 = 160 and spans 480, which centres the three bottom buttons
        // on x = 400.
        lineLayout.setRange(400f-spread, spread*2);
        int y = 120;
        menu.setPosition(lineLayout.at(0), y);
        retry.setPosition(lineLayout.at(1), y);
        next.setPosition(lineLayout.at(2), y);

        float xx = 400, yy = 360;
        starBg.setPosition(xx, yy);
        star.setPosition(xx, yy+40);

        victory.setPosition(408, 298);

        y = 240;
        float cx = 400;
        // Centres the "Level" label and its number together on x = 400. The label takes x anchor 0
        // at the left end of the span and the number takes anchor 1 at the right end. With widths
        // of 100 and 60, half is 80, so the pair spans 320 to 480.
        float half = (level.getWidth() + lvNumber.getWidth())/2;
        level.setAnchorX(0);
        lvNumber.setAnchorX(1);
        level.setPosition(cx-half, y);
        lvNumber.setPosition(cx + half, y);

        y = 190;
        coinIcon.setScale(1.412f);
        coinIcon.setPosition(365, y);
        coinNumber.setPosition(393, y);
        coinNumber.setAnchorX(0);
        // The final total is captured once, and the action counts up to it.
        final int n = getCoins();
        coinNumber.addAction(new Action() {
            float elapsed = 0;
            final float duration = 1;

            // Counts the coin text up over one second. At 0.25 s with n = 40, the text is +10
            // (40*0.25). Once elapsed reaches the duration, the exact total is written, which
            // absorbs any rounding down, and returning true ends the action.
            @Override
            public boolean act(float delta) {
                elapsed += delta;
                float percent = elapsed / duration;
                boolean ok = percent >= 1;
                if (ok) {
                    coinNumber.setString(getFormattedCoinNumber(n));
                }else{
                    coinNumber.setString(getFormattedCoinNumber((int)(n*percent)));
                }
                return ok;
            }
        });

        addActor(mask);
        addActor(victory);
        addActor(starBg);
        addActor(star);
        addActor(menu);
        addActor(retry);
        addActor(next);
        addActor(shop);
        addActor(coinIcon);
        addActor(level);
        addActor(lvNumber);
        addActor(coinNumber);
    }

    void zoomCoin() {
        // Three grow/shrink cycles of 0.8 s each, 4.8 s in all. The icon starts from the 1.412
        // scale set in layout and ends at 0.9.
        Action grow = Actions.scaleTo(1.5f, 1.5f, 0.8f);
        Action shrink = Actions.scaleTo(0.9f, 0.9f, 0.8f);
        Action rep = Actions.repeat(3, Actions.sequence(grow, shrink));
        coinIcon.addAction(rep);
    }

    /**
     * Adds rotating light effects behind the coin icon and behind the star row. They must be added
     * after layout, because they copy the coin icon's position and are inserted before existing
     * actors.
     */
    void addLight() {
        TextureRegion light = Utils.getTextureAtlas("data/scene.atlas").findRegion("lightRotating");

        { //add light in coin
            ScalableAnchorActor sa = new ScalableAnchorActor(light);
            Action rot = Actions.rotateBy(90, 1);
            // A repeat count of -1 rotates without end. The parallel sequence stops it by removing
            // the actor after 2 s of delay and a 1.2 s fade.
            Action rep = Actions.repeat(-1, rot);
            Action seq = Actions.sequence(Actions.delay(2), Actions.alpha(0, 1.2f), Actions.removeActor());
            Action para = Actions.parallel(rep, seq);
            sa.addAction(para);
            sa.setScale(0.5f);
            sa.setPosition(coinIcon.getX(), coinIcon.getY());
            // Inserting before coinIcon draws the light underneath the icon.
            addActorBefore(coinIcon, sa);
        }

        { //add light in stars
            int starCount = getStars();
            if (starCount > 0) {
                // Holds x,y pairs for at most three star lights. getStars never exceeds 3, so
                // posIndex stays within the six entries.
                float[] pos = {294, 380, 400, 430, 506, 380};
                int posIndex = 0;

                for (int i = 0; i < starCount; ++i) {
                    ScalableAnchorActor s = new ScalableAnchorActor(light);
                    Action rot = Actions.rotateBy(60, 1);
                    Action rep = Actions.repeat(-1, rot);
                    Action seq = Actions.sequence(Actions.delay(0.5f), Actions.alpha(0, 0.5f), Actions.removeActor());
                    Action para = Actions.parallel(Actions.alpha(1, 0.8f), rep, seq);
                    // Each light starts transparent and waits i seconds, so the lights appear one
                    // after another. A light is removed one second after its own delay ends.
                    Action alpha = Actions.sequence(Actions.alpha(0), Actions.delay(i * 1), para);
                    s.addAction(alpha);
                    s.setScale(0.8f);
                    s.setPosition(pos[posIndex], pos[posIndex + 1]);
                    addActorBefore(star, s);
                    posIndex += 2;
                }
            }
        }

    }

    /**
     * Returns the new shop screen so that the shop guide can put its next step on that screen's
     * stage.
     */
    public ShopScreen onShop() {
        MyDoodleGame.getHintPolicy().suppressShopHint(gameScene);

        BaseGame game = Utils.getBaseGame();
        ShopScreen ss = new ShopScreen(game);
        ShopScreen.pushShop(ss);
        return ss;
    }

    public boolean isLastLvInScene() {
        // Every tenth global level ends a scene: 20 % 10 == 0, so level 20 is last and level 21 is
        // not.
        return glv() % 10 == 0;
    }

    private void toScene(int scene) {
        BaseGame game = gameScene.getGame();
        SceneSelectScreen s = new SceneSelectScreen(game).prepareTable(scene);
        game.setScreen(s);
    }

    private void toScene() {
        BaseGame game = gameScene.getGame();
        SceneSelectScreen s = new SceneSelectScreen(game).prepareTable();
        game.setScreen(s);
    }

    public void onMenu() {
        if (isLastLvInScene()) {
            // After the last level of a scene, the menu goes to scene selection instead of the
            // level list of the finished scene.
            toScene();
        } else {
            final int scene = gameScene.getSceneN();
            final BaseGame game = Utils.getBaseGame();

            // The level screen is built inside the switcher's Switch callback, after which a
            // garbage collection is requested.
            game.setScreen(new ScreenSwitcher(game) {
                @Override
                public void Switch() {
                    LevelSelectScreen ls = new LevelSelectScreen(scene, game);
                    game.setScreen(ls);
                    System.gc();
                }
            });
        }
    }

    public void onRetry() {
        final int glv = glv();
        MyFlurry.onLevelEnter(glv);
        final BaseGame game = Utils.getBaseGame();
        game.setScreen(new ScreenSwitcher(game) {
            @Override
            public void Switch() {
                // Retry rebuilds a new GameScene for the same global level instead of reusing the
                // current one.
                GameScene gs = new GameScene(game).initGLV(glv);
                game.setScreen(gs);
                System.gc();
            }
        });
    }

    public void onNext() {
        if (isLastLvInScene()) {
            // After the last level of a scene, the scene chooser opens on the scene that holds the
            // next global level.
            toScene(Helper.globalLevel2Scene(gameScene.getGlobalLevel() + 1));
        } else {
            final BaseGame game = gameScene.getGame();
            final int glv = glv() + 1;
            MyFlurry.onLevelEnter(glv);
            game.setScreen(new ScreenSwitcher(game) {
                @Override
                public void Switch() {
                    GameScene gs = new GameScene(game).initGLV(glv);
                    game.setScreen(gs);
                    System.gc();
                }
            });
        }
    }

    @Override
    public void onBack(BaseScreen bs) {
        // The back key acts like the menu button before the base class handling runs.
        onMenu();
        super.onBack(bs);
    }

    /**
     * The guide runs only on global level 2 while hasGuideShop is false. The flag is set on both
     * outcomes, so the guide is offered at most once.
     */
    void handleShopGuide() {
        if (glv() == 2 && !MyDoodleGame.get().getSettings().hasGuideShop) {
            boolean ok = true;
            String buyItems = ShopLayerWeapon.getBuyItems();
            // The guide needs exactly the first weapon bought: "1000" passes, while "1100" or
            // "0000" set the flag and return without guiding.
            ok = buyItems.charAt(0) == '1';
            for (int i = 1; ok && i < buyItems.length(); ++i) {
                ok = ok && buyItems.charAt(i) == '0';
            }
            if (!ok) { // only the first weapon is bought is not the case, do not guide
                MyDoodleGame.get().getSettings().hasGuideShop = true;
                return;
            }
            doShopGuide();
            MyDoodleGame.get().getSettings().hasGuideShop = true;
        }
    }

    Action getFocusAction() {
        // An endless pulse to 1.16 scale and back, 0.8 s each way, used to draw the eye to each
        // guided button.
        Action scale = Actions.sequence(Actions.scaleTo(1.16f, 1.16f, 0.8f), Actions.scaleTo(1, 1, 0.8f));
        return Actions.repeat(-1, scale);
    }

    void doShopGuide() {
        // The guide's copy of the shop button sits exactly over the real one at 740,437. Clicking
        // it closes the guide, opens the shop and starts step two there.
        GuideShopLayer gsl = new GuideShopLayer() {
            @Override
            void addExtra() {
                TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
                MyBaseButton shopX = new MyScaleButton(ta.findRegion("shop")) {
                    @Override
                    public void onClick() {
                        getSelf().close();
                        ShopScreen ss = onShop();
                        doShopGuide2(ss);
                    }
                };
                shopX.addAction(getFocusAction());
                shopX.setPosition(740, 437);
                addActor(shopX);
            }
        };
        // No rects are added here, so the mask actors cover whatever full.minus returns for an
        // empty list. calcRect must come before setup, because layout reads outRects.
        gsl.calcRect().setup();
        // The arrow starts 100 below its point (740,377), at y = 277, and bounces up onto it.
        gsl.setArrowPos(740, 437 - 60, 0, -100);
        getStage().addActor(gsl);
    }

    void doShopGuide2(final ShopScreen ss) {
        GuideShopLayer gsl = new GuideShopLayer() {
            @Override
            void addExtra() {
                TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
                // Step two points at the first shop tab. Clicking it closes this layer, selects
                // main tab 0 and opens step three.
                MyBaseButton weapon = new MyScaleButton(ta.findRegion("shopSub0")) {
                    @Override
                    public void onClick() {
                        getSelf().close();
                        ss.clickMain(0);
                        doShopGuide3(ss);
                    }
                };
                weapon.addAction(getFocusAction());
                // These coordinates match the tab's position inside the shop screen, because this
                // layer is added to the shop's stage, not this layer's stage.
                weapon.setPosition(417.33334f, 318 - 42.25f);
                addActor(weapon);

                super.addExtra();
            }
        };
        gsl.calcRect().setup();
        gsl.setArrowPos(417.33334f, 200, 0, -100);
        ss.getStage().addActor(gsl);
    }

    private void doShopGuide3(final ShopScreen ss) {
        GuideShopLayer gsl = new GuideShopLayer() {
            @Override
            void addExtra() {
                TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
                MyBaseButton buy = new MyScaleButton(ta.findRegion("btnBUY")) {
                    @Override
                    public void onClick() {
                        getSelf().close();
                        // The buy is invoked only if the shop's current layer really is the weapon
                        // layer.
                        ShopLayerBase layer = ss.getCurrentLayer();
                        if (layer instanceof ShopLayerWeapon) {
                            ((ShopLayerWeapon) layer).invoke(1);
                        }
                    }
                };
                buy.addAction(getFocusAction());
                buy.setPosition(730 - 59.5f, 172 + 25);
                addActor(buy);
                super.addExtra();
            }
        };
        // This rect is left uncovered by the mask, so that area of the shop screen still receives
        // touches during step three.
        gsl.addRect(new Rect(353.5f, 173, 365, 80));
        gsl.calcRect().setup();
        gsl.setArrowPos(730 - 59.5f, 147, 0, -100);
        ss.getStage().addActor(gsl);
    }

    /**
     * Covers the screen with touch-blocking mask pieces everywhere except the given rects. Callers
     * add rects, then call calcRect and then setup, in that order.
     */
    static class MaskLayer extends BackKeyObject.BackKeyLayer {
        ScalableAnchorActor arrow;
        Array<Rect> rects = new Array<Rect>(); //given rects
        Array<Rect> outRects;
        float pointX, pointY;
        int dx, dy;

        /**
         * Puts the arrow at the point plus the offset. It bounces onto the point in 1 s while
         * pulsing to 1.2 scale, then after 0.5 s jumps back to the start and repeats without end.
         */
        Action getArrowAction() {
            float px = pointX + dx;
            float py = pointY + dy;
            arrow.setPosition(px, py);
            Action move = Actions.moveBy(-dx, -dy, 1, Interpolation.bounceOut);
            Action scale1 = Actions.scaleTo(1.2f, 1.2f, 0.5f);
            Action scale2 = Actions.scaleTo(1, 1, 0.5f);
            Action scale = Actions.sequence(scale1, scale2);
            Action para = Actions.parallel(move, scale);
            Action hold = Actions.delay(0.5f, Actions.moveTo(px, py));
            Action seq = Actions.sequence(para, hold);
            return Actions.repeat(-1, seq);
        }

        public void addRect(Rect r) {
            rects.add(r);
        }

        public MaskLayer calcRect() {
            Rect full = new Rect(0, 0, 800, 480);
            outRects = full.minus(rects);
            return this;
        }

        void initComponent() {
            TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
            arrow = new ScalableAnchorActor(ta.findRegion("arrow"));
        }

        public void setup() {
            initComponent();
            layout();
        }

        void layout() {
            TextureRegion r = Utils.getTextureAtlas("data/shop.atlas").findRegion("maskPlane1");
            // One mask actor per rect outside the holes. Each returns itself from hit(), so only
            // touches inside the holes pass through.
            for (int i = 0; i < outRects.size; ++i) {
                ScalableAnchorActor m = new ScalableAnchorActor(r) {
                    @Override
                    public Actor hit(float x, float y, boolean touchable) {
                        return this;
                    }
                };
                Rect rect = outRects.get(i);
                m.setAnchor(0, 0);
                m.setPosition(rect.x, rect.y);
                m.setSize(rect.width, rect.height);
                m.setColor(Constants.maskColor);
                addActor(m);
            }
        }
    }

    /**
     * Adds the arrow and any extra buttons on top of the mask. These fields shadow MaskLayer's,
     * and setArrowPos writes only these.
     */
    static class GuideShopLayer extends MaskLayer {
        float pointX, pointY;
        int dx, dy;

        public GuideShopLayer() {
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // Called on entering, so setArrowPos must already have run; otherwise the arrow uses
            // zero coordinates.
            arrow.addAction(getArrowAction());
        }

        public void close() {
            BaseScreen bs = Utils.getBaseGame().getBaseScreen();
            // The base class back handling is called directly, because this class's own onBack is
            // empty so the back key cannot dismiss a guide step.
            super.onBack(bs);
            remove();
        }

        @Override
        public void onBack(BaseScreen bs) {

        }

        @Override
        Action getArrowAction() {
            float px = pointX + dx;
            float py = pointY + dy;
            arrow.setPosition(px, py);
            Action move = Actions.moveBy(-dx, -dy, 1, Interpolation.bounceOut);
            Action scale1 = Actions.scaleTo(1.2f, 1.2f, 0.5f);
            Action scale2 = Actions.scaleTo(1, 1, 0.5f);
            Action scale = Actions.sequence(scale1, scale2);
            Action para = Actions.parallel(move, scale);
            Action hold = Actions.delay(0.5f, Actions.moveTo(px, py));
            Action seq = Actions.sequence(para, hold);
            return Actions.repeat(-1, seq);
        }

        void layout() {
            super.layout();
            // The arrow is added after the masks so it draws above them. Extras are added last so
            // guided buttons sit on top.
            addActor(arrow);
            addExtra();
        }

        void addExtra() {
        }

        public void setArrowPos(float ax, float ay, int dx, int dy) {
            pointX = ax;
            pointY = ay;
            this.dx = dx;
            this.dy = dy;
        }

        GuideShopLayer getSelf() {
            return this;
        }
    }
}
