/*
 * Shows a limited-time sale popup that loads its own atlas when built and unloads it shortly after
 * it is removed. checkAndShow is the entry point: it shows the popup at most once per hasShowLs
 * flag, and only while the sale is neither bought nor past saleTime plus two days. A countdown
 * label recomputes the remaining time each time it draws and closes the layer when the time
 * reaches zero. Buying spends 25 diamonds, records the purchase through ShopLayerArmor, marks the
 * sale bought, saves settings, fades out and closes. Without enough diamonds it pushes a shop
 * screen and calls clickAddDiamond.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.data.Settings;
import com.misalix.arthur.screen.MainMenuScreen;
import com.misalix.arthur.screen.ShopLayerArmor;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.common.BaseScreen;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

import java.util.Locale;

public class LimitSaleLayer extends BackKeyObject.BackKeyLayer {
	/**
	 * Holds the limitSale atlas, set by load; initComponents uses its own local lookup instead.
	 */
	TextureAtlas ta;
	// 兩天 (毫秒)
	static final long SALE_DURATION=172800000L;
	// bg: 535x243
	// 背景暈映處的tex: 523x223
	ScalableAnchorActor frame, titleBg, title, icon, msg, discount, price0;
	ScalableAnchorActor mask;
	MyBaseButton close, price1;
	FontActor time;		// TIME 00:00:00
	/**
	 * A copy of settings.saleTime taken when the layer is built; the countdown reads this copy,
	 * not the live setting.
	 */
	long startSale;
	NinePatchActor bg0, bg1;

	public LimitSaleLayer(){
		initComponents();
		layout();
	}
	/**
	 * finishLoading blocks until the atlas is ready, so regions can be looked up right after; this
	 * must run before any findRegion on the limitSale atlas.
	 */
	void load(){
		Utils.load("data/limitSale.atlas", TextureAtlas.class);
		Utils.finishLoading();
		ta=Utils.getTextureAtlas("data/limitSale.atlas");
	}
	void unload(){
		Utils.unload("data/limitSale.atlas");
	}
	/**
	 * Returns true only if a new layer was added to the stage; the flag is set even when the sale
	 * is already over, so a later call never shows it.
	 */
	public static boolean checkAndShow(int glv, Stage stage){
		boolean showed=false;
		Settings settings=MyDoodleGame.get().getSettings();
		if(!settings.hasShowLs){
			settings.hasShowLs=true;
			if(!LimitSaleLayer.isTimeLimitSaleOver()){
				LimitSaleLayer lsl=new LimitSaleLayer();
				stage.addActor(lsl);
				showed=true;
			}
		}
		return showed;
	}
	void initComponents(){
		load();
		TextureAtlas ta=Utils.getTextureAtlas("data/shop.atlas");
		frame=new ScalableAnchorActor(ta.findRegion("bg0"));
		mask=new ScalableAnchorActor(ta.findRegion("maskPlane1")){
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				return this;    // 攔截所有觸摸事件
			}
		};   // maskPlane1
		ta=Utils.getTextureAtlas("data/limitSale.atlas");
		titleBg=new ScalableAnchorActor(Utils.getTextureAtlas("data/shop.atlas").findRegion("titleBg"));
		close=new MySimpleButton(ta.findRegion("closeBtn")){
			@Override
			public void onClick(){
				LimitSaleLayer.this.close();
			}
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// The hit area reaches twice the button's width and height on each side of its
				// local origin; for a 40x40 button, x from -80 to 80 and y from -80 to 80 count as
				// hits.
				float w=getWidth()*2, h=getHeight()*2;
				boolean ok= touchable && x>=-w && x<=w && y>=-h && y<=h;
				return !ok?null:this;
			}
		};
		TextureRegion t=ta.findRegion("lsBg0");
		bg0=new NinePatchActor(new MyNinePatch(t, 6, 6, 9, 9));
		bg0.setSize(535, 243);

		t=ta.findRegion("lsBg1");
		bg1=new NinePatchActor(new MyNinePatch(t,12, 12,12,12));
		// bg1 is 12 narrower and 20 shorter than bg0, and both are centered on the same point, so
		// bg1 sits inside bg0's border.
		bg1.setSize(535-12, 243-20);

		title=new ScalableAnchorActor(ta.findRegion("lsTitle"));
		icon=new ScalableAnchorActor(ta.findRegion("lsIcon"));
		msg=new ScalableAnchorActor(ta.findRegion("lsMsg"));
		discount=new ScalableAnchorActor(ta.findRegion("lsDiscount"));
		price0=new ScalableAnchorActor(ta.findRegion("lsPrice0"));
		price1=new MyScaleButton(ta.findRegion("lsBuy")){
			@Override
			public void onClick(){
				LimitSaleLayer.this.onBuy();
			}
		}.setScaleFactor(1.2f);

		startSale=MyDoodleGame.get().getSettings().saleTime;
		BitmapFont fnt=BitMapFontCenter.getNormalFont();
		time=new FontActor(fnt, ":-)"){
			@Override
			public void drawFont(SpriteBatch batch, float parentAlpha){
				long now=System.currentTimeMillis();
				// delta is the milliseconds left, cut to whole seconds. With 90061 s left it gives
				// 1 s, then 1501 min becomes 1 min, and 25 h, shown as "TIME 25:01:01"; hours are
				// not capped at 24. Below one second the integer division gives 0, and the layer
				// closes from inside the draw call instead of drawing.
				long delta=startSale+SALE_DURATION-now;
				delta/=1000;
				if(delta<=0) {
					close();
				}else{
					int sec=(int)(delta%60);
					delta/=60;
					int min=(int)(delta%60);
					delta/=60;
					int hour=(int)delta;
					setStr(String.format(Locale.US, "TIME %02d:%02d:%02d", hour, min, sec));
					super.drawFont(batch, parentAlpha);
				}
			}
		};
		time.setScale(0.65f);
	}
	void layout(){
		float w=800, h=480;
		float cx=w/2, cy=h/2;
		mask.setPosition(0,0);
		mask.setAnchor(0.0f, 0.0f);
		mask.setSize(w, h);
		mask.setColor(Constants.maskColor);
		close.setPosition(698, 400);
		frame.setPosition(cx, cy);
		bg0.setPosition(cx, cy);
		bg1.setPosition(cx,cy);
		titleBg.setPosition(cx, 403);
		title.setPosition(cx, 403+12);
		icon.setPosition(240,cy);
		msg.setPosition(480,330);
		discount.setPosition(400,260);
		price0.setPosition(580,240);
		price1.setPosition(585,180);
		float offx=16, offy=-55;
		time.setPosition(cx+offx,cy+offy);
		addActor(mask);
		addActor(frame);
		addActor(titleBg);
		addActor(title);
		addActor(close);

		// Scene2d hit-tests later children first, and the backgrounds are added after the close
		// button, so disabling their touch lets taps through to close and to the mask.
		bg0.setTouchable(Touchable.disabled);	// 不接收觸摸事件
		bg1.setTouchable(Touchable.disabled);
		addActor(bg0);
		addActor(bg1);

		addActor(icon);
		addActor(msg);
		addActor(discount);
		addActor(price0);
		addActor(price1);
		addActor(time);
	}
	public static boolean isTimeLimitSaleOver(){
		Settings s=MyDoodleGame.get().getSettings();
		long c=System.currentTimeMillis();
		// The sale ends once bought or strictly after saleTime plus the duration; at the exact end
		// instant this still reports open, but the countdown already shows zero seconds and
		// closes.
		return s.hasBuyLs || c>(s.saleTime+SALE_DURATION);
	}
	void onBuy(){
		MyFlurry.onTLSbuy();
		HeroStatus hs=MyDoodleGame.get().getHeroStatus();
		if(hs.getDiamond()<25){
			notEnough();
		}else{
			// The 25 diamonds are spent first, so setBought saves the hero status with them gone;
			// the purchase is recorded before the flag is saved below.
			MyDoodleGame.get().getHeroStatus().addDiamond(-25);
			ShopLayerArmor.setBought(1);
			afterBuy();
		}
	}
	void afterBuy(){
		MyFlurry.onTLS_success();
		price1.setActive(false);
		// The buy button is disabled at once so a second tap during the 0.1 s fade cannot spend
		// diamonds again. The custom action returns true so it runs once and finishes.
		price1.setTouchable(Touchable.disabled);
		this.addAction(Actions.sequence(Actions.alpha(0, 0.1f),
				new Action() {
					@Override
					public boolean act(float delta) {
						close();
						return true;
					}
				}));
		// The bought flag is saved so isTimeLimitSaleOver reports true from now on; if the main
		// menu is the current screen, it is told through invalidLS.
		MyDoodleGame.get().getSettings().hasBuyLs=true;
		MyDoodleGame.get().saveSettings();
		BaseScreen bs=Utils.getBaseGame().getBaseScreen();
		if(bs instanceof MainMenuScreen){
			MainMenuScreen mms=(MainMenuScreen)bs;
			mms.invalidLS();
		}
	}
	void notEnough(){
		// 转向商店买diamond
		ShopScreen ss=new ShopScreen(Utils.getBaseGame());
		ShopScreen.pushShop(ss);
        ss.clickAddDiamond();
	}
	private void close(){
		BaseScreen bs=Utils.getBaseGame().getBaseScreen();
		// Closing goes through onBack with the current screen, so the timer, the buy path and the
		// back key all share one teardown.
		onBack(bs);
	}
	@Override
	public void onBack(BaseScreen bs) {
		super.onBack(bs);
		// 移除後延遲卸載圖集
		Stage s=getStage();
		remove();
		if(s!=null){
			s.addAction(Actions.delay(0.05f, Actions.run(new Runnable() {
				@Override
				public void run() {
					unload();
				}
			})));
		}
	}
}
