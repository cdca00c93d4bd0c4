/*
 * Plays the five boss levels, which are levels 20, 40, 60, 80 and 100, with a hero raised to level
 * 30 and given weapon W3 before the level starts. The first test follows the first boss from its
 * opening strike, through the scaling of its HP bar on a hit, to its death, the star count, the
 * end marker and the won level. The second test loads each boss level in turn and waits for a sign
 * particular to that boss's second attack. The boss of level 20·i is expected to have profile id
 * 100 + i and the atlas data/boss<i>.atlas.
 */
package com.misalix.arthur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;

/** D13: the five bosses. */
@RunWith(RobolectricTestRunner.class)
public class BossTest extends LevelTestBase {

    /**
     * The level is raised one step at a time until it reaches 30; a hero already at 30 or above is
     * left as it is.
     */
    void strongHero() {
        HeroStatus hs = activity.getHeroStatus();
        while (hs.getLv() < 30)
            hs.incLv();
        hs.setWeapon("W3");
    }

    /** Whether an actor in the group shows a region named prefix... */
    static boolean shows(Group g, String prefix) {
        // Only direct children are checked, so a region inside a nested group is not found.
        for (Actor a : g.getChildren()) {
            // Only a ScalableAnchorActor that holds an AtlasRegion has a region name to match;
            // every other actor is skipped.
            TextureRegion r = a instanceof ScalableAnchorActor ? ((ScalableAnchorActor) a).getTextureRegion() : null;
            if (r instanceof AtlasRegion && ((AtlasRegion) r).name.startsWith(prefix))
                return true;
        }
        return false;
    }

    @Test
    public void theBearStrikesTakesHitsDiesAndOpensTheDoor() {
        // The hero is strengthened before play so the level starts with level 30 and weapon W3.
        strongHero();
        play(20);
        MonsterBoss bear = gs.tileLayer.boss;
        assertEquals(101, bear.getProfile().id);
        // The beforeMonster group must start out empty so that the end marker later found there
        // can only have appeared after the kill.
        assertTrue(bear.getTMXLayer().segGroup.beforeMonster.getChildren().size == 0);
        int hp0 = hp();
        until("the bear comes and strikes", 25, () -> hp() < hp0);

        ScalableAnchorActor bar = (ScalableAnchorActor) gs.input.findActor("bossHPfg");
        // The bar's full width is read before any hit and serves as the scale for the check below.
        int full = bar.getTextureRegion().getRegionWidth();
        // The hero walks to a spot 100 px left of the bear before swinging.
        walkTo(bear.getX() - 100);
        // Attack is pressed for 0.2 s per try until the bear's HP fraction falls below 1.
        until("a hit", 5, () -> {
            press(gs.input.attack, 0.2f);
            return bear.getHpPercent() < 1;
        });
        // The foreground width should be the full width times the HP fraction, with 1 px allowed
        // for rounding: a 200 px bar at 0.9 should read 180.
        assertEquals(full * bear.getHpPercent(), bar.getTextureRegion().getRegionWidth(), 1);

        kill(bear);
        assertEquals(3, gs.hero.getCollectedStars());
        // The theEnd region appears among the beforeMonster children only after the boss is dead.
        assertTrue(shows(gs.tileLayer.segGroup.beforeMonster, "theEnd"));
        // 21.5 tiles of 48 px is x 1032.
        walkTo(21.5f * 48);
        until("the level is won", 5, () -> gs.getStage().getRoot().findActor("SuccessLayer") != null);
    }

    @Test
    public void everyBossUsesItsSecondAttack() {
        strongHero();
        // The menu is reached once here, and start then opens each boss level from it in turn.
        toMainMenu();
        String[] atlas = {"boss1", "boss2", "boss3", "boss4", "boss5"};
        // For i from 1 to 5 the level is 20·i, the expected id is 100 + i and the atlas is atlas[i
        // - 1].
        for (int i = 1; i <= 5; i++) {
            start(20 * i);
            final MonsterBoss boss = gs.tileLayer.boss;
            assertEquals(100 + i, boss.getProfile().id);
            assertTrue(Utils.getAssetManager().isLoaded("data/" + atlas[i - 1] + ".atlas"));
            // One condition per boss, chosen by i - 1: the bear's green channel at 0, a bullet
            // above y 400, a beam region, an ice spike region, or the boss risen above y 230.
            BooleanSupplier secondAttack = new BooleanSupplier[] {
                () -> boss.getColor().g == 0, // the bear's red stomp
                () -> {
                    // Bullets are searched in every segment, since the rain may fall into any of
                    // them.
                    for (SegmentLayer s : gs.tileLayer.segs)
                        for (Bullet b : s.bullets)
                            if (b.getY() > 400) return true; // rain from the top
                    return false;
                },
                () -> shows(gs.tileLayer, "beam"),
                () -> shows(gs.tileLayer, "iceSpike"),
                () -> boss.getY() > 230, // boss 5 rises
            }[i - 1];
            // The label names the boss, so a failure shows which second attack never came.
            until("boss " + i + " attack 2", 25, secondAttack);
        }
    }
}
