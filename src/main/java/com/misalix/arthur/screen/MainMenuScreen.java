/*
 * Builds and runs the main menu screen. The constructor loads the main-menu atlas, creates the
 * buttons, positions them on the stage and starts a looping pulse on the play button. Each
 * button's onClick sends control to a handler that plays sound 0 and then switches screen or adds
 * a layer to the stage. The sale flag showLs is set once when the components are built and can
 * afterwards only be switched off. render polls the back key, whose handling can close an ad,
 * delegate to the newest backOp entry, or open and close the nested ExitLayer dialog.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.data.Settings;
import com.misalix.arthur.ui.DailyBonusLayer;
import com.misalix.arthur.ui.LimitSaleLayer;
import com.misalix.arthur.ui.SettingUI;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.old.MySprite;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.Audio;
import com.misalix.entry.DoodleGame;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

import java.util.Locale;

public class MainMenuScreen extends BaseScreen {
    ScalableAnchorActor bg, title;
    MyBaseButton play, more, shop, setting, bonus;
    MyBaseButton sale;
    FontActor saleTime;

    /**
     * Set once from shouldShowSale() in initComponents and cleared by invalidLS; when it starts
     * false, sale and saleTime are never created and stay null.
     */
    boolean showLs;
    TextureAtlas ta;

    ExitLayer exLayer;

    public MainMenuScreen(BaseGame game) {
        super(game);
        load();
        initComponents();
        layout();

        // The bonus layer is added after layout() has added the menu actors, so it is drawn above
        // them.
        if (DailyBonusLayer.shouldShowBonus()) {
            stage.addActor(new DailyBonusLayer());
        }

        if (MyDoodleGame.get().isFirstToMain()) {
            MyDoodleGame.showFullAd();
        }
    }

    /**
     * True only when this is not the first open and the more-games button has never been clicked;
     * onMoreGames sets hasClickMore and dispose clears isFirstOpen.
     */
    boolean shouldShowMoreHint() {
        Settings s = MyDoodleGame.get().getSettings();
        return !s.isFirstOpen && !s.hasClickMore;
    }

    static boolean shouldShowSale() {
        return !LimitSaleLayer.isTimeLimitSaleOver();
    }

    /**
     * finishLoading blocks until the atlas is loaded, so getTextureAtlas returns it right away;
     * initComponents and ExitLayer both read regions from it, so this must run first.
     */
    void load() {
        Utils.unload("data/monsterSet.atlas");
        Utils.load("data/mainMenu.atlas", TextureAtlas.class);
        Utils.finishLoading();
        ta = Utils.getTextureAtlas("data/mainMenu.atlas");
    }

    void unload() {
        Utils.unload("data/mainMenu.atlas");
    }

    void initComponents() {
        showLs = shouldShowSale();

        // This local variable shadows the field ta but fetches the same atlas that load() stored
        // there.
        TextureAtlas ta = Utils.getTextureAtlas("data/mainMenu.atlas");
        bg = new ScalableAnchorActor(ta.findRegion("mainBg"));
        title = new ScalableAnchorActor(ta.findRegion("mainTitle"));
        play = new MyScaleButton(ta.findRegion("play")) {
            @Override
            public void onClick() {
                onPlay();
            }
        }.setScaleFactor(1.15f);
        more = new MyScaleButton(ta.findRegion("more")) {
            @Override
            public void onClick() {
                onMoreGames();
            }
        }.setScaleFactor(1.15f);
        shop = new MyScaleButton(ta.findRegion("mainShop")) {
            @Override
            public void onClick() {
                onShop();
            }
        }.setScaleFactor(1.1f);
        bonus = new MyScaleButton(ta.findRegion("mainDaily")) {
            @Override
            public void onClick() {
                onBonus();
            }
        }.setScaleFactor(1.1f);
        setting = new MyScaleButton(ta.findRegion("setting")) {
            @Override
            public void onClick() {
                onSetting();
            }
        }.setScaleFactor(1.1f);
        // Both sale actors exist only in this branch, which is why layout() guards on showLs and
        // invalidLS checks them for null.
        if (showLs) {
            sale = new MyScaleButton(ta.findRegion("mainLS")) {
                @Override
                public void onClick() {
                    onSale();
                }
            }.setScaleFactor(1.1f);
            saleTime = new FontActor(BitMapFontCenter.getNormalFont(), "00:00:00") {
                // Captured once when the actor is created and compared against
                // System.currentTimeMillis(), so it is a start time in epoch milliseconds.
                long start = MyDoodleGame.get().getSettings().saleTime;
                @Override
                public void act(float delta) {
                    super.act(delta);
                    long now = System.currentTimeMillis();
                    // sale lasts 48 hours from its start
                    int left = (int)((start + 172800000L - now)/1000);
                    // Once the 48 hours have run out, invalidLS removes this timer and the sale
                    // button from the stage on the first frame that sees a negative value.
                    if (left < 0) {
                        invalidLS();
                    } else {
                        // Example: with start one hour ago, left = (172800000 - 3600000) / 1000 =
                        // 169200 s, giving s = 0, 2820 minutes, m = 0 and h = 47, so the label
                        // shows "47:00:00"; hours are not wrapped at 24.
                        int s = left % 60;
                        left = left/60;
                        int m = left % 60;
                        left = left/60;
                        int h = left;

                        setStr(String.format(Locale.US, "%02d:%02d:%02d", h, m, s));
                    }
                }
            };
        }

        // The exit dialog is built up front but only goes onto the stage when the back key calls
        // show().
        exLayer = new ExitLayer();
    }

    void layout() {
        bg.setAnchor(0, 0);
        stage.addActor(bg);

        // Fixed stage coordinates. play sits at (652, 260) and more sits hd = 20 below it. setting
        // and shop sit one button height lower, offset Xd = 58 to either side of X. For a 80-high
        // more button that gives more.y = 260 - 80 - 20 = 160 and setting and shop at y = 80.
        float X = 652;
        float X1 = 60;
        float Xd = 58;
        float h1 = 260;
        float hd = 20;
        float hs = 130;

        if (showLs) {
            saleTime.setTouchable(Touchable.disabled);
            sale.setPosition(X1, hs);
            // The countdown label shares the sale button's x, sits 18 units below its y and is
            // drawn at half size.
            saleTime.setPosition(sale.getX(), hs-18);
            saleTime.setScale(0.5f);
        }


        bonus.setPosition(X1, 60);
        play.setPosition(X, h1);
        more.setPosition(X ,play.getY() - more.getHeight() - hd);
        MyDoodleGame.getHintPolicy().handleMoreHint(more);
        setting.setPosition(X-Xd, more.getY() - more.getHeight());
        shop.setPosition(X+Xd, more.getY() - more.getHeight());


        stage.addActor(play);
        stage.addActor(more);
        stage.addActor(setting);
        stage.addActor(shop);
        stage.addActor(bonus);

        MyDoodleGame.getHintPolicy().handleDailyHint(bonus);

        // The sale actors are added last, so they are drawn above the other menu buttons, with the
        // timer over the sale button.
        if (showLs) {
            stage.addActor(sale);
            stage.addActor(saleTime);
        }

        playGo();
    }

    /**
     * One cycle grows the button to 1.2x over 1.5 s, holds for 0.2 s, shrinks back over 1 s, then
     * waits 2 s (4.7 s in total); repeat with -1 loops it forever.
     */
    void playGo() {
        Action exp1 = Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 1.5f, Interpolation.elasticOut),
                Actions.delay(0.2f),
                Actions.scaleTo(1f, 1f, 1f, Interpolation.exp10In),
                Actions.delay(2f));
        play.addAction(Actions.repeat(-1, exp1));
    }

    void onPlay() {
        Audio.getInstance().playSound(0);
        BaseGame game = getGame();
        game.setScreen(new SceneSelectScreen(game).prepareTable());
    }

    void onMoreGames() {
        Audio.getInstance().playSound(0);
        MyFlurry.onClickMore();
        DoodleGame.more();
        // Recording the click makes shouldShowMoreHint return false from now on.
        MyDoodleGame.get().getSettings().hasClickMore = true;
        MyDoodleGame.getHintPolicy().removeMoreHint(this);
    }

    void onShop() {
        Audio.getInstance().playSound(0);
        ShopScreen.pushShop(new ShopScreen(game));
    }

    public void removeDailyHint() {
        MyDoodleGame.getHintPolicy().removeDailyHint(this);
    }

    void onBonus() {
        Audio.getInstance().playSound(0);
        // The hint is removed before the bonus layer opens; clickDaily is reported after the layer
        // is on the stage.
        removeDailyHint();
        DailyBonusLayer dl = new DailyBonusLayer();
        stage.addActor(dl);
        MyDoodleGame.get().clickDaily();
    }

    void onSetting() {
        Audio.getInstance().playSound(0);

        Group g = new SettingUI();
        stage.addActor(g);
    }

    void onSale() {
        Audio.getInstance().playSound(0);
        MyFlurry.onTLS_triggerType(MyFlurry.TLSshowType.MANUAL);
        stage.addActor(new LimitSaleLayer());
    }

    /**
     * Removing an actor that was never created is skipped, so this is safe to call from both the
     * countdown and show().
     */
    public void invalidLS() {
        if (sale != null) {
            sale.remove();
        }
        if (saleTime != null) {
            saleTime.remove();
        }
        showLs = false;
    }

    @Override
    public void show() {
        super.show();
        Audio.getInstance().playMusic(0);
        MyDoodleGame.closeFeatureView();

        // A mismatch in either direction calls invalidLS, so the sale actors can disappear here
        // but are never created after construction.
        boolean ls = shouldShowSale();
        if (ls != showLs) {
            invalidLS();
        }
    }

    @Override
    public void hide() {
        super.hide();
        MyDoodleGame.closeFullAd();
    }

    @Override
    public void dispose() {
        Settings s = MyDoodleGame.get().getSettings();
        // Clearing the first-open flag here lets shouldShowMoreHint return true for later menus.
        if (s.isFirstOpen) {
            s.isFirstOpen = false;
        }
        MyDoodleGame.get().closeFirstMain();
        super.dispose();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if (InputUtils.isBackKeyOK()) {
            handleBackKey();
        }
    }

    /**
     * Priority order: an ad showing while the exit dialog is closed is dismissed first, then the
     * newest backOp handler runs, then an open exit dialog closes; only with none of these does
     * the dialog open, so repeated presses toggle it.
     */
    void handleBackKey() {
        boolean showAd = DoodleGame.isShowingAd();
        if (showAd && !exLayer.hasParent()) {
            DoodleGame.closeFullAd();
        } else if (backOp.size>0) {
            backOp.peek().onBack(this);
        } else if (exLayer.hasParent()) {
            exLayer.close();
        } else {
            exLayer.show();
        }
    }

    /**
     * A modal dialog with a dimming mask and three buttons in a row at x 198, 400 and 601, with
     * the title at x 400. It has two layouts: with an ad, the buttons move to y 55 and the title
     * to y 425, leaving the middle clear; without one they sit at y 170 and the title at 320.
     */
    class ExitLayer extends LayerGroup {

        MyScaleButton exNo, exYes, exMore;
        ScalableAnchorActor title;
        int[] exXX = {198, 400, 601};
        int[] yyAd = {55, 425};
        int[] yyFree = {170, 320};

        /**
         * Remembers which layout is applied, so mylayout only reruns when the ad state changes.
         */
        private boolean shouldShow;

        ExitLayer() {
            super();
            myinit();
            shouldShow = hasAd();
            mylayout(shouldShow);
        }

        /**
         * True only when the game is not ad-free and an ad is ready.
         */
        boolean hasAd() {
            boolean hasAd;
            if (!DoodleGame.get().isAdFree()) {
                hasAd = true;
            } else {
                hasAd = false;
            }
            if (hasAd && DoodleGame.isAdReady()) {
                hasAd = true;
            } else {
                hasAd = false;
            }
            return hasAd;
        }

        void show() {
            boolean ad = hasAd();
            if (ad != shouldShow) {
                shouldShow = ad;
                mylayout(ad);
            }

            // Opacity is forced back to 1 before the dialog is added, so it always appears fully
            // visible.
            getColor().a = 1f;
            stage.addActor(exLayer);

            if (ad) {
                DoodleGame.showExitFullAd(true);
            }
        }

        void onMore() {
            Audio.getInstance().playSound(0);
            DoodleGame.more();
            MyFlurry.onClickMore();
        }

        /**
         * The exit ad is closed only if one is showing; the dialog is then detached from the
         * stage.
         */
        void close() {
            if (DoodleGame.isShowingAd()) {
                DoodleGame.closeExitFullAd();
            }
            remove();
        }

        private void myinit() {
            TextureAtlas ta = Utils.getTextureAtlas("data/mainMenu.atlas");
            title = new ScalableAnchorActor(ta.findRegion( "exTitle"));

            exYes = new MyScaleButton(ta.findRegion("exYes")) {
                @Override
                public void onClick() {
                    Gdx.app.exit();
                }
            };
            exNo = new MyScaleButton(ta.findRegion("exNo")) {
                @Override
                public void onClick() {
                    close();
                }
            };
            exMore = new MyScaleButton(ta.findRegion("exMore")) {
                @Override
                public void onClick() {
                    onMore();
                    close();
                }
            };

            // The mask comes from the shop atlas, is tinted with maskColor and covers the whole
            // 800x480 stage; it is added first so it is drawn behind the buttons and title.
            MySprite mask = new MySprite(Utils.getTextureAtlas("data/shop.atlas").findRegion("maskPlane1"));
            mask.setColor(Constants.maskColor);
            mask.setSize(800, 480);
            addActor(mask);

            addActor(exYes);
            addActor(exMore);
            addActor(exNo);

            addActor(title);
        }

        /**
         * The ad layout is re-checked every frame, but here it also requires an ad to actually be
         * showing, so the buttons move back to the ad-free positions once the ad closes.
         */
        public void draw(SpriteBatch batch, float parentAlpha) {
            boolean ad;
            if (hasAd() && DoodleGame.isShowingAd()) {
                ad = true;
            } else {
                ad = false;
            }
            if (ad != shouldShow) {
                shouldShow = ad;
                mylayout(ad);
            }

            super.draw(batch, parentAlpha);
        }

        /**
         * Example: hasAd true puts exYes at (198, 55), exMore at (400, 55), exNo at (601, 55) and
         * the title at (400, 425).
         */
        ExitLayer mylayout(boolean hasAd) {
            int[] yy = hasAd ? yyAd : yyFree;
            exYes.setPosition(exXX[0], yy[0]);
            exMore.setPosition(exXX[1], yy[0]);
            exNo.setPosition(exXX[2], yy[0]);
            title.setPosition(exXX[1], yy[1]);
            return this;
        }
    }
}
