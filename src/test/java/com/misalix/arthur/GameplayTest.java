/*
 * Plays real levels through the on-screen controls and checks walking, the camera, jumps, sword
 * hits, touch damage, blocks, coins, stars and power-ups. Each test opens a level from the main
 * menu with play and then drives the hero with the y-up touch helpers inherited from the base
 * class. Timing-sensitive steps use paced, which sleeps between frames so that game code reading
 * the wall clock sees real time pass. Results are read from the map, the hero, the hero status and
 * the actors on the map layer, with private text fields of floating numbers read through
 * reflection. Helpers such as walkTo, standAt, jumpPeak and bump assume that play has already put
 * a GameScene on screen.
 */
package com.misalix.arthur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GameTestBase;
import com.misalix.arthur.data.BuffData;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.ui.DialogLayer;
import com.misalix.arthur.ui.SuccessLayer;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.entry.MyDoodleGame;

/**
 * Jobs D1-D9: a level is played with the HUD controls (left third of the screen to walk, B at
 * 740,50 to jump, A at 620,50 to attack). Level 3 (scene 1, no story dialog) is the field: floor
 * top at y 96, coins at columns 8 and 9, a star at column 10, blocks "brick, buffHp, brick, solid"
 * at columns 26-29 on row 4, the door at column 44.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest extends GameTestBase {
    /**
     * RIGHT and LEFT are x positions inside the move strip that walk the hero right and left; MID
     * is the y used for both; x 400 lies outside the strip.
     */
    static final float RIGHT = 200, LEFT = 60, MID = 240;

    GameScene play(int glv) {
        toMainMenu();
        BaseGame g = Utils.getBaseGame();
        // The level is entered by setting a new GameScene directly, which skips the menu's level
        // choice; 30 frames let the map, hero and HUD settle first.
        g.setScreen(new GameScene(g).initGLV(glv));
        frames(30);
        return (GameScene) screen();
    }

    MarioX hero() {
        // These accessors cast the current screen, so they throw if the screen is not a GameScene.
        return ((GameScene) screen()).hero;
    }

    MyTmxLayer map() {
        return ((GameScene) screen()).tileLayer;
    }

    /** Frames paced at 60 a second: the jump reads the wall clock for how long B is held. */
    void paced(int n) {
        for (int i = 0; i < n; i++) {
            try {
                // A 16 ms sleep per frame keeps wall time close to the 1/60 s of game time each
                // frame stands for.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            frames(1);
        }
    }

    /** Level 1 comes up with the monsters of its spawn row, coin tiles and three stars. */
    @Test
    public void levelOneLoadsItsMonstersCoinsAndStars() {
        MyTmxLayer m = play(1).tileLayer;
        int monsters = 0, stars = 0, coins = 0;
        for (SegmentLayer s : m.segs) {
            monsters += s.monsters.size;
            for (BuffActor b : s.buffs)
                if (b.getBuffType() == BuffData.BuffType.GOAL) stars++;
        }
        // Layer index 1 of the map's layers is the one whose cells carry the coin type.
        TiledMapTileLayer coinLayer = m.getLayers()[1];
        for (int u = 0; u < coinLayer.getWidth(); u++)
            for (int v = 0; v < coinLayer.getHeight(); v++)
                if (coinLayer.getCell(u, v) != null
                        && "coin".equals(coinLayer.getCell(u, v).getTile().getProperties().get("type"))) coins++;
        // The live monsters must match the number of spawn entries at offset 0 of scene 1's data.
        assertEquals(activity.getSceneData(1).getMonsterBirthAtOffset(0).length, monsters);
        assertEquals(3, stars + m.hero.getCollectedStars());
        assertTrue(coins > 0);
    }

    /** Holds the right (or left) part of the move strip until the hero's centre passes x. */
    void walkTo(float x) {
        // The direction is fixed once from the starting side; the loop stops when the hero crosses
        // x, after 1200 frames (20 s), or when the level ends.
        boolean right = hero().getX() < x;
        float tx = right ? RIGHT : LEFT;
        down(tx, MID);
        for (int i = 0; i < 1200 && (hero().getX() < x) == right && !map().over; i++) {
            frames(1);
        }
        up(tx, MID);
    }

    /** Slides the finger that is down to (x, y), as a MotionEvent ACTION_MOVE. */
    void drag(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // MotionEvent uses screen y from the top, so y is flipped against 480 as in the base
        // helpers; the event goes straight to the GL view because the driver offers only down, up
        // and tap.
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 480 - y, 0);
        driver.graphics.getView().dispatchTouchEvent(e);
        // The event is recycled after dispatch so the obtained instance goes back to the event
        // pool.
        e.recycle();
        frames(1);
    }

    /** Puts the hero's centre over column u, just above the floor, and lets it land. */
    void standAt(int u) {
        // A column's centre is u·48 + 24, so column 26 gives x 1272; y 140 is above a standing
        // hero's y of 132, and 20 frames let it fall and land.
        hero().setPosition(u * 48 + 24, 140);
        frames(20);
    }

    /** Taps B and returns the highest y the hero reaches before landing again. */
    float jumpPeak(boolean hold) {
        float peak = hero().getY();
        // A held jump keeps B down for 30 paced frames, about 0.5 s, because the jump height
        // depends on wall time held.
        if (hold) {
            down(740, 50);
            paced(30);
            up(740, 50);
        } else {
            tap(740, 50);
        }
        // The peak is sampled over 90 paced frames, about 1.5 s, which the tests expect to cover
        // the whole jump and the landing.
        for (int i = 0; i < 90; i++) {
            peak = Math.max(peak, hero().getY());
            paced(1);
        }
        return peak;
    }

    static String text(TexStringActor a) throws Exception {
        // The displayed text and the glyph set are private fields of TexStringActor and can only
        // be read through reflection.
        Field f = TexStringActor.class.getDeclaredField("str");
        f.setAccessible(true);
        return (String) f.get(a);
    }

    static Object glyphs(TexStringActor a) throws Exception {
        Field f = TexStringActor.class.getDeclaredField("ts");
        f.setAccessible(true);
        return f.get(a);
    }

    /** The floating number a hit leaves on the map layer, or null. */
    TexStringActor floatingNumber(String s) throws Exception {
        // Only direct children of the map layer are searched, because the floating numbers are
        // added there.
        for (Actor a : map().getChildren()) {
            if (a instanceof TexStringActor && s.equals(text((TexStringActor) a))) {
                return (TexStringActor) a;
            }
        }
        return null;
    }

    BuffActor buffOf(String texName) {
        for (Actor a : map().segGroup.getChildren()) {
            if (a instanceof BuffActor && texName.equals(((BuffActor) a).data.texName)) {
                return (BuffActor) a;
            }
        }
        return null;
    }

    static int hp(MonsterActor m) {
        // The HP fraction is turned back into points and rounded, so 0.75 of a 40-point profile
        // gives 30.
        return Math.round(m.getHpPercent() * m.profile.hp);
    }

    @Test
    public void d1_walkingToTheDoorClearsTheLevel() {
        GameScene s = play(3);
        MarioX h = hero();
        assertSame(s, screen());
        // The hero starts at x 96, column 2, and at y 132, which is 36 px above the floor top at
        // 96.
        assertEquals(2 * 48, h.getX(), 1);
        assertEquals(96 + 36, h.getY(), 1);       // standing on the floor row
        assertEquals(0, map().getCamera().position.x, 0.01f);
        // The HUD input layer must already be attached to the stage when the level starts.
        assertNotNull(s.input.getParent());

        walkTo(44 * 48);
        assertTrue("reached the door", map().over);
        assertTrue(h.isAlive());
        // the view followed the hero to the right end of the map
        assertEquals(map().getMapWidthInPixel() - 800, map().getCamera().position.x, 20);
        // The success layer is checked only after 4 s, by which time it should have been added.
        seconds(4);
        assertNotNull(find(SuccessLayer.NAME));
    }

    @Test
    public void levelsOfLaterScenesAreFinishedByWalkingAndJumping() {
        toMainMenu();
        for (int glv : new int[] {16, 47, 66, 99}) {
            BaseGame g = Utils.getBaseGame();
            g.setScreen(new GameScene(g).initGLV(glv));
            frames(30);
            down(RIGHT, MID);
            float last = -1;
            // Up to 3000 frames (50 s) of walking right; a frame in which x moved less than 0.1 px
            // while the hero is not paused counts as blocked.
            for (int i = 0; i < 3000 && !map().over; i++) {
                frames(1);
                if (Math.abs(hero().getX() - last) < 0.1f && !map().isPausedHero()) {
                    // Right is released and pressed again around the B press, so the hero keeps
                    // walking during a 25-frame held jump.
                    up(RIGHT, MID);            // blocked: jump (held) while walking on
                    down(740, 50);
                    down(RIGHT, MID);
                    paced(25);
                    up(740, 50);
                }
                last = hero().getX();
            }
            up(RIGHT, MID);
            assertTrue("level " + glv, map().over);
        }
    }

    @Test
    public void d2_holdingTheLeftThirdWalksAndTheViewScrolls() {
        play(3);
        MarioX h = hero();
        float x0 = h.getX();
        down(RIGHT, MID);
        seconds(1);
        // One second of walking should cover about 300 px, give or take 15.
        assertEquals(x0 + 300, h.getX(), 15);
        assertTrue(h.isRightFace());
        up(RIGHT, MID);
        float x1 = h.getX();
        seconds(0.5f);
        assertEquals("stops on release", x1, h.getX(), 1);
        assertSame(MoveActorImpl.XMoveState.STILL, h.xstate);

        walkTo(900);
        seconds(1);
        // After a long walk and a second of settling, the camera's x is the hero's x minus 400,
        // half of the 800 px screen.
        assertEquals(h.getX() - 400, map().getCamera().position.x, 5);

        down(LEFT, MID);
        seconds(0.5f);
        // Half a second walking left must cover more than 120 px back from 900.
        assertTrue(h.getX() < 900 - 120);
        assertFalse(h.isRightFace());
        x1 = h.getX();
        drag(RIGHT, MID);                  // sliding across the split turns the hero round
        seconds(0.5f);
        assertTrue(h.isRightFace());
        // The same finger, slid without lifting, should now walk right about 150 px in 0.5 s.
        assertEquals(x1 + 150, h.getX(), 15);
        drag(400, MID);                    // sliding out of the strip lets go
        x1 = h.getX();
        seconds(0.5f);
        // Once the finger has slid out of the strip the hero must stay put, even though the finger
        // is still down.
        assertEquals(x1, h.getX(), 1);
        up(400, MID);

        x1 = h.getX();
        down(400, MID);                    // outside the move strip
        seconds(0.5f);
        up(400, MID);
        assertEquals(x1, h.getX(), 1);

        walkTo(0);                         // the left map edge stops the hero and the view
        // The left edge is checked on the hero's bounding box, not its x, since x is the centre.
        assertEquals(0, h.getBoundingBox().x, 1);
        assertSame(MoveActorImpl.XMoveState.STILL, h.xstate);
        seconds(1);
        assertEquals(0, map().getCamera().position.x, 1);
    }

    @Test
    public void d3_bJumpsOnceAndHoldingItJumpsHigher() {
        play(3);
        MarioX h = hero();
        float floor = h.getY();
        float low = jumpPeak(false);
        assertEquals(floor, h.getY(), 1);
        float high = jumpPeak(true);
        assertEquals(floor, h.getY(), 1);
        // A tap must lift the hero more than 40 px, and a held jump more than twice the tap's
        // height.
        assertTrue("tap jump " + (low - floor), low - floor > 40);
        assertTrue("held " + (high - floor) + " vs tap " + (low - floor), high - floor > 2 * (low - floor));

        tap(740, 50);
        paced(15);
        float vy = h.yVelocity;
        // A second tap 15 paced frames into the jump must not add lift: the vertical velocity only
        // keeps falling.
        tap(740, 50);                      // no second jump in the air
        assertTrue(h.yVelocity < vy);
        paced(60);
        assertEquals(floor, h.getY(), 1);
    }

    @Test
    public void d4_swordHitsShowDamageAndKill() throws Exception {
        play(3);
        // Three seconds let the start shield end before any contact counts.
        seconds(3);                        // start shield over
        MarioX h = hero();
        MonsterActor m = map().makeMonster(3, 3, 2);  // a goblin: it walks up to the hero
        frames(2);
        HeroStatus hs = MyDoodleGame.get().getHeroStatus();
        int exp = hs.getExp(), coins = hs.getCoin();
        int ap = h.getAttackPower(false);
        int hp = hp(m);

        tap(620, 50);
        seconds(1);
        int lost = hp - hp(m);
        // A single swing takes either the attack power or, on a critical hit, twice that.
        assertTrue("lost " + lost, lost == ap || lost == 2 * ap);
        TexStringActor n = floatingNumber("-" + lost);
        assertNotNull(n);
        // The floating number's glyph set shows the hit type: the red set for a normal hit and the
        // critical set for a double one.
        String font = lost == ap ? "red" : "critical";
        assertSame(MyDoodleGame.get().getObject(font, TextureString.class), glyphs(n));

        // A is held down and frames run until the monster dies, for at most 300 frames (5 s).
        down(620, 50);                     // held: keeps swinging until it dies
        for (int i = 0; i < 300 && m.isAlive(); i++) {
            frames(1);
        }
        up(620, 50);
        assertFalse(m.isAlive());
        // Experience rises by exactly the monster's droppedExp.
        assertEquals(exp + m.profile.droppedExp, hs.getExp());
        walkTo(m.getX());                  // picks up the coin it drops
        seconds(2);
        assertEquals(coins + m.profile.droppedCoin, hs.getCoin());
    }

    @Test
    public void d5_sideContactHurtsTheHeroAndAStompHurtsTheMonster() {
        play(3);
        seconds(3);                        // start shield over
        MarioX h = hero();
        MonsterActor m = map().makeMonster(1, 8, 2);
        int heroHp = h.getHP(), hp = m.profile.hp;
        down(RIGHT, MID);                  // walks into its side
        for (int i = 0; i < 200 && h.getX() < m.getX() - 30; i++) {
            frames(1);
        }
        up(RIGHT, MID);
        // Walking into the monster's side costs exactly its touchPower and turns on the hero's
        // shield, and the monster loses nothing.
        assertEquals(heroHp - m.profile.touchPower, h.getHP());
        assertTrue(h.isShield());
        assertEquals(hp, hp(m));

        // The hero is placed at y 300 over the monster and falls onto it; the loop waits up to 60
        // frames for the monster's HP to change.
        h.setPosition(m.getX(), 300);      // drops onto it from above
        for (int i = 0; i < 60 && hp(m) == hp; i++) {
            frames(1);
        }
        assertEquals(hp - h.getAttackPower(false), hp(m));
        assertTrue("bounces up", h.yVelocity > 0);
        // The hero's HP is unchanged by the stomp because the shield from the side hit is still
        // on.
        assertEquals(heroHp - m.profile.touchPower, h.getHP());
    }

    @Test
    public void d6_headButtBreaksBricksAndBonusBlocksReleasePowerUps() {
        play(3);
        TiledMapTileLayer ground = map().getBackgroundLayer();
        assertEquals("brick", ground.getCell(26, 4).getTile().getProperties().get("type"));
        assertEquals("buffHp", ground.getCell(27, 4).getTile().getProperties().get("type"));
        // Column 29 has a tile but no type, so it must survive a head-butt.
        assertNull(ground.getCell(29, 4).getTile().getProperties().get("type"));
        // The child count is taken before the head-butt so that fragments show up as new children.
        int children = map().getChildren().size;

        standAt(26);
        jumpPeak(false);
        assertNull("brick broken", ground.getCell(26, 4));
        // Breaking column 26 must not disturb the neighbouring bonus block at 27.
        assertNotNull(ground.getCell(27, 4));
        assertTrue("fragments", map().getChildren().size > children);

        standAt(27);
        tap(740, 50);
        paced(6);
        assertNull(ground.getCell(27, 4));
        BuffActor b = buffOf("buffHp");
        assertNotNull(b);
        assertEquals(BuffData.BuffType.HP, b.getBuffType());
        // A released power-up starts with upward velocity.
        assertTrue("flies up", b.yVelocity > 0);

        standAt(29);
        jumpPeak(false);
        assertNotNull("plain solid tile stays", ground.getCell(29, 4));
    }

    @Test
    public void breakingABrickHurtsAndPopsUpTheMonsterStandingOnIt() {
        play(3);
        standAt(26);
        // The monster is placed one row above the brick row 4, so it sits on the brick the hero
        // stands under.
        MonsterActor m = map().makeMonster(1, 26, 5);   // a slime on top of the brick
        int hp = hp(m);
        tap(740, 50);
        for (int i = 0; i < 30 && hp(m) == hp; i++) {
            paced(1);
        }
        assertNull(map().getBackgroundLayer().getCell(26, 4));
        assertEquals(hp - hero().getAttackPower(false), hp(m));
        // The monster loses one attack power and is knocked upward.
        assertTrue("pops up", m.yVelocity > 0);
    }

    @Test
    public void d7_coinTilesAddCoins() throws Exception {
        play(3);
        HeroStatus hs = MyDoodleGame.get().getHeroStatus();
        TiledMapTileLayer coins = map().getLayers()[1];
        assertEquals("coin", coins.getCell(8, 2).getTile().getProperties().get("type"));
        int c0 = hs.getCoin();
        walkTo(9 * 48 + 24);
        assertNull(coins.getCell(8, 2));
        assertNull(coins.getCell(9, 2));
        int got = hs.getCoin() - c0;
        // Each of the two coin tiles pays between the map's minimum and maximum coin reward, so
        // the total lies between twice each bound.
        assertTrue("got " + got, got >= 2 * map().getMinBuffCoin() && got <= 2 * map().getMaxBuffCoin());

        seconds(1);
        // The HUD coin text catches up within a second and must match the status exactly.
        assertEquals("HUD", "" + hs.getCoin(), text(((GameScene) screen()).input.coinNumber));
    }

    @Test
    public void d8_theFirstStarPausesForTheHintThenFliesToTheHud() {
        play(3);
        MarioX h = hero();
        // The hint is shown only while hasEatStar is still false, so the first star of a fresh
        // game triggers it.
        assertFalse(MyDoodleGame.get().getSettings().hasEatStar);
        down(RIGHT, MID);
        for (int i = 0; i < 300 && h.getCollectedStars() == 0; i++) {
            frames(1);
        }
        up(RIGHT, MID);
        assertEquals(1, h.getCollectedStars());
        assertTrue(MyDoodleGame.get().getSettings().hasEatStar);
        assertNotNull(find(DialogLayer.NAME));
        // While the hint dialog is up the monsters are paused; after 5 s the dialog has gone and
        // they move again.
        assertTrue(map().isPausedMonsters());
        seconds(5);
        assertNull(find(DialogLayer.NAME));
        assertFalse(map().isPausedMonsters());
        InputLayer in = ((GameScene) screen()).input;
        // The first HUD goal slot must now show goalIcon1 and the second must still show
        // goalIcon0.
        assertSame(Utils.getTextureAtlas("data/scene.atlas").findRegion("goalIcon1"), in.goals[0].getTextureRegion());
        assertSame(Utils.getTextureAtlas("data/scene.atlas").findRegion("goalIcon0"), in.goals[1].getTextureRegion());
    }

    /** Head-butts the block over column u and waits until the hero has caught what it released. */
    BuffActor bump(int u, String texName) {
        standAt(u);
        Random r = MathUtils.random;
        // nextInt(n) always returns n/2, so any random range pick lands on its midpoint; the
        // default generator is restored after 10 paced frames.
        MathUtils.random = new Random() {  // launch straight up (85-95 degrees at random)
            @Override
            public int nextInt(int n) {
                return n / 2;
            }
        };
        tap(740, 50);
        paced(10);
        MathUtils.random = r;
        // Row 4 is the block row, so the bumped cell must be gone.
        assertNull(map().getBackgroundLayer().getCell(u, 4));
        BuffActor b = buffOf(texName);
        assertNotNull(b);
        // Up to 120 paced frames (2 s) are given for the hero to catch the power-up, which removes
        // it from its parent.
        for (int i = 0; i < 120 && b.getParent() != null; i++) {
            paced(1);
        }
        assertNull("caught", b.getParent());
        return b;
    }

    @Test
    public void d9_criticalPowerUpMakesEveryHitCriticalForSixSeconds() throws Exception {
        play(5);                           // a buffCritical block at column 39, no monster near
        MarioX h = hero();
        // The critical power-up is fetched first, so the monster made next is hit while the effect
        // is on.
        bump(39, "buffCritical");
        assertNotNull("angry fire", h.angryFire.getParent());
        MonsterActor m = map().makeMonster(1, 40, 2);
        frames(1);
        int hp = hp(m);
        tap(620, 50);
        seconds(1);
        // With the effect on, every hit is twice the normal attack power and uses the critical
        // glyph set.
        int crit = 2 * h.getAttackPower(false);
        assertEquals(hp - crit, hp(m));
        assertSame(MyDoodleGame.get().getObject("critical", TextureString.class), glyphs(floatingNumber("-" + crit)));
        boolean word = false;              // the "critical" word over the number
        for (Actor a : map().getChildren()) {
            word |= a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion()
                    == Utils.getTextureAtlas("data/scene.atlas").findRegion("critical");
        }
        assertTrue(word);
        // 5.5 s more, on top of the time already spent, passes the six-second length, so the fire
        // effect must be gone.
        seconds(5.5f);
        assertNull(h.angryFire.getParent());
    }

    @Test
    public void hpPowerUpHealsAFifthOfMaxHp() throws Exception {
        play(3);
        seconds(3);
        MarioX h = hero();
        // Full HP is read before the damage, and the heal is a fifth of it, rounded: a maximum of
        // 100 heals 20.
        int max = h.getHP(), heal = Math.round(max * 0.2f);
        h.addHp(-40);
        bump(27, "buffHp");
        // The HP ends at max - 40 + heal, and the heal is shown in the green glyph set prefixed
        // with a plus sign.
        assertEquals(max - 40 + heal, h.getHP());
        assertSame(MyDoodleGame.get().getObject("green", TextureString.class), glyphs(floatingNumber("+" + heal)));
    }
}
