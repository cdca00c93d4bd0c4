/*
 * Holds per-level boss tuning, read once from the owning tiled map's properties, and provides
 * empty hooks that each level's boss subclass overrides for its attacks, hit detection, animation
 * and sound. The constructor calls boss.getTMXLayer(), so that layer must be available when this
 * object is built. Here the hooks do nothing, getFireFlySoundID returns -1 and getAni returns
 * null.
 */
package com.misalix.arthur.data;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.MonsterBoss;
import com.misalix.arthur.MyTmxLayer;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;

public class BossData {
    MonsterBoss boss;
    int attack1N;
    int attack2power;
    float delay0;
    float delay1;
    float delay1_2;
    float delay2_1;

    public BossData(MonsterBoss boss) {
        this.boss = boss;
        MyTmxLayer layer = boss.getTMXLayer();
        MapProperties props = layer.getTiledMap().getProperties();

        attack1N = MyTmxLayer.getIntProperty(props, "bossAttack1N", 1);
        attack2power = MyTmxLayer.getIntProperty(props, "bossAttackPower2", 0);
        // Map values are in milliseconds; dividing by 1000f gives seconds, so 1500 becomes 1.5f. A
        // missing key falls back to 0, or to 1 for attack1N.
        delay0 = MyTmxLayer.getIntProperty(props, "bossAttackDelay0", 0) / 1000f;
        delay1 = MyTmxLayer.getIntProperty(props, "bossAttackDelay1", 0) / 1000f;
        delay1_2 = MyTmxLayer.getIntProperty(props, "bossAttackDelay12", 0) / 1000f;
        delay2_1 = MyTmxLayer.getIntProperty(props, "bossAttackDelay21", 0) / 1000f;
    }

    public int getAttack1N() {
        return attack1N;
    }

    public int getAttackPower2() {
        return attack2power;
    }

    public float getDelay0() {
        return delay0;
    }

    public float getDelay1() {
        return delay1;
    }

    public float getDelay1_2() {
        return delay1_2;
    }

    public float getDelay2_1() {
        return delay2_1;
    }

    public void onCompleteA1() {
    }

    public void onCompleteA2() {
    }

    public void detectAttack() {
    }

    public void initBossData() {
    }

    public void prepareXp() {

    }

    public int getFireFlySoundID() {
        return -1;
    }

    public void playAttack1() {
    }

    public void playAttack2() {

    }

    public AnimateAction getAni() {
        return null;
    }

    /**
     * Static pass-through so subclasses load animation frames from Utils by atlas path and region
     * prefix.
     */
    public static Array<TextureRegion> loadTextureA(String atlas, String prefix) {
        return Utils.loadTextureA(atlas, prefix);
    }
}
