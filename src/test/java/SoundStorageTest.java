/*
 * Tests the sound settings in the main menu and the pause menu, the volume steps, pausing and
 * resuming, and saving and loading through the "tank" record store. The music helpers read
 * `EnemyPool`'s players and track through `GameHarness` field access and poll until playback
 * starts. The settings helpers set the game state directly, then press keys the way a player
 * would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundStorageTest {

    /**
     * The menu canvas from start-up; the save point test calls its `autoSaveTick`.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() {
        canvas = GameHarness.toMenu();
    }

    /** The music track's player, or null. */
    private static Player music() {
        try {
            // Any exception here, such as no players yet or a track index out of range, returns
            // null, so callers go on polling.
            return ((Player[]) GameHarness.field(EnemyPool.class, "players"))[(Integer) GameHarness.field(EnemyPool.class, "track")];
        } catch (Exception ex) {
            return null;
        }
    }

    /** Whether the music plays; the first player takes a while to make. */
    private static boolean musicPlays() {
        // This polls for up to 3000 ms; `music()` is called twice, and the null check guards the
        // second call.
        return GameHarness.waitFor(() -> music() != null && music().getState() == Player.STARTED, 3000);
    }

    /** Opens the main menu's sound settings as the menu does, cursor on row `row`. */
    private static void menuSettings(int row) {
        GameCanvas.state = 3;
        GameCanvas.subState = 6;
        // Up is pressed first so the cursor starts on row 0 before Down moves it to row 1.
        GameHarness.press(-1);
        if (row == 1) {
            GameHarness.press(-2);
        }
    }

    @Test
    public void settingsToggleStartsAndStopsTheMenuMusic() throws Exception {
        EnemyPool.soundOn = false;
        // With sound off, starting the music must not make it play, so the select press below is
        // what turns it on.
        EnemyPool.startMusic();
        menuSettings(0);
        GameHarness.press(-5);
        assertTrue(EnemyPool.soundOn);
        assertTrue(musicPlays());
        // Key 53 switches sound off again and stops the player.
        GameHarness.press(53);
        assertFalse(EnemyPool.soundOn);
        assertTrue(music().getState() != Player.STARTED);
    }

    @Test
    public void volumeMovesByTenWithinBounds() {
        EnemyPool.volume = 50;
        menuSettings(1);
        // Each step is 10, so 50 becomes 60; the next five presses would reach 110 but stop at
        // 100.
        GameHarness.press(-4);
        assertEquals(60, EnemyPool.volume);
        GameHarness.press(-4, -4, -4, -4, -4);
        assertEquals(100, EnemyPool.volume);
        // Ten presses of 52 bring 100 down to 0, and the eleventh checks that the volume goes no
        // lower.
        for (int i = 0; i < 11; i++) {
            GameHarness.press(52);
        }
        assertEquals(0, EnemyPool.volume);
    }

    /** Play with scene 0's music, in the pause menu's music settings (mode 6). */
    private static void playSettings() {
        // This loads scene 0's audio before switching to play, so a music player exists to start
        // and stop.
        GameCanvas.stageData.loadAudio(0);
        GameCanvas.state = 4;
        GameCanvas.setMode(6);
        GameHarness.press(-1);
    }

    @Test
    public void pauseMenuToggleStopsAndPlaysTheSceneMusic() throws Exception {
        EnemyPool.soundOn = true;
        playSettings();
        assertTrue(musicPlays());
        // In the pause menu, -6 turns sound off and -5 turns it back on.
        GameHarness.press(-6);
        assertFalse(EnemyPool.soundOn);
        assertTrue(music().getState() != Player.STARTED);
        GameHarness.press(-5);
        assertTrue(musicPlays());
    }

    @Test
    public void pauseWaitsForAKeyThenResumesWithSound() throws Exception {
        EnemyPool.soundOn = true;
        playSettings();
        // Pausing moves the game to state 5 and stops the player without clearing `soundOn`.
        StartGame.instance.pauseApp();
        assertEquals(5, GameCanvas.state);
        assertTrue(EnemyPool.soundOn);
        assertTrue(music().getState() != Player.STARTED);
        // the key that resumes is not also read by the settings screen as a toggle
        GameHarness.press(-5);
        assertEquals(4, GameCanvas.state);
        assertEquals(6, GameHarness.field(GameCanvas.class, "mode"));
        assertTrue(EnemyPool.soundOn);
        assertTrue(musicPlays());
    }

    @Test
    public void missingOrShortRecordKeepsTheDefaults() throws Exception {
        // With no "tank" store, every load keeps the values already in memory.
        RecordStore.deleteRecordStore("tank");
        EnemyPool.unlockLevel = 0;
        EnemyPool.volume = 50;
        EnemyPool.loadMissions();
        EnemyPool.loadSettings();
        assertEquals(0, EnemyPool.unlockLevel);
        assertEquals(50, EnemyPool.volume);
        RecordStore store = RecordStore.openRecordStore("tank", true);
        // A three-byte record is too short to hold the data, so the loads leave the defaults
        // alone.
        store.addRecord(new byte[] {99, 0, 0}, 0, 3);
        store.closeRecordStore();
        EnemyPool.loadMissions();
        EnemyPool.loadScores();
        EnemyPool.loadSettings();
        assertEquals(0, EnemyPool.unlockLevel);
        assertEquals(0, EnemyPool.bestScores[0]);
        assertEquals(50, EnemyPool.volume);
    }

    @Test
    public void savePointRecordIsReadAtTheNextStart() throws Exception {
        EnemyPool.unlockLevel = 3;
        EnemyPool.bestScores[2] = 1234;
        EnemyPool.unlockedWeapons[1] = 2;
        EnemyPool.soundOn = true;
        EnemyPool.volume = 70;
        EnemyPool.saveGame();
        // The tick after a save switches to mode 16; `setMode(0)` then returns to play before the
        // values are reset and read back.
        canvas.autoSaveTick();
        assertEquals(16, GameHarness.field(GameCanvas.class, "mode"));
        GameCanvas.setMode(0);
        EnemyPool.unlockLevel = 0;
        EnemyPool.bestScores[2] = 0;
        EnemyPool.unlockedWeapons[1] = 0;
        EnemyPool.soundOn = false;
        EnemyPool.volume = 50;
        EnemyPool.loadMissions();
        EnemyPool.loadScores();
        EnemyPool.loadOptions();
        EnemyPool.loadSettings();
        // Each value comes back from the record, not from the defaults set just above.
        assertEquals(3, EnemyPool.unlockLevel);
        assertEquals(1234, EnemyPool.bestScores[2]);
        assertEquals(2, EnemyPool.unlockedWeapons[1]);
        assertTrue(EnemyPool.soundOn);
        assertEquals(70, EnemyPool.volume);
    }
}
