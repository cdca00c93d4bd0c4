/*
 * Builds the level-failed overlay shown over a GameScene. It has a full-screen mask that swallows
 * touches, the failed title, a level label with its number, four shop-item icons with pulsing
 * outlines, and shop, menu and retry buttons. The constructor creates the actors, then positions
 * them and adds them in draw order, then starts the looping icon animations; layout must follow
 * initComponents because it reads actor widths. On entering, the layer stops music and looping
 * sounds, plays a sound, may show the limited-time sale layer, and shows an ad unless the game is
 * ad-free. Each button leaves through a pushed shop screen or by replacing the screen with level
 * select or a fresh GameScene.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.AdPolicy;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.MyTmxLayer;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.screen.LevelSelectScreen;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.LineLayout;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

public class FailureLayer extends BackKeyObject.BackKeyLayer {
    MyBaseButton shop, menu, retry;
    BitmapFont fnt;
    GameScene gs;
    /**
     * Index i holds the button built from region "failIcon"+i, and the same index is the page
     * passed to the shop by onShopItem.
     */
    MyBaseButton [] shopItem;   // 4 item
    /**
     * One outline per shop item at the same index, placed 3 units below its icon and faded in and
     * out by zoomShopItems.
     */
    ScalableAnchorActor [] outlines;
    public final static String NAME="FailedLayer";

    ScalableAnchorActor failed;
    AnchorActor level, lvNumber;
    ScalableAnchorActor gearUpNow;
    ScalableAnchorActor mask;

    public FailureLayer(GameScene gs) {
        this.gs=gs;
        setName(NAME);
        initComponents();
        layout();
        zoomShopItems();
    }
    @Override
    public void onEnter(){
        super.onEnter();
        Audio.getInstance().stopMusic();
        Audio.getInstance().clearLoopSound();
        Audio.getInstance().playSound(4);
    		// checkAndShow sets the shown flag before testing the sale time, so later failures
    		// skip the sale popup even when it was not added; the result here only drives the
    		// analytics event.
    		boolean showed=LimitSaleLayer.checkAndShow(gs.getGlobalLevel(), getStage());
    		if(showed){
    			MyFlurry.onTLS_triggerType(MyFlurry.TLSshowType.AUTOMATIC);
    		}
        if(!MyDoodleGame.get().isAdFree()){
            AdPolicy.showFullOrFeatureview();
        }
    }

    private void initComponents() {
        TextureAtlas ta=Utils.getTextureAtlas("data/scene.atlas");
        shop = new MyScaleButton(ta.findRegion("shop")) {
            @Override
            public void onClick() {
                onShop();
            }
        }.setScaleFactor(1.1f);
        menu = new MyScaleButton(ta.findRegion("menu")) {
            @Override
            public void onClick() {
                onMenu();
            }
        }.setScaleFactor(1.2f);
        retry = new MyScaleButton(ta.findRegion("retry")){
            @Override
            public void onClick(){
                onRetry();
            }
        }.setScaleFactor(1.2f);

        fnt=BitMapFontCenter.getNormalFont();

        failed=new ScalableAnchorActor(ta.findRegion("failed"));
        level=new ScalableAnchorActor(ta.findRegion("Level"));
        // The number text is fixed when the layer is built from gs, so a layer is tied to the
        // level it was created for.
        lvNumber=new TexStringActor(MyDoodleGame.get().getObject("d24g", TextureString.class),
                ""+gs.getGlobalLevel());
        gearUpNow=new ScalableAnchorActor(ta.findRegion("gearUp"));

        // n must match the atlas regions failIcon0 to failIcon3, because each index looks up its
        // own region.
        int n=4;
        shopItem=new MyScaleButton[n];
        outlines=new ScalableAnchorActor[n];
        int i;
        TextureRegion outTexture=ta.findRegion("failIconOutline");
        for(i=0; i<n; i++){
            final int idx=i;
            shopItem[i]=new MyScaleButton(ta.findRegion("failIcon"+i)){
                @Override
                public void onClick(){
                    onShopItem(idx);
                }
            };
            outlines[i]=new ScalableAnchorActor(outTexture){
                @Override
                public void drawMe(SpriteBatch batch, float parentAlpha) {
                    super.drawMe(batch, parentAlpha);
                }
            };
        }

        TextureRegion m=ta.findRegion("maskPlane");
        // The mask draws a 1x1 sub-region at (1,1) of maskPlane, which layout stretches to 800x480
        // and tints; hit returns this for every point, so no touch reaches the game underneath.
        mask=new ScalableAnchorActor(new TextureRegion(m,1,1,1,1)){
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return this;    // 攔截所有觸摸事件
            }
        };
    }

    String getFormatedLv(){
        return "Level:"+gs.getGlobalLevel();
    }
    String getFormatedCoins(){
        return "x"+getCoins();
    }
    int getStars(){
        return gs.getMariox().getCollectedStars();
    }
    /**
     * Coins are stars times the extra award plus the basic award; for example, 2 stars with extra
     * 10 and basic 50 give 70.
     */
    int getCoins(){
        MyTmxLayer layer=gs.getTileLayer();
        int basicAward=layer.getCoinBasicAward();
        int extraAward=layer.getCoinExtraAward();
        return getStars()*extraAward+basicAward;
    }
    void layout(){
        mask.setColor(Constants.maskColor);
        mask.setSize(800, 480);
        mask.setAnchor(0, 0);

        // All positions assume an 800x480 stage; w2 is its horizontal center.
        float W=800, w2=W/2;
        shop.setPosition(W-60, 437);
        {
            MyDoodleGame.getHintPolicy().handleShopHint(shop);
        }

        float y0=390, y1=340;
        float y3=255, y4=165, y5=105;
        failed.setPosition(w2, y0);
        // ww is half the combined width of label and number, so the label (left anchor) starts at
        // w2-ww and the number (right anchor) ends at w2+ww. With widths 100 and 40, ww is 70 and
        // the pair spans 330 to 470.
        float ww=(level.getWidth()+lvNumber.getWidth())/2;
        level.setAnchorX(0);
        lvNumber.setAnchorX(1);
        level.setPosition(w2-ww, y1);
        lvNumber.setPosition(w2+ww, y1);
        gearUpNow.setPosition(w2, y4);
        float d=80;
        menu.setPosition(w2-d, y5);
        retry.setPosition(w2+d, y5);

        LineLayout ll=new LineLayout();
        ll.setN(shopItem.length);
        float dist=112;
        // With four items, size is 448 and t is (800-448)/2 = 176, so the icon row spans 176 to
        // 624, centered on the stage.
        float size=dist*ll.getN();
        float t=(W-size)/2;
        ll.setRange(t, size);
        for (int i = 0; i<shopItem.length; i++) {
            float x=ll.at(i), y=y3;
            shopItem[i].setPosition(x, y);
            outlines[i].setPosition(x, y-3);
        }

        // Add order is draw order: the mask goes first so it sits behind everything, and each
        // outline is added before its icon so the icon draws on top.
        addActor(mask);
        addActor(shop);
        addActor(menu);
        addActor(retry);
        for(int i=0; i<shopItem.length; i++){
            addActor(outlines[i]);
            addActor(shopItem[i]);
        }
        addActor(failed);
        addActor(level);
        addActor(lvNumber);
        addActor(gearUpNow);
    }
    /**
     * Returns the pushed shop so onShopItem can switch it to a page.
     */
    ShopScreen onShop() {
        MyDoodleGame.getHintPolicy().suppressShopHint(gs);

        BaseGame b=gs.getGame();
        ShopScreen ss=new ShopScreen(b);
        ShopScreen.pushShop(ss);
        return ss;
    }

    void onMenu() {
        int scene= gs.getSceneN();
        BaseGame b=gs.getGame();
        b.setScreen(new LevelSelectScreen(scene, b));
    }

    void onRetry() {
        BaseGame b = gs.getGame();
        int glv=gs.getGlobalLevel();
        MyFlurry.onLevelEnter(glv);
        // Retry builds a new GameScene for the same global level instead of reusing gs.
        b.setScreen(new GameScene(b).initGLV(glv));
    }

    void onShopItem(int i) {
        onShop().switchPage(i);
    }

    /**
     * T equals n seconds (4), and icon i waits i seconds before its loop starts, so the pulse
     * walks across the row one icon per second. Each cycle is 0.8 s up to 1.18x, 0.8 s back, then
     * T idle, 5.6 s in all, and repeat(-1) makes it run forever.
     */
    void zoomShopItems(){
        int n=shopItem.length;
        float T=n*1F;
        for(int i=0; i<n; i++){
            float delay=T*i/n;
            Action a=Actions.sequence( Actions.scaleTo(1.18f, 1.18f, 0.8f),
                    Actions.scaleTo(1f, 1f, 0.8f));
            a=Actions.sequence(a, Actions.delay(T));
            a=Actions.delay(delay, Actions.repeat(-1, a));
            shopItem[i].addAction(a);

            a=Actions.sequence( Actions.scaleTo(1.18f, 1.18f, 0.8f),
                    Actions.scaleTo(1f, 1f, 0.8f));
            // The outline fades in over 0.05 s, holds 1.5 s and fades out over 0.05 s; that is 1.6
            // s, matching the scale pulse it runs in parallel with, so the outline shows only
            // while its icon grows and shrinks.
            Action a2=Actions.sequence(Actions.alpha(1f, 0.05f), Actions.delay(1.5f), Actions.alpha(0, 0.05f));
            a=Actions.parallel(a, a2);

            a=Actions.sequence(a, Actions.delay(T));
            a=Actions.delay(delay, Actions.repeat(-1, a));
            outlines[i].addAction(a);
            // Outlines start fully transparent so they stay hidden during their initial delay and
            // idle time.
            outlines[i].setColor(1, 1, 1, 0);
        }
    }

    @Override
    public void onBack(BaseScreen bs) {
        onMenu();
        super.onBack(bs);
    }
}
