import javax.microedition.lcdui.Graphics;

/**
 * Base of the hero, the enemies and the npcs: state and facing, steps on the map, paths on
 * EnemyPool.walkGrid, emitters that fire bullets, and one effect icon per unit.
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
	public int targetX;
	public int targetY;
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
	public boolean aiming;
	public boolean arrived;
	public boolean skipFlag;
	public boolean altFireMode;

	public byte tempState;
	public byte facing;
	public byte direction;

	/** The row of emitters each of the unit's emitters fires by. */
	public byte[] emitterRows;
	/** Per emitter: ticks spent in the current step, and the step index. */
	public byte[] emitterTicks;
	public byte[] emitterSteps;

	/** The unit's own effect icon (alert, contact, heal), started by spawnEffect. */
	public Sprite effectIcon = new Sprite();

	// group bookkeeping, indexed by group id: the group is due to come back, members died,
	// members come back
	static boolean[] enemyAlive = new boolean[0];
	static int[] enemyIds = new int[0];
	static int[] enemyTimers = new int[0];
	static int[] ammoCounts = new int[4];
	static int enemyCount;
	static boolean flashing;

	// type 0 is the hero, 1..3 the enemy kinds
	// frame size; actions 1 and 4 draw 24 px frames, action 3 32 px ones
	static int[] frameW = {24, 24, 32, 24};
	static int[] frameH = {24, 24, 32, 24};
	// action id
	static int[] actionTable = {0, 1, 3, 4};
	// move step
	static int[] moveStepTable = {3, 2, 2, 1};
	static int[] maxEnergyTable = {100, 20, 40, 60};
	// weapon choice -> terrainSlot
	static int[][] weaponSlots = {{0, 1, 2}, {0}, {1}, {2}};
	// start ammo per slot, -1 endless
	static byte[][] startAmmo = {{-1, 60, 20}, {-1}, {-1}, {-1}};
	// ammo left per slot, copied from startAmmo
	static byte[][] ammoLeft = new byte[4][];
	// cooldown per slot
	static int[] cooldownTable = {5, 3, 10};
	static int[] rewardTable = {10, 20, 30};

	/**
	 * Emitters: {unused, bulletSpec id, ammo}. Rows 0..2, 3..5, 6..8 and 18..20 are the three
	 * levels of the hero's pickups 16, 13, 15 and 17 (18 is the start); row 12 is the enemies'.
	 */
	static int[][] emitters = {{0, 0, 99}, {0, 1, 99}, {0, 2, 99}, {0, 3, 99}, {0, 4, 99},
			{0, 5, 99}, {0, 6, 99}, {0, 7, 99}, {0, 8, 99}, {0, 12, 99}, {0, 12, 99}, {0, 12, 99},
			{0, 12, 99}, {0, 12, 99}, {0, 12, 99}, {0, 12, 99}, {0, 12, 99}, {0, 12, 99},
			{0, 9, 99}, {0, 10, 99}, {0, 11, 99}};
	// {bullet kind, stepTicks row, power, bullets side by side}
	static int[][] bulletSpec = {{1, 1, 5, 1}, {1, 1, 5, 2}, {1, 1, 5, 3}, {2, 2, 20, 1},
			{2, 2, 20, 2}, {2, 2, 20, 3}, {3, 3, 7, 1}, {3, 3, 7, 2}, {3, 3, 7, 3}, {0, 0, 10, 1},
			{0, 0, 10, 2}, {0, 0, 10, 3}, {4, 4, 5, 1}};
	// ticks per step; each step but the last ends with a shot
	static int[][] stepTicks = {{4, 4}, {2, 2, 2, 10}, {8, 8}, {2, 2}, {12, 12}};
	// muzzle x, y per facing, per action
	static int[][][] muzzleOffsets = {
			{{-14, -12, -10, -22, 0, -26, 10, -22, 14, -12, 10, -2, 0, 2, -10, -2}},
			{{-14, -12, -10, -22, 0, -26, 10, -22, 14, -12, 10, -2, 0, 2, -10, -2}},
			{{0}},
			{{-18, -16, -13, -29, 0, -34, 13, -29, 18, -16, 13, -3, 0, 2, -13, -3}},
			{{-14, -12, -10, -22, 0, -26, 10, -22, 14, -12, 10, -2, 0, 2, -10, -2}}};
	// neighbour steps of the path search: four sides, then the diagonals
	private static final int[] stepX = {-1, 1, 0, 0, -1, 1, -1, 1};
	private static final int[] stepY = {0, 0, -1, 1, -1, -1, 1, 1};
	private static int searchId;
	// bullets of one shot
	private static int[] shotX = new int[3];
	private static int[] shotY = new int[3];
	private static byte[] shotPower = new byte[3];

	// the kept path: cell col * mapRows + row per node, cacheY nodes
	private int[] path = new int[0];
	// where the effect icon sits relative to the unit
	private int effectX;
	private int effectY;

	public Unit() {
	}

	public void setState(int s) {
		if (state != s) {
			lastState = state;
			state = s;
			// The frame restarts only when the state really changes. Setting the same state again
			// keeps the animation running.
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
		// Facing d is direction code d * 5, so facing 2 (up) is code 10.
		direction = (byte) (d * 5);
	}

	/** The facing toward the point x, y. */
	public final int getDirectionTo(int x, int y) {
		int dx = x - posX;
		int dy = y - posY;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		// 5/12 is about tan 22.6 degrees. A point within that angle of an axis gets a straight
		// facing: dx 12, dy 4 gives 4 (right). A point on the unit itself returns 5.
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

	/** True while the screen position x, y lies within the 240x320 view. */
	public final boolean isInBounds(int x, int y) {
		return x >= 0 && x <= EnemyPool.screenWidth && y >= 0 && y <= EnemyPool.screenHeight;
	}

	/** True when the line from the unit's tile to tile tx, ty crosses a blocked cell. */
	public final boolean isBlocked(int tx, int ty) {
		int x = posX >> 4;
		int y = posY >> 4;
		int dx = Math.abs(tx - x);
		int dy = -Math.abs(ty - y);
		int err = dx + dy;
		// Bresenham's line; the unit's own cell is not tested, the target's is
		while (x != tx || y != ty) {
			int e2 = err << 1;
			if (e2 >= dy) {
				err += dy;
				x += x < tx ? 1 : -1;
			}
			if (e2 <= dx) {
				err += dx;
				y += y < ty ? 1 : -1;
			}
			// A step off the map counts as blocked.
			if (!inMap(x, y) || EnemyPool.walkGrid[x][y] == 1) {
				return true;
			}
		}
		return false;
	}

	private static boolean inMap(int tx, int ty) {
		return tx >= 0 && ty >= 0 && tx < EnemyPool.mapCols && ty < EnemyPool.mapRows;
	}

	/**
	 * Searches walkGrid from x0, y0 to x1, y1 and keeps the path; 1 when found, else 0. The
	 * search runs from the goal, so pathPrev of a cell is its next step toward the goal; the two
	 * end cells may be blocked, and a diagonal step needs both sides beside it open.
	 */
	public final int findPath(int x0, int y0, int x1, int y1) {
		int rows = EnemyPool.mapRows;
		int sx = x0 >> 4;
		int sy = y0 >> 4;
		int gx = x1 >> 4;
		int gy = y1 >> 4;
		// The kept path is cleared even when the search fails, so followPath then heads straight
		// for its goal.
		cacheX = pathIndex = cacheY = 0;
		if (!inMap(sx, sy) || !inMap(gx, gy)) {
			return 0;
		}
		byte[][] grid = EnemyPool.walkGrid;
		int[] queue = EnemyPool.pathQueue;
		int[] prev = EnemyPool.pathPrev;
		int[][] seen = EnemyPool.pathVisit;
		// A new searchId makes every cell marked by an earlier search count as unseen, without
		// clearing pathVisit. pathVisit must be [mapCols][mapRows], and pathQueue and pathPrev
		// must each hold mapCols * mapRows cells.
		searchId++;
		int head = 0;
		int tail = 1;
		// A cell is col * rows + row; with 64 rows, column 3 row 5 is 197. The goal is seeded even
		// when it is blocked.
		queue[0] = gx * rows + gy;
		seen[gx][gy] = searchId;
		while (head < tail) {
			int cell = queue[head++];
			int cx = cell / rows;
			int cy = cell % rows;
			// The search is breadth first, so the path has the fewest steps, and a diagonal step
			// counts as one.
			if (cx == sx && cy == sy) {
				// The path leaves out the start cell and ends with the goal cell. When start and
				// goal are the same cell, the path is empty and 1 is returned.
				while (cell != queue[0]) {
					cell = prev[cell];
					// The buffer grows by 32 cells at a time and is kept for later searches.
					if (cacheY == path.length) {
						int[] longer = new int[cacheY + 32];
						System.arraycopy(path, 0, longer, 0, cacheY);
						path = longer;
					}
					path[cacheY++] = cell;
				}
				return 1;
			}
			for (int d = 0; d < 8; d++) {
				int nx = cx + stepX[d];
				int ny = cy + stepY[d];
				if (inMap(nx, ny) && seen[nx][ny] != searchId
						&& (grid[nx][ny] == 0 || nx == sx && ny == sy)
						&& (d < 4 || grid[nx][cy] == 0 && grid[cx][ny] == 0)) {
					seen[nx][ny] = searchId;
					prev[nx * rows + ny] = cell;
					queue[tail++] = nx * rows + ny;
				}
			}
		}
		return 0;
	}

	/**
	 * Steps by moveStep toward the centre of the next cell of the kept path, then to gx, gy;
	 * pathIndex counts the cells reached, and moveMode becomes 0 at the goal.
	 */
	public final void followPath(int gx, int gy) {
		if (pathIndex < cacheY) {
			gx = (path[pathIndex] / EnemyPool.mapRows << 4) + 8;
			gy = (path[pathIndex] % EnemyPool.mapRows << 4) + 8;
		}
		int dx = gx - posX;
		int dy = gy - posY;
		if (Math.abs(dx) <= moveStep && Math.abs(dy) <= moveStep) {
			posX = gx;
			posY = gy;
			if (pathIndex < cacheY) {
				cacheX = ++pathIndex;
			} else {
				moveMode = 0;
			}
			return;
		}
		setDirectionIndex(getDirectionTo(gx, gy));
		// Each axis is clamped on its own, so a diagonal step moves moveStep along both axes.
		posX += Math.max(-moveStep, Math.min(moveStep, dx));
		posY += Math.max(-moveStep, Math.min(moveStep, dy));
	}

	/** Gives the unit one emitter, firing by row `row` of emitters. */
	public final void setEmitters(byte row) {
		emitterRows = new byte[] {row};
	}

	/** Fires the bullets of bulletSpec[specId] from the muzzle; side 0 is the hero, 1 an enemy. */
	public final void fireBullet(byte action, int slot, int specId, int side) {
		int[] spec = bulletSpec[specId];
		// The offsets hold an x, y pair per facing, at 2 * facing.
		int x = posX + muzzleOffsets[action][0][facing << 1];
		int y = posY + muzzleOffsets[action][0][(facing << 1) + 1];
		// bullets side by side, 10 px apart across the facing
		for (int i = 0; i < spec[3]; i++) {
			// This puts bullets 10 px apart. Three bullets sit at -10, 0 and 10; two at -5 and 5.
			int across = (2 * i - spec[3] + 1) * 5;
			// Code facing * 5 + 10 is 90 degrees from the facing. A rightward shot (facing 4) is
			// spread along y.
			shotX[i] = x + EnemyPool.getDeltaX(across, facing * 5 + 10);
			shotY[i] = y + EnemyPool.getDeltaY(across, facing * 5 + 10);
			shotPower[i] = (byte) spec[2];
		}
		if (side == 0) {
			GameCanvas.spawnPlayerBullets(spec[0], (byte) (facing * 5), shotX, shotY, shotPower, spec[3]);
		} else {
			GameCanvas.spawnEnemyBullets(spec[0], (byte) (facing * 5), shotX, shotY, shotPower, spec[3]);
		}
	}

	/** Starts the effect icon as effect `type` (a sequence of action 12) at x, y. */
	public final void spawnEffect(int type, int x, int y) {
		effectIcon.init(canvas, -1, x, y, 12, EnemyPool.blastData, EnemyPool.frameSets[12], type);
		effectX = x - posX;
		effectY = y - posY;
	}

	/** Keeps the effect icon with the unit, advances it and ends it after its last frame. */
	public final void updateStatus() {
		if (effectIcon.state != 0) {
			effectIcon.posX = posX + effectX;
			effectIcon.posY = posY + effectY;
			// After a countdown reaches 0, the frame moves on every third tick.
			if (effectIcon.frameTimer-- <= 0) {
				effectIcon.frameTimer = 2;
				if (++effectIcon.frame >= effectIcon.frameCount) {
					effectIcon.state = 0;
				}
			}
		}
	}

	public void draw(Graphics g) {
		drawFrame(g);
		if (effectIcon.state != 0) {
			effectIcon.drawFrame(g);
		}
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
		// enemyCount only grows, so options once listed stay listed.
		if (enemyCount < i) {
			enemyCount = i;
		}
	}
}
