/*
 * Base for the game tests: before each test it starts the real activity under Robolectric and
 * attaches a GdxDriver sized 800 by 480, and after each test it shuts the activity down unless the
 * test already did. Tests advance time only in whole rendered frames through frames and seconds,
 * so a frame is 1/60 s of game time. The input helpers take y measured upward from the bottom,
 * turn it into the driver's top-down y and then render frames so the game can react. Screen
 * lookups go through the global game object and its current screen's stage.
 */
package com.misalix;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.arthur.screen.MainMenuScreen;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.entry.MyDoodleGame;

import device.GdxDriver;

/** Starts the real program, MyDoodleGame, with the device stand-ins; every frame is 1/60 s. */
public abstract class GameTestBase {
    protected ActivityController<MyDoodleGame> controller;
    protected MyDoodleGame activity;
    protected GdxDriver driver;

    @Before
    public void startGame() {
        // Every media source reports a 100 ms length and no preparation delay, so sounds and music
        // can prepare without each file being registered.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // setup() runs the whole launch lifecycle, so the activity is resumed and visible before
        // the driver starts.
        controller = Robolectric.buildActivity(MyDoodleGame.class).setup();
        activity = controller.get();
        driver = new GdxDriver(activity).start(800, 480);
    }

    @After
    public void finishGame() {
        // A test that already closed the activity, for instance through back(), must not be
        // finished a second time.
        if (!activity.isDestroyed()) {
            activity.finish();
            // The pause, stop and destroy steps are passed to the driver's whileGlThreadServes
            // instead of being called directly.
            driver.whileGlThreadServes(() -> controller.pause().stop().destroy());
        }
    }

    protected void frames(int n) {
        driver.frames(n);
    }

    protected void seconds(float s) {
        // Seconds are rounded to whole frames: 0.5 s is 30 frames and 5.5 s is 330.
        frames(Math.round(s * 60));
    }

    /** The loading screen stays at least 5 s of wall-clock time, so this waits for it. */
    protected void toMainMenu() {
        // This is a wall-clock cap of 120 s, not a frame count, because the loading screen waits
        // on real time.
        long end = System.currentTimeMillis() + 120000;
        while (!(screen() instanceof MainMenuScreen) && System.currentTimeMillis() < end) {
            frames(1);
            try {
                // Without the 5 ms sleep, frames would run faster than the clock and spin through
                // many frames while the loading time has not passed.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("main menu reached", screen() instanceof MainMenuScreen);
        // Two more frames let the menu finish its first layout before the test acts on it.
        frames(2);
    }

    protected void tap(float x, float y) {
        // Tests give y upward from the bottom of the 480-pixel screen, while the driver takes y
        // downward from the top; tap(740, 50) reaches the driver as y 430.
        driver.tap(x, 480 - y);
        frames(2);
    }

    protected void down(float x, float y) {
        driver.down(x, 480 - y);
        frames(1);
    }

    protected void up(float x, float y) {
        driver.up(x, 480 - y);
        frames(1);
    }

    protected void back() {
        driver.back();
        frames(2);
    }

    protected BaseScreen screen() {
        return Utils.getBaseGame().getBaseScreen();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Actor> T find(String name) {
        // findActor on the root searches the whole actor tree by name and gives null when nothing
        // matches; the unchecked cast means a wrong type fails only where the caller assigns it.
        return (T) screen().getStage().getRoot().findActor(name);
    }
}
