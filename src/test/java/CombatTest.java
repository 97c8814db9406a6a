/*
 * Tests combat rules in one running game: the a-tests build small walk grids in EnemyPool's static
 * fields and drive Unit, Bullet, Enemy and the hero by hand, while the z-test starts a stage and
 * lets the game loop play it. Name-ascending method order runs every a-test before the z-test, so
 * the hand-built grids are used before the level is loaded. Units, the blast pool and the grid are
 * static and shared by all tests, so the enemy helper resets every unit and blast before it sets
 * up the one enemy a test uses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Combat. The rule tests (a..) run at the main menu, where the game loop leaves the units, the
 * hero and the map alone, on small walk grids of their own; the play tests (z..) then fight on
 * level 0 through the game loop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

    @BeforeClass
    public static void toMenu() {
        // Starts the game once for the class and waits at the main menu before any test touches
        // the static game state.
        GameHarness.toMenu();
    }

    /** Rows of the walk grid, '#' blocked; allocates the path buffers as initLevel does. */
    private static void grid(String... rows) {
        // The first row's length sets the column count, so every row must be at least that long
        // and there must be at least one row.
        int cols = rows[0].length();
        EnemyPool.mapCols = cols;
        EnemyPool.mapRows = rows.length;
        // Tiles are 16 pixels, so the pixel sizes are the tile counts shifted left by 4; a
        // 10-column grid is 160 pixels wide.
        EnemyPool.mapWidth = cols << 4;
        EnemyPool.mapHeight = rows.length << 4;
        // Indexed [x][y], column first, holding 1 for '#' and 0 for any other character.
        EnemyPool.walkGrid = new byte[cols][rows.length];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < cols; x++) {
                EnemyPool.walkGrid[x][y] = (byte) (rows[y].charAt(x) == '#' ? 1 : 0);
            }
        }
        // The queue and predecessor buffers get two slots beyond the cell count, and the visit
        // table one extra column and row.
        int cells = cols * rows.length + 2;
        EnemyPool.pathQueue = new int[cells];
        EnemyPool.pathPrev = new int[cells];
        EnemyPool.pathVisit = new int[cols + 1][rows.length + 1];
    }

    private static int at(int tile) {
        // Centre pixel of a tile: tile 2 gives 32 + 8 = 40.
        return (tile << 4) + 8;
    }

    private static Sprite[] blasts() {
        // Reading the private field returns the game's own array, so clearing blast states through
        // it changes the live pool.
        return (Sprite[]) GameHarness.field(GameCanvas.class, "blastPool");
    }

    /** An enemy of kind 0 in unit slot 0 at tile x, y; every other unit and blast is idle. */
    private static Enemy enemy(int x, int y, int delay, int group, int limit) {
        // Resetting every unit first leaves slot 0 as the only configured enemy for bullet and
        // group checks.
        for (int i = 0; i < GameCanvas.units.length; i++) {
            GameCanvas.units[i].reset();
        }
        for (Sprite blast : blasts()) {
            blast.state = 0;
        }
        Enemy enemy = GameCanvas.units[0];
        // Only delay, group and limit, the last three arguments, vary between tests; the other
        // values are the same kind-0 setup used throughout.
        enemy.setup(0, (byte) 0, (byte) -1, at(x), at(y), (byte) 3, 0, (byte) -1, 1, 0, delay, group, limit);
        return enemy;
    }

    private static void hero(int x, int y) {
        Player.firstSpawn = true;
        GameCanvas.hero.spawn((byte) 0, (byte) 0, at(x), at(y), (byte) 2, 4);
    }

    /** Flies the bullet until it stops; returns its last position. */
    private static int[] fly(int kind, int mode, int x, int y) {
        Bullet bullet = new Bullet();
        bullet.fire(kind, mode, x, y, 10);
        // At most 100 updates, so a bullet that never stops ends the loop and fails the assert
        // below instead of hanging.
        for (int i = 0; i < 100 && bullet.isActive(); i++) {
            bullet.update();
        }
        assertFalse(bullet.isActive());
        // Returns tiles, not pixels, by shifting each coordinate right by 4.
        return new int[] {bullet.posX >> 4, bullet.posY >> 4};
    }

    /** True when a blast burns at x, y. */
    private static boolean blastAt(int x, int y) {
        for (Sprite blast : blasts()) {
            // Compares exact pixels, so a blast one pixel off the given point does not match.
            if (blast.isActive() && blast.posX == x && blast.posY == y) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPathGoesRoundTheWall() {
        // A wall in column 5, rows 1 to 3, stands between tiles (2,2) and (8,2); only rows 0 and 4
        // lead round it.
        grid("..........",
             ".....#....",
             ".....#....",
             ".....#....",
             "..........");
        Unit unit = new Unit();
        unit.posX = at(2);
        unit.posY = at(2);
        unit.moveStep = 3;
        // findPath returns 1 when a route exists; the goal is 3 pixels right of tile 8's centre,
        // so the walk must end on an off-centre pixel.
        assertEquals(1, unit.findPath(unit.posX, unit.posY, at(8) + 3, at(2)));
        unit.moveMode = 1;
        // Up to 200 steps, and after each one the unit must stand in an open cell, so it never
        // cuts through a wall corner.
        for (int i = 0; i < 200 && unit.moveMode == 1; i++) {
            unit.followPath(at(8) + 3, at(2));
            assertEquals(0, EnemyPool.walkGrid[unit.posX >> 4][unit.posY >> 4]);
        }
        // moveMode back at 0 marks arrival, checked against the exact goal pixel.
        assertEquals(0, unit.moveMode);
        assertEquals(at(8) + 3, unit.posX);
        assertEquals(at(2), unit.posY);
    }

    @Test
    public void aPathIsNotFoundIntoAClosedRoom() {
        // Tile (3,2) is enclosed by the ring of '#' cells, and the second goal, tile 9, lies
        // beyond the 6-column grid.
        grid("......",
             "..###.",
             "..#.#.",
             "..###.");
        Unit unit = new Unit();
        unit.posX = at(0);
        unit.posY = at(0);
        assertEquals(0, unit.findPath(unit.posX, unit.posY, at(3), at(2)));
        assertEquals(0, unit.findPath(unit.posX, unit.posY, at(9), at(0)));
        // no squeezing diagonally between two blocked cells
        grid(".#",
             "#.");
        assertEquals(0, unit.findPath(at(0), at(0), at(1), at(1)));
    }

    @Test
    public void aSightIsCutByAWallOnly() {
        // The only wall is tile (3,1), on the unit's own row.
        grid("........",
             "...#....",
             "........");
        Unit unit = new Unit();
        unit.posX = at(0);
        unit.posY = at(1);
        // Targets are in tiles: (6,1) lies straight through the wall, while (6,0) and (2,2) have
        // clear lines from tile (0,1).
        assertTrue(unit.isBlocked(6, 1));
        assertFalse(unit.isBlocked(6, 0));
        assertFalse(unit.isBlocked(2, 2));
    }

    @Test
    public void aBulletHitsTheFirstEnemyOrStopsAtAWallOrTheEdge() {
        // Wall at tile (6,2); the 10-column grid ends at pixel 160, so a bullet with nothing in
        // its way stops at tile 10.
        grid("..........",
             "..........",
             "......#...");
        Enemy enemy = enemy(5, 0, 0, -1, 0);
        int energy = enemy.energy;
        // missing: past the enemy's row to the map edge, and into the wall
        assertEquals(10, fly(0, 20, at(0), at(1))[0]);
        assertEquals(6, fly(0, 20, at(0), at(2))[0]);
        assertEquals(energy, enemy.energy);
        // an enemy bullet passes the enemy; a hero bullet hits it
        assertEquals(10, fly(Bullet.ENEMY_KIND, 20, at(0), at(0) - 4)[0]);
        assertEquals(energy, enemy.energy);
        // Four pixels above row 0's centre, the hero bullet stops at tile 4 beside the enemy at
        // tile 5 and takes 10 energy, the same 10 that fly passes to fire.
        assertEquals(4, fly(0, 20, at(0), at(0) - 4)[0]);
        assertEquals(energy - 10, enemy.energy);
        // Clears the enemy so later tests do not meet it.
        enemy.reset();
    }

    @Test
    public void aEnemyBulletsHurtTheHero() {
        grid("..........",
             "..........");
        // Sets up and at once resets the only enemy, so no unit stands in the bullets' path along
        // the hero's row.
        enemy(0, 0, 0, -1, 0).reset();
        hero(7, 1);
        // A hero-kind bullet leaves the hero at 100 energy; the enemy kind below takes 10.
        fly(0, 20, at(0), at(1) - 4);
        assertEquals(100, GameCanvas.hero.energy);
        fly(Bullet.ENEMY_KIND, 20, at(0), at(1) - 4);
        assertEquals(90, GameCanvas.hero.energy);
    }

    @Test
    public void aDeadEnemyRespawnsAsItsDelaySays() {
        grid("................",
             "................");
        // The respawn reads level 0's spawn records, so the level is set before the death.
        GameCanvas.level = 0;
        Enemy enemy = enemy(3, 1, 1, -1, 0);
        int kills = EnemyPool.killCounts[0];
        // Energy -100 exceeds the 20 an enemy holds, so the next update handles the death and
        // leaves a blast on the old tile.
        enemy.addEnergy(-100);
        enemy.update();
        assertTrue(blastAt(at(3), at(1)));
        // back at the first spawn record of level 0, with full energy
        assertEquals(2, enemy.state);
        assertEquals(232, enemy.posX);
        assertEquals(98, enemy.posY);
        assertEquals(20, enemy.energy);
        assertEquals(kills + 1, EnemyPool.killCounts[0]);
        // With a delay of 1 the enemy came back once; a second death leaves it inactive and still
        // adds a kill.
        enemy.addEnergy(-100);
        enemy.update();
        assertFalse(enemy.isActive());
        assertEquals(kills + 2, EnemyPool.killCounts[0]);
    }

    @Test
    public void aGroupComesBackWhenAllItsMembersAreDead() {
        grid("................",
             "................");
        GameCanvas.level = 0;
        // One-element arrays for the alive flag, id and timer of group 0, the group passed to
        // every member's setup.
        Player.enemyAlive = new boolean[1];
        Player.enemyIds = new int[1];
        Player.enemyTimers = new int[1];
        // Units 0 to 2 share delay 100, group 0 and limit 3.
        enemy(1, 1, 100, 0, 3);
        Enemy[] group = {GameCanvas.units[0], GameCanvas.units[1], GameCanvas.units[2]};
        for (int i = 1; i < 3; i++) {
            group[i].setup(0, (byte) 0, (byte) -1, at(i), at(1), (byte) 3, 0, (byte) -1, 1, 0, 100, 0, 3);
        }
        for (int i = 0; i < 3; i++) {
            int x = group[i].posX;
            int y = group[i].posY;
            group[i].addEnergy(-100);
            group[i].update();
            // A killed member waits in state 6; group[0] stays at 6 until the third death, when
            // the updates move all three to state 2.
            assertEquals(6, group[i].state);
            assertTrue(blastAt(x, y));
            for (Enemy member : group) {
                member.update();
            }
            assertEquals(i < 2 ? 6 : 2, group[0].state);
        }
        for (Enemy member : group) {
            assertEquals(2, member.state);
            assertEquals(232, member.posX);
        }
        // Once the group is back, its alive flag is cleared and its timer is 0.
        assertFalse(Player.enemyAlive[0]);
        assertEquals(0, Player.enemyTimers[0]);
        for (Enemy member : group) {
            member.reset();
        }
    }
    @Test
    public void aWeaponsThreeAndFourStrikeTheEnemiesOnScreen() throws Exception {
        // A 32-column grid with the camera at 0: the near enemy is at tile 9 (pixel 152), the far
        // one at tile 25 (pixel 408).
        grid("................................",
             "................................",
             "................................",
             "................................",
             "................................",
             "................................",
             "................................",
             "................................",
             "................................",
             "................................",
             "................................");
        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 0;
        hero(2, 10);
        Enemy near = enemy(9, 3, 0, -1, 0);
        Enemy far = GameCanvas.units[1];
        far.setup(0, (byte) 0, (byte) -1, at(25), at(3), (byte) 3, 0, (byte) -1, 1, 0, 0, -1, 0);
        // 4: a bullet flies from the hero at the enemy on screen, off the eight facings
        GameCanvas.hero.setWeapon(4);
        // The bullets are updated 40 times through the reflected bulletsGroup array, not by the
        // game loop.
        java.lang.reflect.Field field = GameCanvas.class.getDeclaredField("bulletsGroup");
        field.setAccessible(true);
        for (int tick = 0; tick < 40; tick++) {
            for (Bullet bullet : (Bullet[]) field.get(null)) {
                if (bullet.isActive()) {
                    bullet.update();
                }
            }
        }
        // The near enemy ends in state 4, while the far one keeps its full 20 energy.
        assertEquals(4, near.state);
        assertEquals(20, far.energy);
        // 3: the enemies on screen lose all their energy
        near.setup(0, (byte) 0, (byte) -1, at(9), at(3), (byte) 3, 0, (byte) -1, 1, 0, 0, -1, 0);
        GameCanvas.hero.setWeapon(3);
        assertEquals(4, near.state);
        assertEquals(2, far.state);
        far.reset();
        near.reset();
    }
    @Test
    public void zOnLevelZeroAPatrolShootsTheHeroAndDiesUnderAutofire() {
        // Starts the stage from the level select and waits for play with both the hero and unit 0
        // active.
        GameHarness.startStage();
        Enemy enemy = GameCanvas.units[0];
        assertTrue(GameHarness.waitFor(() -> GameCanvas.state == 4 && GameCanvas.hero.isActive()
                && enemy.isActive(), 20000));
        // the scene's first unit patrols left along y 939; the hero waits in its way, facing it
        assertEquals(939, enemy.posY);
        int kills = EnemyPool.killCounts[0];
        Player hero = GameCanvas.hero;
        hero.setDirectionIndex(4);
        hero.posY = 939;
        // Puts the hero on the enemy's row, 110 pixels to its left.
        hero.posX = enemy.posX - 110;
        // Waits for an enemy shot to lower the hero's energy before key '5' turns autofire on.
        assertTrue(GameHarness.waitFor(() -> hero.energy < 100, 10000));
        GameHarness.press('5');
        assertTrue(hero.autoFire);
        // A rise in the kind-0 kill count within ten seconds shows that autofire killed the enemy.
        assertTrue(GameHarness.waitFor(() -> EnemyPool.killCounts[0] > kills, 10000));
        assertFalse(enemy.isActive());
    }
}
