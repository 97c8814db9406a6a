import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, as the phone would, and presses its keys.
 * Each test class runs in its own JVM, so each starts a fresh game.
 */
final class GameHarness {

    /**
     * Headless.main is launched only once per JVM; later calls only wait for the MIDlet.
     */
    private static boolean started;

    private GameHarness() {
    }

    static GameCanvas start() {
        // StartGame makes its canvas when the class loads, so nothing may touch it before the
        // host has set up the device.
        if (!started) {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "StartGame"});
        }
        // The result is not checked; callers notice a failed start through their own waits.
        waitFor(() -> StartGame.instance != null, 5000);
        return StartGame.canvas;
    }

    /** Starts the game and answers the sound prompt with "off", then waits for the main menu. */
    static GameCanvas toMenu() {
        GameCanvas canvas = start();
        // State 2 is the sound prompt; -7 answers "off". State 3 with subState 0 is the main menu.
        waitFor(() -> GameCanvas.state == 2, 10000);
        press(-7);
        waitFor(() -> GameCanvas.state == 3 && GameCanvas.subState == 0, 15000);
        return canvas;
    }

    /** From the main menu: start game, then play the stage the level select offers. */
    static void startStage() {
        press(-5);
        // subState 8 is the level select; the second -5 plays the stage it offers.
        waitFor(() -> GameCanvas.subState == 8, 5000);
        press(-5);
    }

    /** Holds the key for two frames of the game loop, then lets it go. */
    static void press(int key) {
        StartGame.canvas.keyPressed(key);
        sleep(150);
        StartGame.canvas.keyReleased(key);
        // The pause after release keeps the next press from merging with this one.
        sleep(100);
    }

    static void press(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }

    /** Holds the key for the given time, then lets it go. */
    static void hold(int key, long millis) {
        StartGame.canvas.keyPressed(key);
        sleep(millis);
        StartGame.canvas.keyReleased(key);
        sleep(150);
    }

    /** A private static field of the game, such as GameCanvas's mode. */
    static Object field(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // Static fields only: the value is read with a null instance.
            return f.get(null);
        } catch (ReflectiveOperationException ex) {
            // Reflection failures become an AssertionError so the test fails without declaring
            // checked exceptions.
            throw new AssertionError(ex);
        }
    }

    static void setField(Class<?> owner, String name, Object value) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** A private static number of GameCanvas, a boolean read as 1 or 0. */
    static int canvasInt(String name) {
        Object value = field(GameCanvas.class, name);
        // Any other non-number type throws ClassCastException.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            // Polls every 20 ms.
            sleep(20);
        }
        // One last check after the deadline, so a condition that turned true during the final
        // sleep still counts. Timeouts return false rather than throw, so callers must assert the
        // result.
        return condition.getAsBoolean();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag; the sleep then ends early.
            Thread.currentThread().interrupt();
        }
    }
}
