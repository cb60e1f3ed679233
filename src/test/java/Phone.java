/*
 * Test helper: the MIDlet started in MicroEmulator (the phone), on a 240x320 screen, with the
 * system class loader so that the tests see the game's statics. Its frame thread is stopped once
 * the main menu shows, and the tests step the frames and press the keys themselves.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

final class Phone {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private Phone() {
    }

    /** Starts the MIDlet and waits for the canvas to reach the main menu. */
    static void start() throws InterruptedException {
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "LandlordMIDlet" });
        long end = System.currentTimeMillis() + 30000;
        while ((LandlordCanvas.instance == null || LandlordCanvas.gameStatus != 4) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (LandlordCanvas.instance == null) {
            throw new IllegalStateException("the canvas did not start");
        }
        LandlordCanvas.instance.running = false;
        Thread.sleep(3 * LandlordCanvas.FRAME_MS);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            LandlordCanvas.frame();
        }
    }

    /** One frame with the key down, then its release. */
    static void press(int keyCode) {
        LandlordCanvas.instance.keyPressed(keyCode);
        LandlordCanvas.frame();
        LandlordCanvas.instance.keyReleased(keyCode);
    }

    /** A field of the game, private ones included. */
    static Object get(Object owner, String name) {
        try {
            Field f = field(owner, name);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field f = field(owner, name);
            f.set(owner instanceof Class ? null : owner, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Calls a method of the game by name, private ones included; owner may be a Class for statics. */
    static Object call(Object owner, String name, Object... args) {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof Class ? null : owner, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new IllegalStateException(name, e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
