/*
 * Plays one game session across tests run in name order, each starting where the previous one left
 * the game. The a-test selects and loads level 0; b to d drive the hero, HUD keys and pause menu
 * on it; e kills the hero and returns to the menu; f reloads level 0 through the loader flags; g
 * to i check map helpers, direction steps and the camera there. Keys go through GameHarness.press
 * and hold, and private canvas fields such as mode, selection and radarShown are read by
 * reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level select, loading, driving, camera, HUD keys, pause menu and death, as one game runs them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    private static void toPlay() {
        // Play counts as started at state 4 with mode 0; waits up to 15 seconds.
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 4 && GameHarness.canvasInt("mode") == 0, 15000));
    }

    @Test
    public void a_levelSelectMovesWithinUnlockedStagesAndLoadsTheChosenOne() {
        GameHarness.toMenu();
        // Unlocks stages up to 1, so the select can move to 1 but no further.
        EnemyPool.unlockLevel = 1;
        GameHarness.press(-5);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.subState == 8, 2000));
        // the background dropped at the game's start is drawn again
        assertTrue(GameHarness.waitFor(() -> EnemyPool.menuImages[0] != null, 2000));
        // Two -2 presses leave the selection at 1, the unlocked limit; -1 then moves back to 0
        // before -5 loads it.
        GameHarness.press(-2, -2);
        assertEquals(1, GameHarness.canvasInt("selection"));
        GameHarness.press(-1, -5);
        assertEquals(0, GameCanvas.level);
        toPlay();
        // Level 0's map data has 64 entries, and the hero stands at the saved start held in
        // heroSaves 1 and 2.
        assertEquals(64, EnemyPool.mapData.length);
        assertEquals(EnemyPool.heroSaves[1], GameCanvas.hero.posX);
        assertEquals(EnemyPool.heroSaves[2], GameCanvas.hero.posY);
        assertTrue(GameCanvas.hero.isActive());
    }

    @Test
    public void b_obstacleEdgeAndWallStopTheHeroAndTheCameraFollows() {
        Player hero = GameCanvas.hero;
        // Key -4 held three seconds stops the hero at x 147 to 149, short of the column-10
        // obstacle whose tile starts at pixel 160.
        GameHarness.hold(-4, 3000);
        assertTrue("obstacle at column 10", hero.posX >= 147 && hero.posX <= 149);
        GameHarness.hold(-3, 3000);
        assertTrue("left map edge", hero.posX >= 15 && hero.posX <= 17);
        int y = hero.posY;
        int camY = GameCanvas.cameraY;
        // Key -1 for a second moves both the hero and the camera up.
        GameHarness.hold(-1, 1000);
        assertTrue(hero.posY < y && GameCanvas.cameraY < camY);
        // Key 56 held ten seconds reaches the bottom wall rows, leaving the camera at its lowest,
        // map height less screen height.
        GameHarness.hold(56, 10000);
        assertTrue("wall rows at the bottom", hero.posY >= 989 && hero.posY <= 991);
        assertEquals(EnemyPool.mapHeight - EnemyPool.screenHeight, GameCanvas.cameraY);
        // a camera pushed past the map is clamped back
        GameCanvas.cameraX = 5000;
        assertTrue(GameHarness.waitFor(() -> GameCanvas.cameraX <= EnemyPool.mapWidth - EnemyPool.screenWidth, 1000));
    }

    @Test
    public void c_hudKeys() {
        // Keys 48, 55 and 42 toggle alt fire, toggle the radar and spend one special charge, and
        // 42 must leave an active type-4 remora.
        boolean alt = GameCanvas.hero.altFireMode;
        GameHarness.press(48);
        assertTrue(alt != GameCanvas.hero.altFireMode);
        int radar = GameHarness.canvasInt("radarShown");
        GameHarness.press(55);
        assertEquals(1 - radar, GameHarness.canvasInt("radarShown"));
        int charges = Player.specialCharges;
        GameHarness.press(42);
        assertEquals(charges - 1, Player.specialCharges);
        boolean held = false;
        for (SkillEffect effect : GameCanvas.remoras) {
            held |= effect.isActive() && effect.type == 4;
        }
        assertTrue(held);
        // Energy above the table maximum is brought back to maxEnergyTable[0] within a second.
        GameCanvas.hero.energy = 500;
        assertTrue(GameHarness.waitFor(() -> GameCanvas.hero.energy == Unit.maxEnergyTable[0], 1000));
    }

    @Test
    public void d_pauseMenuOpensEachEntry() {
        // Each pair is a key and the mode expected after it: from play -6 gives mode 2, -2 moves
        // down, -5 enters an entry and -7 goes back.
        int[][] steps = {{-6, 2}, {-2, 2}, {-5, 14}, {-7, 2}, {-2, 2}, {-5, 13}, {-7, 2}, {-2, 2}, {-5, 15},
                {-5, 6}, {-7, 15}, {-2, 15}, {-5, 5}, {-7, 15}, {-7, 2}, {-2, 2}, {-5, 101}, {-7, 2}, {-5, 0},
                {-6, 2}, {-2, 2}, {-2, 2}, {-2, 2}, {-2, 2}, {-5, 101}};
        for (int[] step : steps) {
            GameHarness.press(step[0]);
            assertEquals("after key " + step[0], step[1], GameHarness.canvasInt("mode"));
        }
        // From the last entry, -6 returns to the main menu.
        GameHarness.press(-6);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 3 && GameCanvas.subState == 0, 1000));
    }

    @Test
    public void e_killedHeroShowsFailAndReturnsToTheMenu() {
        GameHarness.startStage();
        toPlay();
        // Energy -1000 kills the hero at once; the fail image must be loaded, and key 53 leaves to
        // the menu with heroSpawnX cleared to -1.
        GameCanvas.hero.addEnergy(-1000);
        assertFalse(GameCanvas.hero.isActive());
        assertNotNull(EnemyPool.failImage);
        GameHarness.press(53);
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 3 && GameCanvas.subState == 0, 1000));
        assertEquals(-1, EnemyPool.heroSpawnX);
    }

    @Test
    public void f_playWaitsForTheLoader() {
        // With loadReady false, the game set to state 3 and subState 2 for level 0 scene 0 stays
        // there for three seconds.
        EnemyPool.loadReady = false;
        EnemyPool.loadDone = true;
        GameCanvas.level = 0;
        GameCanvas.sceneId = 0;
        GameCanvas.subState = 2;
        GameCanvas.state = 3;
        GameHarness.sleep(3000);
        assertTrue("still loading", GameCanvas.state == 3 && GameCanvas.subState == 2);
        // Once ready, play starts, loadDone is cleared and the hero stands at its saved start
        // again.
        EnemyPool.loadReady = true;
        toPlay();
        assertFalse(EnemyPool.loadDone);
        assertEquals(EnemyPool.heroSaves[1], GameCanvas.hero.posX);
    }

    @Test
    public void g_mapEdgesAndWalls() {
        EnemyPool map = GameCanvas.stageData;
        // Positions beyond the map read tile 0, yet isSolid reports every edge case solid, so the
        // border blocks like a wall.
        assertEquals(0, EnemyPool.tileAt(-72, -62));
        assertEquals(0, EnemyPool.tileAt(64, 0));
        assertTrue(map.isSolid(-1, 10) && map.isSolid(64, 10) && map.isSolid(10, -1) && map.isSolid(10, 64));
        // level 0: open ground at the start, an obstacle (code 2) at column 10 row 48, walls below
        assertFalse(map.isSolid(5, 48));
        assertEquals(2, EnemyPool.tileAt(10, 48));
        assertTrue(map.isSolid(10, 48));
        assertEquals(1, EnemyPool.tileAt(5, 62));
        assertTrue(map.isSolid(5, 62));
    }

    @Test
    public void h_directionSteps() {
        // Each row is a direction code with its x and y step at speed 3: codes 0, 10, 20 and 30
        // move straight by 3, and 5, 15, 25 and 35 move diagonally by 2 on each axis.
        int[][] steps = {{0, -3, 0}, {10, 0, -3}, {20, 3, 0}, {30, 0, 3}, {5, -2, -2}, {15, 2, -2}, {25, 2, 2}, {35, -2, 2}};
        for (int[] s : steps) {
            assertEquals("x of code " + s[0], s[1], EnemyPool.getDeltaX(3, s[0]));
            assertEquals("y of code " + s[0], s[2], EnemyPool.getDeltaY(3, s[0]));
        }
        Unit unit = new Unit();
        unit.posX = 100;
        unit.posY = 100;
        // From (100,100), the target (150,50) gives index 3 and (100,300) gives index 6, and index
        // 6 sets direction code 30.
        assertEquals(3, unit.getDirectionTo(150, 50));
        assertEquals(6, unit.getDirectionTo(100, 300));
        unit.setDirectionIndex(6);
        assertEquals(30, unit.direction);
    }

    @Test
    public void i_aGroupedEnemyOnScreenHoldsTheCameraAndKeepsTheHeroInView() {
        Player hero = GameCanvas.hero;
        for (Enemy unit : GameCanvas.units) {
            unit.reset();
        }
        Enemy enemy = GameCanvas.units[0];
        // An enemy of group 1 with limit 1, placed 100 pixels right of and 60 above the hero.
        enemy.setup(0, (byte) 2, (byte) -1, hero.posX + 100, hero.posY - 60, (byte) 0, 0, (byte) -1, 1, 0, 0, 1, 1);
        int camY = GameCanvas.cameraY;
        // While that enemy is on screen, holding -2 for six seconds leaves the camera still, and
        // the hero stops inside the bottom of the view.
        GameHarness.hold(-2, 6000);
        assertEquals(camY, GameCanvas.cameraY);
        assertTrue("hero stopped at the bottom of the view", hero.posY - camY > 300 && hero.posY - camY <= EnemyPool.screenHeight);
        // off screen but within the map, the group no longer holds the camera
        enemy.posX = hero.posX + 600;
        GameHarness.hold(-2, 1000);
        assertTrue(GameCanvas.cameraY > camY);
        assertTrue(hero.posY - GameCanvas.cameraY <= EnemyPool.screenHeight);
    }
}
