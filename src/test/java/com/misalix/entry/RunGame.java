/*
 * main runs the Session test class through JUnitCore and turns its result into the exit code.
 * Session.play launches MyDoodleGame under Robolectric with a GdxDriver at 800x480, then reads
 * standard input line by line. Each command maps onto the driver, the activity controller or a
 * helper: frames and waitSeconds step the game, show prints the current screen's visible actor
 * tree, and alarms fires the scheduled alarms and prints new notifications. restart replaces the
 * controller, activity and driver fields. The loop ends on quit, at the end of input, or once the
 * activity is finishing.
 */
package com.misalix.entry;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.FontWrapActor;
import com.misalix.common.actor.TexDigiActor;
import com.misalix.common.actor.TexStringActor;

import device.GdxDriver;

/**
 * Runs the game headless under Robolectric with the device stand-ins, driven by commands on standard
 * input, one a line: {@code tap X Y}, {@code down X Y}, {@code up X Y} (game coordinates 800x480,
 * origin bottom-left), {@code back}, {@code wait S}, {@code show}, {@code pause}, {@code resume}, {@code restart},
 * {@code alarms}, {@code quit}. The log goes to standard output.
 * Start: {@code mvn -q test-compile exec:exec@run}.
 */
public class RunGame {
    public static void main(String[] args) {
        // runClasses runs Session under the Robolectric runner named in its annotation.
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) {
            // Each failure's stack trace goes to standard error.
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1); // GLSurfaceView's idle GL thread is not a daemon
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        ActivityController<MyDoodleGame> controller;
        MyDoodleGame activity;
        GdxDriver driver;

        @Test
        public void play() throws IOException {
            // Android log output is routed to standard output, next to the printed session output.
            ShadowLog.stream = System.out;
            // Gives every media data source a 100 ms duration and no preparation delay, so the
            // game's MediaPlayer-backed sounds can be prepared.
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                @Override
                public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                    return new ShadowMediaPlayer.MediaInfo(100, 0);
                }
            });
            launch();

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                // Trimming first means an empty line splits to one empty word, which matches no
                // command.
                String[] w = line.trim().split("\\s+");
                try {
                    if (w[0].equals("quit")) {
                        break;
                    } else if (w[0].equals("tap") && w.length == 3) {
                        // Input y counts from the bottom, but the driver is given 480 minus it;
                        // "tap 400 100" is sent as (400, 380).
                        driver.tap(Float.parseFloat(w[1]), 480 - Float.parseFloat(w[2]));
                        // Two frames let the tap be handled before the next command is read.
                        frames(2);
                    } else if (w[0].equals("down") && w.length == 3) {
                        driver.down(Float.parseFloat(w[1]), 480 - Float.parseFloat(w[2]));
                        frames(1);
                    } else if (w[0].equals("up") && w.length == 3) {
                        driver.up(Float.parseFloat(w[1]), 480 - Float.parseFloat(w[2]));
                        frames(1);
                    } else if (w[0].equals("back")) {
                        driver.back();
                        frames(2);
                    } else if (w[0].equals("wait") && w.length == 2) {
                        waitSeconds(Float.parseFloat(w[1]));
                    } else if (w[0].equals("show")) {
                        show();
                    } else if (w[0].equals("pause")) {
                        // Focus goes first, then pause and stop run while the GL thread is served,
                        // the same order as close but without destroy.
                        controller.windowFocusChanged(false);
                        driver.whileGlThreadServes(() -> controller.pause().stop());
                    } else if (w[0].equals("resume")) {
                        // Undoes pause in reverse: restart, resume, then focus back.
                        controller.restart().resume().windowFocusChanged(true);
                        frames(2);
                    } else if (w[0].equals("restart")) {
                        // A new activity is built in the same install, so the preferences carry
                        // over.
                        close();
                        launch();
                    } else if (w[0].equals("alarms")) {
                        alarms();
                    }
                } catch (NumberFormatException e) {
                    // not a command
                }
                // Checked after every line, so an exit brought on by a command such as back ends
                // the session.
                if (activity.isFinishing()) {
                    System.out.println("the activity is finishing: the game has exited");
                    close();
                    break;
                }
            }
        }

        /** Started as at launch, in the same install: preferences stay. */
        void launch() {
            // Robolectric's setup takes the activity through create, start, resume and visible.
            controller = Robolectric.buildActivity(MyDoodleGame.class).setup();
            activity = controller.get();
            driver = new GdxDriver(activity).start(800, 480);
        }

        /** Closed as the system closes it: focus lost, paused, stopped, destroyed, the GL thread served. */
        void close() {
            controller.windowFocusChanged(false);
            driver.whileGlThreadServes(() -> controller.pause().stop().destroy());
        }

        /** Each alarm set now goes off, and the notifications then posted are printed. */
        void alarms() {
            ShadowAlarmManager am = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications present before the alarms fire are kept, so only new ones get printed.
            List<Notification> before = shadowOf(nm).getAllNotifications();
            for (ShadowAlarmManager.ScheduledAlarm alarm : am.getScheduledAlarms()) {
                am.fireAlarm(alarm);
            }
            // Idling lets the fired broadcasts, and any work they post, run before the
            // notifications are read.
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (!before.contains(n)) {
                    // Prints each new notification's title and text from its extras.
                    System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                            + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            System.out.flush();
        }

        /** Frames of 1/60 s each; the UI thread's posted messages run between them. */
        void frames(int n) {
            for (int i = 0; i < n; i++) {
                driver.frame();
                // After each frame the main looper is drained, so posted UI work never lags more
                // than one frame.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /** Frames at 60 a second, paced to real time. */
        void waitSeconds(float s) {
            long start = System.nanoTime();
            // Rounded frame count; "wait 1.5" gives 90 frames.
            int n = Math.round(s * 60);
            for (int i = 1; i <= n; i++) {
                frames(1);
                // Milliseconds left until frame i's deadline, counted from start rather than from
                // the last frame. If frames run slow the value is negative, no sleep is taken, and
                // the frame count stays fixed while the real time grows.
                long sleep = (start + i * GdxDriver.FRAME_NANOS - System.nanoTime()) / 1000000L;
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the wait ends early.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        void show() {
            // Prints the class of the current screen, then its stage's top-level actors, two
            // spaces in.
            BaseScreen screen = Utils.getBaseGame().getBaseScreen();
            System.out.println("screen " + className(screen));
            if (screen != null && screen.getStage() != null) {
                for (Actor a : screen.getStage().getRoot().getChildren()) {
                    show(a, "  ");
                }
            }
            System.out.flush();
        }

        void show(Actor a, String indent) {
            // An invisible actor is skipped along with all its children.
            if (!a.isVisible()) return;
            StringBuilder sb = new StringBuilder(indent).append(className(a));
            // Locale.US keeps a dot as the decimal separator whatever the machine's locale.
            sb.append(String.format(Locale.US, " name=%s x=%.1f y=%.1f w=%.1f h=%.1f", a.getName(), a.getX(),
                    a.getY(), a.getWidth(), a.getHeight()));
            // getTextureRegion is invoked only on actors that have it as a public method; only
            // atlas regions carry a printable name.
            Object region = call(a, "getTextureRegion");
            if (region instanceof AtlasRegion) {
                sb.append(" region=").append(((AtlasRegion) region).name);
            }
            if (a instanceof FontActor || a instanceof FontWrapActor || a instanceof TexStringActor
                    || a instanceof TexDigiActor || a instanceof Label) {
                sb.append(" text=\"").append(text(a)).append('"');
            }
            System.out.println(sb);
            if (a instanceof Group) {
                for (Actor c : ((Group) a).getChildren()) {
                    // Children are printed two spaces deeper than their group.
                    show(c, indent + "  ");
                }
            }
        }

        /** Anonymous classes go by the class they extend. */
        static String className(Object o) {
            if (o == null) return "null";
            Class<?> c = o.getClass();
            while (c.isAnonymousClass()) c = c.getSuperclass();
            return c.getSimpleName();
        }

        /** The text through a getter, else the actor's text field, else its number. */
        static String text(Actor a) {
            // Tries the getters in order and takes the first that exists and runs. A non-text
            // result falls through to the field search below.
            Object v = call(a, "getText", "getStr", "getString");
            if (v instanceof CharSequence) return v.toString();
            // Walks from the actor's class up to, but not including, Actor, and returns the first
            // non-null instance field that is a CharSequence or char[].
            for (Class<?> c = a.getClass(); c != null && c != Actor.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    if (CharSequence.class.isAssignableFrom(f.getType()) || f.getType() == char[].class) {
                        try {
                            f.setAccessible(true);
                            Object t = f.get(a);
                            if (t instanceof char[]) return new String((char[]) t);
                            if (t != null) return t.toString();
                        } catch (Exception e) {
                            // next field
                        }
                    }
                }
            }
            // When nothing gave text, the number getters are tried; String.valueOf turns a missing
            // result into "null".
            v = call(a, "getShowValue", "getNumber");
            return String.valueOf(v);
        }

        static Object call(Object o, String... names) {
            for (String name : names) {
                try {
                    // getMethod sees only public methods, inherited ones included. Any exception,
                    // from a missing method or a failing call, moves on to the next name.
                    Method m = o.getClass().getMethod(name);
                    m.setAccessible(true);
                    return m.invoke(o);
                } catch (Exception e) {
                    // next name
                }
            }
            return null;
        }
    }
}
