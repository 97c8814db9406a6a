import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheMainMenu() {
        GameHarness.toMenu();
        assertTrue(GameCanvas.state == 3 && GameCanvas.subState == 0);
    }
}
