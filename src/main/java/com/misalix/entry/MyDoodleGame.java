/*
 * Runs the game's Android activity. Before the superclass starts, it registers twelve store packs,
 * then launches MainGame. A purchase is applied on the game thread: it credits and saves the hero
 * status and refreshes an open shop screen. Settings and hero status are kept as JSON strings in
 * the preferences, read lazily and created with defaults when absent. The equipment, rank, monster
 * and level tables are read once from internal JSON, and scene data is cached per scene. It also
 * holds a string-keyed object registry and per-run flags for the menu and the daily button.
 */
package com.misalix.entry;

import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.misalix.arthur.data.Equipment;
import com.misalix.arthur.data.HeroRank;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.data.HintPolicy;
import com.misalix.arthur.data.LevelData;
import com.misalix.arthur.data.MonsterProfile;
import com.misalix.arthur.data.SceneData;
import com.misalix.arthur.data.Settings;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;

import java.lang.reflect.Field;

/**
 * The launcher activity: starts MainGame, sells the coin and diamond packs, keeps settings and
 * hero status in the preferences and the profile tables read from db/*.json.
 */
public class MyDoodleGame extends DoodleGame {
    /** Coins of packs 0-5 and diamonds of packs 6-11, in the shop's price order. */
    static final int[] COINS = {2000, 6000, 13000, 28000, 75000, 160000};
    /**
     * Index-aligned with COINS: pack id 6..11 reads entry id - 6, so pack 7 gives DIAMONDS[1] =
     * 60.
     */
    static final int[] DIAMONDS = {20, 60, 130, 280, 750, 1600};

    /**
     * Casts the activity held by DoodleGame in mainActivity to this class.
     */
    public static MyDoodleGame get() {
        return (MyDoodleGame) mainActivity;
    }

    /**
     * One store item; ids 0-5 are named coin0..coin5 and ids 6-11 diamond0..diamond5, so id 8 is
     * diamond2.
     */
    static class Pack extends MyGoods {
        final int id;

        Pack(int id) {
            super(id < 6 ? "coin" + id : "diamond" + (id - 6));
            this.id = id;
        }

        @Override
        public void onPurchaseSuccess() {
            // Billing answers on the UI thread; the hero status belongs to the game thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    MyDoodleGame g = get();
                    HeroStatus hs = g.getHeroStatus();
                    // Uses the same split as the constructor: id 3 adds COINS[3] = 28000 coins,
                    // and id 9 adds DIAMONDS[3] = 280 diamonds.
                    if (id < 6) hs.addCoin(COINS[id]);
                    else hs.addDiamond(DIAMONDS[id - 6]);
                    // Saved at once, so the credited amount is in the preferences before anything
                    // else runs.
                    g.saveHeroStatus(hs);
                    checkAndSetAdFree(id);

                    BaseScreen bs = Utils.getBaseGame().getBaseScreen();
                    // Only a shop screen that is currently showing is refreshed.
                    if (bs instanceof ShopScreen) {
                        ShopScreen ss = (ShopScreen) bs;
                        ss.updateMoneyShow();
                        // Checked after checkAndSetAdFree, so the shop drops its ad-free offer in
                        // the same step if the flag is now set.
                        if (g.isAdFree()) ss.removeAdFree();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DoodleGame.onCreate starts the store only when the goods are already set.
        Pack[] packs = new Pack[12];
        // Each pack id equals its array index, which the COINS and DIAMONDS lookups rely on.
        for (int i = 0; i < packs.length; i++) {
            packs[i] = new Pack(i);
        }
        initGoods(packs);
        super.onCreate(savedInstanceState);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // With this flag off, the libGDX backend uses the GL ES 1.x path and not GLES 2.0.
        config.useGL20 = false;
        initialize(new MainGame(), config);
    }

    @Override
    public void lazyInit() {
        // getHeroStatus calls loadTables itself, and loadTables returns early once loaded, so
        // loading the tables first only avoids repeated work.
        super.lazyInit();
        getSettings();
        loadTables();
        getHeroStatus();
    }

    ////////////////////////////////Settings & HeroStatus////////////////////////////////
    static final String SETTINGS = "settings";
    /**
     * Preference key for the hero status JSON, as SETTINGS is for the settings.
     */
    static final String HERO = "heroStatus";

    /**
     * Cached after the first read; null means not yet loaded from the preferences.
     */
    private Settings settings;
    private HeroStatus heroStatus;

    /**
     * Only the public fields are written: the stars (starsData, SceneStars) live under the
     * sceneStars keys and would go stale here.
     */
    static Json json() {
        // A new Json on each call, with standard JSON output that quotes the names.
        Json json = new Json(JsonWriter.OutputType.json);
        json.setSerializer(Settings.class, new Json.Serializer<Settings>() {
            @Override
            public void write(Json json, Settings s, Class knownType) {
                json.writeObjectStart();
                // getFields yields only public fields, inherited ones included; each is written
                // under its own name, and its value is read by reflection.
                for (Field f : Settings.class.getFields()) {
                    try {
                        json.writeValue(f.getName(), f.get(s));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                json.writeObjectEnd();
            }

            @Override
            public Settings read(Json json, JsonValue data, Class type) {
                Settings s = new Settings();
                // readFields sets only the fields found in the JSON, so keys missing from an older
                // save keep the new object's defaults.
                json.readFields(s, data);
                return s;
            }
        });
        return json;
    }

    /** Loaded on first use (audio asks before lazyInit); the first launch starts the sale. */
    public Settings getSettings() {
        if (settings == null) {
            // A null string means nothing was saved yet, which is how a first launch is
            // recognised.
            String s = getPref().getString(SETTINGS, null);
            if (s != null) {
                settings = json().fromJson(Settings.class, s);
            } else {
                settings = new Settings();
                // First-launch defaults: level and scene 1, empty bought-item strings and the sale
                // time as the current millisecond clock; they are saved at once so the next start
                // reads them back.
                settings.isFirstOpen = true;
                settings.currentLevel = 1;
                settings.currentScene = 1;
                settings.saleTime = System.currentTimeMillis();
                settings.buyedArmor = "";
                settings.buyedWeapon = "";
                settings.buyedRing = "";
                settings.buyedAmulet = "";
                saveSettings();
            }
        }
        return settings;
    }

    public void saveSettings() {
        // Goes through getSettings, so saving before any read first loads or creates the settings.
        setString(getPref(), SETTINGS, json().toJson(getSettings()));
    }

    /** A new hero is level 1 with the first armor and weapon. */
    public HeroStatus getHeroStatus() {
        if (heroStatus == null) {
            String s = getPref().getString(HERO, null);
            if (s != null) {
                heroStatus = json().fromJson(HeroStatus.class, s);
            } else {
                // The starting equipment is taken from the tables, so they are loaded here first.
                loadTables();
                heroStatus = new HeroStatus();
                // Equipment is stored by resource name; the first armor and weapon entries in the
                // tables are the starting ones.
                heroStatus.setArmor(armors[0].resourceName);
                heroStatus.setWeapon(weapons[0].resourceName);
            }
        }
        return heroStatus;
    }

    /** There is one hero; the namespace names the same status. */
    public HeroStatus getHeroStatus(String namespace) {
        return getHeroStatus();
    }

    public void saveHeroStatus(HeroStatus hs) {
        // Also replaces the cached object, so the instance passed in becomes the one getHeroStatus
        // returns.
        heroStatus = hs;
        setString(getPref(), HERO, json().toJson(hs));
    }

    ////////////////////////////////Profiles////////////////////////////////
    private Equipment.Weapon[] weapons;
    private Equipment.Armor[] armors;
    private Equipment.Ring[] rings;
    private Equipment.Amulet[] amulets;
    private HeroRank[] ranks;
    private MonsterProfile[] monsters;
    private LevelData[] levels;
    private final IntMap<SceneData> scenes = new IntMap<SceneData>();

    void loadTables() {
        // weapons doubles as the loaded flag, so later calls return without reading anything.
        if (weapons != null) return;
        // A plain Json, not json(): these tables are only read here, never written.
        Json json = new Json();
        weapons = json.fromJson(Equipment.Weapon[].class, Gdx.files.internal("db/weapons.json"));
        armors = json.fromJson(Equipment.Armor[].class, Gdx.files.internal("db/armors.json"));
        rings = json.fromJson(Equipment.Ring[].class, Gdx.files.internal("db/rings.json"));
        amulets = json.fromJson(Equipment.Amulet[].class, Gdx.files.internal("db/amulets.json"));
        ranks = json.fromJson(HeroRank[].class, Gdx.files.internal("db/heroRanks.json"));
        monsters = json.fromJson(MonsterProfile[].class, Gdx.files.internal("db/monsters.json"));
        levels = json.fromJson(LevelData[].class, Gdx.files.internal("db/levels.json"));
    }

    public SceneData getSceneData(int scene) {
        // Each scene is loaded on first request and kept in the map for as long as this object
        // lives.
        SceneData sd = scenes.get(scene);
        if (sd == null) {
            sd = SceneData.loadSceneData(scene);
            scenes.put(scene, sd);
        }
        return sd;
    }

    /** glv 1..100 */
    public LevelData getLevelDataAt(int glv) {
        // Level 1 is index 0; a glv below 1 or above the table length throws
        // ArrayIndexOutOfBoundsException.
        return levels[glv - 1];
    }

    public MonsterProfile getMonsterProfile(int id) {
        // Linear search on each profile's own id, so ids need not match positions in the file.
        for (MonsterProfile p : monsters) {
            if (p.id == id) return p;
        }
        return null;
    }

    /** Ranks are stored in level order from 1; a level past the last gets the last rank. */
    public HeroRank getHeroRank(int lv) {
        // Clamped to 1..length, then made 0-based: with 10 ranks, lv 0 gives index 0, lv 4 gives
        // index 3 and lv 25 gives index 9.
        return ranks[Math.max(1, Math.min(lv, ranks.length)) - 1];
    }

    /**
     * Returns the array fields themselves; they are null until loadTables has run.
     */
    public Equipment.Weapon[] getWeaponProfiles() {
        return weapons;
    }

    public Equipment.Armor[] getArmorProfiles() {
        return armors;
    }

    public Equipment.Ring[] getRingProfiles() {
        return rings;
    }

    public Equipment.Amulet[] getAmuletProfiles() {
        return amulets;
    }

    /** null for a null or unknown name, like the other three */
    static <T extends Equipment.Ops> T find(T[] items, String resourceName) {
        if (resourceName == null) return null;
        // Scans in table order, so when two entries share a name, the first one wins.
        for (T t : items) {
            if (resourceName.equals(t.getResourceName())) return t;
        }
        return null;
    }

    public Equipment.Weapon getWeapon(String resourceName) {
        return find(weapons, resourceName);
    }

    public Equipment.Armor getArmor(String resourceName) {
        return find(armors, resourceName);
    }

    public Equipment.Ring getRing(String resourceName) {
        return find(rings, resourceName);
    }

    public Equipment.Amulet getAmulet(String resourceName) {
        return find(amulets, resourceName);
    }

    ////////////////////////////////Objects////////////////////////////////
    private final ObjectMap<String, Object> objects = new ObjectMap<String, Object>();

    /**
     * A later put under the same key replaces the earlier value.
     */
    public void addObject(String key, Object value) {
        objects.put(key, value);
    }

    /** null when nothing is registered under key */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> type) {
        // The cast is unchecked, so a value of another type fails with ClassCastException only
        // where the caller uses it as T.
        return (T) objects.get(key);
    }

    /** Digits prefix+'0'..'9' and the symbols the atlas has, registered under prefix. */
    public void setDigitTextureString(TextureAtlas ta, String prefix) {
        TextureString ts = new TextureString();
        // Digit regions are named by prefix plus digit, so prefix "num" looks up num0 through
        // num9.
        for (char c = '0'; c <= '9'; c++) {
            ts.add(c, ta.findRegion(prefix + c));
        }
        String[] suffix = {"Slash", "Dot", "Percent", "Plus", "Minus"};
        char[] chs = {'/', '.', '%', '+', '-'};
        // suffix and chs are parallel arrays; each symbol is added only when the atlas has its
        // region, for example prefix + "Percent" for '%'.
        for (int i = 0; i < chs.length; i++) {
            TextureRegion r = ta.findRegion(prefix + suffix[i]);
            if (r != null) ts.add(chs[i], r);
        }
        // Stored under the prefix itself, so getObject(prefix, TextureString.class) returns it.
        addObject(prefix, ts);
    }

    ////////////////////////////////Flags////////////////////////////////
    private static HintPolicy hintPolicy;

    public static HintPolicy getHintPolicy() {
        // Created on first request and then shared through the static field.
        if (hintPolicy == null) hintPolicy = HintPolicy.New();
        return hintPolicy;
    }

    /** Both last for this run only: the first visit to the main menu, the daily button click. */
    private boolean firstToMain = true;
    private boolean clickedDaily = false;

    public boolean isFirstToMain() {
        return firstToMain;
    }

    /** The menu clears isFirstOpen just before, so the settings are saved here. */
    public void closeFirstMain() {
        // Clears the in-memory flag, so later returns to the menu in this run are not treated as
        // the first visit.
        firstToMain = false;
        saveSettings();
    }

    public boolean hasClickDaily() {
        return clickedDaily;
    }

    public void clickDaily() {
        clickedDaily = true;
    }

    /** Called on every start; stays quiet once the player switched notifications off. */
    @Override
    public void initNotification() {
        if (!getSettings().nofityOff) super.initNotification();
    }

    public void onSwitchNotification(boolean enabled) {
        // Depends on nofityOff being updated first: if it is still true, switching on schedules
        // nothing.
        if (enabled) initNotification();
        else cancelNotification();
    }

    @Override
    public boolean isAdFree() {
        // Read from the saved settings, so the ad-free state carries over to later launches.
        return getSettings().adFree;
    }

    @Override
    public void onAdFree() {
        super.onAdFree();
        // Set and saved after the superclass reacts, so later isAdFree calls return true.
        getSettings().adFree = true;
        saveSettings();
    }
}
