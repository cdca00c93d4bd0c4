/*
 * Runs one Tiled map level as a scrolling play layer that owns the hero, monsters, traps, buffs,
 * bullets, the exit door and an optional boss. The map is cut into 200-pixel vertical segments,
 * and each actor is filed in the segment its x falls in. Only the segments near the camera (for
 * act and draw) or near the hero (for collision) are visited each frame. The constructor builds
 * everything through initLayer in a fixed order, and setHero must then be called before the first
 * act, since act, drawing and collision all use the hero. A bitmask pause stack lets the layer,
 * the monsters and the hero be frozen separately.
 */
package com.misalix.arthur;

import android.util.SparseArray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.misalix.arthur.data.BuffData;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.data.LevelData;
import com.misalix.arthur.data.MonsterBirthData;
import com.misalix.arthur.data.MonsterProfile;
import com.misalix.arthur.data.SceneData;
import com.misalix.arthur.data.Settings;
import com.misalix.arthur.ui.DialogLayer;
import com.misalix.arthur.ui.FailureLayer;
import com.misalix.arthur.ui.ReviveLayer;
import com.misalix.arthur.ui.SuccessLayer;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.tmx.TmxLayer;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyTmxLayer extends TmxLayer {
    /**
     * Width in pixels of one segment; every x to segment mapping divides by this, so camera x 1050
     * falls in segment 5.
     */
    final int SegLen = 200;

    MarioX hero;
    /**
     * One segment per 200 pixels of map width, built by initSegs before any actor is filed.
     */
    SegmentLayer[] segs;
    /**
     * Monster resource names that get setFlying when spawned by makeMonster.
     */
    Set<String> flyingSet;
    /**
     * Map properties read by initProperty; endU and endV are tile coordinates of the exit door,
     * not pixels.
     */
    protected short initX, initY, endU, endV;
    /**
     * boundX2 is raised by updateMap to the right edge of the view each time the view moves
     * further right, so it never moves left.
     */
    private float boundX2, boundY1, boundY2;
    private int[] monsterIndices;
    private int[] eventIndices;

    private short minBuffCoin;
    private short maxBuffCoin;
    private short coinBasicAward;
    private short coinExtraAward;

    private String trapStaticAvatar;
    private short trapStaticDamage;
    private String trapPeriodAvatar;
    private short trapPeriodDamage;
    private short trapPeriodInterval;
    private String trapRotatingAvatar;
    private short trapRotatingDamage;
    private short trapRotatingSpeed;

    private ScalableAnchorActor end;
    private float boundXLength = 4800;
    boolean shaking = false;
    boolean over = false;
    private Tutorial tut;

    /**
     * One byte of pause flags per nesting level: 0x01 pauses the layer, 0x02 the monsters and 0x04
     * the hero, and only the byte at pauseIdx is read or written.
     */
    private byte[] pauseStack = new byte[16];
    private int pauseIdx = 0;

    /**
     * Recycles queued birth entries; initMonsters obtains them and onMonsterFirstActive frees each
     * one after its monster is made.
     */
    private static Pool<MonsterBirthData> pool = new Pool<MonsterBirthData>() {
        @Override
        protected MonsterBirthData newObject() {
            return new MonsterBirthData();
        }
    };

    /**
     * Queued monsters waiting to spawn, sorted by birth tile u then v because initMonsters fills
     * it in monsterIndices order.
     */
    private Array<MonsterBirthData> toBeBorn = new Array<MonsterBirthData>();
    private SparseArray<Array<Integer>> specialTiles = new SparseArray<Array<Integer>>();

    private boolean stopRolling = false;

    SegGroup segGroup = new SegGroup();

    // for update seg
    Array<MonsterActor> movedMonsters = new Array<MonsterActor>();
    Array<Bullet> movedBullets = new Array<Bullet>();
    Array<BuffActor> movedBuffs = new Array<BuffActor>();
    GameScene scene;


    public MyTmxLayer(final GameScene scene, TiledMap map) {
        super(map);
        this.scene = scene;
        addActor(segGroup);
        initLayer();
        // defer onEnter to the first act
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    void onEnter() {
        popupDialog();
    }

    /**
     * Shows the level's opening dialog above the hero's head, only on non-boss levels that have
     * one. Its close callback resumes the scene and sets the hero's alpha to 1, and on global
     * level 1 it also starts the tutorial. On other levels the tutorial atlas is unloaded before
     * the dialog shows.
     */
    void popupDialog() {
        final int glv = scene.getGlobalLevel();
        final float x1 = hero.getX();
        final float y1 = hero.getY() + hero.getHeight() + 20;

        if(!bossLv && DialogLayer.hasDialog(glv)){
            DialogLayer dl = new DialogLayer();
            final Runnable r;
            if(glv == 1) {
                r = new Runnable() {
                    @Override
                    public void run() {
                        scene.resume_();
                        Color cc = hero.getColor();
                        hero.setColor(cc.r, cc.g, cc.b, 1);
                        initTutorial();
                    }
                };
            } else {
                Utils.unload("data/tutorial.atlas");
                r = new Runnable() {
                    @Override
                    public void run() {
                        scene.resume_();
                        Color cc = hero.getColor();
                        hero.setColor(cc.r, cc.g, cc.b, 1);
                    }
                };
            }

            // Pauses the scene on the dialog's first act rather than now; returning true removes
            // the action after that one call.
            dl.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    scene.pause_();
                    return true;
                }
            });

            dl.showGlv(glv, x1, y1, r);
            scene.getStage().addActor(dl);
        }
    }

    void initTutorial() {
        if(scene.getGlobalLevel() == 1) {
            tut = new Tutorial(this);
            // Deferred to the next act so the tutorial receives its first map x, 10, after it has
            // been attached.
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    tut.onMapX(10);
                    return true;
                }
            });
        }
    }

    void initLayer() {
        bossLv = Helper.isBossLv(scene.gLv);

        // Order matters. Segments must exist before any actor is added, initFlyingSet must run
        // before initMonsters uses it, initProperty must come before trap data is read, and
        // initInfo must come before initMonsters reads monsterIndices, and on boss levels the boss
        // position must be read before initMonsters skips the birth tile there.
        initSegs();
        initFlyingSet(); //init shared state to avoid duplicate init.
        initProperty();
        if(bossLv)
            initBossProperty();
        initInfo(); // collects monster births & events, adds goals.
        initMonsters();
        addTrap();
        if(!bossLv)
            initTheEnd();
        else
            initBoss();
    }

    /**
     * Creates the boss at the tile read by initBossProperty and a boss HP bar in the scene's input
     * group. The third factory argument is the global level integer-divided by 20, so level 45
     * gives 2. The bar is centred on an 800-pixel-wide screen at y 400: a 300-wide background
     * gives x 250. Both anchors are at the left edge, so the foreground region handed to the boss
     * keeps its left end fixed.
     */
    void initBoss() {
        MonsterProfile profile = MyDoodleGame.get().getMonsterProfile(bossId);
        boss = MonsterBoss.Make(this, profile, scene.gLv/20);
        boss.setUV(bossU, bossV);
        addActor(boss);

        TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
        ScalableAnchorActor bossHPbg = new ScalableAnchorActor(ta.findRegion("progressBackground"));
        ScalableAnchorActor bossHPfg = new ScalableAnchorActor(ta.findRegion("progressForeground"));

        float hw = (800 - bossHPbg.getWidth())/2;
        bossHPbg.setPosition(hw, 400);
        bossHPfg.setPosition(hw, 400);
        bossHPfg.setAnchorX(0);
        bossHPbg.setAnchorX(0);

        boss.setHPfg(bossHPfg.getTextureRegion());

        scene.input.addActor(bossHPbg);
        scene.input.addActor(bossHPfg);

        bossHPbg.setName("bossHPbg");
        bossHPfg.setName("bossHPfg");
    }

    void initSegs() {
        // Rounds up so a partial last segment still gets one: a width of 4810 gives (4810 + 199) /
        // 200 = 25 segments.
        int n = (int) (getMapWidthInPixel() + SegLen - 1) / SegLen;
        segs = new SegmentLayer[n];
        int X = 0;
        for (int i = 0; i < n; ++i) {
            segs[i] = new SegmentLayer(this).set(X, SegLen);
            X += SegLen;
        }
    }

    void onKilledBoss() {
        // A boss kill counts as three collected goals and only then creates the exit door, which
        // is what lets checkSuccess end a boss level.
        hero.setCollectGoalN(3);
        initTheEnd();
    }

    public short getCoinBasicAward() {
        return coinBasicAward;
    }

    public short getCoinExtraAward() {
        return coinExtraAward;
    }

    /**
     * Calls drawPeriod on the segments from one behind the camera's segment to five ahead, clamped
     * to the array. Camera x 1050 gives index 5 and segments 4 to 9, covering pixels 800 to 1999.
     */
    public void drawBeforeLayerSeg(SpriteBatch batch, float parentAlpha) {
        int x = (int) getCamera().position.x;
        int index = x / SegLen;
        int d = 4;
        int behind = 1;

        int x1 = index - behind; // `behind` steps back, so we can draw seg when it's on-camera. (start > 0)
        int x2 = index + behind + d;

        x1 = Math.max(x1, 0);
        x2 = Math.min(x2, segs.length);
        for (int i = x1; i < x2; ++i) {
            segs[i].drawPeriod(batch, parentAlpha);
        }
    }

    @Override
    public void drawBeforeLayer(SpriteBatch batch, float parentAlpha) {
        drawBeforeLayerSeg(batch, parentAlpha);
    }

    void initFlyingSet() {
        String[] flyings = new String[]{"bee", "longboss", "GL004"};
        flyingSet = new HashSet<String>(flyings.length);
        for (String s : flyings) flyingSet.add(s);
    }

    /**
     * Scans every info layer cell in order and creates a trap for tile ids 5 (static), 6
     * (periodic) and 7 (rotating), using the avatars, damages, interval and speed from
     * initProperty. Each trap is filed in the segment of its x and added under segGroup. Tile id 9
     * is only logged, and other ids are ignored here.
     */
    void addTrap() {
        TiledMapTileLayer info = getInfoLayer();
        if (info != null) {
            int w = info.getWidth();
            int h = info.getHeight();
            for (int u = 0; u < w; ++u) {
                for (int v = 0; v < h; ++v) {
                    TiledMapTileLayer.Cell c = info.getCell(u, v);
                    if (c != null && c.getTile() != null) {
                        int cid = c.getTile().getId();
                        switch (cid) {
                        case 5: { // static trap
                            TrapMonster t1 = new TrapMonster(trapStaticAvatar);
                            t1.init(this, u, v);
                            t1.setTouchPower(trapStaticDamage);
                            toSegLayer((int) t1.getX()).addTrap(t1);
                            segGroup.addActor(t1);
                            break;
                        }
                        case 6: { // periodic trap
                            TrapPeriod tp = new TrapPeriod(trapPeriodAvatar);
                            tp.init(this, u, v);
                            tp.setPeriod(trapPeriodInterval);
                            tp.setTouchPower(trapPeriodDamage);
                            toSegLayer((int) tp.getX()).addTrap(tp);
                            segGroup.addActor(tp);
                            break;
                        }
                        case 7: { // rotating trap
                            TrapRotate tr = new TrapRotate(trapRotatingAvatar);
                            tr.init(this, u, v);
                            tr.setRotate(0, trapRotatingSpeed);
                            tr.setTouchPower(trapRotatingDamage);
                            toSegLayer((int) tr.getX()).addTrap(tr);
                            segGroup.addActor(tr);
                            break;
                        }
                        case 9: { // boss
                            Gdx.app.log("Mario", "found boss");
                            break;
                        }
                        default:
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Map properties are read as strings and parsed with Integer.valueOf, so a missing key returns
     * the default and a non-numeric value throws NumberFormatException.
     */
    public static int getIntProperty(MapProperties mp, String key, int defaultValue) {
        String v = mp.get(key, String.class);
        return v != null? Integer.valueOf(v) : defaultValue;
    }

    int bossId;
    short bossU, bossV;
    boolean bossLv;
    MonsterBoss boss;
    /**
     * Reads the start and exit tiles from the map, and the coin ranges, coin awards and trap
     * settings from the LevelData of the current global level. addTrap and the coin getters depend
     * on this having run.
     */
    void initProperty() {
        MapProperties p = getTiledMap().getProperties();
        initX = (short) getIntProperty(p, "initX", 0);
        initY = (short) getIntProperty(p, "initY", 0);
        endU = (short) getIntProperty(p, "endX", 0);
        endV = (short) getIntProperty(p, "endY", 0);

        LevelData ld = MyDoodleGame.get().getLevelDataAt(scene.getGlobalLevel());
        minBuffCoin = ld.buffCoinMin;
        maxBuffCoin = ld.buffCoinMax;

        coinBasicAward = ld.coinBasicAward;
        coinExtraAward = ld.coinExtraAward;

        trapStaticAvatar = ld.trapStaticAvatar;
        trapStaticDamage = ld.trapStaticDamage;
        trapPeriodAvatar = ld.trapPeriodAvatar;
        trapPeriodDamage = ld.trapPeriodDamage;
        trapPeriodInterval = ld.trapPeriodInterval;
        trapRotatingAvatar = ld.trapRotatingAvatar;
        trapRotatingDamage = ld.trapRotatingDamage;
        trapRotatingSpeed = ld.trapRotatingSpeed;
    }

    /**
     * Missing bossX, bossY or bossId properties fall back to 0.
     */
    void initBossProperty() {
        MapProperties p = getTiledMap().getProperties();
        bossU = (short) getIntProperty(p, "bossX", 0);
        bossV = (short) getIntProperty(p, "bossY", 0);
        bossId = getIntProperty(p, "bossId", 0);
    }

    public boolean isPausedSelf() {
        // Each query tests one bit of the current stack level only; earlier levels have no effect
        // until popPauseState returns to them.
        return (pauseStack[pauseIdx] & 0x01) != 0;
    }

    public boolean isPausedMonsters() {
        return (pauseStack[pauseIdx] & 0x02) != 0;
    }

    public boolean isPausedHero() {
        return (pauseStack[pauseIdx] & 0x04) != 0;
    }

    public void setPauseSelf(boolean pause) {
        if (pause) {
            pauseStack[pauseIdx] |= 0x01;
        } else {
            // Clears bit 0x01 and keeps the others; 0xFD and 0xFB below do the same for 0x02 and
            // 0x04.
            pauseStack[pauseIdx] &= 0xFE;
        }
    }

    public void setPauseMonsters(boolean pause) {
        if (pause) {
            pauseStack[pauseIdx] |= 0x02;
        } else {
            pauseStack[pauseIdx] &= 0xFD;
        }
    }

    public void setPauseHero(boolean pause) {
        if (pause) {
            pauseStack[pauseIdx] |= 0x04;
        } else {
            pauseStack[pauseIdx] &= 0XFB;
        }
    }

    public void setPauseAll(boolean pause) {
        if (pause) {
            // 0x07 sets all three flags at once, and 0xF8 clears all three.
            pauseStack[pauseIdx] |= 0x07;
        } else {
            pauseStack[pauseIdx] &= 0XF8;
        }
    }

    /**
     * Copies the current flags into a new level so they can be changed and later restored by
     * popPauseState. With all 16 slots in use the index stays put and the current level is not
     * saved.
     */
    public void pushPauseState() {
        if (pauseIdx + 1 < pauseStack.length) {
            pauseStack[pauseIdx + 1] = pauseStack[pauseIdx];
            ++pauseIdx;
        }
    }

    /**
     * Returns to the previous level's flags and stops at level 0, so extra pops leave the base
     * level in use.
     */
    public void popPauseState() {
        --pauseIdx;
        if (pauseIdx < 0) {
            pauseIdx = 0;
        }
    }

    public short getInitX() {
        return initX;
    }

    public short getInitY() {
        return initY;
    }

    public short getMinBuffCoin() {
        return minBuffCoin;
    }

    public short getMaxBuffCoin() {
        return maxBuffCoin;
    }

    public int getSceneNumber() {
        return scene.getSceneN();
    }

    public int getLevelNumber() {
        return scene.getSceneLevel();
    }

    public TiledMapTileLayer getBackgroundLayer() {
        // Fixed layer indices of the map: 0 is treated as the background and 2 as the info layer
        // that holds trap, goal, birth and event tiles.
        return layers[0];
    }

    public TiledMapTileLayer getInfoLayer() {
        return layers[2];
    }

    public int[] getMonsterIndices() {
        return monsterIndices;
    }

    public int[] getEventIndices() {
        return eventIndices;
    }

    public boolean isStopRolling() {
        return stopRolling;
    }

    public void setStopRolling(boolean stop) {
        stopRolling = stop;
    }

    /**
     * Jitters the camera for 0.2 seconds with up to 6 pixels of offset. The shaking flag stops
     * overlapping shakes and also makes updateMap ignore calls until the shake ends. Once the
     * shake ends, the action puts the camera back where it started and then follows the hero
     * again.
     */
    public void shake() {
        if (!shaking) {
            Vector3 p = getCamera().position;
            Action a = new MoveAction(6, 6, 0.2f){
                @Override
                protected void end() {
                    super.end();
                    shaking = false;
                    updateMap(hero.getX(), hero.getY());
                }
            }.setPosition(p);

            addAction(a);
            shaking = true;
        }
    }

    private float clampY(float y){
        return MathUtils.clamp(y, -(int)(getMapHeightInPixel() - 480), 0);
    }

    private float calculateDeltaY(float delta) {
        return delta/10;
    }
    /**
     * Puts the camera straight at the hero minus half of an 800 by 480 view, clamped to the map. A
     * hero at (100, 900) on a 2000-high map gives (0, 660). Also resets the tracked view bounds.
     */
    public void initPosition(float heroX, float heroY) {
        float xx = heroX - 400;
        float yy = heroY - 240;
        xx = MathUtils.clamp(xx, 0, getMapWidthInPixel() - 800);
        yy = MathUtils.clamp(yy, 0, getMapHeightInPixel() - 480);

        boundX2 = xx + 800;
        boundY1 = yy;
        boundY2 = boundY1 + 480;
        camera.position.set(xx, yy, 0);
    }

    /**
     * Moves the camera halfway from where it is toward the clamped target on each call, so it
     * catches up smoothly. From 0 with a target of 100 it goes to 50, then 75, then 87.5. Nothing
     * moves while rolling is stopped or a shake runs.
     */
    public void updateMap(float cx, float cy) {
        if (!stopRolling && !shaking) {
            float xx = cx - 400;
            float yy = cy - 240;
            xx = MathUtils.clamp(xx, 0, getMapWidthInPixel() - 800);
            yy = MathUtils.clamp(yy, 0, getMapHeightInPixel() - 480);

            float x = camera.position.x * 0.5f + xx * 0.5f;
            float y = camera.position.y * 0.5f + yy * 0.5f;
            camera.position.set(x,y,0);

            int right = (int) (xx + 800);
            if (right > boundX2) {
                boundX2 = right;
            }
            if(tut!=null) {
                tut.onMapX(x);
            }
        }
    }

    Array<Integer> getTilesForCid(int cid) {
        return specialTiles.get(cid, null);
    }

    /**
     * Packs tile coordinates into one int, u * 65536 + v, so the order matches the u-then-v scan
     * of initInfo. For example, u 3 and v 7 give 196615, which index2U and index2V split back into
     * 3 and 7. This needs v between 0 and 65535 and a non-negative u.
     */
    public int uv2index(int u, int v) {
        return u * 65536 + v;
    }

    public int index2U(int idx) {
        return idx / 65536;
    }

    public int index2V(int idx) {
        return idx % 65536;
    }

    /* spawns the next queued monster of the birth point at (u, v) */
    public void onMonsterFirstActive(int u, int v) {
        // Relies on toBeBorn being sorted by u: entries before u are passed over, and the first
        // entry with a larger u ends the search. Only the first match is removed, so each call
        // spawns at most one monster, after that entry's interval in milliseconds.
        for (int i = 0; i < toBeBorn.size; ++i) {
            final MonsterBirthData d = toBeBorn.get(i);
            if (d.u >= u) {
                if (d.u > u) {
                    break;
                }
                if (d.v == v) {
                    toBeBorn.removeIndex(i);
                    addAction(Actions.delay(d.interval / 1000.0f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            makeMonster(d.monsterID, u, v);
                            pool.free(d);
                        }
                    })));
                    break;
                }
            }
        }
    }

    /**
     * Places the exit at the horizontal centre of tile endU, standing on row endV, with a looping
     * door animation 30 pixels below it. Both go into beforeMonster, so they are drawn behind the
     * monsters.
     */
    void initTheEnd() {
        TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
        end = new ScalableAnchorActor(ta.findRegion("theEnd"));
        end.setAnchor(0.5f, 0);
        end.setPosition((endU+0.5f)*getTileWidth(), endV*getTileHeight());
        addActorBeforeMonster(end);

        Array<TextureRegion> doors = Utils.loadTextureA(ta, "door");
        ScalableAnchorActor sa = new ScalableAnchorActor(null);
        sa.setAnchorY(0);
        sa.setPosition(end.getX(), end.getY() - 30);
        // A repeat count of -1 loops the 0.8-second door animation for as long as the actor
        // exists.
        Action ani = Actions.repeat(-1, new AnimateAction(0.8f, doors));
        sa.addAction(ani);
        addActorBeforeMonster(sa);
    }

    /**
     * Pairs the i-th birth tile in scan order with the i-th birth profile for this level's offset
     * in the scene, using as many pairs as both lists have. Each profile holds a comma-separated
     * list of monster ids: the first is spawned now and the rest are queued with the profile's
     * interval. On a boss level the boss tile is skipped, but its profile index is still used up.
     */
    void initMonsters() {
        int[] m = getMonsterIndices();
        if(m != null) {
            SceneData sd = MyDoodleGame.get().getSceneData(scene.getSceneN());
            SceneData.MonsterBirthProfile[] prof = sd.getMonsterBirthAtOffset(Helper.globalLevel2sceneOffset(scene.getGlobalLevel()));
            int n = Math.min(m.length, prof.length);

            for (int i = 0; i < n; ++i) {
                int uu = index2U(m[i]);
                int vv = index2V(m[i]);
                if(bossLv && bossU == uu && bossV == vv) continue;
                // add first monster immediately
                String[] ids = prof[i].monsterID.split(",");
                if(ids == null || ids.length == 0) return;

                int id0 = Integer.valueOf(ids[0]);
                makeMonster(id0, uu, vv);

                // push the remained to queue
                for(int j = 1; j<ids.length; ++j) {
                    MonsterBirthData tmp = pool.obtain();
                    tmp.monsterID = Integer.valueOf(ids[j]);
                    tmp.interval = prof[i].interval;
                    tmp.u = (short) uu;
                    tmp.v = (short) vv;
                    toBeBorn.add(tmp);
                }
            }
            Gdx.app.log("Mario", "tobeBorn size = " + toBeBorn.size);
        }
    }

    /**
     * Picks a class by the profile's aiType: 1 for a plain monster, 2 for a follower, 3 for a
     * shooter. It returns null, after logging, when the profile is missing or the type is not one
     * of these. A non-null monster is placed at tile (u, v) and filed through addMonster.
     */
    public MonsterActor makeMonster(int id, int u, int v) {
        MonsterProfile profile = MyDoodleGame.get().getMonsterProfile(id);
        MonsterActor ma;

        if (profile == null) {
            Gdx.app.log("Mario", "profile not found for id=" + id);
            ma = null;
        } else {
            /* a factory here */
            switch (profile.aiType) {
            case 1: {
                ma = new MonsterActor(profile);
                break;
            }
            case 2: {
                ma = new MonsterFollow(profile);
                break;
            }
            case 3: {
                ma = new MonsterShoot(profile);
                break;
            }
            default:
                ma = null;
            }

            if (ma == null) {
                Gdx.app.log("Mario", "bad monster ai type with id=" + id);
                ma = null;
            } else {
                if(flyingSet.contains(profile.resourceName))
                    ma.setFlying();
                ma.setUV(u, v);
                addMonster(ma);
            }
        }
        return ma;
    }

    void onEvent(int idx) {
    }

    void onfindMonsterBirth(int u, int v) {
    }

    /* pre-computation in initial stage, some info may be used in data initial stage  */
    void initInfo() {
        TiledMapTileLayer layer = getInfoLayer();
        if (layer != null) {
            ArrayList<Integer> events = new ArrayList<Integer>();
            ArrayList<Integer> births = new ArrayList<Integer>();
            int w = layer.getWidth();
            int h = layer.getHeight();
            for (int u = 0; u < w; ++u) {
                for (int v = 0; v < h; ++v) {
                    TiledMapTileLayer.Cell c = layer.getCell(u, v);
                    if (c != null && c.getTile() != null) {
                        int cid = c.getTile().getId();
                        switch (cid) {
                            case 8: // goal
                                addGoal(u, v);
                                break;
                            case 4: // monster birth
                                births.add(uv2index(u, v));
                                break;
                            case 11: // event
                                events.add(uv2index(u, v));
                                onfindMonsterBirth(u, v);
                                break;
                        }
                    }
                }
            }
            if(events.size() >0 ) {
                int n = events.size();
                eventIndices = new int[n];
                for(int i=0; i <n; ++i) {
                    eventIndices[i] = events.get(i);
                }
            }
            if( births.size() >0 ) {
                int n = births.size();
                monsterIndices = new int[n];
                for (int i = 0; i < n; ++i) {
                    monsterIndices[i] = births.get(i);
                }
            }
        }
    }

    /**
     * True only when the boxes overlap, the hero's top and bottom are both above the monster's,
     * and the horizontal overlap exceeds a third of the narrower width. For a 30-wide hero on a
     * 60-wide monster, the overlap must be more than 10 pixels.
     */
    boolean isJumped(MarioX m, MonsterActor ma) {
        Rectangle r1 = m.getBoundingBox();
        Rectangle r2 = ma.getBoundingBox();
        float a = Math.max(r1.x, r2.x);
        float b = Math.min(r1.x + r1.width, r2.x + r2.width);
        if( a >= b) return false;

        float c = Math.max(r1.y, r2.y);
        float d = Math.min(r1.y + r1.height, r2.y + r2.height);
        if(c >= d) return false;

        if(r1.y + r1.height > r2.y + r2.height && r1.y > r2.y ) {
            if (b - a > Math.min(r1.width, r2.width) / 3)
                return true;
        }
        return false;
    }

    /**
     * Hurts monsters standing on the broken brick. It scans the segments covering two tiles on
     * each side of it. A monster is hit when more than half a tile of its width overlaps the
     * brick's column and its box contains a point 2 pixels above the brick's top. With 32-pixel
     * tiles, u 10 and v 4 give x 320 and y 162. Hit monsters are knocked upward, less if the hit
     * kills them, and kills are credited to the hero.
     */
    public void onBreakBrick(int u, int v) {
        int w = (int) getTileWidth();
        float x = u * w;
        float y = (v+1) * (getTileHeight()) + 2;
        int uu = Math.max(0, u-2);
        int uu2 = Math.min(getMapWidthInTile()-1, u+2);
        int x1 = toSegIndexSafe(uu * w);
        int x2 = toSegIndexSafe(uu2 * w);
        for (int i = x1; i <= x2; ++i) {
            Array<MonsterActor> mas = segs[i].monsters;
            for (MonsterActor ma : mas) {
                Rectangle box = ma.getBoundingBox();
                if (box.x + box.width <= x ) continue;
                if (box.x >= w+x) continue;

                float a = Math.max(box.x, x);
                float b = Math.min(box.x + box.width, w+x);
                if( 2*(b - a) > w ) {
                    if(y > box.y && y < box.y + box.height) {
                        ma.onHurt(hero.getAttackPower(false), false);
                        if (ma.isAlive() ) {
                            ma.yVelocity = ma.yV0;
                            ma.xVelocity = 0;
                            ma.xstate = ma.isRightFace() ? MoveActorImpl.XMoveState.RFAST:MoveActorImpl.XMoveState.LFAST;
                        }
                        else{
                            ma.yVelocity = ma.yV0*0.6f;
                            ma.xVelocity = 0;
                            ma.xstate = ma.isRightFace() ? MoveActorImpl.XMoveState.RFAST:MoveActorImpl.XMoveState.LFAST;
                            hero.onKilledMonster(ma);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts the segments from two behind the camera's segment to five ahead. It then re-files every
     * monster, buff and bullet the segments reported as moved into the segment of its current x.
     * Actors with no parent have left the stage and are not re-filed.
     */
    void actSeg(float dt) {
        int x = (int) getCamera().position.x;
        int index = x / SegLen;
        int d = 4;
        int behind = 2;

        int x1 = index - behind; // `behind` steps back, so we can draw seg when it's on-camera. (start > 0)
        int x2 = index + behind + d;
        x1 = MathUtils.clamp(x1, 0, segs.length-1);
        x2 = MathUtils.clamp(x2, 0, segs.length);

        // Emptied before the segments act so the re-filing below only sees actors reported in this
        // pass.
        if(movedBuffs.size > 0) movedBuffs.clear();
        if(movedBullets.size > 0) movedBullets.clear();
        if(movedMonsters.size > 0) movedMonsters.clear();

        //actor's seg changes now. update each seg, move actor to new seg;
        for (int i = x1; i < x2; ++i) {
            segs[i].act(dt);
        }

        if(movedMonsters.size > 0) {
            for(int i = movedMonsters.size; i-- >0;){
                MonsterActor m = movedMonsters.get(i);
                if(m.getParent() != null) {
                    toSegLayer((int) m.getX()).monsters.add(m);
                }
            }
            movedMonsters.clear();
        }
        if(movedBuffs.size > 0) {
            for(int i = movedBuffs.size; i-- >0;){
                BuffActor b = movedBuffs.get(i);
                if(b.getParent() != null) {
                    toSegLayer((int) b.getX()).buffs.add(b);
                }
            }
            movedBuffs.clear();
        }
        if(movedBullets.size > 0) {
            for(int i = movedBullets.size; i-- >0;){
                Bullet b = movedBullets.get(i);
                if(b.getParent() != null) {
                    toSegLayer((int) b.getX()).bullets.add(b);
                }
            }
            movedBullets.clear();
        }
    }

    /**
     * A paused layer skips super.act, which includes segGroup and the layer's own actions. The
     * hero is acted here instead because SegGroup.act does not act its children. Collision and the
     * success check still run while the layer is paused, until over is set.
     */
    @Override
    public void act(float delta) {
        if(!isPausedSelf()) {
            super.act(delta);
        }
        if(!isPausedHero())  hero.act(delta);
        if(!over) {
            detectCollisionSeg();
            checkSuccess();
        }
    }

    /**
     * Draws the same segment window as drawBeforeLayerSeg: monsters first, then the hero, then the
     * rest of each segment's content on top.
     */
    void drawSeg(SpriteBatch batch, float parentAlpha) {
        int x = (int) getCamera().position.x;
        int index = x / SegLen;
        int d = 4;
        int behind = 1;

        int x1 = index - behind; // `behind` steps back, so we can draw seg when it's on-camera. (start > 0)
        int x2 = index + behind + d;
        x1 = MathUtils.clamp(x1, 0, segs.length-1);
        x2 = MathUtils.clamp(x2, 0, segs.length);

        int i =0;
        for (i = x1; i < x2; ++i) {
            segs[i].drawMonster(batch, parentAlpha);
        }
        hero.draw(batch, parentAlpha);
        for (i = x1; i < x2; ++i) {
            segs[i].drawOther(batch, parentAlpha);
        }
    }

    // for toTheEnd
    private boolean inDoor() {
        // Horizontal test on the distance between hero x and door x, counted against half their
        // widths combined; vertical test on overlap of the hero's box with the door's height.
        Rectangle box = hero.getBoundingBox();
        float w = end.getWidth();
        float y = end.getY();
        return Math.abs(hero.getX()-end.getX())*2 <= hero.getWidth() + w &&
                box.y <= end.getHeight() + y  && box.y + box.height >= y;
    }

    /**
     * Builds the exit sequence. The first action polls inDoor each frame and finishes only once
     * the hero is inside. At that point it takes control away, removes gravity and spins the hero
     * four turns while shrinking and bouncing it into the door over 0.8 seconds. The two delays
     * then add 2.4 seconds before onSuccessAfterStop, which waits another 0.7 seconds before
     * showing the success layer.
     */
    private void toTheEnd() {
        final Action wait = new Action() {
            @Override
            public boolean act(float delta) {
                final boolean isOk = inDoor();
                if (isOk) {
                    hero.stop(MarioX.WALK);
                    hero.disableControl();
                    hero.yAcc = 0;//no gravity
                    float duration = 0.8f;
                    Action rot = Actions.rotateBy(360*4, duration);
                    Action scx = Actions.scaleTo(0.001f, 0.001f, duration);
                    Action mov = Actions.moveTo(end.getX(), end.getY() + end.getHeight() * 0.7f, duration, Interpolation.bounceOut);
                    Action par = Actions.parallel(rot, scx, mov);

                    hero.setOrigin(hero.getWidth()/2, hero.getHeight()/2);
                    hero.addAction(par);
                }
                return isOk;
            }
        };

        final Action show = new Action() {
            @Override
            public boolean act(float delta) {
                onSuccessAfterStop();
                return true;
            }
        };

        float dt = 0;
        Action seq = Actions.sequence(wait, Actions.delay(1.9f+dt), Actions.delay(0.5f + dt, show));
        addAction(seq);
    }

    /**
     * Starts the exit sequence and saves progress. The saved level goes up by one only when the
     * finished global level is the one currently reached, so replaying an earlier level does not
     * skip ahead. Stars and hero state are saved on every success.
     */
    void onSuccess() {
        GameScene gs = (GameScene) Utils.getBaseGame().getBaseScreen();
        int glv = gs.gLv;
        toTheEnd();

        Settings s = MyDoodleGame.get().getSettings();
        if(glv == s.currentLevel) {
            ++s.currentLevel;
            MyDoodleGame.get().saveSettings();
        }
        s.pushStarsAtGlv(glv, hero.getCollectedStars());
        hero.SaveState();
    }

    void onSuccessAfterStop() {
        addAction(Actions.delay(0.7f, Actions.run(new Runnable() {
            @Override
            public void run() {
                SuccessLayer layer = new SuccessLayer(scene);
                getStage().addActor(layer);
            }
        })));
    }

    /**
     * No clamping: callers must clamp the result or pass an x that stays on the map.
     */
    int toSegIndexUnsafe(int x) {
        return x / SegLen;
    }

    int toSegIndexSafe(int x) {
        return MathUtils.clamp(x / SegLen, 0, segs.length-1);
    }

    /**
     * Clamps to the first or last segment, so an actor at a negative x or past the map's right
     * edge is still filed. For example, -5 / 200 truncates to 0, and 99999 gives the last index.
     */
    SegmentLayer toSegLayer(int x) {
        int i = x/SegLen;
        i = MathUtils.clamp(i, 0, segs.length-1);
        return segs[i];
    }

    /**
     * Must be called before the first act or draw, since both use hero without a null check. The
     * hero is parented under segGroup but is acted and drawn by this layer explicitly.
     */
    public void setHero(MarioX hero) {
        this.hero = hero;
        hero.setMapLayer(this);
        segGroup.addActor(hero);
    }

    public void addBullet(Bullet bullet) {
        toSegLayer((int) bullet.getX()).addBullet(bullet);
        segGroup.addActor(bullet);
    }

    BuffData goalData = new BuffData();
    /**
     * Every call fills the same goalData object before init, so each goal is built from identical
     * values and centred on its tile.
     */
    public void addGoal(int u, int v) {
        BuffActor goal = new BuffActor();
        goalData.type = BuffData.BuffType.GOAL;
        goalData.texName = "goalIconActive";
        goal.init(goalData, Utils.getTextureAtlas("data/scene.atlas"));
        goal.setPosition((u+0.5f)* getTileWidth(), (v+0.5f) * getTileHeight());
        addBuff(goal);
    }

    public void addBuff(BuffActor ba) {
        ba.layer = this;
        toSegLayer((int) ba.getX()).addBuff(ba);
        segGroup.addActor(ba);
    }

    /**
     * A monster is filed by its x at the time it is added, so setUV must already have placed it.
     */
    public void addMonster(MonsterActor m) {
        m.setMapLayer(this);
        int x = (int) m.getX();
        toSegLayer(x).addMonster(m);
        segGroup.addActor(m);
    }

    /**
     * Runs once per frame over the segment holding the hero and one on each side, so at most three
     * segments are checked. Order of checks: boss contact, treading and touching monsters,
     * follower attacks, boss attacks, the hero's own attack, bullets, buffs and finally traps. It
     * returns at once when there is no hero or the hero is dead.
     */
    void detectCollisionSeg() {
        if (hero == null || !hero.isAlive()) return;

        if(bossLv && boss.isAlive())
            boss.detectCollision();

        Rectangle heroBox = hero.getBoundingBox();
        int index = toSegIndexUnsafe((int) hero.getX()); // no negative

        int x1 = index - 1;
        int x2 = x1 + 3;
        x1 = MathUtils.clamp(x1, 0, segs.length-1);
        x2 = MathUtils.clamp(x2, 0, segs.length);

        //detect states
        int treadCount = 0;

        if(hero.isAlive()) {
            boolean vDown = hero.yVelocity < 0;
            for (int i = x1; i < x2; ++i) {
                Array<MonsterActor> ma = segs[i].monsters;
                // Iterates from the end so that an element removed from this array during the step
                // does not shift the ones still to visit.
                for (int j1 = ma.size; j1-- > 0; ) {
                    MonsterActor m = ma.get(j1);
                    Rectangle mr = m.getBoundingBox();
                    if (!m.firstActive)
                        continue;

                    if (!m.isAlive()) continue;
                    boolean isOverlap = heroBox.overlaps(mr);
                    // Tread handling spans frames: a tread found last frame deals damage now and
                    // moves the monster to treading. It stays treading while still overlapping,
                    // and returns to none once apart.
                    if (m.isTouchTread()) {
                        treadCount++;
                        m.onHurt(hero.getAttackPower(false), false);
                        m.setTouchTreading();
                        if (!m.isAlive()) {
                            hero.onKilledMonster(m);
                            shake();
                        }
                    } else {
                        if (m.isTouchTreading()) {
                            if (isOverlap)
                                continue;

                            m.setTouchNone();
                        }

                        // Only a falling hero that is not already hurting this monster can land on
                        // it; the damage is applied on the next frame's pass.
                        if (vDown && !m.isTouchHurt() && isJumped(hero, m)) {
                            m.setTouchTread();
                            continue;
                        }

                        if (!isOverlap)
                            m.setTouchNone();

                        // A shielded hero takes no contact damage and no follower attacks, but can
                        // still tread on monsters.
                        if(hero.isShield()) continue;

                        if(isOverlap) {
                            hero.onTouch(m);
                            m.setTouchHurt();
                        }

                        //detect monster's attack
                        if( !(m instanceof MonsterFollow))
                            continue;

                        MonsterFollow mf = (MonsterFollow)m;
                        // consumeHit is called before the shield check, so a follower's hit is
                        // used up even when the shield blocks it.
                        if(mf.consumeHit() && hero.isAlive()){
                            if(hero.isShield()) continue;

                            // Rectangle.tmp is a shared scratch rectangle, so its value must be
                            // used before any other call that fills it.
                            Rectangle r = mf.getAttackBox(Rectangle.tmp);
                            if(r.overlaps(heroBox)) {
                                hero.onAttacked(mf);
                            }
                        }
                    }
                }
            }

            if(bossLv && hero.isAlive() && boss.isAlive()) {
                if(boss.consumeHit()) {
                    Rectangle bbox = boss.getAttackBox(Rectangle.tmp);
                    if(bbox.overlaps(heroBox)) {
                        hero.onAttacked(boss);
                    }
                }
            }
        }


        // Any number of treads in one frame gives one sound and one bounce.
        if(treadCount > 0){
            Audio.getInstance().playSound(16);
            hero.onJump();
        }

        // hero attack state. whether critical, power
        if (hero.consumeAttack()) {
            boolean critical = hero.isCriticalAttack();
            int pow = hero.getAttackPower(critical);

            int count = 0;
            Rectangle attackBox = hero.getAttackRect();
            for (int i = x1; i < x2; ++i) {
                Array<MonsterActor> ma = segs[i].monsters;
                for (int j1 = ma.size; j1-- > 0; ) {
                    MonsterActor m = ma.get(j1);
                    if (!m.firstActive)
                        continue;

                    if (!m.isAlive()) continue;
                    Rectangle mr = m.getBoundingBox();
                    if (!attackBox.overlaps(mr)) {
                        m.setTouchNone();
                        continue;
                    }

                    m.setTouchHurt();
                    m.onHurt(pow, critical);
                    if (!m.isAlive()) {
                        hero.onKilledMonster(m);
                        shake();
                    }
                    ++count;
                }
            }

            // trap-period can be killed by the hero's attack.
            for (int i = x1; i < x2; ++i) {
                Array<TrapMonster> tp = segs[i].trapPeriod;
                if (tp != null ) {
                    for (int j1 = tp.size; j1-- > 0; ) {
                        TrapMonster tm = tp.get(j1);
                        if (tm.isHurt(attackBox)) {
                            tm.onDie();
                        }
                    }
                }
            }

            if(bossLv && boss.isAlive()) {
                checkHarmToBoss(attackBox,pow, critical);
            }



            // The critical-hit sound and shake happen only when at least one monster was hit.
            if (critical && count > 0) {
                Audio.getInstance().playSound(2);
                shake();
            }
        }
        if (!hero.isShield() && hero.isAlive()) {
            for (int i = x1; i < x2; ++i) {
                Array<Bullet> bs = segs[i].bullets;
                for (int j1 = bs.size; j1-- > 0;) {
                    Bullet b = bs.get(j1);
                    if (hero.detectBullet(b)) {
                        hero.onShot(b);
                        b.Remove();
                    }
                }
            }
        }
        // Buffs touched by the hero are applied, then taken out of their segment and off the
        // stage.
        for (int i = x1; i < x2; ++i) {
            Array<BuffActor> bs = segs[i].buffs;
            for (int j = bs.size; j-- > 0; ) {
                BuffActor b = bs.get(j);
                Rectangle r = b.getBoundingBox();
                if (heroBox.overlaps(r)) {
                    hero.onBuff(b, b.data);
                    removeBuff(b);
                    b.remove();
                }
            }
        }

        // Once the hero is shielded, trap checks stop for all remaining segments, not just the
        // current one.
        boolean earlyBreak =false;
        TrapMonster trap;
        for (int i = x1; i < x2; ++i) {
            Array<TrapMonster> ts = segs[i].traps;
            Array<TrapMonster> tp = segs[i].trapPeriod;

            for (Iterator<TrapMonster> iter = ts.iterator(); iter.hasNext(); ) {
                trap = iter.next();
                if (hero.isShield()) {
                    earlyBreak = true;
                    break;
                }

                if (trap.isTouched(hero)) {
                    trap.onTouch(hero);
                }
            }
            if(earlyBreak) break;

            if (tp != null ) {
                for (Iterator<TrapMonster> iter = tp.iterator(); iter.hasNext(); ) {
                    trap = iter.next();
                    // Periodic traps that are dying are skipped so they cannot hurt the hero.
                    if(((TrapPeriod)trap).isDying()) continue;
                    if (hero.isShield()) {
                        earlyBreak = true;
                        break;
                    }

                    if (trap.isTouched(hero)) {
                        trap.onTouch(hero);
                    }
                }
                if(earlyBreak) break;
            }
        }
    }

    public void removeTrap(TrapMonster period) {
        toSegLayer((int) period.getX()).removeTrap(period);
    }

    void checkHarmToBoss(Rectangle attackBox, int pow, boolean critical) {
        Rectangle bossBox = boss.getBoundingBox();
        if (attackBox.overlaps(bossBox)) {
            boss.onHurt(pow, critical);
            if(!boss.isAlive()) {
                hero.onKilledMonster(boss);
                onKilledBoss();
            }
        }
    }

    public void removeMonster(MonsterActor monsterActor) {
        toSegLayer((int)monsterActor.getX()).removeMonster(monsterActor);
    }

    public void removeBullet(Bullet bullet) {
        toSegLayer((int) bullet.getX()).removeBullet(bullet);
    }

    void removeBuff(BuffActor a) {
        toSegLayer((int)a.getX()).removeBuff(a);
    }

    //hero touch the door
    void checkSuccess() {
        if(!over && end != null) {
            float x1 = hero.getX();
            float x2 = end.getX();
            if(Math.abs(x1-x2) > end.getWidth()) return;

            final Rectangle t = Rectangle.tmp;
            t.setSize(getTileWidth() , getTileHeight());
            t.setPosition(x2-getTileWidth()/2, end.getY());
            if(t.overlaps(hero.getBoundingBox())) {
                over = true;
                onSuccess();
            }
        }
    }

    /**
     * Shows the revive overlay and pauses the layer through the scene.
     */
    public void showRevive() {
        ReviveLayer rl = new ReviveLayer(scene);
        scene.getStage().addActor(rl);

        scene.pauseLayer();
    }
    public void onDie() {
        FailureLayer l = new FailureLayer(scene);
        scene.getStage().addActor(l);
        hero.SaveState();
    }

    public void addActorBeforeMonster(Actor a) {
        segGroup.beforeMonster.addActor(a);
    }

    public void addActorBeforeMario(Actor a) {
        segGroup.beforeMario.addActor(a);
    }

    /**
     * Holds all map actors, but overrides act and draw rather than visiting its children. Only the
     * segments near the camera and the two extra groups are handled, while the monsters are
     * paused.
     */
    class SegGroup extends Group {
        Group beforeMonster = new Group();
        Group beforeMario = new Group();
        public SegGroup() {
            beforeMonster.setTransform(false);
            beforeMario.setTransform(false);
            addActor(beforeMario);
            addActor(beforeMonster);
        }

        @Override
        public void act(float delta) {
            if(!isPausedMonsters()) {
                actSeg(delta);
                beforeMonster.act(delta);
                beforeMario.act(delta);
            }
        }

        /**
         * Draw order is: door and other beforeMonster actors, monsters, beforeMario actors, hero,
         * then the remaining segment content.
         */
        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            int x = (int) getCamera().position.x;
            int index = x / SegLen;
            int d = 4;
            int behind = 1;

            int x1 = index - behind; // `behind` steps back, so we can draw seg when it's on-camera. (start > 0)
            int x2 = index + behind + d;
            x1 = MathUtils.clamp(x1, 0, segs.length-1);
            x2 = MathUtils.clamp(x2, 0, segs.length);

            if(beforeMonster.hasChildren())
                beforeMonster.draw(batch, parentAlpha);

            int i =0;
            for (i = x1; i < x2; ++i) {
                segs[i].drawMonster(batch, parentAlpha);
            }

            if(beforeMario.hasChildren())
                beforeMario.draw(batch, parentAlpha);

            hero.draw(batch, parentAlpha);

            for (i = x1; i < x2; ++i) {
                segs[i].drawOther(batch, parentAlpha);
            }
        }
    }

    /**
     * Offsets a shared position vector about its starting point for the action's duration, then
     * restores it on end. setPosition must be called before the action runs, since the start point
     * is taken there.
     */
    public static class MoveAction extends TemporalAction {
        private float offX, offY, oldx, oldy;
        private Vector3 position;
        private float phi;

        public MoveAction(float offX, float offY) {
            this.offX = offX;
            this.offY = offY;
        }

        public MoveAction(float offX, float offY, float duration) {
            super(duration);
            this.offX = offX;
            this.offY = offY;
        }

        public MoveAction setPosition(Vector3 p) {
            this.position = p;
            oldx = p.x;
            oldy = p.y;
            return this;
        }

        @Override
        protected void begin() {
            super.begin();
            phi = MathUtils.random(360f);
        }

        @Override
        protected void end() {
            position.x = oldx;
            position.y = oldy;
            super.end();
        }

        /**
         * Eight full sine cycles over the duration, starting at the random phase chosen in begin.
         */
        private float apply(float percent) {
            float x = 360f*percent;
            return MathUtils.sinDeg(x * 8 + phi);
        }

        @Override
        protected void update(float percent) {
            float s = apply(percent);
            float xx = offX * s*MathUtils.random(0.8f, 1.2f);
            // The vertical offset is never negative, so the shake moves only upward from the start
            // point; both axes get a random 0.8 to 1.2 factor each frame.
            float yy = Math.max(0, offY * s)*MathUtils.random(0.8f, 1.2f);
            position.x = oldx + xx;
            position.y = oldy + yy;
        }
    }
}
