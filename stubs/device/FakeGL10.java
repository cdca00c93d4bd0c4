// Stand-in for the device's OpenGL ES 1.x (GL10), from the runtime kit.
package device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/** Stand-in for the device's GL10: every call is a no-op that is counted; names and queries get sane answers. */
public final class FakeGL10 implements InvocationHandler {
    public final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    private int nextName = 1;

    public int count(String method) {
        AtomicInteger n = calls.get(method);
        return n == null ? 0 : n.get();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        String name = method.getName();
        switch (name) {
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == a[0];
            case "toString": return "FakeGL10";
            default: break;
        }
        calls.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        switch (name) {
            case "glGenTextures": // (int n, int[] names, int offset) or (int n, IntBuffer names)
                // Names count up from 1 and are never reused, whereas a real GL may return names
                // freed by glDeleteTextures.
                for (int i = 0; i < (int) a[0]; i++) put(a, 1, i, nextName++);
                return null;
            case "glGetIntegerv": // (int pname, int[] params, int offset) or (int pname, IntBuffer params)
                put(a, 1, 0, (int) a[0] == GL10.GL_MAX_TEXTURE_SIZE ? 4096 : 8);
                return null;
            case "glGetString":
                return "FakeGL10";
            default:
                Class<?> t = method.getReturnType();
                return t == boolean.class ? Boolean.FALSE : t == int.class ? Integer.valueOf(0) : null;
        }
    }

    private static void put(Object[] a, int arg, int i, int value) {
        if (a[arg] instanceof int[]) ((int[]) a[arg])[(int) a[arg + 1] + i] = value;
        else ((IntBuffer) a[arg]).put(((IntBuffer) a[arg]).position() + i, value);
    }
}
