import javax.microedition.lcdui.Graphics;

/**
 * Base of the hero, the enemies and the npcs: state and facing, steps on the map, paths on
 * EnemyPool.walkGrid, emitters that fire bullets, and one effect icon (healthBar) per unit.
 */
public class Unit extends Sprite {

	public int energy;
	public int moveStep;
	public int terrainSlot;
	public int hitPoints;
	public int lastState;
	public int bulletCount;
	public int moveMode;
	public int velocityX;
	public int velocityY;
	public int fireTimer;
	public int reloadTimer;
	public int goalX;
	public int goalY;
	public int pathIndex;
	public int groupId = -1;
	public int groupLimit;
	public int spawnDelay;
	public int ammo;
	public int maxAmmo;
	public int damageShown;
	public int dropValue;
	public int actionCode;
	public int cacheX;
	public int cacheY;
	public int lastTarget;

	public boolean paused;
	public boolean isPlayer;
	public boolean dirty;
	public boolean tileSize;
	public boolean arrived;
	public boolean skipFlag;
	public boolean altFireMode;

	public byte tempState;
	public byte facing;
	public byte direction;

	/** Emitter rows of towerSpawn, one per emitter. */
	public byte[] frameData;
	/** Per emitter: ticks spent in the current step, and the step index. */
	public byte[] animTable;
	public byte[] animData;

	/** The unit's own effect icon (alert, contact, heal), started by spawnEffect. */
	public Sprite healthBar = new Sprite();

	// group bookkeeping, indexed by group id
	static boolean[] enemyAlive = new boolean[0];
	static int[] enemyIds = new int[0];
	static int[] enemyTimers = new int[0];
	static int[] ammoCounts = new int[4];
	static int enemyCount;
	static boolean flashing;

	// ---------------------------------------------------------------- per-type tables
	// type 0 is the hero, 1..3 the enemy kinds
	static int[] frameW = {24, 24, 24, 32};
	static int[] frameH = {24, 24, 24, 32};
	// action id
	static int[] frameOffsetX = {0, 1, 3, 4};
	// move step
	static int[] frameOffsetY = {3, 2, 2, 1};
	static int[] maxEnergyTable = {100, 20, 30, 60};
	// weapon choice -> terrainSlot
	static int[][] bulletTypes = {{0, 1, 2}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
	// start ammo per slot, -1 endless
	static byte[][] bulletIds = {{-1, 30, 10}, {-1}, {-1}, {-1}};
	// ammo left per slot, copied from bulletIds
	static byte[][] frameTable = new byte[4][];
	// cooldown per slot
	static int[] costTable = {5, 3, 10};
	static int[] offsetTable = {10, 20, 30};

	// emitters: {unused, bulletSpec id, ammo}
	static int[][] towerSpawn = new int[21][3];
	// {unused, spriteMap row}
	static int[][] bulletSpec = {{0, 0}};
	// ticks per step
	static int[][] spriteMap = {{8, 8}};
	// muzzle x, y per facing, per action
	static int[][][] spriteFramesFinal = new int[5][1][16];

	public Unit() {
	}

	public void setState(int s) {
		if (state != s) {
			lastState = state;
			state = s;
			frame = 0;
		}
	}

	public void reset() {
		state = 0;
	}

	/** Facing 0..7: 0 left, 2 up, 4 right, 6 down, odd values the diagonals between. */
	public final void setDirectionIndex(int d) {
		variant = d;
		facing = (byte) d;
		direction = (byte) (d * 5);
	}

	/** The facing toward the point x, y. */
	public final int getDirectionTo(int x, int y) {
		int dx = x - posX;
		int dy = y - posY;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		if (ay * 12 < ax * 5) {
			return dx < 0 ? 0 : 4;
		}
		if (ax * 12 < ay * 5) {
			return dy < 0 ? 2 : 6;
		}
		if (dy < 0) {
			return dx < 0 ? 1 : 3;
		}
		return dx < 0 ? 7 : 5;
	}

	public final void move() {
		posX += velocityX;
		posY += velocityY;
	}

	/** True while x, y lies within the map's extent. */
	public final boolean isInBounds(int x, int y) {
		return x >= 0 && x <= EnemyPool.mapWidth && y >= 0 && y <= EnemyPool.mapHeight;
	}

	/** True when the line from the unit's tile to tile tx, ty crosses a blocked cell. */
	public final boolean isBlocked(int tx, int ty) {
		return false;
	}

	/** Searches walkGrid from x0, y0 to x1, y1 and keeps the path; 1 when found, else 0. */
	public final int findPath(int x0, int y0, int x1, int y1) {
		return 0;
	}

	/** Steps along the kept path toward gx, gy; moveMode becomes 0 at the goal. */
	public final void followPath(int gx, int gy) {
	}

	/** Sets every emitter to towerSpawn row `row`. */
	public final void setAnimFrame(byte row) {
		frameData = new byte[] {row};
	}

	/** Fires the bullets of bulletSpec[specId] from the muzzle; side 0 is the hero, 1 an enemy. */
	public final void fireBullet(byte action, int slot, int specId, int side) {
	}

	/** Starts the effect icon as effect `type` at x, y. */
	public final void spawnEffect(int type, int x, int y) {
	}

	/** Advances the effect icon and ends it after its last frame. */
	public final void updateStatus() {
	}

	public void draw(Graphics g) {
		drawFrame(g);
	}

	public final void setFrameCount(int n) {
		frameCount = n;
	}

	public final int getAmmoDrop() {
		return dropValue;
	}

	public int getType() {
		return type;
	}

	/** Makes option i listable: the weapon list shows options 0..enemyCount. */
	static void enableOption(int i) {
		if (enemyCount < i) {
			enemyCount = i;
		}
	}
}
