// Stand-in for the device around an AndroidApplication: its GLSurfaceView thread (surface, frames, the
// pause/destroy handshake), its touch screen and its BACK key. From the runtime kit; host code.
package device;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

/** Plays the part of the device's GLSurfaceView thread for an initialized AndroidApplication (useGL20 = false). */
public final class GdxDriver {
    /** every frame's delta time: 1/60 s */
    public static final long FRAME_NANOS = 1000000000L / 60;

    public final FakeGL10 fake = new FakeGL10();
    public final AndroidApplication app;
    public final AndroidGraphics graphics;
    private final Field lastFrameTime;

    public GdxDriver(AndroidApplication app) {
        this.app = app;
        this.graphics = (AndroidGraphics) app.getGraphics();
        try {
            lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            lastFrameTime.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Surface created + changed: sets Gdx.gl/Gdx.gl10, then runs listener.create() and resize(width, height). */
    public GdxDriver start(int width, int height) {
        // AndroidGraphics.onSurfaceCreated starts with EGLContext.getEGL(), whose class initializer calls a native
        // method that does not exist on the JVM; of what it does, only setupGL(gl) is needed here.
        try {
            Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
            setupGL.setAccessible(true);
            setupGL.invoke(graphics, fake.gl);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        graphics.onSurfaceChanged(fake.gl, width, height);
        return this;
    }

    /** One frame of 1/60 s: runs posted runnables, delivers queued input, then listener.render(). */
    public GdxDriver frame() {
        // onDrawFrame takes delta = now - lastFrameTime (up to the few microseconds between these two lines)
        try {
            lastFrameTime.setLong(graphics, System.nanoTime() - FRAME_NANOS);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        graphics.onDrawFrame(fake.gl);
        return this;
    }

    public GdxDriver frames(int n) {
        for (int i = 0; i < n; i++) frame();
        return this;
    }

    /**
     * Runs a lifecycle step that ends in AndroidApplication.onPause (e.g. controller::pause, or controller::pause
     * after finish()). onPause waits until the GL thread has run a frame that calls listener.pause() (and, when
     * finishing, dispose()); this plays that thread, running frames only while such a request is pending.
     */
    public GdxDriver whileGlThreadServes(Runnable lifecycleStep) {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                if (flag("pause") || flag("destroy")) graphics.onDrawFrame(fake.gl);
                else Thread.onSpinWait();
            }
        }, "fake GL thread");
        glThread.start();
        try {
            lifecycleStep.run();
        } finally {
            done.set(true);
        }
        try {
            glThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return this;
    }

    private boolean flag(String name) {
        try {
            Field f = AndroidGraphics.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getBoolean(graphics);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger down at window pixel (x, y), origin top-left; the game sees it on the next frame. */
    public GdxDriver down(float x, float y) {
        return touch(MotionEvent.ACTION_DOWN, x, y);
    }

    /** The finger up at window pixel (x, y). */
    public GdxDriver up(float x, float y) {
        return touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A finger down and up at window pixel (x, y). */
    public GdxDriver tap(float x, float y) {
        return down(x, y).up(x, y);
    }

    private GdxDriver touch(int action, float x, float y) {
        View view = graphics.getView();
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        return this;
    }

    /** The Android BACK key pressed and released; the game sees it on the next frame. */
    public GdxDriver back() {
        View view = graphics.getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        return this;
    }
}
