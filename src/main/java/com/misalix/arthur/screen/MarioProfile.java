/*
 * Shows the hero skeleton wearing the player's current armor and weapon, for use by the shop
 * screen. The constructor builds armature "ZJHZ" from hero.xml, applies the skin and starts the
 * walk animation. attack plays "attack" at a speed taken from Helper.getAS using the shop's hr and
 * hs, and a completion callback switches back to walk. act advances the armature each frame, and
 * draw renders it under a local transform.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.arthur.DisplaySourceImpl2;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.common.Utils;
import com.misalix.entry.MyDoodleGame;

import skeleton.DisplaySource;
import skeleton.Factory;
import skeleton.SkeletonArmature;
import skeleton.objects.Skeleton;

public class MarioProfile extends Actor {
    private Matrix4 oldBatchMatrix = new Matrix4();
    private Matrix4 localMatrix = new Matrix4();
    ShopScreen ss;
    Skeleton skeleton;
    SkeletonArmature armature;

    MarioProfile(ShopScreen ss) {
        this.ss = ss;
        skeleton = Factory.getInstance().getSkeleton("data/hero.xml");
        armature = skeleton.buildArmature("ZJHZ");
        setSkin();
        armature.update();
        walk();
        // Registered once, so every finished attack animation returns the hero to walking.
        armature.animation.setOnComplete("attack", new Runnable() {
            @Override
            public void run() {
                walk();
            }
        });
    }

    void walk() {
        armature.animation.gotoAndPlay("walk", -1, 40, true, -2);
    }

    void attack() {
        int as = Helper.getAS(ss.hr, ss.hs);
        armature.animation.gotoAndPlay("attack", -1, as, false, -2);
    }

    void setSkin() {
        HeroStatus hs = MyDoodleGame.get().getHeroStatus();
        String armor = hs.getArmor();
        String weapon = hs.getWeapon();

        // The hero atlas is loaded synchronously so the display source can read its regions
        // immediately.
        Utils.load("data/hero.atlas", TextureAtlas.class);
        Utils.finishLoading();
        TextureAtlas ta = Utils.getTextureAtlas("data/hero.atlas");
        DisplaySource ds = new DisplaySourceImpl2(ta).setArmor(armor).setWeapon(weapon);
        armature.setDisplaySource(ds);
        armature.updateSkin(ds);
        setScale(0.65f);
    }

    public void act(float delta) {
        super.act(delta);
        armature.update();
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        if (armature != null) {
            // The batch color is copied into separate floats because getColor hands back the
            // batch's own mutable Color, which setColor below overwrites.
            Color old = batch.getColor();
            float r = old.r;
            float g = old.g;
            float b = old.b;
            float a = old.a;
            oldBatchMatrix.set(batch.getTransformMatrix());
            // The y is shifted down by half the height, so the actor's y marks the skeleton's
            // vertical middle; scale is applied after the translation.
            localMatrix.set(oldBatchMatrix).translate(getX(), getY() - getHeight()*0.5f, 0)
                    .scale(getScaleX(), getScaleY(), 0);

            batch.setColor(getColor());
            batch.setTransformMatrix(localMatrix);
            armature.render(batch);
            // Restoring the transform and color keeps later actors drawn by the same batch
            // unaffected.
            batch.setTransformMatrix(oldBatchMatrix);
            batch.setColor(r, g, b, a);
        }
    }

}
