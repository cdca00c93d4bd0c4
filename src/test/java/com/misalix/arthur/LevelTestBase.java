package com.misalix.arthur;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GameTestBase;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;

/** Starts a level as LevelSelectScreen does and plays it with the HUD controls. */
public abstract class LevelTestBase extends GameTestBase {
    /**
     * The level being played, set by start() and read by every helper below.
     */
    protected GameScene gs;

    /**
     * play() goes through the main menu first, while start() switches from whatever screen is
     * current.
     */
    protected GameScene play(int glv) {
        toMainMenu();
        return start(glv);
    }

    /** Switches from the current screen straight into the level. */
    protected GameScene start(int glv) {
        // Seeding the shared random with the level number makes spawns and drops repeat from run
        // to run.
        MathUtils.random.setSeed(glv);
        BaseGame game = Utils.getBaseGame();
        game.setScreen(new GameScene(game).initGLV(glv));
        // One frame lets the new screen take over before it is read back.
        frames(1);
        return gs = (GameScene) screen();
    }

    /** Runs frames until the condition holds, at most s seconds of game time. */
    protected void until(String what, float s, BooleanSupplier c) {
        // Game time is counted at 60 frames a second, so 30 s allows 1800 frames; a condition that
        // already holds costs no frame.
        for (int n = Math.round(s * 60); !c.getAsBoolean(); n--) {
            assertTrue(what, n > 0);
            frames(1);
        }
    }

    /** Holds the left or right third of the screen until the hero passes x. */
    protected void walkTo(float x) {
        // The direction is fixed once, so overshooting x still ends the wait.
        final boolean right = gs.hero.getX() < x;
        float px = right ? 200 : 60;
        down(px, 240);
        until("hero walks to " + x, 30, () -> right ? gs.hero.getX() >= x : gs.hero.getX() <= x);
        up(px, 240);
    }

    protected void press(Actor button, float s) {
        down(button.getX(), button.getY());
        seconds(s);
        up(button.getX(), button.getY());
    }

    /** Walks up to the monster, facing it, and swings the sword until it dies. */
    protected void kill(MonsterActor m) {
        // At most 60 rounds of approach plus a half-second swing; the assertion below fails if the
        // monster still lives.
        for (int i = 0; i < 60 && m.isAlive(); i++) {
            // Chosen again each round, since the monster may have moved past the hero.
            float px = m.getX() > gs.hero.getX() ? 200 : 60;
            down(px, 240);
            // Death also ends the wait, so a kill during the approach does not time out.
            until("hero reaches the monster", 20, () -> !m.isAlive() || Math.abs(m.getX() - gs.hero.getX()) < 50);
            up(px, 240);
            press(gs.input.attack, 0.5f);
        }
        assertTrue("monster killed", !m.isAlive());
    }

    protected MonsterActor monster(int id) {
        for (SegmentLayer s : gs.tileLayer.segs)
            for (MonsterActor m : s.monsters)
                if (m.profile.id == id && m.isAlive())
                    return m;
        // Null when no living monster with that id is in any segment.
        return null;
    }

    protected Actor pauseButton() {
        return gs.input.pause;
    }

    protected boolean controlsOn() {
        return gs.input.enabled;
    }

    /** A deadly blow once no shield is up, then the dead quip, until the revive offer shows. */
    protected void die() {
        until("no shield", 4, () -> !gs.hero.isShield());
        gs.hero.addHp(-10000);
        until("the revive offer", 6, () -> find("ReviveLayer") != null);
    }

    protected int hp() {
        return gs.hero.getHP();
    }
}
