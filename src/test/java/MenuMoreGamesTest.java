import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Ends the MIDlet, so it runs in its own JVM. */
public class MenuMoreGamesTest {

    @Test
    public void moreGamesOpensThePageThenQuits() {
        List<String> messages = new CopyOnWriteArrayList<>();
        // Registered before the game starts, so no message is missed.
        Message.addListener((level, title, text, ex) -> messages.add(text));
        GameHarness.toMenu();
        for (int i = 0; i < 2; i++) {
            GameHarness.press(-4);
            GameHarness.sleep(800);
        }
        GameHarness.press(-5);
        // Two -4 steps reach entry 13; -6 then opens the page and ends the MIDlet.
        assertEquals(13, GameCanvas.subState);
        GameHarness.press(-6);
        assertTrue(GameHarness.waitFor(() -> StartGame.instance == null, 3000));
        // the headless host shows the requested page as a message
        assertTrue(GameHarness.waitFor(() -> messages.toString().contains("http://"), 3000));
    }
}
