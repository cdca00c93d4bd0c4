// Stand-in for the device around an AndroidApplication: its GLSurfaceView thread (surface, frames, the
// pause/destroy handshake), its touch screen and its BACK key. From the runtime kit; host code.
package device;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import android.os.SystemClock;
import android.view.InputDevice;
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
        // Frames run back to back with no wait, yet each reports a delta of 1/60 s; on a real
        // device the delta is the time actually elapsed.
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
                // A real GLSurfaceView thread renders continuously; this one runs a frame only
                // while a pause or destroy request is pending.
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

    /** The fingers down: x, y and pointer id each, in pointer id order. */
    private final List<float[]> fingers = new ArrayList<float[]>();
    private long downTime;

    /** A finger down at window pixel (x, y), origin top-left; another finger already down makes it a second pointer. */
    public GdxDriver down(float x, float y) {
        int id = 0, i = 0;
        while (i < fingers.size() && fingers.get(i)[2] == id) {
            i++;
            id++;
        }
        fingers.add(i, new float[] {x, y, id});
        if (fingers.size() == 1) downTime = SystemClock.uptimeMillis();
        return touch(fingers.size() == 1 ? MotionEvent.ACTION_DOWN
                : MotionEvent.ACTION_POINTER_DOWN | i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** The finger that went down nearest to window pixel (x, y) lifts there. */
    public GdxDriver up(float x, float y) {
        int i = -1;
        double nearest = Double.MAX_VALUE;
        for (int k = 0; k < fingers.size(); k++) {
            double d = Math.hypot(fingers.get(k)[0] - x, fingers.get(k)[1] - y);
            if (d < nearest) {
                nearest = d;
                i = k;
            }
        }
        if (i < 0) return this;
        fingers.get(i)[0] = x;
        fingers.get(i)[1] = y;
        touch(fingers.size() == 1 ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_POINTER_UP | i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        fingers.remove(i);
        return this;
    }

    /** A finger down and up at window pixel (x, y). */
    public GdxDriver tap(float x, float y) {
        return down(x, y).up(x, y);
    }

    /** One event holding every finger down. */
    private GdxDriver touch(int action) {
        int n = fingers.size();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int k = 0; k < n; k++) {
            props[k] = new MotionEvent.PointerProperties();
            props[k].id = (int) fingers.get(k)[2];
            props[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = fingers.get(k)[0];
            coords[k].y = fingers.get(k)[1];
            coords[k].pressure = 1;
            coords[k].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0,
                1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        return this;
    }

    /** The Android BACK key pressed and released; the game sees it on the next frame. */
    public GdxDriver back() {
        View view = graphics.getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        // Both key events carry the same time, whereas on a real device the release comes later
        // than the press.
        view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        return this;
    }
}
