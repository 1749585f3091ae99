import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test harness: runs the MIDlet Fighter inside MicroEmulator, headless, at 320x240, in the test
 * JVM. The MIDlet's classes come from the emulator's own class loader (so that its resources are
 * found), so the running canvas is reached by reflection, never through the test's own classes.
 * A target is the canvas, any object of the MIDlet, or a Class (from {@link #cls}) for statics.
 */
public class Emu {
    private static Common emulator;

    /** Starts Fighter afresh with an empty record store; returns its canvas. */
    public static Object start() throws Exception {
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        emulator = (Common) f.get(new Headless());
        emulator.initParams(new ArrayList<Object>(Arrays.asList("--rms", "memory",
                "--resizableDevice", "320", "240", "Fighter")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        return restart();
    }

    /**
     * Starts Fighter afresh and brings it to the main menu (2) as a player does: volume 10 at the
     * start-up prompt (1), then the intro (26) left to end.
     */
    public static Object toMenu() throws Exception {
        Object canvas = start();
        pastIntro();
        return canvas;
    }

    /** From the start-up prompt (1) to the main menu (2): volume 10, then the intro ends. */
    public static void pastIntro() throws Exception {
        waitFor("gameState", 1, 20000);
        key(-4);
        key(-5);
        waitFor("gameState", 2, 30000);
    }

    /** Destroys the running Fighter and starts a new one (fresh classes) on the same store. */
    public static Object restart() throws Exception {
        final Object old = MIDletBridge.getCurrentMIDlet();
        emulator.initMIDlet(true);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != old && canvas() != null, 10000);
        return canvas();
    }

    /** The current Displayable of the running MIDlet (the GameCanvas), or null. */
    public static Object canvas() {
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        return da == null ? null : da.getCurrent();
    }

    /** The class of that name as the running MIDlet sees it. */
    public static Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    public static Object get(String field) throws Exception {
        return get(canvas(), field);
    }

    public static Object get(Object target, String field) throws Exception {
        return field(target, field).get(target);
    }

    public static void set(String field, Object value) throws Exception {
        set(canvas(), field, value);
    }

    public static void set(Object target, String field, Object value) throws Exception {
        field(target, field).set(target, value);
    }

    public static Object call(String method, Object... args) throws Exception {
        return call(canvas(), method, args);
    }

    /**
     * Calls a method (the first of that name that takes the arguments) on the emulator's event
     * thread, where paint and key events run, and waits for it.
     */
    public static Object call(final Object target, final String method, final Object... args)
            throws Exception {
        final Object[] out = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        display().callSerially(() -> {
            try {
                out[0] = invoke(target, method, args);
            } catch (Throwable t) {
                out[1] = t instanceof InvocationTargetException ? t.getCause() : t;
            }
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread busy, " + method + " not called");
        }
        if (out[1] instanceof Exception) {
            throw (Exception) out[1];
        } else if (out[1] != null) {
            throw (Error) out[1];
        }
        return out[0];
    }

    /** Queues a key press as the emulator's keypad does (MIDP key code, e.g. -5 fire, 53 '5'). */
    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Presses and releases a key, leaving two frames after each. */
    public static void key(int keyCode) throws InterruptedException {
        press(keyCode);
        Thread.sleep(100);
        release(keyCode);
        Thread.sleep(100);
    }

    /** Waits until a field of the canvas equals value; fails after ms milliseconds. */
    public static void waitFor(final String field, final Object value, long ms) throws Exception {
        waitUntil(() -> value.equals(get(field)), ms);
    }

    public static void waitUntil(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + ms + " ms");
            }
            Thread.sleep(20);
        }
    }

    private static Display display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
    }

    private static Field field(Object target, String name) throws Exception {
        for (Class<?> c = type(target); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    private static Object invoke(Object target, String name, Object[] args) throws Exception {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (IllegalArgumentException e) {
                        // another overload
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Class<?> type(Object target) {
        return target instanceof Class ? (Class<?>) target : target.getClass();
    }
}
