/*
 * Exits from the main menu: -4 then -5 reach subState 10, -6 moves to 12, and -7 ends the MIDlet,
 * clearing StartGame.instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ends the MIDlet, so it runs in its own JVM. */
public class MenuExitTest {

    @Test
    public void exitAsksTwiceThenQuits() {
        GameHarness.toMenu();
        GameHarness.press(-4);
        GameHarness.sleep(800);
        GameHarness.press(-5);
        assertEquals(10, GameCanvas.subState);
        GameHarness.press(-6);
        assertEquals(12, GameCanvas.subState);
        GameHarness.press(-7);
        assertTrue(GameHarness.waitFor(() -> StartGame.instance == null, 3000));
    }
}
