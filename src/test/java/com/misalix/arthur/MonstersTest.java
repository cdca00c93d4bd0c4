/*
 * Plays chosen levels and checks how monsters spawn, hit the hero and drop rewards, how experience
 * raises the hero's rank, and how traps hurt. A hit is detected through lost(), which compares HP
 * with the value kept in last, so each test sets last to hp() just before waiting on it. Kills go
 * through kill(), after which exp, coins, rank and HUD state are read back from HeroStatus and the
 * scene.
 */
package com.misalix.arthur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.misalix.arthur.data.BuffData;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.data.LevelData;
import com.misalix.arthur.data.SceneData;

/** D10 monsters, D11 experience, D12 traps. */
@RunWith(RobolectricTestRunner.class)
public class MonstersTest extends LevelTestBase {
    /**
     * HP seen at the previous lost() call; it must be set to hp() before an until that calls
     * lost().
     */
    int last;

    /** True once the hero's HP has just fallen by exactly d. */
    boolean lost(int d) {
        // Example: last 100 and HP now 88 give true for d 12, and the next frame compares from 88,
        // so a blow counts only on the frame it lands.
        int h = hp(), was = last;
        last = h;
        return was - h == d;
    }

    @Test
    public void monstersSpawnInWavesHitTheHeroAndDropRewards() {
        play(25);
        SceneData.MonsterBirthProfile birth = activity.getSceneData(3).getMonsterBirthAtOffset(4)[0];
        assertEquals("3,1", birth.monsterID);
        MonsterActor goblin = monster(3);
        assertTrue(goblin instanceof MonsterFollow);
        assertEquals(12, goblin.u);
        // interval is in milliseconds; the two checks straddle it by 0.3 s each way, e.g. 5000 ms
        // checks absence at 4.7 s and presence at 5.3 s.
        seconds(birth.interval / 1000f - 0.3f);
        assertNull(monster(1));
        seconds(0.6f);
        MonsterActor slime = monster(1);
        assertSame(MonsterActor.class, slime.getClass());
        assertEquals(12, slime.u);

        // The hero stops 250 short of the goblin, so the blow can only land if the goblin closes
        // the gap.
        walkTo(goblin.getX() - 250);
        last = hp();
        until("the goblin's blow", 10, () -> lost(goblin.profile.attackPower));

        HeroStatus hs = activity.getHeroStatus();
        // Read before the kill so that the pickup check below counts only the goblin's drop.
        int coins = hs.getCoin();
        kill(goblin);
        assertEquals(goblin.profile.droppedExp, gs.hero.exp());
        BuffActor drop = null;
        // Every segment is searched and the last coin buff found is kept.
        for (SegmentLayer seg : gs.tileLayer.segs)
            for (BuffActor b : seg.buffs)
                if (b.data.type == BuffData.BuffType.COIN)
                    drop = b;
        assertEquals(goblin.profile.droppedCoin, drop.data.value);
        walkTo(drop.getX());
        until("the dropped coins are picked up", 3, () -> hs.getCoin() == coins + goblin.profile.droppedCoin);
    }

    @Test
    public void shooterFiresBulletsThatHurt() {
        play(21);
        seconds(4); // the level's opening line
        MonsterActor archer = monster(4);
        assertTrue(archer instanceof MonsterShoot);
        walkTo(300);
        last = hp();
        until("an arrow hits", 6, () -> lost(archer.profile.attackPower));

        MonsterShoot shooter = (MonsterShoot) archer;
        walkTo(40);
        // At x 40 the hero is out of the archer's reach; updateFn is compared by reference with
        // its idle function.
        until("out of range it rests", 4, () -> shooter.updateFn == shooter.idle);
        down(200, 240);
        until("back in range", 5, () -> shooter.updateFn == shooter.firstFn);
        up(200, 240);
        // For 40 frames after coming back into range the archer must not attack, showing that its
        // opening delay starts over.
        for (int i = 0; i < 40; i++) {
            assertFalse("the first delay runs again", shooter.isAttacking());
            frames(1);
        }
        kill(archer);
        assertEquals(archer.profile.droppedExp, gs.hero.exp());
    }

    @Test
    public void killsLevelTheHeroUp() {
        HeroStatus hs = activity.getHeroStatus();
        hs.setExp(75);
        play(22);
        MonsterActor slime = monster(1);
        kill(slime);
        assertEquals(2, hs.getLv());
        // Leftover exp is the sum minus rank 1's threshold: with a drop of 30 and a threshold of
        // 100, 75 + 30 - 100 leaves 5.
        assertEquals(75 + slime.profile.droppedExp - activity.getHeroRank(1).exp, hs.getExp());
        assertSame(activity.getHeroRank(2), gs.hero.getHeroRank());
        assertEquals(Helper.getHP(activity.getHeroRank(2), hs), hp());
    }

    @Test
    public void theLastRankPinsExpAndShowsFull() {
        HeroStatus hs = activity.getHeroStatus();
        while (hs.getLv() < 29)
            hs.incLv();
        // One point short of rank 29's threshold, so the goblin's drop carries the hero to level
        // 30.
        hs.setExp(activity.getHeroRank(29).exp - 1);
        play(25);
        assertFalse(gs.input.full.hasParent());
        kill(monster(3));
        assertEquals(30, hs.getLv());
        // At the last rank exp stays at rank 30's threshold, and the extra exp added below leaves
        // it there.
        assertEquals(activity.getHeroRank(30).exp, hs.getExp());
        assertTrue(gs.input.full.hasParent());
        gs.hero.addExp(50);
        assertEquals(activity.getHeroRank(30).exp, hs.getExp());
    }

    @Test
    public void trapsHurtAndThePeriodicOneBreaks() {
        play(9);
        LevelData ld = activity.getLevelDataAt(9);
        kill(monster(1));
        SegmentLayer seg = gs.tileLayer.toSegLayer(816);
        TrapPeriod spikes = (TrapPeriod) seg.trapPeriod.get(0);
        walkTo(spikes.getX() - 80);
        until("the spikes rise", 3, () -> spikes.isUp());
        // The spikes must sink at least 4 below yLine and the hurt shield must end before the next
        // blow is counted.
        until("and rest in the ground", 5, () -> spikes.getY() <= spikes.yLine - 4 && !gs.hero.isShield());
        last = hp();
        walkTo(spikes.getX());
        // Until the spikes rise again, standing over them must leave HP unchanged.
        until("the spikes rise", 2, () -> {
            if (spikes.getY() > spikes.yLine - 4)
                return true;
            assertEquals("no harm while down", last, hp());
            return false;
        });
        until("the risen spikes hurt", 2, () -> lost(ld.trapPeriodDamage));

        walkTo(spikes.getX() - 60);
        walkTo(spikes.getX() - 56); // turn to face them
        until("the spikes rise", 3, () -> spikes.isUp());
        press(gs.input.attack, 1);
        // Breaking removes the spikes from the stage and from the segment's list, checked by
        // identity next.
        until("the spikes break", 1, () -> !spikes.hasParent());
        assertFalse(seg.trapPeriod.contains(spikes, true));

        TrapMonster bar = gs.tileLayer.toSegLayer(1080).traps.get(0);
        assertTrue(bar instanceof TrapRotate);
        walkTo(bar.getX());
        last = hp();
        until("the rotating bar hurts", 5, () -> lost(ld.trapRotatingDamage));
        TrapMonster fixed = gs.tileLayer.toSegLayer(1368).traps.get(0);
        walkTo(fixed.getX() - 60);
        // The bar's hit leaves the hero shielded; waiting it out lets the static trap's blow
        // register.
        until("the hurt shield ends", 2, () -> !gs.hero.isShield());
        down(200, 240);
        until("the static trap hurts", 2, () -> lost(ld.trapStaticDamage));
        up(200, 240);
    }
}
