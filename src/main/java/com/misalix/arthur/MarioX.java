/*
 * Player hero: it loads level, equipment and stats through HeroStatus and Helper, renders a
 * skeleton armature, and turns press and release callbacks into movement, jumps and attacks. The
 * clip shown follows the highest bit set in animationBits, so play and stop switch clips only when
 * the top state changes. Each act step runs queued actions, moves the hero through updatePosition,
 * scrolls the map, advances the armature and collects coins. A swing sets attacking at 80% of its
 * clip, and consumeAttack reads it once; the death clip chains into the dead dialog. Buffs and
 * temporary skins end through delayed actions on the hero, and onDie's clearActions cancels all of
 * them.
 */
package com.misalix.arthur;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.I.Attackable;
import com.misalix.arthur.data.BuffData;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.data.Equipment;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.data.HeroRank;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.effect.Brick;
import com.misalix.arthur.ui.DialogLayer;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.RepeatTimeAction;
import com.misalix.common.actor.ParticleActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import skeleton.Bone;
import skeleton.DisplaySource;
import skeleton.Factory;
import skeleton.SkeletonArmature;
import skeleton.objects.Skeleton;
import skeleton.utils.IMatrix;

/**
 * 人物逻辑
 *
 */
public class MarioX extends AliveActor {

    /**
     * Animation state bits, ordered by priority. A higher bit overrides every lower one. play and
     * stop compare the whole int against a single bit to tell whether a higher state is active.
     */
    static final int IDLE = 0x01;
    static final int WALK = 0x02;
    static final int JUMP = 0x04;
    static final int ATTACK = 0x08;
    static final int DEAD = 0x10;
    /**
     * Static scratch matrix that getBoxJian fills with the sword bone's affine transform. It is
     * shared by all instances.
     */
    private static final Matrix3 tmp = new Matrix3();
    Equipment.Armor armor;
    Equipment.Weapon sword;
    /**
     * Clip speed value from Helper.getAS, passed to gotoAndPlay for the attack clips. play lowers
     * it by 3 while the JUMP bit is set.
     */
    int attackSpeed;
    /**
     * Frames looped on angryFire while a critical-chance buff is active.
     */
    Array<TextureRegion> angryTextureRegions;

    /**
     * Three level-up sprites. They are children of upgradeG, so their actions tick while it is on
     * the stage, but drawUpgrade draws them at the hero's position.
     */
    ScalableAnchorActor[] upgradeA;
    /**
     * Group whose draw does nothing, so the stage only advances its children's actions.
     * MarioX.draw treats getParent() != null as the sign that the level-up effect is running.
     */
    Group upgradeG;
    /**
     * Slash sprite for the "attack" clip. Its drawMe re-places it from the hero's position and
     * facing on every frame.
     */
    ScalableAnchorActor effect;

    /**
     * Coin frames used by flyCoin; initMarioX replaces the initial four-slot array.
     */
    Array<TextureRegion> coins = new Array<TextureRegion>(4);
    /**
     * Slash sprite for the "attack2" clip, re-placed the same way through prepareAttackInfo2.
     */
    ScalableAnchorActor effect2;
    /**
     * Reused clip actions for the two slash sprites. debugInit adds their frames, and each swing
     * restarts them.
     */
    AnimateAction attackAnimation = new AnimateAction(1.0f);
    AnimateAction attackAnimation2 = new AnimateAction(1.0f);
    /**
     * Set only by the 80% callbacks of the attack clips and cleared by consumeAttack, so each
     * swing yields at most one hit read.
     */
    private boolean attacking; // 当前的攻击逻辑属性
    /**
     * True while the blink action from shield(t) runs. addHp, onShot, onAttacked and onTouch
     * ignore damage while it is set.
     */
    private boolean shield_ = false;
    private boolean rightFace = true;
    /**
     * Cleared by onReleaseJump, onFloor and disableControl. While set, calculateYacc weakens
     * gravity and updateY keeps the rising speed at least longV.
     */
    private boolean holdJumping_ = false; // 是否一直按跳跃键不放
    /**
     * Held direction: 1 for left, 2 for right. Each press replaces the value, and a release clears
     * only its own bit.
     */
    private byte holdLR = 0;
    /**
     * Read by afterAttack to start the next swing while the button is held.
     */
    private boolean holdAttacking_ = false; // 是否自动攻击
    /**
     * Set by disableControl; it stops map scrolling in act and horizontal motion in updateX.
     */
    private boolean overGame = false;
    /**
     * Active animation states as a bit set of the constants above; the highest set bit decides the
     * clip.
     */
    private int animationBits = IDLE;
    /**
     * Kept so onBuffShield can cancel a running shield before starting a new one.
     */
    private Action shieldAction = null;
    /**
     * Attack box size in world units, used by getAttackRect.
     */
    private final int attackWidth = 84;
    private final int attackHeight = 84;
    private final Rectangle attackRect = new Rectangle();
    private int hp;
    private int power;
    /**
     * Damage multiplier for critical hits, used by getCriticalPower.
     */
    private float criticalEffect = 2.0f;
    /**
     * Critical chance on the 0 to 1000 roll of isCriticalAttack: the base from Helper.getCC plus
     * buffCriticalChance.
     */
    private short criticalChance;
    /**
     * Totals of active timed buffs. Each onBuff method adds its amount, and a delayed action takes
     * it off again.
     */
    private short buffPower;
    private short buffCriticalChance;
    private short buffSpeed;
    private short buffCriticalEffect;
    /**
     * Stars picked up in this level. floatGoal uses this count minus one as the target slot index.
     */
    private short collectedStars = 0;
    /**
     * True while an onBuffKill timer runs; isKiller exposes it.
     */
    private boolean buffKiller = false;
    final int attackProbN = 5;
    /**
     * Upper bound for the roll in play(ATTACK). random(0, attackProbCount) > 0 picks "attack", so
     * with the value 5, "attack" wins 5 of the 6 outcomes and "attack2" wins only the 0.
     */
    int attackProbCount = attackProbN; // 用于掷骰子
    /**
     * Name of the attack clip started last. stop resumes it when ATTACK becomes the top bit again.
     */
    String lastAction = null;
    /**
     * Registered in go to run at 80% of the "dead" clip.
     */
    Runnable dieFall = new Runnable() {
        @Override
        public void run() {
            Audio.getInstance().playSound(18);
        }
    };
    /**
     * Runs when the "dead" clip completes and waits 0.8 s before showing the dead dialog.
     */
    Runnable afterDie = new Runnable() {
        @Override
        public void run() {
            addAction(Actions.delay(0.8f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    dieStep2();
                }
            })));
        }
    };
    /**
     * Callback of the dead text. It resumes the scene that showDeadDialog paused, then lets the
     * layer offer a revive.
     */
    private Runnable showRevive = new Runnable() {

        @Override
        public void run() {
            layer.scene.resume_();
            layer.showRevive();
        }
    };
    /**
     * Fired at 80% of the "attack" clip. It marks a hit for consumeAttack and shows the slash
     * effect, so a hit is registered late in the swing.
     */
    Runnable attackPercentCallback = new Runnable() {
        @Override
        public void run() {
            attacking = true;
            playAttackEffect();
        }
    };
    /**
     * Same as above for the "attack2" clip and its second slash effect.
     */
    Runnable attackPercentCallback2 = new Runnable() {
        @Override
        public void run() {
            attacking = true;
            playAttackEffect2();
        }
    };
    /**
     * Completion handler for both attack clips. If the button is still held, it waits 0.1 s and
     * checks again, so a release during the delay ends the attack instead of starting another
     * swing. setAttack(true) forces the restart because the ATTACK bit is still set.
     */
    private Runnable afterAttack = new Runnable() {
        @Override
        public void run() {

            if (holdAttacking_) {
                addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (holdAttacking_) // 仍然按下
                        {
                            setAttack(true);
                        } else {
                            stop(ATTACK);
                        }
                    }
                })));
            } else {
                stop(ATTACK);
            }
        }
    };
    /**
     * Milliseconds after the jump press during which holding jump keeps the rising speed at least
     * longV in updateY.
     */
    long delaytime = 250L;

    /**
     * 长按跳跃键，速度仍然能大于最小速度？
     */
    final float longV = 450.0f;
    /**
     * Extra gravity that updateY adds, on top of yAcc, whenever the hero is not rising.
     */
    final float yDacc = -1550.0f;
    float maxYv = 0;
    Vector2 tmpV2 = new Vector2();
    /**
     * Saves the batch transform so draw0 can restore it after drawing the armature.
     */
    private Matrix4 oldBatchMatrix = new Matrix4();
    /**
     * Holds the hero's placement matrix (feet position, rotation, scale, mirroring) that draw0
     * builds for the armature.
     */
    private Matrix4 localMatrix = new Matrix4();
    // methods about debug
    private TextureRegion debugMask;
    private Matrix3 debugJian = new Matrix3();
    private Box boxJian = new Box();
    /**
     * Fire effect for the critical-chance buff. draw0 draws it in the hero's local space, so it
     * follows position, scale and mirroring.
     */
    ScalableAnchorActor angryFire = new ScalableAnchorActor(null) {

        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            super.drawMe(batch, parentAlpha);
        }
    };
    /**
     * Current level row. Its exp is the threshold for the next level, and full marks the last
     * level.
     */
    HeroRank rank;
    /**
     * Buff templates keyed by tile type, built on first use by getBuffData.
     */
    Map<String, BuffData> buffMap;
    HeroStatus hs;
    /**
     * Tile map used for scrolling, camera clamping and the background collision layer.
     */
    MyTmxLayer map;
    TextureAtlas mainAtlas;
    Skeleton heroSkeleton;  // 肯定是一个单独的对象
    SkeletonArmature armature; // 可以有多个副本
    /**
     * hero的原始图片，因为攻击的时候图片可能要临时改变
     */
    DisplaySource skin;
    /**
     * Time of the last jump press in ms; calculateYacc and updateY measure how long jump has been
     * held from it.
     */
    long lastBeginJump;
    /**
     * 最后一次下坠时间
     */
    long lastFallTime;

    /**
     * Order matters here. The slash actors and the armature must exist before initMarioX applies
     * the skin. go then registers clip callbacks on that armature and starts IDLE, and debugInit
     * loads the slash frames.
     */
    public MarioX(MyTmxLayer map, String namespace) {
        this.map = map;

        effect = new ScalableAnchorActor(null) {

            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                // Re-placed on every draw so the slash follows the hero and its current facing
                // while its 0.35 s clip plays.
                prepareAttackInfo();
                super.drawMe(batch, parentAlpha);
            }

        };
        effect2 = new ScalableAnchorActor(null) {

            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                prepareAttackInfo2();
                super.drawMe(batch, parentAlpha);
            }

        };
        mainAtlas = Utils.getTextureAtlas("data/scene.atlas");
        heroSkeleton = Factory.getInstance().getSkeleton("data/hero.xml");
        armature = heroSkeleton.buildArmature("ZJHZ");
        hs = MyDoodleGame.get().getHeroStatus(namespace);
        initMarioX();
        go();
        debugInit();
    }

    public HeroRank getHeroRank() {
        return rank;
    }

    /**
     * 使强制播放某个动作
     */
    void play(int id, boolean force) {
        // Clearing the bit first lets a state that is already on top restart its clip. Example:
        // with bits IDLE|ATTACK (0x09), play(ATTACK, true) drops to 0x01 and then starts a new
        // attack clip.
        if (force)
            animationBits &= ~id;
        play(id);
    }

    void play(int id) {
        // An int of bits is >= id exactly when a bit at or above id is set, and then only the bit
        // is recorded. Example: bits 0x0C (JUMP|ATTACK) with play(WALK) just adds WALK; bits 0x03
        // with play(JUMP) gives 0x07 and starts "jump".
        if (animationBits >= id)
            animationBits |= id;
        else {
            animationBits |= id;
            switch (id) {
                case IDLE:
                    armature.animation.gotoAndPlay("idle", -1, 100, true, -2);
                    break;
                case WALK:
                    armature.animation.gotoAndPlay("walk", -1, -1, true, -2);
                    break;
                case JUMP:
                    armature.animation.gotoAndPlay("jump", -1, 30, false, -2);
                    break;
                case ATTACK: {

                    // A swing that starts in the air runs with speed attackSpeed - 3.
                    int speed = attackSpeed;
                    if ((animationBits & JUMP) != 0) {
                        speed -= 3;
                    }
                    lastAction = MathUtils.random(0, attackProbCount) > 0 ? "attack" : "attack2";
                    // For any count from 1 to 5 this expression returns the same count, e.g. 5
                    // becomes (9 % 5) + 1 = 5, so the odds stay 5 in 6.
                    attackProbCount = ((attackProbCount + attackProbN - 1) % attackProbN) + 1;
                    armature.animation.gotoAndPlay(lastAction, -1, speed, false, -2);
                    break;
                }
                case DEAD:
                    armature.animation.gotoAndPlay("dead", 10, 10, false, -2);
                    break;
                default:
                    Gdx.app.log("Mario", String.format(Locale.US, "unknown id=0x%x, ani=0x%x", id, animationBits));
                    break;
            }
        }
    }

    /**
     * only support one bit at a time
     */
    void stop(int id) {
        // Acts only when the bit was set. After clearing it, a value <= id means no higher state
        // remains, so the highest remaining bit is searched from DEAD downwards and its clip is
        // played. Example: bits 0x0B (IDLE|WALK|ATTACK) with stop(ATTACK) leave 0x03, the scan
        // stops at WALK, and "walk" plays. go and revive set IDLE and nothing in this class stops
        // it, so the scan ends on a set bit.
        if ((animationBits & id) != 0) {
            animationBits &= ~id;
            if (animationBits <= id) {
                int last = DEAD;
                while ((animationBits & last) == 0) {
                    last >>= 1;
                }
                switch (last) {
                    case IDLE:
                        armature.animation.gotoAndPlay("idle", -1, 50, true, -2);
                        break;
                    case WALK:
                        armature.animation.gotoAndPlay("walk", -1, -1, true, -2);
                        break;
                    case JUMP:
                        armature.animation.gotoAndPlay("jump", -1, 20, false, -2);
                        break;
                    case ATTACK:
                        // Resumes the clip that play last chose, or "attack" if no swing has
                        // started yet.
                        if (lastAction != null) {
                            armature.animation.gotoAndPlay(lastAction, -1, attackSpeed, false, -2);
                        } else {
                            armature.animation.gotoAndPlay("attack", -1, attackSpeed, false, -2);
                        }
                        break;
                    case DEAD:
                        armature.animation.gotoAndPlay("dead", 10, 10, false, -2);
                        break;

                    default:
                        Gdx.app.log("Mario", String.format(Locale.US, "unknown id=0x%x, ani=0x%x", id, animationBits));
                        break;
                }
            }
        }
    }

    /**
     * Returns one shared Rectangle, refilled on each call. It is an 84 by 84 box starting at the
     * hero's x and 42 below y, ahead of the hero. Facing left moves it back by its width: x 100
     * gives 16 to 100 instead of 100 to 184.
     */
    public Rectangle getAttackRect() {
        attackRect.x = getX();
        attackRect.y = getY() - 42;
        attackRect.width = attackWidth;
        attackRect.height = attackHeight;
        if (!rightFace) {
            attackRect.x -= attackWidth;
        }
        return attackRect;
    }

    public MarioX(MyTmxLayer map) {
        this(map, "mario");
    }

    public boolean isRightFace() {
        return rightFace;
    }

    private void restart() {
        BaseGame game = Utils.getBaseGame();
        GameScene scene = layer.scene;
        game.setScreen(new GameScene(game).initGLV(scene.getGlobalLevel()));
    }

    /**
     * The stored skin is applied to a newly set armature, so the outfit survives an armature swap.
     */
    public void setArmature(SkeletonArmature armature) {
        this.armature = armature;
        if (skin != null) {
            armature.updateSkin(skin);
        }
    }

    /**
     * hero 换装的入口函数
     * <p>也可以经过包装之后再set入
     */
    public void setSkinMap(DisplaySource skin) {
        // Stores the skin even when no armature exists yet; setArmature applies it later.
        this.skin = skin;
        if (armature != null) {
            armature.updateSkin(skin);
        }
    }

    private void initMarioX() {
        // Rank and equipment must be loaded before initInfo, because Helper derives HP, power,
        // speed and critical chance from rank and hs.
        initParams();
        armor = getArmor(hs.getArmor());
        sword = getWeapon(hs.getWeapon());
        rank = getHeroRank(hs.getLv());
        initInfo();

        initSkin();

        initUpgrade();
        angryTextureRegions = Utils.loadTextureA("data/scene.atlas", "angryFire");
        coins = Utils.loadTextureA("data/scene.atlas", "coin");

        // The fire effect starts hidden, 220 local units above the hero's feet, at scale 2.1.
        angryFire.setVisible(false);
        angryFire.setScale(2.1f);
        angryFire.setPosition(0, 220);
    }

    /**
     * 必须使用lazy模式，因为不知道coin min max的值
     */
    void initBuffMap() {
        // Template values: HP is a percentage of max HP (see onBuffHp), critical chance adds 1000
        // on the 0 to 1000 roll, and coin holds the layer's min and max coin amounts.
        buffMap = new HashMap<String, BuffData>(2);

        BuffData hpData = new BuffData();
        hpData.type = BuffData.BuffType.HP;
        hpData.value = 20;
        hpData.texName = "buffHp";

        BuffData criticalData = new BuffData();
        criticalData.type = BuffData.BuffType.CRITICAL_CHANCE;
        criticalData.value = 1000;
        criticalData.texName = "buffCritical";
        // persistence is in milliseconds; onBuff passes it to onBuffCriticalChance as ms.
        criticalData.persistence = 6000;

        BuffData coinData = new BuffData();
        coinData.type = BuffData.BuffType.COIN;
        coinData.value = layer.getMinBuffCoin();
        coinData.value2 = layer.getMaxBuffCoin();
        coinData.texName = "coin";

        buffMap.put("buffHp", hpData);
        buffMap.put("buffCritical", criticalData);
        buffMap.put("buffCoin", coinData);
    }

    BuffData getBuffData(String type) {
        // Builds the map on the first call. "buffRandom" picks one of the three templates with
        // equal odds. An unknown type returns null, and then handleBrick spawns nothing. The
        // shared template object itself is returned.
        if (buffMap == null)
            initBuffMap();
        if (type.equals("buffRandom")) {
            String[] t = new String[]{"buffHp", "buffCritical", "buffCoin"};
            type = t[MathUtils.random(0, 2)];
        }
        return buffMap.get(type);
    }

    void initSkin() {
        // Base skin from hero.atlas with the saved armor and weapon; all temporary skins wrap this
        // one.
        TextureAtlas ta = Utils.getTextureAtlas("data/hero.atlas");
        DisplaySourceImpl2 ds = new DisplaySourceImpl2(ta);
        ds.setArmor(hs.getArmor());
        ds.setWeapon(hs.getWeapon());
        setSkinMap(ds);

    }

    DisplaySourceWrapper setTmpSkin(Map<String, String> maps, float duration) {
        // Wraps the current skin with slot overrides and installs the wrapper. A positive duration
        // schedules a restore of the wrapped skin; zero or negative leaves the restore to the
        // caller. onDie, changeHurtFace and onBuffCriticalChance all pass -1. Wrappers can nest,
        // which is why resetSkin unwraps in a loop.
        final DisplaySourceWrapper ds = new DisplaySourceWrapper(skin);
        Set<String> keys = maps.keySet();
        for (String k : keys) {
            String v = maps.get(k);
            ds.addMap(k, v);
        }
        setSkinMap(ds);
        if (!(duration <= 0)) {
            addAction(Actions.delay(duration, Actions.run(new Runnable() {
                @Override
                public void run() {
                    setSkinMap(ds.getDisplaySource());
                }
            })));
        }
        return ds;
    }

    DisplaySourceWrapper setTmpSkin(String key, String value, float duration) {
        Map<String, String> m = new HashMap<String, String>(1);
        m.put(key, value);
        return setTmpSkin(m, duration);
    }

    public void initParams() {
        // xAcc is 300 × 20000 = 6,000,000, and deceleration uses the same value. yV0 500 is the
        // jump speed, and maxJumps 1 allows one jump press.
        xMaxV = 300f;
        xAcc = xMaxV * 20000f;
        xAccDec = xAcc;
        yV0 = 500f; // 首次跳跃的速度
        maxJumps = 1;
        setScale(0.4f);
        setSize(47, 72);
    }

    void initUpgrade() {
        upgradeG = new Group() {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
            }
        };
        upgradeG.setTouchable(Touchable.disabled);
        upgradeA = new ScalableAnchorActor[3];
        // Frames updateLv0 to updateLv2 from scene.atlas. The index matters in addUpgradeEffect:
        // sprite 0 spins, and sprites 1 and 2 flash in turn.
        upgradeA[0] = new ScalableAnchorActor(mainAtlas.findRegion("updateLv0"));
        upgradeA[1] = new ScalableAnchorActor(mainAtlas.findRegion("updateLv1"));
        upgradeA[2] = new ScalableAnchorActor(mainAtlas.findRegion("updateLv2"));
        for (int i = 0; i < upgradeA.length; i++) {
            upgradeG.addActor(upgradeA[i]);
        }
    }

    void addUpgradeEffect() {
        // Clears earlier actions so a second level-up restarts cleanly. Without this, the endless
        // rotation of sprite 0 would be added twice and spin faster.
        for (int i = 0; i < upgradeA.length; i++) {
            upgradeA[i].clearActions();
        }
        // Drops the hurt face (tag 1) early so the level-up shows the normal head.
        if (skin instanceof DisplaySourceWrapper) {
            DisplaySourceWrapper dsw = (DisplaySourceWrapper) skin;
            if (dsw.tag == 1) {
                setSkinMap(dsw.getDisplaySource());
            }
        }
        // Without a stage, nothing is shown and the group is not attached.
        Stage stage = getStage();
        if (stage != null) {
            ScalableAnchorActor s0 = upgradeA[0];
            ScalableAnchorActor s1 = upgradeA[1];
            ScalableAnchorActor s2 = upgradeA[2];

            s0.setRotation(0);
            // Sprite 0 spins 120 degrees per second until the next clearActions.
            s0.addAction(Actions.repeat(-1, Actions.rotateBy(120, 1)));

            s1.setColor(1, 1, 1, 0);
            s2.setColor(1, 1, 1, 0);

            s1.setAnchorY(0);
            s2.setAnchorY(0);

            // Timing: sprite 1 is visible from 0 to 0.2 s and sprite 2 from 0.15 to 0.4 s. The
            // group is removed at 0.4 s, which also ends drawUpgrade.
            s1.addAction(Actions.sequence(Actions.alpha(1, 0.05f), Actions.delay(0.1f), Actions.alpha(0, 0.05f)));
            s2.addAction(Actions.sequence(Actions.delay(0.15f), Actions.alpha(1, 0.05f), Actions.delay(0.1f), Actions.alpha(0, 0.1f)));

            stage.addActor(upgradeG);
            upgradeG.addAction(Actions.sequence(Actions.delay(0.4f), Actions.removeActor()));
        }
    }

    void drawUpgrade(SpriteBatch batch, float parentAlpha) {
        // Draws the sprites at the hero's position each frame, so the effect follows the hero
        // instead of staying where the group was added.
        float x = getX();
        float y = getY();
        for (int i = 0; i < upgradeA.length; i++) {
            upgradeA[i].setPosition(x, y);
            upgradeA[i].draw(batch, parentAlpha);
        }
    }

    public boolean consumeAttack() {
        // Read-and-clear: returns true once per swing after its 80% point, then false until the
        // next swing sets attacking again.
        boolean ok = attacking;
        attacking = false;
        return ok;
    }

    static Equipment.Armor getArmor(String resourceName) {
        return MyDoodleGame.get().getArmor(resourceName);
    }

    static Equipment.Weapon getWeapon(String resourceName) {
        return MyDoodleGame.get().getWeapon(resourceName);
    }

    static HeroRank getHeroRank(int level) {
        return MyDoodleGame.get().getHeroRank(level);
    }

    public int lv() {
        return hs.getLv();
    }

    public int exp() {
        return hs.getExp();
    }

    public int getCollectedStars() {
        return collectedStars;
    }

    public boolean willUpgradeLevel(int exp) {
        // exp is the running total for the current level, compared with the threshold stored in
        // rank.
        return exp >= rank.exp;
    }

    void updatePower() {
        // Recomputes from rank and hs before adding the buff total, so repeated calls don't
        // compound the buff.
        power = Helper.getAP(rank, hs);
        power += buffPower;
    }

    void updateCriticalChance() {
        criticalChance = Helper.getCC(rank, hs);
        criticalChance += buffCriticalChance;
    }

    void initInfo() {
        // Sets base values without the buff terms and refills hp to the level maximum. It runs at
        // start and after each level-up.
        hp = Helper.getHP(rank, hs);
        power = Helper.getAP(rank, hs);
        attackSpeed = Helper.getAS(rank, hs);
        criticalChance = Helper.getCC(rank, hs);
    }

    private void checkExpAndUpgrade(int exp) {

        // At most one level is gained per call. On level-up the old threshold is subtracted and
        // the rest carried over: threshold 100 and total 130 store 30. At the last level, the
        // stored exp is pinned to the new threshold and the input layer is told.
        if (willUpgradeLevel(exp)) {
            addUpgradeEffect();
            // A 3 s shield starts together with the level-up effect.
            shield(3.f);
            Audio.getInstance().playSound(11);

            int old = hs.getLv();
            int level = hs.incLv();

            HeroRank hr = getHeroRank(level);
            HeroRank oldHr = rank;
            rank = hr;

            if (hr.full) {
                hs.setExp(hr.exp);
                layer.scene.input.onLVfull();
            } else {
                int i = exp - oldHr.exp;
                hs.setExp(i); // store it
                Gdx.app.log("Mario", "update LV from " + old + " to " + level);
            }
            // Stats are rebuilt for the new rank, which also refills hp.
            initInfo();
        }
    }

    public void addExp(int delta) {
        // Ignored once the last level is reached; hs.addExp returns the new total for
        // checkExpAndUpgrade.
        if (!rank.full) {
            checkExpAndUpgrade(hs.addExp(delta));
        }
    }

    boolean isLvFull() {
        return rank == null || rank.full;
    }

    /**
     * return the difference of rank and exp
     */
    public int getNextNeedExp() {
        // Points still needed: threshold 120 with 30 stored gives 90.
        return rank.exp - hs.getExp();
    }

    /**
     * 0 ~ 1.0f
     */
    public float getExpPercent() {
        // Example: 30 of 120 gives 0.25. The result is capped at 1, and the last level or a null
        // rank reports 1.
        return !isLvFull() ? Math.min(1.0f, (float) (exp() / (double) (rank.exp))) : 1;
    }

    public void SaveState() {
        MyDoodleGame.get().saveHeroStatus(hs);
    }

    public void loadState() {
    }

    public void go() {
        // Hooks run at fixed clip points. Both attack clips mark the hit at 80% and continue or
        // end the attack on completion. The dead clip plays its fall sound at 80% and starts the
        // dead dialog chain when done. The forced IDLE play sets the base bit that stop falls back
        // to.
        armature.animation.setOnComplete("attack", afterAttack);
        armature.animation.setOnComplete("attack2", afterAttack);

        armature.animation.setOnPercentage("attack", 0.8f, attackPercentCallback);
        armature.animation.setOnPercentage("attack2", 0.8f, attackPercentCallback2);

        // DEAD
        armature.animation.setOnPercentage("dead", 0.8f, dieFall);
        armature.animation.setOnComplete("dead", afterDie);
        play(IDLE, true);
    }

    private void dieStep2() {
        showDeadDialog();
    }

    void showDeadDialog() {
        // Dialog coordinates are camera-relative: the hero position minus the camera position.
        DialogLayer dl = new DialogLayer();
        final GameScene gs = layer.scene;
        // 等待show完成之后，再跳转，不然图片被删除的时候还没有完全show出来
        float x = getX() - layer.getCamera().position.x;
        float y = getY() - layer.getCamera().position.y;
        dl.showDeadText(x, y, showRevive);
        getStage().addActor(dl);
        // Pausing is queued with addPostTask instead of done here; showRevive later resumes the
        // scene.
        gs.addPostTask(new Runnable() {
            @Override
            public void run() {
                gs.pause_();
            }
        });
    }

    private void prepareAttackInfo() {
        // Puts the slash 36 below the hero's y and 93 toward the facing side. Anchor and flip are
        // mirrored so the sprite extends away from the hero, and the clip action is flipped to
        // match.
        effect.setPosition(getX(), getY() - 36);
        if (rightFace) {
            effect.setAnchor(1, 0);
            effect.translate(93, 0);
            effect.setFlipX(false);
        } else {
            effect.setAnchor(0, 0);
            effect.translate(-93, 0);
            effect.setFlipX(true);
        }
        attackAnimation.setFlipX(rightFace ? false : true);
    }

    private void prepareAttackInfo2() {
        // Same placement for the second slash, 26 below y and 100 toward the facing side, changing
        // only the x anchor.
        effect2.setPosition(getX(), getY() - 26);
        if (rightFace) {
            effect2.setAnchorX(1);
            effect2.translate(100, 0);
            effect2.setFlipX(false);
        } else {
            effect2.setAnchorX(0);
            effect2.translate(-100, 0);
            effect2.setFlipX(true);
        }
        attackAnimation2.setFlipX(rightFace ? false : true);
    }

    /**
     * 这里也必须每次生成一个新的Action，哪怕内容完全相同
     */
    void playAttackEffect() {
        // The shared clip is restarted and given 0.35 s. removeActor takes the slash off the layer
        // when the clip ends, and the actor is added again on each swing.
        Audio.getInstance().playSound(8);
        attackAnimation.restart();
        attackAnimation.setDuration(0.35f);
        Action a = Actions.sequence(attackAnimation, Actions.removeActor());
        effect.addAction(a);
        layer.addActor(effect);
    }

    void playAttackEffect2() {
        Audio.getInstance().playSound(9);
        attackAnimation2.restart();
        attackAnimation2.setDuration(0.35f);
        Action a = Actions.sequence(attackAnimation2, Actions.removeActor());
        effect2.addAction(a);
        layer.addActor(effect2);
    }

    public boolean isAttacking() {
        return ((animationBits & ATTACK) != 0);
    }

    public void onReleaseAttack() {
        // Only ends auto-repeat; the current swing still finishes and afterAttack then stops
        // ATTACK.
        holdAttacking_ = false;
    }

    @Override
    public void onPressAttack() {
        // Starts a swing at once and marks the button as held so afterAttack repeats it.
        holdAttacking_ = true;
        onAttack();
    }

    /**
     * 从任何状态转移过来
     */
    private void setAttack(boolean force) {
        play(ATTACK, force);
    }

    void onAttack() {
        // Ignored while a swing is in progress; afterAttack chains the next one.
        if (!isAttacking())
            setAttack(false);
    }

    public void shield() {
        // 1.4 s shield, used by addHp after each survivable hit.
        shield(1.4f);
    }

    public void shield(float t) {
        // Ignored while a shield runs, so it is not extended. The hero blinks between alpha 1 and
        // 0.05 in 0.2 s cycles inside a RepeatTimeAction given t, then endShield clears the flag.
        if (!shield_) {
            Action in = Actions.alpha(1.0f, 0.1f);
            Action out = Actions.alpha(0.05f, 0.1f);
            Action seq = Actions.sequence(in, out);
            Action a = new RepeatTimeAction(seq, t);
            Action after = Actions.run(new Runnable() {
                @Override
                public void run() {
                    endShield();
                }
            });
            shieldAction = Actions.sequence(a, after);
            addAction(shieldAction);
            shield_ = true;
        }
    }

    private void endShield() {
        // Alpha is set back to 1 because the blink can stop partway through a fade.
        shield_ = false;
        getColor().a = 1.0f;
    }

    public boolean isShield() {
        return shield_;
    }

    void resetSkin() {
        // Unwraps every DisplaySourceWrapper layer, so stacked temporary skins all go at once and
        // the base skin comes back.
        while (skin instanceof DisplaySourceWrapper) {
            skin = ((DisplaySourceWrapper) skin).getDisplaySource();
        }
        setSkinMap(skin);
    }

    public void onDie() {
        // clearActions drops every pending delayed action on the hero, including shield blinking,
        // skin restores and buff expiries. Then comes the death skin with no timed restore, and
        // the DEAD clip as the top bit.
        clearActions();
        angryFire.remove();
        resetSkin();
        Map<String, String> m = new HashMap<String, String>(2);
        m.put("ZJLI", "deadHead");
        m.put("ZJFA", ""); // 隐藏
        setTmpSkin(m, -1);

        play(DEAD);
    }

    public int getHP() {
        // hp can go below zero on a killing hit; the reported value stops at 0.
        return Math.max(0, hp);
    }

    int getMaxHP() {
        // Maximum from rank and hs only; buffs don't change it.
        return Helper.getHP(rank, hs);
    }

    void changeHurtFace() {
        // Skipped while any temporary skin is worn. Tag 1 marks the hurt face, so the restore
        // after 1.2 s and addUpgradeEffect remove only this face, not a later wrapper such as the
        // critical skin with tag 2.
        if (!(skin instanceof DisplaySourceWrapper)) {
            resetSkin();
            Map<String, String> m = new HashMap<String, String>(2);
            m.put("ZJLI", "hurtHead");
            m.put("ZJFA", ""); // 隐藏
            setTmpSkin(m, -1).tag = 1;
            // 先用固定数值
            float duration = 1.2f;
            addAction(Actions.delay(duration, Actions.run(new Runnable() {

                @Override
                public void run() {
                    if (skin instanceof DisplaySourceWrapper) {
                        DisplaySourceWrapper ds = (DisplaySourceWrapper) skin;
                        if (ds.tag == 1)
                            setSkinMap(ds.getDisplaySource());
                    }
                }
            })));
        }
    }

    public void addHp(int delta) {
        // Damage is ignored under shield, and every change is ignored once dead; healing is capped
        // at getMaxHP. Example: hp 10 and delta -15 leave -5, the alive check fails, and onDie
        // runs. A survivable hit instead shows the red number, starts a 1.4 s shield and shows the
        // hurt face.
        if ((!isShield() || delta >= 0) && isAlive()) {
            hp = Math.min(hp + delta, getMaxHP());
            hpChangeEffect();
            if (!isAlive()) {
                onDie();
                Audio.getInstance().playSound(17);
            } else if (delta < 0) {
                addHurtHp(delta);
                shield();
                changeHurtFace();
                Audio.getInstance().playSound(12);
            }
        }
    }

    void addFloatString(String str, TextureString ts) {
        // The text is placed at the hero's x, on top of the bounding box.
        Rectangle box = getBoundingBox();
        Actor a = Helper.addFloatString(str, ts);
        a.setPosition(getX(), box.y + box.height);
        layer.addActor(a);
    }

    void addHurtHp(int delta) {
        addFloatString("" + delta, MyDoodleGame.get().getObject("red", TextureString.class));
    }

    void addFillHp(int delta) {
        addFloatString("+" + delta, MyDoodleGame.get().getObject("green", TextureString.class));
    }

    /**
     * 完全恢复
     */
    public void fillHP() {
        hp = getMaxHP();
    }

    public void initUV(int u, int v, int tileWidth, int tileHeight) {
        // Centres the hero on tile column u with its bottom on row v. Example: u 3, tile width 32
        // and width 47 give x = 96 + 16 - 23.5 = 88.5.
        float x = u * tileWidth + tileWidth * 0.5f;
        float y = v * tileHeight;// 左下角，[0][0]是Map的左下角
        x -= getWidth() * 0.5f;
        setPosition(x, y);
    }

    public Vector2 truncate0(Vector2 dxy) {
        // Clamps a move so the bounding box stays inside an 800 by 480 area whose lower left
        // corner is the negated map position. On each axis, only the side the box is moving toward
        // is checked.
        float x = -map.getX();
        float y = -map.getY();
        float x2 = x + 800f;
        float y2 = y + 480f;
        Rectangle r = getBoundingBox();

        if (dxy.x < 0) {
            if (dxy.x + r.x < x) {
                dxy.x = x - r.x;
            }
        } else if (dxy.x > 0) {
            if (dxy.x + r.x + r.width > x2) {
                dxy.x = x2 - (r.x + r.width);
            }
        }
        if (dxy.y < 0) {
            if (dxy.y + r.y < y) {
                dxy.y = y - r.y;
            }
        } else if (dxy.y > 0) {
            if (dxy.y + r.y + r.height > y2) {
                dxy.y = y2 - (r.y + r.height);
            }
        }
        return dxy;
    }

    @Override
    public Vector2 truncate(Vector2 dxy) {
        // Uses the camera position as the lower left corner of an 800 by 480 area. Left and right
        // moves stop at its sides. Downward moves stop with the box bottom 1 below the bottom
        // edge, and upward moves are not clamped. Example: edge x 400, box x 405 and dxy.x -10
        // give -5.
        Vector3 p = map.getCamera().position;
        float x = p.x;
        float y = p.y;
        float x2 = x + 800f;
        float y2 = y + 480f;
        final Rectangle r = getBoundingBox();

        if (dxy.x < 0) {
            if (dxy.x + r.x < x) {
                dxy.x = x - r.x;
            }
        } else if (dxy.x > 0) {
            if (dxy.x + r.x + r.width > x2) {
                dxy.x = x2 - (r.x + r.width);
            }
        }
        if (dxy.y < 0) {
            if (dxy.y + r.y < y) {
                dxy.y = y - r.y - 1.0f;// 保证地图生成的不掉下去
            }
        }
        return dxy;
    }

    @Override
    void stopX() {
        // After the base stop, speed is limited to ±20. A hero that was already slowing or still
        // keeps its state; otherwise the state follows the sign. So 300 in RFAST becomes 20 and
        // stays RFAST, and 0 becomes STILL.
        super.stopX();
        xVelocity = MathUtils.clamp(xVelocity, -20, 20);// 尽量停行
        if (xstate == XMoveState.LSLOW || xstate == XMoveState.RSLOW || xstate == XMoveState.STILL) // 上次移动就减速
            ;
        else {
            if (xVelocity > 0) {
                xstate = XMoveState.RFAST;
            } else if (xVelocity < 0) {
                xstate = XMoveState.LFAST;
            } else {
                xstate = XMoveState.STILL;
            }
        }
    }

    /**
     * 需要考虑长按跳跃的问题
     */
    @Override
    protected float calculateYacc() {
        // While jump is held, gravity is weakened by 5 per ms held, capped at -300 so it still
        // points down. After 500 ms, jumps is set to maxJumps, which makes onPressJump refuse
        // another jump.
        float yAcc;
        if (!holdJumping_) {
            yAcc = this.yAcc;
        } else {
            long holdTime = System.currentTimeMillis() - lastBeginJump;
            float y = this.yAcc + 5 * holdTime;
            if (holdTime >= 500) // 尽可能升高
            {
                jumps = maxJumps;
            }
            // 更加精细的控制，防止下落的时候再次变成上升
            yAcc = Math.min(y, -300f);
        }
        return yAcc;
    }

    /**
     * <p>在跳到最高点之后，由于长按跳跃键的问题，垂直方向的速度不是陡然减小
     * <p>还向上飞了一下，这里增加了一个最大下落的速度，来防止这种现象的发生
     */
    @Override
    public float updateY(float dt) {
        // Integrates velocity over dt and returns the distance from the mean of the old and new
        // speeds. Going from rising to not rising stamps lastFallTime. Within delaytime ms of the
        // press, holding jump keeps the rise at least longV. Once not rising, yDacc adds gravity
        // and speed is capped at -1600. Example with dt 0.02 and yAcc * dt = -30: old -100 becomes
        // -130, then -161, and the step is (-161 - 100) / 2 × 0.02 = -2.61.
        float old = yVelocity;
        float newV = (yVelocity += (yAcc) * (dt));
        if (old >= 0 && newV <= 0)
            lastFallTime = System.currentTimeMillis();
        if (old > 0) {
            long jTime = System.currentTimeMillis() - lastBeginJump;
            if (holdJumping_) {
                // 还是需要控制到最高点附近，不然一起跳就飞出去了
                if (jTime < delaytime) {
                    yVelocity = Math.max(newV, longV);
                }
            }
        } else {
            // 自主下落
            yVelocity += (yDacc) * (dt);// 匀加速下落
            if (yVelocity < maxYv) {
                maxYv = yVelocity;
            }
            yVelocity = Math.max(yVelocity, -1600f);
        }
        float avgV = (yVelocity + old) / 2;
        return avgV * dt;// 匀加速下降
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.Hero;
    }

    /**
     * jump一般有两种情况，一种是在地面上跳，另一种是 在空中跳
     */
    public void onJump() {
        // Speed is the larger of yV0 and xMaxV, 500 with initParams. Jumping while pressing the
        // facing direction keeps 500 as horizontal speed; otherwise it is min(300, 1000) = 300
        // with a slowing state.
        float v = Math.max(yV0, xMaxV);
        yVelocity = v;
        if (isRightFace()) {
            if (isPressRight()) {
                xVelocity = v;
                xstate = XMoveState.RFAST;
            } else {
                xVelocity = Math.min(xMaxV, v + v);
                xstate = XMoveState.RSLOW;
            }
        } else {
            if (isPressLeft()) {
                xVelocity = -v;
                xstate = XMoveState.LFAST;
            } else {
                xVelocity = -Math.min(v + v, xMaxV);
                xstate = XMoveState.LSLOW;
            }
        }
    }

    /**
     * 体碰处理函数，一个碰撞有可能在一瞬间重复，这里返回碰撞状态
     */
    @Override
    Vector2 handleCollision(Vector2 dxy) {
        // Example: tiles 32 wide (limit 25.6) and dxy (60, 10) give n = max(3, 1) = 3 sub-steps of
        // (20, 3.33). r is the bounding box object itself, which is why it is moved back after the
        // loop.
        Rectangle r = getBoundingBox();
        TiledMapTileLayer layer = map.getBackgroundLayer();
        float w = layer.getTileWidth();
        float h = layer.getTileHeight();
        float w0 = w * 0.8f;
        float h0 = h * 0.8f;
        Vector2 vector;
        // A single check is enough when both axes move less than 80% of a tile in this frame.
        // Otherwise the move could skip over a whole tile.
        if (Math.abs(dxy.x) <= w0 && Math.abs(dxy.y) <= h0)
            vector = handleCellCollision(dxy, r, layer);
        else // 速度太快，采取split方式
        {
            int n1 = (int) Math.ceil(Math.abs(dxy.x) / w0);
            int n2 = (int) Math.ceil(Math.abs(dxy.y) / h0);
            int n = Math.max(n1, n2);
            float dx = dxy.x / n;
            float dy = dxy.y / n;
            System.out.printf("too far speed, split %d, V0=(%f,%f), v=(%f,%f)\n", n, dxy.x, dxy.y, dx, dy);
            float Dx = 0, Dy = 0;
            float x0 = r.x, y0 = r.y;
            // Each sub-step is handled from where the last one ended, and the corrected parts are
            // summed back into dxy. The box is put back, as the caller moves it by the sum.
            while (n > 0) {
                dxy.x = dx;
                dxy.y = dy;
                handleCellCollision(dxy, r, layer);
                r.setPosition(r.x + dxy.x, r.y + dxy.y);
                Dx += dxy.x;
                Dy += dxy.y;
                n--;
            }
            r.setPosition(x0, y0);
            vector = dxy.set(Dx, Dy);
        }
        return vector;
    }

    /**
     * 砖块被顶到时的处理：打碎砖块或者弹出buff
     */
    @Override
    boolean handleBrick(int u, int v, TiledMapTileLayer layer, String type) {
        // type comes from the hit tile. null or empty is a plain bump, "brick" breaks the tile,
        // and any other name is looked up as a buff. Returns true only when a brick broke or a
        // buff spawned.
        boolean broke = false;
        if (type != null && !type.equals("")) {
            Audio.getInstance().playSound(14);
            if (type.equals("brick")) {
                Brick.breakBrick(u, v, map, mainAtlas);
                broke = true;
            } else // buff type
            {
                BuffData d = getBuffData(type);
                if (d != null) {
                    BuffActor actor = new BuffActor();
                    // Launch speed is 700 at a random angle of 85 to 95 degrees, so vx lies within
                    // about ±61 and vy is about 697. xMaxV keeps that drift, and a positive vx
                    // picks RMAX, otherwise LMAX.
                    float V = 700f;
                    float theta = MathUtils.random(85, 95);
                    actor.xVelocity = MathUtils.cosDeg(theta) * V;
                    actor.yVelocity = MathUtils.sinDeg(theta) * V;
                    actor.xMaxV = Math.abs(actor.xVelocity);
                    actor.xstate = actor.xVelocity > 0 ? XMoveState.RMAX : XMoveState.LMAX;
                    actor.init(d, mainAtlas);
                    // The buff spawns at the centre of the hit tile.
                    actor.setPosition((u + 0.5f) * layer.getTileWidth(), (v + 0.5f) * layer.getTileHeight());
                    this.layer.addBuff(actor);
                    broke = true;
                }
            }
        } else {
            Audio.getInstance().playSound(15);
        }
        return broke;
    }

    @Override
    public void act(float delta) {
        // super.act runs queued actions first, so timers and shield blinks update before movement.
        // Then the map follows the hero unless control is disabled, the armature advances, and
        // coins are collected.
        super.act(delta);
        updatePosition(delta);
        if (!overGame)
            map.updateMap(getX(), getY());
        armature.update();
        detectCoin();
    }

    /**
     * 检测目标矩形所覆盖的两列三行格子，调整dxy
     *
     * <pre>
     *  +--+--+
     *  | 2| 5|
     *  +--+--+
     *  | 1| 4|
     *  +--+--+
     *  | 0| 3|
     *  +--+--+
     * </pre>
     */
    private Vector2 handle2_4(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        dest.set(r.x + dxy.x, r.y + dxy.y, r.width, r.height);
        int w = (int) layer.getTileWidth();
        int h = (int) layer.getTileHeight();
        int u = (int) (dest.x / w);
        int v = (int) (dest.y / h);
        float dx = dxy.x;
        float dy = dxy.y;
        // 不需要关心下降的x轴方向碰撞
        int L = 0, R = 0;
        int i = 0;
        int uu = u, vv = v;
        int x = uu * w;
        int y = vv * h;
        while (i < 3) {
            if (layer.getCell(uu, vv) != null) {
                Rectangle tmp = tmpRect[i];
                tmp.set(x, y, w, h);
                if (testRect(tmp, dest)) {
                    L++;
                }
            }
            i++;
            vv++;
            y += h;
        }
        uu = u + 1;
        vv = v;
        x = uu * w;
        y = vv * h;
        while (i < 6) {
            if (layer.getCell(uu, vv) != null) {
                Rectangle tmp = tmpRect[i];
                tmp.set(x, y, w, h);
                if (testRect(tmp, dest)) {
                    collideRect[i] = tmp; // 从哪里开始不同，其它都取左格子或者下格子
                    R++;
                }
            }
            i++;
            vv++;
            y += h;
        }

        if (L != 0 || R != 0) {
            // get 8 ctrl bits
            boolean wall = false;
            boolean floor_ceil = false;
            if ((L <= 1 && collideRect[1] == null) == false) // wall L
            {
                float xtmp = u * w + w;
                dx = xtmp - r.x;
                wall = true;
            } else if ((R > 1 || collideRect[4] != null)) // wall R
            {
                float xtmp = ((int) ((r.x + r.width + dxy.x - w) / w) + 1) * w;
                dx = xtmp - (r.x + r.width);
                wall = true;
            }

            if (collideRect[0] != null && collideRect[3] != null) // both floor
            {
                float ytmp = (v + 1) * h;
                dy = ytmp - r.y;
                floor_ceil = true;
                onFloor();
            } else if (collideRect[2] != null && collideRect[5] != null) // both ceil
            {
                handleBrick(u, v + 2, collideRect[2], layer);
                handleBrick(u + 1, v + 2, collideRect[5], layer);
                float ytmp = (v + 2) * h;
                dy = ytmp - (r.y + r.height);
                floor_ceil = true;
                onCeil();
            }
            // 由于不但由上到下要与地面的地图碰撞，还需要由下到上与脑袋碰撞
            if (!wall && !floor_ceil) {
                int bits = 0;
                bits |= (collideRect[0] != null ? 0x01 : 0);
                bits |= (collideRect[3] != null ? 0x02 : 0);
                bits |= (collideRect[2] != null ? 0x04 : 0);
                bits |= (collideRect[5] != null ? 0x08 : 0);
                switch (bits) {
                    case 0x01:
                        Rectangle tmp = collideRect[0];// FLOOR
                        if (tmp.width >= tmp.height && tmp.width > 4) { // 多数情况是地面
                            dy = (v + 1) * h - r.y;
                            onFloor();
                        } else { // 跑到地面之下了，非常惨
                            dx = (u + 1) * w - r.x;
                            stopX();
                        }
                        break;
                    case 0x02: // FLOOR or WALL
                        tmp = collideRect[3];
                        if (tmp.width >= tmp.height && tmp.width > 4) { // 多数情况是地面
                            dy = (v + 1) * h - r.y;
                            onFloor();
                        } else {
                            float xtmp = ((int) ((r.x + r.width + dxy.x - w) / w) + 1) * w;
                            dx = xtmp - (r.x + r.width);
                            stopX();
                        }
                        break;
                    case 0x04: // CEIL or WALL
                        tmp = collideRect[2];
                        if (tmp.width >= tmp.height && tmp.width > 4) {
                            float ytmp = (v + 2) * h;
                            dy = ytmp - (r.y + r.height);
                            handleBrick(u, v + 2, collideRect[2], layer);
                            onCeil();
                        } else {
                            dx = (u + 1) * w - r.x;
                            stopX();
                        }
                        break;
                    case 0x08:// ceil | wall
                        tmp = collideRect[5];
                        if (tmp.width >= tmp.height && tmp.width > 4) {
                            float ytmp = (v + 2) * h;
                            dy = ytmp - (r.y + r.height);
                            handleBrick(u + 1, v + 2, collideRect[5], layer);
                            onCeil();
                        } else { // 跑到墙里面去了
                            float xtmp = ((int) ((r.x + r.width + dxy.x - w) / w) + 1) * w;
                            dx = xtmp - (r.x + r.width);
                            stopX();
                        }
                        break;
                    case 0x09:// left FLOOR | right CEIL, this case only happens when tilt
                    {
                        if (dxy.y < 0) {
                            float xtmp = u * w;
                            float ytmp = (v + 1) * h;
                            dx = xtmp - r.x;
                            dy = ytmp - r.y;
                        } else
                        {
                            float xtmp = (u + 1) * w;
                            float ytmp = (v + 0) * h;
                            dx = xtmp - r.x;
                            dy = ytmp - r.y;
                            handleBrick(u + 1, v + 2, collideRect[5], layer);
                        }
                    }
                        break;
                    case 0x06: // FLOOR | CEIL, this case only happens when tilt
                        if (dxy.y < 0) {
                            float xtmp = (u + 1) * w;
                            float ytmp = (v + 1) * h;
                            dx = xtmp - r.x;
                            dy = ytmp - r.y;
                        } else // UP
                        {
                            float xtmp = u * w;
                            float ytmp = v * h;
                            dx = xtmp - r.x;
                            dy = ytmp - r.y;
                            handleBrick(u, v + 2, collideRect[2], layer);
                        }
                        break;
                    default:
                        System.out.println("BITS BUG: bits = " + bits);
                        break;
                }
            } else if (wall) {
                stopX();
            }
            dxy.set(dx, dy);
        }// 真正的碰撞
        return dxy;
    }

    void flyCoin(int n, float x, float y) {
        // x and y are world coordinates, turned into input-layer coordinates by subtracting the
        // camera position. The coin flies to (150, 450) in 0.5 s while looping its frames. The
        // "+n" text at (270, 430) rises 40 and fades over 0.8 s.
        ScalableAnchorActor c = new ScalableAnchorActor(null);
        InputLayer input = layer.scene.input;
        OrthographicCamera cc = layer.getCamera();
        c.setPosition(x - cc.position.x, y - cc.position.y);
        input.addActor(c);
        c.setTouchable(Touchable.disabled);
        Action fly = new AnimateAction(0.1f, coins);
        Action rep = Actions.repeat(5, fly);
        Action a = Actions.sequence(Actions.parallel(rep, Actions.moveTo(150, 450, 0.5f)), Actions.removeActor());
        c.addAction(a);

        TexStringActor aa = new TexStringActor(MyDoodleGame.get().getObject("yellow", TextureString.class), "+" + n);
        aa.setPosition(270, 430);
        aa.setAnchorX(0);
        a = Actions.sequence(Actions.parallel(Actions.moveBy(0, 40, 0.5f), Actions.alpha(0, 0.8f)), Actions.removeActor());
        aa.addAction(a);
        input.addActor(aa);
    }

    void hpChangeEffect() {
        // Pulses the HP number up to 1.5, then settles it at 1.2.
        InputLayer input = layer.scene.input;
        input.hpNumber.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.5f, Interpolation.pow3Out), Actions.scaleTo(1.2f, 1.2f, 0.3f)));
    }

    void detectCoin() {
        // Scans every cell of layer 1 that the bounding box covers. Each cell is tested with an
        // inner box 20% in from the left and 10% up, 60% wide and 80% tall, so the hero has to
        // reach into the coin. For 32-pixel tiles that box is at x + 6.4, y + 3.2, sized 19.2 by
        // 25.6.
        if (isAlive()) {
            Rectangle r = getBoundingBox();
            TiledMapTileLayer l = layer.getLayers()[1];
            float w = l.getTileWidth();
            float h = l.getTileHeight();
            int col1 = (int) (r.x / w);
            int col2 = (int) ((r.x + r.width) / w);
            int row1 = (int) (r.y / h);
            int row2 = (int) ((r.y + r.height) / h);
            float x = (col1 + 0.2f) * w;
            float y = (row1 + 0.1f) * h;
            float width = 0.6f * w;
            float height = 0.8f * h;
            for (int c = col1; c <= col2; c++) {
                float yy = y;
                for (int v = row1; v <= row2; v++) {
                    TiledMapTileLayer.Cell cell = l.getCell(c, v);
                    if (cell != null) {
                        Rectangle tmp = Rectangle.tmp2.set(x, yy, width, height);
                        if (r.overlaps(tmp)) {
                            TiledMapTile t = cell.getTile();
                            MapProperties prop = t.getProperties();
                            if (prop != null && prop.get("type", "", String.class).equals("coin")) {
                                // Clearing the cell first means each coin is collected only once.
                                l.setCell(c, v, null);

                                Array<TextureRegion> tarr = MyDoodleGame.get().getObject("getCoin", Array.class);
                                AnimateAction aa = new AnimateAction(0.6f);
                                aa.addFrames(tarr);
                                ScalableAnchorActor a = new ScalableAnchorActor(null);
                                a.setPosition((c + 0.5f) * layer.getTileWidth(), (v + 1.0f) * layer.getTileHeight());
                                layer.addActor(a);
                                a.addAction(Actions.sequence(aa, Actions.removeActor()));
                                // The amount is random between the layer's min and max, both
                                // inclusive.
                                int coinN = MathUtils.random(layer.getMinBuffCoin(), layer.getMaxBuffCoin());
                                hs.addCoin(coinN);
                                flyCoin(coinN, a.getX(), a.getY());
                            }
                        }
                    }
                    yy += (h);
                }
                x += w;
            }
        }
    }

    private static void flipX(Matrix4 m) {
        // Negates the first column, the local x axis, so content is mirrored about the translated
        // origin. draw0 calls it after translate, so the hero's position is not mirrored.
        m.val[Matrix4.M00] = -m.val[Matrix4.M00];
        m.val[Matrix4.M10] = -m.val[Matrix4.M10];
        m.val[Matrix4.M20] = -m.val[Matrix4.M20];
        m.val[Matrix4.M30] = -m.val[Matrix4.M30];
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Copies the batch colour components, since draw0 changes the batch colour, and restores
        // them afterwards. The level-up sprites are drawn first, behind the hero.
        Color old = batch.getColor();
        float r = old.r, g = old.g, b = old.b, a = old.a;
        if (upgradeG.getParent() != null) {
            drawUpgrade(batch, parentAlpha);
        }
        draw0(batch, parentAlpha);
        batch.setColor(r, g, b, a);   // restore
    }

    public void draw0(SpriteBatch batch, float parentAlpha) {
        if (armature != null) {
            // Places the armature with its origin at the hero's feet (y minus half the height),
            // then applies rotation and scale. Facing left mirrors it.
            oldBatchMatrix.set(batch.getTransformMatrix());
            localMatrix.set(oldBatchMatrix)
                    .translate(getX(), getY() - getHeight() * 0.5f, 0.f)   // 贴地描述
                    .rotate(0, 0, 1, getRotation())
                    .scale(getScaleX(), getScaleY(), 0);
            if (!rightFace) {
                flipX(localMatrix);
            }
            // The actor colour carries the shield blink alpha into the armature.
            batch.setColor(getColor()); // must!!! update after draw others
            batch.setTransformMatrix(localMatrix);
            // angryFire is drawn with the hero's transform and before the armature, so it sits
            // behind the body and turns with it.
            if (angryFire.getParent() != null)
                angryFire.draw(batch, parentAlpha);
            armature.render(batch);
            batch.setTransformMatrix(oldBatchMatrix);
        }
    }

    @Override
    public float updateX(float dt) {
        // No horizontal movement after disableControl.
        return overGame ? 0 : super.updateX(dt);
    }

    @Override
    public void update(float dt) {
    }

    public void onPressJump() {
        // Needs a living hero with jumps left. Sets the rising speed, stamps the press time for
        // the hold windows, and marks jump as held.
        if (isAlive() && jumps < maxJumps) {
            play(JUMP);
            jumps++;
            yVelocity = yV0;
            lastBeginJump = System.currentTimeMillis();
            holdJumping_ = true;
            Audio.getInstance().playSound(16);
        }
    }

    public void onReleaseJump() {
        holdJumping_ = false;
    }

    @Override
    public boolean onFloor() {
        // Landing ends the hold and clears the JUMP bit, so the clip falls back to walk or idle.
        holdJumping_ = false;
        stop(JUMP);
        return super.onFloor();
    }

    public boolean isPressLeft() {
        return holdLR == 1;
    }

    public boolean isPressRight() {
        return holdLR == 2;
    }

    public void setRightFace(boolean right) {
        rightFace = right;
    }

    public void onPressRight() {
        // Ignored while already moving fast right. Speed is kept when coming from RSLOW and reset
        // to 0 from any other state. holdLR = 2 replaces a held left.
        if (xstate == XMoveState.RFAST || xstate == XMoveState.RMAX) {
        } else {
            if (xstate != XMoveState.RSLOW)
                xVelocity = 0;
            xstate = XMoveState.RFAST;
            rightFace = true;
            holdLR = 2;
            play(WALK);
        }
    }

    public void onReleaseRight() {
        // Walk stops only when no direction remains held.
        xstate = XMoveState.RSLOW;
        holdLR &= ~2;
        if (holdLR == 0)
            stop(WALK);
    }

    public void onPressLeft() {
        // Mirror of onPressRight: ignored while already moving fast left, speed kept only from
        // LSLOW, and holdLR = 1 replaces a held right.
        if (xstate == XMoveState.LFAST || xstate == XMoveState.LMAX) {
        } else {
            if (xstate != XMoveState.LSLOW)
                xVelocity = 0;
            xstate = XMoveState.LFAST;
            rightFace = false;
            holdLR = 1;
            play(WALK);
        }
    }

    public void onReleaseLeft() {
        xstate = XMoveState.LSLOW;
        holdLR &= ~1;
        if (holdLR == 0)
            stop(WALK);
    }

    public void disableControl() {
        // Releases all held inputs, stops horizontal motion, and through overGame halts map
        // scrolling in act and horizontal updates in updateX.
        overGame = true;
        holdAttacking_ = holdJumping_ = false;
        holdLR &= ~3;
        xstate = XMoveState.STILL;
        xVelocity = 0;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 与x轴正半轴夹角
     */
    private float calculateRadian(float dx, float dy) {
        // acos gives 0 to π, and a negative dy reflects it to π to 2π. Example: (0, -1) gives
        // 3π/2, and (0, 0) returns 0.
        float radian = 0;
        if (dx != 0 || dy != 0) {
            // 0 to 2 pi
            double l = Math.sqrt(dx * dx + dy * dy);
            double a = Math.acos(dx / l);
            if (dy < 0) {
                a = 2 * Math.PI - a;
            }
            radian = (float) a;
        }
        return radian;
    }

    private void debugInit() {
        // Loads scene.atlas synchronously and keeps a 1 by 1 pixel of maskPlane. It also loads
        // both slash clips' frames, which playAttackEffect and playAttackEffect2 need.
        String atlas = "data/scene.atlas";
        AssetManager am = Utils.getAssetManager();
        am.load(atlas, TextureAtlas.class);
        am.finishLoading();
        debugMask = am.get(atlas, TextureAtlas.class).findRegion("maskPlane");
        debugMask = new TextureRegion(debugMask, 1, 1, 1, 1);
        Array<TextureRegion> arr = MyDoodleGame.get().getObject("huikan", Array.class);
        attackAnimation.addFrames(arr);

        Array<TextureRegion> arr1 = MyDoodleGame.get().getObject("henci", Array.class);
        attackAnimation2.addFrames(arr1);
    }

    private void debugDraw(SpriteBatch batch) {
        debugDrawAttackBox(batch);
        debugDrawBody(batch);
    }

    private void debugDrawAttackBox(SpriteBatch batch) {
        batch.setColor(1, 1, 0, 0.7f);
        Rectangle r = getAttackRect();
        batch.draw(debugMask, r.getX(), r.getY(), r.width, r.height);
    }

    /**
     * batch with default
     */
    private void debugDrawBody(SpriteBatch batch) {
        batch.setColor(Constants.maskColor);
        Rectangle r = getBoundingBox();
        batch.draw(debugMask, r.x, r.y, r.width, r.height);
    }

    private void debugDrawBodySword(SpriteBatch batch) {
        batch.setColor(1, 0, 0, 0.4f);
        Rectangle r = getBoundingBox();
        batch.draw(debugMask, r.getX(), r.getY(), r.width, r.height);
        Box b = getBoxJian();
        batch.setColor(Color.BLUE);
        batch.draw(debugMask, b.x, b.y, 0, 0, b.width, b.height, 1, 1, b.rotation);
    }

    /**
     * 带坐标变换的剑的包围盒
     */
    public Box getBoxJian() {
        // Builds the world transform of the sword bone from the hero's feet position and scale, x
        // mirroring when facing left, the armature origin, a y flip into the armature's space, and
        // then the bone's own matrix. The bone's width and height edges are transformed to get the
        // box's side lengths and the rotation in degrees of its width edge. Facing right, the
        // corner moves to the end of the height edge. Returns one shared Box.
        Bone jian = armature.getBone("jian");
        debugJian.idt();
        debugJian.translate(getX(), getY() - getHeight() * 0.5f);
        debugJian.scale(getScaleX(), getScaleY());
        if (!rightFace) {
            // Negating the first column mirrors the local x axis, as flipX does for the draw
            // matrix.
            debugJian.val[0] = -debugJian.val[0];
            debugJian.val[1] = -debugJian.val[1];
            debugJian.val[2] = -debugJian.val[2];
        }
        Vector2 o = armature.getOrigin();
        debugJian.translate(armature.getX() + o.x, armature.getY() + o.y);
        debugJian.scale(armature.getScale(), -armature.getScale());

        IMatrix m = jian.getGlobalTransformMatrix();
        // Copies the bone's affine a, b, c, d, tx and ty into a column-major 3x3.
        tmp.val[0] = m.a;
        tmp.val[1] = m.b;
        tmp.val[2] = 0;
        tmp.val[3] = m.c;
        tmp.val[4] = m.d;
        tmp.val[5] = 0;
        tmp.val[6] = m.tx;
        tmp.val[7] = m.ty;
        tmp.val[8] = 1;
        debugJian.mul(tmp);
        boxJian.x = debugJian.val[6];
        boxJian.y = debugJian.val[7];
        float wx = debugJian.val[6] + debugJian.val[0] * jian.getWidth();
        float wy = debugJian.val[7] + debugJian.val[1] * jian.getWidth();
        float hx = debugJian.val[6] + debugJian.val[3] * jian.getHeight();
        float hy = debugJian.val[7] + debugJian.val[4] * jian.getHeight();
        boxJian.width = distance(boxJian.x, boxJian.y, wx, wy);
        boxJian.height = distance(boxJian.x, boxJian.y, hx, hy);
        // Example: a width edge of (0, 5) gives π/2, so 90 degrees.
        boxJian.rotation = (float) (180f * calculateRadian(wx - boxJian.x, wy - boxJian.y) / Math.PI);
        if (rightFace) {
            boxJian.x = hx;
            boxJian.y = hy;
        }
        return boxJian;
    }

    private void onTouchHurt_(Attackable attacker) {
        // Contact damage uses the attacker's touch power, which is separate from its attack power.
        int power = attacker.getTouchPower();
        addHp(-power);
    }

    public void onKilledMonster(MonsterActor ma) {
        // Adds exp first, which may level up. Then it drops coins with a fixed amount (value and
        // value2 equal), launched at 400 with an angle of 88 to 92 degrees from the monster's
        // position.
        int coin = ma.profile.droppedCoin;
        int exp = ma.profile.droppedExp;
        addExp(exp);

        BuffData d = new BuffData();
        d.type = BuffData.BuffType.COIN;
        d.value = coin;
        d.value2 = coin;
        d.texName = "coin";
        BuffActor actor = new BuffActor();
        float V = 400f;
        float theta = MathUtils.random(88, 92);
        actor.xVelocity = MathUtils.cosDeg(theta) * V;
        actor.yVelocity = MathUtils.sinDeg(theta) * V;
        actor.xMaxV = Math.abs(actor.xVelocity);
        actor.xstate = actor.xVelocity > 0 ? XMoveState.RSLOW : XMoveState.LSLOW;
        actor.init(d, mainAtlas);
        actor.setPosition(ma.getX(), ma.getY());
        layer.addBuff(actor);
    }

    public void onShot(Bullet b) {
        // Dead or shielded heroes take no bullet damage; addHp checks the same again.
        if (isAlive() && !isShield()) {
            addHp(-b.power);
        }
    }

    public void onAttacked(Attackable enemy) {
        if (isAlive() && !isShield()) {
            int power = enemy.getAttackPower();
            addHp(-power);
        }
    }

    public void onTouch(Attackable attacker) {
        if (!shield_ && isAlive()) {
            onTouchHurt_(attacker);
        }
    }

    @Override
    public boolean isAlive() {
        return hp > 0;
    }

    public void revive() {
        // Drops the critical buff term and all skins, resets the states to IDLE and releases held
        // inputs before refilling hp. play(ATTACK) starts an attack clip at once since only IDLE
        // is set, and a 3 s shield follows.
        buffCriticalChance = 0;
        resetSkin();
        updateCriticalChance();
        animationBits = IDLE;
        holdAttacking_ = holdJumping_ = false;
        holdLR = 0; // 直接设置的
        hp = Helper.getHP(rank, hs);
        play(ATTACK);
        armature.update(); // 确保马上生效
        shield(3.0f);
    }

    /**
     * 属性buff，只对人物产生影响，buff 时间结束，需要重置属性，<br>
     * 重新设置外形
     */
    public void onBuff(BuffActor ba, BuffData buff) {
        // HP, COIN, CRITICAL_CHANCE and GOAL are handled; other types do nothing.
        switch (buff.type) {
            case HP:
                onBuffHp(buff);
                break;
            case COIN:
                onBuffCoin(ba, buff);
                break;
            case CRITICAL_CHANCE:
                onBuffCriticalChance(buff.value, buff.persistence);
                break;
            case GOAL: // 还需要更加精细整个更新的时间周期
                onBuffGoal(ba);
                break;
            default:
                break;
        }
    }

    public void setCollectGoalN(int n) {
        // Sets the count and updates the input layer's star display.
        collectedStars = (short) n;
        layer.scene.input.setGoalN(n);
    }

    void floatGoal(final BuffActor ba) {
        // Moves a copy of the star from its screen position to goal slot collectedStars - 1, so it
        // must run after the increment. Duration is the Manhattan distance × 0.001: 200 + 100
        // pixels take 0.3 s. The count display updates on arrival.
        final InputLayer input = layer.scene.input;
        final OrthographicCamera camera = layer.getCamera();
        ScalableAnchorActor sa = new ScalableAnchorActor(ba.region);
        float x = ba.getX() - camera.position.x;
        float y = ba.getY() - camera.position.y;
        sa.setPosition(x, y);
        input.addActor(sa);
        int idx = collectedStars - 1;
        x = input.getGoalX(idx);
        y = input.getGoalY(idx);
        final float dt = (Math.abs(x - sa.getX()) + Math.abs(y - sa.getY())) * 0.001f;
        Action set = new Action() {
            // Returns true so it runs once and the sequence goes on to removeActor.
            @Override
            public boolean act(float delta) {
                input.setGoalN(collectedStars);
                return true;
            }
        };
        Action move = Actions.moveTo(x, y, dt);
        Action scale = Actions.sequence(Actions.scaleTo(1.3f, 1.3f, dt / 2, Interpolation.bounceOut), Actions.scaleTo(1.0f, 1.0f, dt / 2));
        Action para = Actions.parallel(move, scale);
        sa.addAction(Actions.sequence(para, set, Actions.removeActor()));

        Audio.getInstance().playSound(7);
    }

    /**
     * action 分解为move, scale 和内容更新
     * <p>首次吃到星星时先显示提示
     */
    void onBuffGoal(final BuffActor ba) {
        // The setting is set before the dialog, so the tip is shown only once. The scene is paused
        // while the dialog shows and resumed in its callback before the star flies. The dialog
        // sits 15 above the top of box.
        collectedStars++;
        if (MyDoodleGame.get().getSettings().hasEatStar) {
            floatGoal(ba);
        } else {
            MyDoodleGame.get().getSettings().hasEatStar = true;
            final DialogLayer dl = new DialogLayer();
            float x = getX() - layer.getCamera().position.x;
            float y = box.y + box.height + 15 - layer.getCamera().position.y;
            dl.showSequence(dl.StarIdx, dl.StarIdx, x, y, new Runnable() {
                @Override
                public void run() {
                    layer.scene.resume_();
                    floatGoal(ba);
                }
            });
            getStage().addActor(dl);
            layer.scene.pause_();
        }
    }

    void onBuffHp(BuffData d) {
        Audio.getInstance().playSound(7);
        int delta;
        // value is a percentage of max HP: 20% of 200 is 40. addHp caps the hp, but the green
        // number shows the full amount.
        float v = getMaxHP() * d.value / 100.0f;
        delta = Math.round(v);
        addHp(delta);
        addFillHp(delta);
        if (d == null) {
            TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
            ParticleActor a = new ParticleActor("particle/p0.particle", ta) {
                @Override
                public void drawMe(SpriteBatch batch, float parentAlpha) {
                    Actor m = MarioX.this;
                    this.setPosition(m.getX(), m.getY());
                    super.drawMe(batch, parentAlpha);
                }
            };
            layer.addActor(a);
            a.addAction(Actions.delay(a.getDuration(), Actions.removeActor()));
        }
        TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
        // The particle, like the floor ring below, re-places itself at the hero on every draw, so
        // it follows a moving hero.
        ParticleActor a = new ParticleActor(MyDoodleGame.get().getObject("addBlood", ParticleEffect.class), ta) {
            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                Actor m = MarioX.this;
                this.setPosition(m.getX(), m.getY());
                super.drawMe(batch, parentAlpha);
            }
        };
        layer.addActor(a);
        a.addAction(Actions.delay(a.getDuration(), Actions.removeActor()));
        // play aniamtion
        ta = Utils.getTextureAtlas("data/scene.atlas");
        final float halfHeight = getHeight() / 2.0f;
        ScalableAnchorActor di = new ScalableAnchorActor(ta.findRegion("chassis")) {
            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                MarioX m = MarioX.this;
                this.setPosition(m.getX(), m.getY() - halfHeight);
                super.drawMe(batch, parentAlpha);
            }
        };
        // Ring animation: scale 0.8 to 1.2 and back over 0.8 s while fading in with a bounce, then
        // fading to 0.3 over 0.5 s before removal. addActorBeforeMario puts it behind the hero.
        di.setScale(0.8f);
        di.getColor().a = 0;
        Action s1 = Actions.scaleTo(1.2f, 1.2f, 0.4f);
        Action s2 = Actions.scaleTo(0.8f, 0.8f, 0.4f);
        Action sact = Actions.sequence(s1, s2);
        Action para = Actions.parallel(sact, Actions.alpha(1.0f, 0.8f, Interpolation.bounceOut));
        Action seq = Actions.sequence(para, Actions.alpha(0.3f, 0.5f), Actions.removeActor());
        di.addAction(seq);
        layer.addActorBeforeMario(di);
    }

    void onBuffCoin(BuffActor ba, BuffData d) {
        // Random amount from value to value2, inclusive; monster drops set both to the same
        // number.
        int coinN = MathUtils.random(d.value, d.value2);

        AnimateAction aa = new AnimateAction(0.8f);
        Array<TextureRegion> tarr = MyDoodleGame.get().getObject("getCoin", Array.class);
        aa.addFrames(tarr);
        ScalableAnchorActor a = new ScalableAnchorActor(null);
        Rectangle box = ba.getBoundingBox();
        a.setPosition(box.x + box.width / 2, box.y + box.height);
        layer.addActor(a);
        a.addAction(Actions.sequence(aa, Actions.removeActor()));
        hs.addCoin(coinN);
        flyCoin(coinN, a.getX(), a.getY());
    }

    /**
     * add power after buff_power
     */
    public void onBuffPower(final int power, long ms) {
        // Each call takes off its own amount after ms / 1000 seconds, so overlapping buffs stack
        // and end independently.
        buffPower += power;
        updatePower();
        addAction(Actions.delay(ms / 1000f, Actions.run(new Runnable() {
            @Override
            public void run() {
                buffPower -= power;
                updatePower();
            }
        })));
    }

    public void onBuffSpeed(final int speed, long ms) {
        // Adds to buffSpeed and takes the same amount off after ms / 1000 seconds.
        buffSpeed += speed;
        addAction(Actions.delay(ms / 1000f, Actions.run(new Runnable() {
            @Override
            public void run() {
                buffSpeed -= speed;

            }
        })));
    }

    /**
     * only 2 state: 100% or Normal
     */
    public void onBuffCriticalChance(final int chance, long ms) {

        // The expiry writes back the buff term saved at the start instead of subtracting. The
        // critical skin gets tag 2 and no timed restore, so the expiry removes the top wrapper
        // itself if the hero is alive, and also removes the fire. With the template's 1000 and
        // 6000 ms, criticalChance rises by 1000 for 6 s.
        float duration = ms / 1000f;
        final short oldChance = buffCriticalChance;
        buffCriticalChance += chance;
        updateCriticalChance();

        resetSkin();
        Map<String, String> m = new HashMap<String, String>(2);
        m.put("ZJLI", "toulajiao");
        m.put("ZJFA", ""); // 隐藏
        DisplaySourceWrapper dsw = setTmpSkin(m, -1);
        dsw.tag = 2;
        addAction(Actions.delay(duration, Actions.run(new Runnable() {
            @Override
            public void run() {
                buffCriticalChance = oldChance;
                updateCriticalChance();
                angryFire.remove();
                if (isAlive() && skin instanceof DisplaySourceWrapper) {
                    DisplaySourceWrapper ds = (DisplaySourceWrapper) skin;
                    setSkinMap(ds.getDisplaySource());
                }
            }
        })));

        Audio.getInstance().playSound(13);
        Action aniA = new AnimateAction(0.3f, angryTextureRegions);
        // The fire frames loop until angryFire is removed.
        angryFire.addAction(Actions.repeat(-1, aniA));
        layer.addActorBeforeMario(angryFire);
    }

    void onBuffCriticalEffect(final int effect, long ms) {
        // Adds to buffCriticalEffect and removes the same amount after ms / 1000 seconds.
        buffCriticalEffect += effect;
        addAction(Actions.delay(ms / 1000f, Actions.run(new Runnable() {
            @Override
            public void run() {
                buffCriticalEffect -= effect;
            }
        })));
    }

    void onBuffShield(long ms) {
        // A running shield is cancelled first, because shield() ignores calls while one is active;
        // the new one lasts ms / 1000 seconds.
        if (shield_ && shieldAction != null) {
            removeAction(shieldAction);
            shield_ = false;
        }
        shield(ms / 1000f);
    }

    public boolean isKiller() {
        return buffKiller;
    }

    void onBuffKill(long ms) {
        // isKiller stays true for ms / 1000 seconds.
        buffKiller = true;
        addAction(Actions.delay(ms / 1000f, Actions.run(new Runnable() {
            @Override
            public void run() {
                buffKiller = false;
            }
        })));
    }

    public boolean isCriticalAttack() {
        // random(0, 1000) has 1001 outcomes. A criticalChance of 50 gives 50 / 1001, and 1001 or
        // more always succeeds.
        int i = MathUtils.random(0, 1000);
        return i < criticalChance;
    }

    public int getAttackPower(boolean critical) {
        return critical ? getCriticalPower() : power;
    }

    public int getCriticalPower() {
        // Truncated to int: power 15 at 2.0 gives 30.
        return (int) (power * criticalEffect);
    }

    public boolean detectBullet(Bullet b) {
        // Two stages: a coarse test against the bullet's x ± its width and y ± 30% of its height,
        // then a narrower horizontal test at x ± 30% of its width. Example: width 20 first accepts
        // within 20, then needs overlap within 6.
        boolean hit = false;
        Rectangle r = getBoundingBox();
        float xx = b.getX();
        float yy = b.getY();
        float ww = b.getWidth();
        float hh = b.getHeight() * 0.3f;
        if ((r.x > xx + ww || r.x + r.width < xx - ww) || (yy + hh < r.y || yy - hh > r.y + r.height)) {
        } else {
            ww = ww * 0.3f;
            hit = ((xx + ww < r.x) || (xx - ww > r.x + r.width)) ? false : true;
        }
        return hit;
    }

    /**
     * Rotated rectangle filled by getBoxJian: side lengths, a corner point, and the angle in
     * degrees of the width edge.
     */
    public static class Box {
        /**
         * 边长
         */
        public float width, height;
        /**
         * leftBottom
         */
        public float x, y;
        /**
         * 横边相对于水平方向的夹角
         */
        public float rotation;
    }

}
