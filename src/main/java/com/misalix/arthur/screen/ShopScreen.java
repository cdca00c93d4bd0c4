/*
 * Runs the shop screen: a background, a dimming mask, a back button, a profile layer and one
 * content layer at a time, with coin and diamond counters and their add buttons drawn above it.
 * Content layers are picked by index through setLayer(int), which builds each of the six slots
 * only on first use and then reuses it; the add buttons open slots 4 and 5. Each layer switch
 * removes the layers on stage, adds the new one and re-adds the money widgets so they stay on top.
 * pushShop resets to the main layer and swaps this screen in, keeping the replaced screen for back
 * navigation. show closes any feature view and full-screen ad, and hide reopens the ones that were
 * showing.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.arthur.data.HeroRank;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexDigiActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Audio;
import com.misalix.entry.DoodleGame;
import com.misalix.entry.MyDoodleGame;

public class ShopScreen extends BaseScreen implements BackKeyObject.BackKeyOp
{
	ShopProfileLayer profile;
	ShopLayerBase mainLayer, currentLayer; // mainLayer 是最上面的档案,下面的layer由mainLayer切换過来
	/**
	 * Six lazily filled slots indexed like getLayer; null means the slot has not been opened yet.
	 */
	ShopLayerBase[] layers;
	
	MyBaseButton addCoin, addDiamond;
	
	BaseScreen oldBS;

	HeroRank hr;
	HeroStatus hs;

    /**
     * The order matters: initAddComponents reads the atlas loaded in initComponents, and layout
     * adds the background, back button and profile built there.
     */
    public ShopScreen(BaseGame game) {
        super(game);

        BackKeyObject.push(this, this);
        initComponents();
        initAddComponents();
        layout();
    }
    
    public static void pushShop(ShopScreen shop)
    {
    	BaseGame game = shop.getGame();
    	// The main layer is set before the swap, so a reused shop always reopens on its top page.
    	shop.setLayer(shop.mainLayer);
		// The returned screen is kept so that back on the main layer can return to it.
		BaseScreen old = game.replaceScreen(shop);
    	shop.setOldScreen(old);
    }
    
    public void setOldScreen(BaseScreen bs)
    {
    	oldBS = bs;
    }

    TextureAtlas ta;
    ScalableAnchorActor background, blackboard, title, moneyCicon, moneyDicon;
    TexDigiActor coinN, diamondN;
    MyBaseButton back;
    TextureRegion mask;
    
    void initComponents()
    {
    	hs = MyDoodleGame.get().getHeroStatus();
    	hr = MyDoodleGame.get().getHeroRank(hs.getLv());
    	ta = Utils.getTextureAtlas("data/shop.atlas");
    	background = new ScalableAnchorActor(ta.findRegion("mainBg"));
    	mask = ta.findRegion("maskPlane1");
    	
    	// The hit test accepts a box reaching one full width and one full height on each side of
    	// the local origin, so the touch area is twice the button's size in each direction.
    	back = new MyScaleButton(ta.findRegion("back")){
    		@Override
    		public Actor hit(float x, float y, boolean touchable) {
    			float w = getWidth();
    			float h = getHeight();
    			boolean ok = x >= -w && x <= w && y >= -h && y <= h;
    			return !ok?null: this;
    		}

			@Override
			public void onClick() {
				onBack();
			}
    	};
    	
    	blackboard = new ScalableAnchorActor(ta.findRegion("blackboard"));
    	title = new ScalableAnchorActor(ta.findRegion("blackboardTitle"));
    	
    	profile = new ShopProfileLayer(this);
    	
    	// Sub-page clicks from the main layer go through clickMain, which adds the click sound
    	// before switching.
    	mainLayer = new ShopLayerMain(){
			void clickSub(int idx) {
				clickMain(idx);
			}
    	}.setup();
    	
    	layers = new ShopLayerBase[6];
    	for(int i=0; i<layers.length; i++)
    		layers[i] = null;
    }
    
    int getCoinNumber()
    {
    	return hs.getCoin();
    }
    int getDiamondNumber()
    {
    	return hs.getDiamond();
    }
    
    void initAddComponents()
    {
		// The add buttons accept touches within half the width on each side of the origin but a
		// full height above and below it.
		addCoin = new MySimpleButton(ta.findRegion("addMoney"))
		{
			@Override
			public void onClick() 
			{
				Audio.getInstance().playSound(0);
				clickAddCoin();
			}

			@Override
		    public Actor hit(float x, float y, boolean touchable) 
			{
				float a = getWidth()/2;
				float b = getHeight();
				
				boolean ok = x>=-a && x <=a && y>=-b && y <= b;
				return !ok?null:this;
			}
		};

		addDiamond = new MySimpleButton(ta.findRegion("addMoney"))
		{
			@Override
			public void onClick() 
			{
				Audio.getInstance().playSound(0);
				clickAddDiamond();
			}

			@Override
		    public Actor hit(float x, float y, boolean touchable) 
			{
				float a = getWidth()/2;
				float b = getHeight();
				
				boolean ok = x>=-a && x <=a && y>=-b && y <= b;
				return !ok?null:this;
			}
		};
		
		moneyCicon = new ScalableAnchorActor(ta.findRegion("moneyCoinIcon"));
		moneyDicon = new ScalableAnchorActor(ta.findRegion("moneyDiamondIcon"));
		
		coinN = new TexDigiActor(MyDoodleGame.get().getObject("d16g", TextureString.class));
		diamondN = new TexDigiActor(MyDoodleGame.get().getObject("d16g", TextureString.class));
		
		coinN.setNumber(getCoinNumber());
		diamondN.setNumber(getDiamondNumber());
		
		addCoin.setPosition(465, 380);
		addDiamond.setPosition(625, 380);
		
		// Each icon is set to the button's x minus width times anchor x, so that it starts at the
		// button's left edge.
		moneyCicon.setPosition(addCoin.getX()-addCoin.getWidth()*addCoin.getAnchorX(), 380);
		moneyDicon.setPosition(addDiamond.getX()-addDiamond.getWidth()*addDiamond.getAnchorX(), 380);
		
		coinN.setPosition(466, 379);
		diamondN.setPosition(626, 379);

		// The digit actors ignore touches so that taps on them reach the add buttons beneath.
		coinN.setTouchable(Touchable.disabled);
		diamondN.setTouchable(Touchable.disabled);
    }
    
    /**
     * The counters are set to the current totals with a second argument of 1; when a shown value
     * still differs from its target, sound 10 loops and an action polls each frame until they
     * match. Returning true from act ends that action. Both counters share sound 10, so whichever
     * counter finishes first stops it.
     */
    public void updateMoneyShow()
    {
    	coinN.setNumber(getCoinNumber(), 1);
    	diamondN.setNumber(getDiamondNumber(), 1);

    	if(coinN.getNumber() != coinN.getShowValue())
    	{
    		Audio.getInstance().playSound(10, true);
    		coinN.addAction(new Action(){
				@Override
				public boolean act(float delta) 
				{
					boolean ok = coinN.getNumber() == coinN.getShowValue();
					if(ok)
						Audio.getInstance().stopSound(10);
					return ok;
				}
    		});
    	}
    	if(diamondN.getNumber() != diamondN.getShowValue())
    	{
    		Audio.getInstance().playSound(10, true);
    		diamondN.addAction(new Action(){
				@Override
				public boolean act(float delta) 
				{
					boolean ok = diamondN.getNumber() == diamondN.getShowValue();
					if(ok)
						Audio.getInstance().stopSound(10);
					return ok;
				}
    		});
    	}
    }
    
    public void clickAddCoin()
    {
    	setLayer(4);
    }
    public void clickAddDiamond()
    {
    	setLayer(5);
    }
    
    /**
     * Only slots already opened are changed; a slot still null is skipped, and a later build of it
     * does not go through this call.
     */
    public void removeAdFree()
    {
    	ShopLayerBase coin = layers[4];
    	ShopLayerBase gem = layers[5];
    	
    	if(coin!=null && coin instanceof ShopLayerBuy)
    		((ShopLayerBuy)coin).removeAdFree();
    	if(gem!=null && gem instanceof ShopLayerBuy)
    		((ShopLayerBuy)gem).removeAdFree();
    }
    
    void addAddMoney()
    {
		stage.addActor(addCoin);
		stage.addActor(addDiamond);
		
		stage.addActor(moneyCicon);
		stage.addActor(moneyDicon);
		
		stage.addActor(coinN);
		stage.addActor(diamondN);
    }
    
    void layout()
    {
		// Actors draw in the order they are added, so the mask added after the background dims it
		// and the back button and profile appear above both.
		background.setAnchor(0, 0);
		stage.addActor(background);
		
		ScalableAnchorActor m = new ScalableAnchorActor(mask);
		m.setAnchor(0, 0);
		m.setSize(800, 480);
		m.setColor(0.1f, 0.1f, 0.1f, 0.7f);
		stage.addActor(m);
		
		// The back button's centre is placed so that its left edge sits at x 20 and its top edge
		// at y 465.
		float x= 20, y=465;
		back.setPosition(back.getWidth()/2+x, y-back.getHeight()/2);
		stage.addActor(back);
		
		stage.addActor(profile);
    }

    public void switchPage(int i)
    {
    	setLayer(i);
    }
    
    void setLayer(ShopLayerBase layer)
    {
       	// Passing null removes the main layer and every built slot, and the chosen layer is then
       	// added again on its own.
       	clean(null);
       	
        currentLayer = layer;
        stage.addActor(layer);
        
        // Equipment pages re-centre on the equipped item each time they are shown.
        if(layer instanceof ShopLayerEquip)
        	((ShopLayerEquip)layer).setEquippedToCenter();
        
        // Adding an actor already on stage moves it to the end of the draw order, which keeps the
        // money widgets above the new layer.
        addAddMoney();
    }
    
    public ShopLayerBase getCurrentLayer()
    {
    	return currentLayer;
    }
    
    /**
     * Index 4 gives the coin page and 5 the buy page; any index outside 0 to 5 gives null, which
     * setLayer(int) prevents by checking the range first.
     */
    private ShopLayerBase getLayer(int idx)
    {
    	ShopLayerBase l = null;
    	switch(idx)
    	{
    	case 0:
    		l = new ShopLayerWeapon().setup();
    		break;
    	case 1:
    		l = new ShopLayerArmor().setup();
    		break;
    	case 2:
    		l = new ShopLayerRing().setup();
    		break;
    	case 3:
    		l = new ShopLayerAmulet().setup();
    		break;
    	case 4:
    		l = new ShopLayerCoin().setup();
    		break;
    	case 5:
    		l = new ShopLayerBuy().setup();
    		break;
    	}
    	return l;
    }
    
    private void clean(ShopLayerBase layer)
    {
    	if(layer!=mainLayer && mainLayer!=null)
    		mainLayer.remove();
    	for(ShopLayerBase lb:layers)
    	{
    		if(lb==null)
    			continue;
    		if(lb == layer)
    			continue;
    		lb.remove();
    	}
    }
    
    void setLayer(int idx)
    {
    	// An index such as -1 or 6 falls back to the main layer and does not grow the array.
    	if(idx<0 || idx >= layers.length)
    		setLayer(mainLayer);
    	else
    	{
    		if(layers[idx] == null)
        		layers[idx] = getLayer(idx);
    		setLayer(layers[idx]);
    	}
    }
    
    public void clickMain(int idx)
    {
    	Audio.getInstance().playSound(0);
        setLayer(idx);
    }

    void onBack()
    {
        onBack(this);
    }
    @Override
    public void onBack(BaseScreen bs) 
    {
        Audio.getInstance().playSound(0);
        // Sound 10 is stopped before leaving so that a counter still counting does not keep
        // playing on the next screen; on a sub-page, back returns to the main layer instead.
        if (currentLayer == mainLayer) {
        	Audio.getInstance().stopSound(10);
            game.setScreen(oldBS);
        } else {
            setLayer(mainLayer);
        }
    }
    
    public void restoreBaseScreen()
    {
    	// The stored screen is swapped back in without the click sound or layer reset that onBack
    	// does.
    	if(oldBS!=null)
    		game.replaceScreen(oldBS);
    }
    void playAttack()
    {
		Audio.getInstance().playSound(3);
		profile.playAttack();
    }
    
    public void updateShow()
    {
		Audio.getInstance().playSound(3);
    	profile.update();
    }
    
    @Override
	public void render(float delta) 
	{
		super.render(delta);
		// The back key goes to the most recently pushed back handler if there is one; otherwise it
		// acts like the back button.
		if(InputUtils.isBackKeyOK())
			if(backOp.size>0)
				backOp.peek().onBack(this);
			else
				onBack(this);
	}

    boolean showAd, showFeatureview;
	@Override
	public void show() 
	{
		super.show();

		MyDoodleGame g = MyDoodleGame.get();
		// Both flags are read before the closing calls below, so that hide can restore only what
		// was visible.
		showAd = DoodleGame.isShowingAd();
		showFeatureview = g.isShowingFeatureview();
		
		MyDoodleGame.closeFeatureView();
		MyDoodleGame.closeFeatureView();
		MyDoodleGame.closeFullAd();
		
		Gdx.app.log("Mario", "shop screen show");
	}

	@Override
	public void hide() 
	{
		super.hide();
		
		Audio audio = Audio.getInstance();
		if(audio != null)
		{
			audio.stopSound(10);
		}
		
		if(showAd)
			MyDoodleGame.showFullAd();
		if(showFeatureview)
			MyDoodleGame.showFeatureView();
	}
}
