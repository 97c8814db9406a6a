/*
 * Tests the front end in the running game: start-up, the main menu carousel, the screens it opens,
 * the cheat code panel, text wrapping and key holding. A single game is started once for the whole
 * class, and `seen` records the states it passes through on the way to the menu. The `turn`,
 * `open` and `back` helpers drive the carousel by key codes and wait on the frame counter, so a
 * step is allowed to finish before the next key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The front end in the running game: start, the main menu carousel and the screens it opens, the
 * cheat code panel; then the rules they rest on. Each test starts and ends on carousel entry 0.
 */
public class MenuTest {

    /**
     * Holds one digit per game state, in order; a state is added only when it differs from the
     * last one recorded.
     */
    private static final StringBuilder seen = new StringBuilder();

    @BeforeClass
    public static void startWithSoundOn() {
        // The start-up wait goes through state 2, where -5 is pressed, then waits for the menu in
        // state 3; the start test later checks that sound ended up on.
        GameHarness.start();
        watchUntil(2);
        GameHarness.press(-5);
        watchUntil(3);
    }

    // notes each state the game passes through
    private static void watchUntil(int wanted) {
        GameHarness.waitFor(() -> {
            int s = GameCanvas.state;
            // The `'0' + s` conversion only gives a single character for states 0 to 9, and a
            // repeat of the previous state is skipped.
            if (seen.length() == 0 || seen.charAt(seen.length() - 1) != (char) ('0' + s)) {
                seen.append(s);
            }
            return s == wanted;
        }, 15000);
    }

    private static void frames(int n) {
        // The target frame is fixed before waiting, so frames that pass while the wait is being
        // set up still count.
        int end = EnemyPool.frameCounter + n;
        GameHarness.waitFor(() -> EnemyPool.frameCounter >= end, 5000);
    }

    // Left (-3) moves to the next entry, Right (-4) to the one before; a step takes 8 frames
    private static void turn(int key, int times) {
        for (int i = 0; i < times; i++) {
            GameHarness.press(key);
            // Ten frames covers a whole eight-frame step, so the next press finds the carousel at
            // rest.
            frames(10);
        }
    }

    private static void open(int key, int times, int subState) {
        turn(key, times);
        GameHarness.press(-5);
        frames(3);
        // Three frames after select the game must still be in the menu state, now on the
        // sub-screen being tested.
        assertEquals(3, GameCanvas.state);
        assertEquals(subState, GameCanvas.subState);
    }

    private static void back(int key, int times) {
        // Going back with -7 resets `subState` at once, with no wait; turning the opposite way the
        // same number of times then returns the carousel to entry 0.
        GameHarness.press(-7);
        assertEquals(0, GameCanvas.subState);
        turn(key, times);
    }

    @Test
    public void startShowsLogoPromptIntroThenTheMenu() {
        // The states recorded are 0, 2, 1 and 3, in that order.
        assertEquals("0213", seen.toString());
        assertEquals(0, GameCanvas.subState);
        assertTrue(EnemyPool.soundOn);
        for (Image[] set : new Image[][] {EnemyPool.logoImages, EnemyPool.introImages}) {
            for (Image image : set) {
                assertNotNull(image);
            }
        }
    }

    @Test
    public void carouselWrapsAroundBothWays() throws Exception {
        // One step back from entry 0 lands on entry 6, and one step forward from there returns to
        // 0.
        turn(-4, 1);
        assertEquals(6, GameHarness.canvasInt("carouselIndex"));
        turn(-3, 1);
        assertEquals(0, GameHarness.canvasInt("carouselIndex"));
    }

    @Test
    public void startGameOpensTheLevelSelect() throws Exception {
        open(-3, 1, 8);
        // After the level select opens, the index reads 0, so leaving with -7 needs no turning
        // back.
        assertEquals(0, GameHarness.canvasInt("carouselIndex"));
        GameHarness.press(-7);
        assertEquals(0, GameCanvas.subState);
    }

    @Test
    public void soundSettingsOpenAndGoBack() {
        open(-3, 2, 6);
        back(-4, 2);
    }

    @Test
    public void helpPagesWithUpDown() throws Exception {
        open(-3, 3, 5);
        int lines = GameHarness.canvasInt("linesPerPage");
        // This is the index of the last page; for example, a `pageCount` of 25 with 10 lines per
        // page gives (25 - 1) / 10 = 2.
        int last = (GameHarness.canvasInt("pageCount") - 1) / lines;
        assertTrue(last > 0);
        // This loop presses Down one more time than there are page steps, which checks that the
        // index stops at the last page.
        for (int i = 0; i <= last; i++) {
            GameHarness.press(-2);
        }
        assertEquals(last, GameHarness.canvasInt("pageIndex"));
        GameHarness.press(-1);
        assertEquals(last - 1, GameHarness.canvasInt("pageIndex"));
        back(-4, 3);
        // Leaving the help screen resets `pageCount` to -1.
        assertEquals(-1, GameHarness.canvasInt("pageCount"));
    }

    @Test
    public void aboutShowsOnePageAndGoesBack() throws Exception {
        open(-4, 3, 4);
        // The About text has to fit on a single page.
        assertTrue(GameHarness.canvasInt("pageCount") > 0 && GameHarness.canvasInt("pageCount") <= GameHarness.canvasInt("linesPerPage"));
        back(-3, 3);
    }

    @Test
    public void moreGamesShowsItsPageAndGoesBack() {
        // Two steps back from entry 0 pass through 6 and reach entry 5, which opens sub-screen 13.
        open(-4, 2, 13);
        back(-3, 2);
    }

    @Test
    public void cheatCodeShowsTheCodeListOnAnyScreen() {
        open(-3, 3, 5);
        // This renders the canvas into a 240 by 320 image and reads the single pixel at (8, 150),
        // masking off alpha: the pixel is non-black on the help screen and black once the code
        // panel is up.
        Image shot = Image.createImage(240, 320);
        int[] pixel = new int[1];
        StartGame.canvas.paint(shot.getGraphics());
        shot.getRGB(pixel, 0, 1, 8, 150, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 0);
        // These key codes are the characters `*4357#`.
        GameHarness.press(42, 52, 51, 53, 55, 35);
        StartGame.canvas.paint(shot.getGraphics());
        shot.getRGB(pixel, 0, 1, 8, 150, 1, 1);
        assertEquals(0, pixel[0] & 0xffffff);
        GameHarness.press(42);
        back(-4, 3);
    }

    @Test
    public void wrapBreaksAtTheWidthAndAtNewlines() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // `w` is the width of one character, so the limit of `5 * w` fits five of them per line.
        int w = font.charWidth('战');
        // Eleven characters wrap into lines of 5, 5 and 1; the two newlines then give an empty
        // line and a final line, five lines in total.
        String[] lines = EnemyPool.wrapText("战车战车战车战车战车战\n\n车", font, 5 * w);
        assertEquals(5, EnemyPool.lineTotal);
        assertEquals("战车战车战", lines[0]);
        assertEquals("车战车战车", lines[1]);
        assertEquals("战", lines[2]);
        assertEquals("", lines[3]);
        assertEquals("车", lines[4]);
        // The old `lines` array reads "" afterwards, so `wrapText` writes into one shared buffer
        // rather than a fresh array.
        EnemyPool.wrapText("", font, 5 * w);
        assertEquals(1, EnemyPool.lineTotal);
        assertEquals("", lines[0]);
    }

    @Test
    public void wrapKeepsClosingMarksAndStopsAtTheBuffer() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int w = font.charWidth('战');
        // The closing full stop stays on the first line even though it makes that line four
        // characters wide at a limit of three.
        String[] lines = EnemyPool.wrapText("战车战。车", font, 3 * w);
        assertEquals(2, EnemyPool.lineTotal);
        assertEquals("战车战。", lines[0]);
        // At one character per line this text needs more than 40 lines, but `lineTotal` stops at
        // 40.
        EnemyPool.wrapText("战车战车战车战车战车战车战车战车战车战车战车战车战车战车战车战车战车战车战车战车战车", font, w);
        assertEquals(40, EnemyPool.lineTotal);
    }

    @Test
    public void keysStayHeldUntilTheirOwnRelease() {
        GameCanvas canvas = StartGame.canvas;
        canvas.keyPressed(50);
        canvas.keyPressed(56);
        // Releasing 50 clears only 50, and releasing 1000, which was never held, changes nothing.
        canvas.keyReleased(50);
        canvas.keyReleased(1000);
        assertFalse(canvas.isKeyHeld(50));
        assertTrue(canvas.isKeyHeld(56));
        // Key 1000 is not reported as held even after being pressed.
        canvas.keyPressed(1000);
        assertFalse(canvas.isKeyHeld(1000));
        canvas.keyReleased(56);
        assertFalse(canvas.isKeyHeld(56));
    }
}
