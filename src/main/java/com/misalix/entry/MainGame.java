/*
 * Boots the libGDX game. create loads a loading atlas synchronously, registers a custom tiled-map
 * loader and queues audio, the font and two atlases. It then shows a loading screen whose
 * switchScreen runs onLoadResourceOK before moving to the main menu. onLoadResourceOK adds a
 * derived mask region, digit textures and two particle effects, and dispose releases assets
 * through unloadResource.
 */
package com.misalix.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.screen.MainMenuScreen;
import com.misalix.arthur.screen.StartGameLoadingScreen;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.tmx.MyTmxMapLoader;

public class MainGame extends BaseGame {

    @Override
    public void create() {
        super.create();
        //加载最基本的图片
        assetManager.load("loadingGame.atlas", TextureAtlas.class);
        // Blocks until the loading atlas is ready, unlike the assets queued later.
        assetManager.finishLoading();

        // 地图装载器
        assetManager.setLoader(TiledMap.class, new MyTmxMapLoader());

        // Only queues assets; nothing here waits for them.
        loadResource();

        BaseScreen startGameLoadingScreen= new StartGameLoadingScreen(this) {
            @Override
            public void switchScreen() {
                // Post-load setup runs before the main menu screen is created.
                MainGame.this.onLoadResourceOK();
                game.setScreen(new MainMenuScreen(game));
            }
        };

        setScreen(startGameLoadingScreen);

        switchScreen();
    }

    @Override
    public void dispose() {
        unloadResource();

        super.dispose();
    }

    /************************************************************************
    生命周期
    *************************************************************************/
    public void resume () {
        super.resume();

        BaseScreen bs = getBaseScreen();
        // After a resume, a game scene that reports shouldPause is put into its paused state.
        if (bs instanceof GameScene) {
            GameScene gs = (GameScene)bs;
            if (gs.shouldPause()) gs.onPause();
        }
    }

    //*****************************资源********************
    public void loadResource() {
        // Audio is set up before the font and atlases are queued.
        Audio.InitAudio(new AudioIntf(), new AudioSwitchImpl());
        Audio.getInstance().load(Utils.getAssetManager());
        //// 字体
        assetManager.load("data/fontShadow.fnt", BitmapFont.class);

        String []altsPath = {"hero.atlas", "shop.atlas"};
        for(String ap : altsPath) {
            assetManager.load("data/"+ ap, TextureAtlas.class);
        }
    }

    /**
     * When the atlas lacks maskPlane1, it is built as the 1x1 pixel at offset (1,1) inside
     * maskPlane, away from the region's edges. maskPlane must be at least 3x3, or nothing is
     * added.
     */
    void addMaskPlane1(TextureAtlas ta) {
        TextureRegion m = ta.findRegion("maskPlane1");
        if (m == null) {
            TextureRegion m1 = ta.findRegion("maskPlane");
            if (m1 != null) {
                if (m1.getRegionWidth() >= 3 && m1.getRegionHeight() >= 3) {
                    ta.addRegion("maskPlane1", new TextureRegion(m1, 1,1,1,1));
                }
            }
        }
    }

    void onLoadResourceOK() {
        MyDoodleGame.get().lazyInit();

        TextureAtlas ta;
        String gameAtlas = "data/shop.atlas";
        ta = Utils.getTextureAtlas(gameAtlas);
        addMaskPlane1(ta);

        Audio.getInstance().waitFinish();

        String []dg = {"d16g", "d18g", "d24g"};
        // The atlas is looked up again by the same path, so the digits come from shop.atlas.
        ta = Utils.getTextureAtlas(gameAtlas);
        for (String s: dg) {
            MyDoodleGame.get().setDigitTextureString(ta, s);
        }

        ParticleEffect particle = new ParticleEffect();
        particle.loadEmitters(Gdx.files.internal("particle/p0.particle"));
        MyDoodleGame.get().addObject("p0", particle);

        particle = new ParticleEffect();
        particle.loadEmitters(Gdx.files.internal("particle/addBlood.p"));
        MyDoodleGame.get().addObject("addBlood", particle);
    }

    public void unloadResource() {
        // Errors are only printed, so dispose still reaches super.dispose; isLoaded keeps the two
        // atlases from being unloaded when they are not loaded.
        try {
            Audio.getInstance().dispose();
            //// 大图
            String []altsPath = {"hero.atlas", "shop.atlas"};
            for(String ap : altsPath) {
                ap = "data/"+ ap;
                if (assetManager.isLoaded(ap)) assetManager.unload(ap);
            }
            Utils.unload("data/fontShadow.fnt");
            Utils.unload("data/shop.atlas");
            Utils.unload("data/scene.atlas");
            Utils.unload("data/mainMenu.atlas");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
