import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Missions, npcs, traps, the save point, level ends and the cheat codes, played level by level;
 * each test loads its level with the cheat code *4357#, as a player may.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest {

    /**
     * Tests run in name order, and the letter prefixes fix that order. c, e, f and h start in the
     * level and state the previous test left.
     */
    private static final Player hero() {
        return GameCanvas.hero;
    }

    private static int mode() {
        return GameHarness.canvasInt("mode");
    }

    /**
     * Each char is pressed as its own key code, e.g. '*' is 42 and '#' is 35.
     */
    private static void code(String keys) {
        for (char c : keys.toCharArray()) {
            GameHarness.press(c);
        }
    }

    /** Loads the level with the cheat code and waits for play. */
    private static void level(int n) {
        code("*4357#" + n + "#");
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 4 && mode() == 0 && GameCanvas.level == n
                && hero().isActive(), 20000));
    }

    /** Puts the hero at x, y with the camera on it, as driving there would, in full health. */
    private static void at(int x, int y) {
        hero().energy = 100;
        hero().posX = x;
        hero().posY = y;
        // Centres a 240 x 320 view on the hero, clamped to the map. For example, x = 84 gives
        // cameraX 0.
        GameCanvas.cameraX = Math.max(0, Math.min(x - 120, EnemyPool.mapWidth - 240));
        GameCanvas.cameraY = Math.max(0, Math.min(y - 160, EnemyPool.mapHeight - 320));
        // Gives the game loop time to react to the new position.
        GameHarness.sleep(300);
    }

    /** Pause menu, storage settings: switches the save point on or off, back to play. */
    private static void savePoint() {
        GameHarness.press(-6, -2, -2, -2, -5, -2, -5, 53, -7, -7, -1, -1, -1, -5);
    }

    /** Waits for a dialog and pages it away with 5 until play goes on. */
    private static void readDialogs() {
        assertTrue(GameHarness.waitFor(() -> mode() == 1, 15000));
        // At most ten pages, so a dialog that never ends fails the wait below instead of looping.
        for (int i = 0; i < 10 && mode() == 1; i++) {
            GameHarness.press(53);
            GameHarness.sleep(300);
        }
        assertTrue(GameHarness.waitFor(() -> mode() != 1, 2000));
    }

    private static Npc npc(int id) {
        for (Npc npc : GameCanvas.npcs) {
            // Inactive npcs are skipped, so null means the npc has gone.
            if (npc.spawnIndex == id && npc.isActive()) {
                return npc;
            }
        }
        return null;
    }

    private static int inventory(int id) {
        // Mission ids are counted across all levels, and a level's inventory starts at its first
        // mission id.
        return hero().inventory[id - EnemyPool.missionIds[GameCanvas.level][0]];
    }

    @BeforeClass
    public static void play() {
        GameHarness.toMenu();
        GameHarness.startStage();
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 4 && mode() == 0, 20000));
    }

    @Test
    public void aCodesSetEnergySpeedAndLevel() {
        code("*636#42#");
        assertEquals(42, hero().energy);
        code("*377#5#");
        // The second code puts the step back to 3 for the tests that follow.
        assertEquals(5, Unit.moveStepTable[0]);
        code("*377#3#");
        // a code needs the leading *, and an unknown code sets nothing
        code("636#77#*999#77#");
        assertEquals(42, hero().energy);
        // a bare # closes the panel and leaves the level, and the keys go on working
        code("*4357##");
        assertEquals(0, GameCanvas.level);
        // so do a level the game does not have, and a # typed as the sixteenth key
        code("*4357#9#111111111111111#");
        assertEquals(0, GameCanvas.level);
        level(2);
        // Entering level 2 places the hero at saved position slots 7 and 8.
        assertEquals(EnemyPool.heroSaves[7], hero().posX);
        assertEquals(EnemyPool.heroSaves[8], hero().posY);
    }

    @Test
    public void bMissionsRunInOrderAndTheLevelEndUnlocksTheNext() {
        level(0);
        // Starting from 0 shows the level end raising the unlock to exactly 1.
        EnemyPool.unlockLevel = 0;
        // the scout's mission starts only once the briefing is done
        at(330, 470);
        GameHarness.sleep(500);
        assertEquals(0, inventory(1));
        at(84, 610);
        readDialogs();
        // 2 marks a finished mission, and the briefing npc leaves.
        assertEquals(2, inventory(0));
        assertEquals(null, npc(0));
        at(330, 470);
        readDialogs();
        assertEquals(2, inventory(1));
        at(944, 480);
        readDialogs();
        // Mode 12 is the level end screen, and key 5 goes on to the next level.
        assertTrue(GameHarness.waitFor(() -> mode() == 12, 2000));
        assertEquals(1, EnemyPool.unlockLevel);
        GameHarness.press(53);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 4 && GameCanvas.level == 1 && mode() == 0, 20000));
    }

    @Test
    public void cFollowersComeAlongAndOnlyAllFourLetTheFerryGo() {
        Enemy2 ferry = null;
        for (Enemy2 trap : GameCanvas.traps) {
            // The last live type 18 trap is the ferry.
            ferry = trap.isAlive() && trap.type == 18 ? trap : ferry;
        }
        at(940, 600);
        // Holding Left before the followers are caught leaves the hero at the ferry, so it has not
        // gone.
        GameHarness.hold(-3, 1000);
        assertTrue(hero().posX >= 898);
        int[][] followers = {{5, 300, 200}, {6, 180, 640}, {7, 520, 860}, {8, 960, 120}};
        for (int[] f : followers) {
            Npc npc = npc(f[0]);
            // Standing 60 above a follower starts its dialog once it leaves state 2.
            at(f[1], f[2] - 60);
            assertTrue(GameHarness.waitFor(() -> npc.state != 2, 2000));
            readDialogs();
            assertFalse(npc.isActive());
            assertEquals(2, inventory(f[0]));
        }
        assertEquals(4, EnemyPool.caughtCount);
        at(930, 600);
        GameHarness.hold(-3, 800);
        Enemy2 raft = ferry;
        // With all four caught, the ferry carries the hero left to x 710 and stops there.
        assertTrue(GameHarness.waitFor(() -> raft.posX == 710 && !raft.active && hero().posX < 740, 5000));
        at(640, 650);
        readDialogs();
        assertTrue(GameHarness.waitFor(() -> mode() == 12, 2000));
        GameHarness.press(53);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.level == 2 && mode() == 0, 20000));
    }

    @Test
    public void dHostagesAreFreedByStayingInContact() {
        level(4);
        // 5 is above level 4, so finishing level 4 must leave it at 5.
        EnemyPool.unlockLevel = 5;
        at(200, 305);
        assertTrue(GameHarness.waitFor(() -> Npc.phase == 2, 2000));
        // while the contact bar empties the hero does not drive away
        GameHarness.hold(-4, 500);
        assertEquals(200, hero().posX);
        assertTrue(npc(48).isActive());
        readDialogs();
        assertEquals(null, npc(48));
        assertEquals(1, inventory(48));
        // the first pickup 17 takes its first emitter row
        at(160, 560);
        assertEquals(18, hero().emitterRows[0]);
        int[][] hostages = {{330, 625}, {760, 805}, {900, 305}};
        for (int[] h : hostages) {
            at(h[0], h[1]);
            readDialogs();
        }
        // The three hostages here plus npc 48 make four.
        assertEquals(4, EnemyPool.freedCount);
        // Freeing all four lifts the blocks until the level ends.
        assertTrue(Player.ignoreBlocks);
        at(120, 840);
        readDialogs();
        assertTrue(GameHarness.waitFor(() -> mode() == 12, 2000));
        // finishing a level below the highest unlocked one unlocks nothing more
        assertEquals(5, EnemyPool.unlockLevel);
        assertFalse(Player.ignoreBlocks);
        GameHarness.press(53);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.level == 5 && mode() == 0, 20000));
    }

    @Test
    public void eTheSavePointSavesAndGoes() {
        savePoint();
        // Switching the save point on brings npc 105 into play. Reaching it shows the save screen
        // (mode 16) and removes it.
        assertTrue(GameHarness.waitFor(() -> mode() == 0 && npc(105) != null, 2000));
        at(500, 700);
        assertTrue(GameHarness.waitFor(() -> mode() == 16, 2000));
        assertEquals(null, npc(105));
        GameHarness.press(53);
        assertEquals(0, mode());
    }

    @Test
    public void fTheLastLevelEndsAtTheLowerLeftCorner() {
        at(20, 900);
        // Level 5 is the last, and -6 leaves its end screen for the main menu.
        assertTrue(GameHarness.waitFor(() -> mode() == 12, 2000));
        GameHarness.press(-6);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 3 && GameCanvas.subState == 0, 2000));
        GameHarness.startStage();
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 4 && mode() == 0, 20000));
    }

    @Test
    public void gTheCountdownEndsLevelTwo() {
        // the save point, on since the last level, goes off, and on again once the countdown
        // has filled every npc slot
        savePoint();
        level(2);
        at(420, 240);
        // Forces the countdown to run out at once.
        GameHarness.setField(GameCanvas.class, "countdownSec", 0);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.npcs[9].isActive(), 2000));
        savePoint();
        assertTrue(GameHarness.waitFor(() -> GameHarness.canvasInt("lastMission") == 0, 2000));
        at(140, 190);
        assertTrue(GameHarness.waitFor(() -> mode() == 1, 3000));
        assertEquals(2, inventory(15));
        readDialogs();
        assertTrue(GameHarness.waitFor(() -> mode() == 12, 2000));
        GameHarness.press(53);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.level == 3 && mode() == 0, 20000));
    }

    @Test
    public void hLeverGatesCheckpointAndDamageThenARevisitKeepsOnlySurvivors() {
        // Cell 38, 39 is blocked until the lever opens it.
        assertEquals(1, EnemyPool.walkGrid[38][39]);
        at(520, 706);
        assertTrue(GameHarness.waitFor(() -> EnemyPool.walkGrid[38][39] == 0, 2000));
        for (SkillEffect remora : GameCanvas.remoras) {
            assertFalse(remora.isActive() && remora.type >= 10 && remora.type <= 11);
        }
        at(560, 785);
        // Driving over the checkpoint moves the spawn point.
        assertEquals(560, EnemyPool.heroSpawnX);
        at(640, 560);
        assertTrue(GameHarness.waitFor(() -> hero().energy < 100, 8000));
        level(3);
        // the opened gates are not rebuilt, the rest is, and the hero starts at the checkpoint
        assertEquals(560, hero().posX);
        int left = 0;
        for (SkillEffect remora : GameCanvas.remoras) {
            // Adds one bit per live remora type plus 1 per live type 13 trap. The expected sum
            // means remoras of types 2, 14 and 15 and exactly one trap, so a rebuilt gate of type
            // 10 or 11 would change it.
            left += remora.isActive() ? 1 << remora.type : 0;
        }
        for (Enemy2 trap : GameCanvas.traps) {
            left += trap.isAlive() && trap.type == 13 ? 1 : 0;
        }
        assertEquals((1 << 2) + (1 << 14) + (1 << 15) + 1, left);
        assertTrue(npc(22) != null);
        // a level entered after the revisit is built whole
        level(4);
        assertTrue(npc(48) != null);
    }
}
