import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared game data and services: screen and map, images and the action table every animated
 * thing draws from, level data and texts, sound, storage and the scene loader thread.
 */
public final class EnemyPool implements Runnable {

	// ---------------------------------------------------------------- screen and map
	static int screenWidth = 240;
	static int screenHeight = 320;
	// tile codes of the scene, [row][col]
	static byte[][] mapData;
	static int mapWidth;
	static int mapHeight;
	static int mapCols;
	static int mapRows;
	static int tileSize;
	static int currentTile;
	// 1 = blocked, [col][row]; built by GameCanvas.initLevel from blockedTiles
	static byte[][] walkGrid;
	// tile codes that are open ground (walkGrid 0)
	static int[] blockedTiles = {0};
	// path finding buffers, allocated by GameCanvas.initLevel
	static int[] pathQueue;
	static int[][] pathCost;
	static int[] pathPrev;
	static int[] pathHeap;
	static int[][] pathVisit;
	static int[][] pathDir;
	static int[] pathNodes;
	static int[][] pathGScore;
	static int[] pathOpen;

	// ---------------------------------------------------------------- drawing
	static Image bufferImage;
	static Graphics bufferGraphics;
	static Image buffer2Image;
	static Graphics buffer2Graphics;
	static int viewX;
	static int viewY;

	/**
	 * Action table: frameSets[action][sequence] lists frame ids, each a module of the action's
	 * image in spriteData; -1 draws nothing.
	 */
	static short[][][] frameSets;
	// sequences and frames per sequence of each action
	private static final int[] sequenceCounts = {32, 8, 20, 8, 8, 2, 6, 5, 16, 2, 10, 5, 10, 2, 1, 2};
	private static final int[] frameCounts = {4, 4, 16, 4, 4, 4, 4, 4, 4, 6, 4, 4, 8, 2, 4, 4};
	// image drawn for each action
	private static final int[] actionImages = {0, 1, 4, 2, 3, 5, 6, 7, 8, 9, 9, 10, 10, 9, 6, 12};
	/**
	 * Module rectangles per image: x, y, width, height of module k at 4k..4k+3.
	 */
	static short[][] spriteData;
	// module size and count of each sprite image
	private static final int[][] moduleSizes = {{24, 24, 32}, {24, 24, 32}, {32, 32, 32}, {24, 24, 32},
			{16, 16, 50}, {24, 24, 16}, {40, 40, 16}, {32, 32, 16}, {20, 20, 16}, {16, 16, 16},
			{16, 16, 16}, {16, 16, 16}, {39, 13, 4}};
	// action and sequence of each blast type
	static int[][] blastTable = {{9, 0}, {9, 1}, {10, 0}, {10, 1}, {10, 2}, {10, 3}, {10, 4}, {10, 5},
			{10, 6}, {10, 7}};
	static byte[] blastData = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	static short[][] iconRects = {{0, 0, 16, 16}};

	// ---------------------------------------------------------------- images
	static Image[] logoImages = new Image[4];
	static Image[] introImages = new Image[8];
	static Image[] menuImages = new Image[6];
	static Image[] hudImages = new Image[5];
	static Image[] images = new Image[13];
	static Image[] itemImages = new Image[12];
	static Image[] mapImages = new Image[6];
	static Image helpImage;
	static Image finishImage;
	static Image failImage;

	// ---------------------------------------------------------------- level data
	// first scene of each level
	static byte[][] levelTable = {{0}, {1}, {2}, {3}, {4}, {5}};
	// facing, x, y of the hero's start per level
	static int[] heroSaves = new int[18];
	// the records of the scene being played, taken from the tables below by loadScene
	static short[] unitData = new short[0];
	static short[] trapData = new short[0];
	static short[] npcData = new short[0];
	static short[] remoraData = new short[0];
	/**
	 * Records per scene: units 12 values each (as GameCanvas.stageSpawnA), traps 6 (Enemy2
	 * type, x, y, width, height, route), npcs 5 (id, kind, x, y, radius), remoras 4
	 * (SkillEffect type, x, y, id).
	 */
	private static final short[][] sceneUnits = {{}, {}, {}, {}, {}, {}};
	private static final short[][] sceneTraps = {{}, {}, {}, {}, {}, {}};
	private static final short[][] sceneNpcs = {{}, {}, {}, {}, {}, {}};
	private static final short[][] sceneRemoras = {{}, {}, {}, {}, {}, {}};
	static byte[][] projectileIds = {{-1}};
	static int[][] missionIds = new int[6][1];
	static byte[][] missionInfo = new byte[1][8];
	static byte[][] startConds = new byte[1][2];
	static byte[][] endConds = new byte[1][2];
	static int[][] dialogSets = new int[1][1];
	static String[] dialogTexts = {"0"};
	static int[] lineColors = {0xffffff, 0xfff000, 0x00ff00};
	static String[] uiTexts = new String[45];
	static String[] stageNames = new String[31];
	static String[] optionNames = new String[5];
	static int[] optionIds = {0, 1, 2, 3, 4};
	static int[] killCounts = new int[3];
	static int caughtCount;
	static int freedCount;
	static int eventA;
	static int eventB;
	static byte unlockLevel;
	static int[] bestScores = new int[6];
	static int[] unlockedWeapons = new int[5];
	static int heroSpawnX = -1;
	static int heroSpawnY = -1;
	static int unitIndex;
	static int trapIndex;
	static int npcIndex;
	static int remoraIndex;
	// revisit bookkeeping: scene offsets visited, and survivors per level
	static int[] triggerIds = new int[10];
	static int triggerCount;
	static int[][] remainTraps = new int[6][38];
	static int[][] remainNpcs = new int[6][10];
	static int[][] remainRemoras = new int[6][30];
	static int[][] enemySlots = new int[6][30];
	static int[][] spawnSlots = new int[6][30];
	static boolean flagVisible;
	boolean leftFlag;
	boolean rightFlag;
	static boolean loadReady = true;
	static boolean loadDone;
	static int frameCounter;

	// ---------------------------------------------------------------- sound
	static boolean soundOn;
	static int volume = 50;

	// ---------------------------------------------------------------- other
	private static final Random random = new Random();
	static String[] lineBuffer = new String[40];
	static int lineTotal;
	private Thread loader;

	static {
		frameSets = new short[sequenceCounts.length][][];
		for (int action = 0; action < frameSets.length; action++) {
			frameSets[action] = new short[sequenceCounts[action]][frameCounts[action]];
			for (int s = 0; s < sequenceCounts[action]; s++) {
				for (int f = 0; f < frameCounts[action]; f++) {
					frameSets[action][s][f] = (short) f;
				}
			}
		}
		spriteData = new short[moduleSizes.length][];
		for (int image = 0; image < moduleSizes.length; image++) {
			int w = moduleSizes[image][0];
			int h = moduleSizes[image][1];
			spriteData[image] = new short[moduleSizes[image][2] << 2];
			for (int k = 0; k < moduleSizes[image][2]; k++) {
				spriteData[image][k << 2] = (short) ((k & 7) * w);
				spriteData[image][(k << 2) + 1] = (short) ((k >> 3) * h);
				spriteData[image][(k << 2) + 2] = (short) w;
				spriteData[image][(k << 2) + 3] = (short) h;
			}
		}
	}

	// ================================================================ start-up
	static void initStage() {
	}

	static void initUi() {
	}

	static void initMenus() {
	}

	static void loadMenuImages() {
	}

	// ================================================================ scene loading
	/**
	 * Starts loading the scene in the loader thread. loadDone is true while loading runs, and
	 * GameCanvas enters play once it is false again.
	 */
	final void resumeThread() {
		loadDone = true;
		loader = new Thread(this);
		loader.start();
	}

	public void run() {
		try {
			StartGame.canvas.loadScene();
		} catch (Exception ex) {
			System.out.println("load scene err " + ex);
		}
		loadDone = false;
	}

	static void loadScene(int scene) {
	}

	final void loadTiles(int scene) {
	}

	final void loadSprites(int scene) {
	}

	final void loadEffects(int scene) {
	}

	final void loadItems(int scene) {
	}

	final void resetStage() {
	}

	static void prepareLevel() {
	}

	static void enterPause() {
	}

	// ================================================================ map
	/** Tile code at column x, row y; 0 outside the map. */
	static int tileAt(int x, int y) {
		if (mapData == null || y < 0 || y >= mapData.length || x < 0 || x >= mapData[y].length) {
			return 0;
		}
		return mapData[y][x];
	}

	/** True when tile (tx, ty) is blocked or outside the map. */
	final boolean isSolid(int tx, int ty) {
		if (tx < 0 || ty < 0 || tx >= mapCols || ty >= mapRows) {
			return true;
		}
		return walkGrid[tx][ty] == 1;
	}

	/** x part of a step along direction code 0..39 (code 0 left, 10 up, 20 right, 30 down). */
	static int getDeltaX(int step, int code) {
		return -step * cos9(code) / 1024;
	}

	static int getDeltaY(int step, int code) {
		return -step * cos9(code + 30) / 1024;
	}

	// cosine of code * 9 degrees, times 1024
	private static int cos9(int code) {
		code = ((code % 40) + 40) % 40;
		int quarter = code % 20;
		int value = quarter <= 10 ? SIN9[10 - quarter] : -SIN9[quarter - 10];
		return code < 20 ? value : -value;
	}

	private static final int[] SIN9 = {0, 160, 316, 465, 602, 724, 828, 912, 974, 1011, 1024};

	// ================================================================ drawing
	final void drawMap(Graphics g) {
	}

	static void drawLayer(Graphics g) {
	}

	static boolean isVisible(int x, int y, int w, int h) {
		return false;
	}

	static void drawTopLayer(Graphics g, int x, int y, int w, int h) {
	}

	final void drawOverlay(Graphics g) {
	}

	final void drawForeground(Graphics g) {
	}

	static void clearWalkTilesArea(int x1, int y1, int x2, int y2) {
	}

	/** Draws frame `frame` of action `action` with its bottom centre at world x, y. */
	final void drawSpriteFrame(Graphics g, int frame, int x, int y, int action) {
		int image = actionImages[action];
		if (images[image] == null || frame < 0) {
			return;
		}
		short[] modules = spriteData[image];
		int w = modules[(frame << 2) + 2];
		int h = modules[(frame << 2) + 3];
		drawRegion(g, modules[frame << 2], modules[(frame << 2) + 1], w, h,
				x - GameCanvas.cameraX - (w >> 1), y - GameCanvas.cameraY - h, images[image]);
	}

	/** Draws the source rectangle of img at screen dx, dy. */
	static void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, Image img) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawRegion(img, sx, sy, w, h, 0, dx, dy, 20);
	}

	static void drawRegionMirrored(Graphics g, int sx, int sy, int w, int h, int dx, int dy, Image img) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawRegion(img, sx, sy, w, h, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, dx, dy, 20);
	}

	static void drawArrow(Graphics g, int x, int y, int dir, int size) {
	}

	final void drawMenuItem(Graphics g, int x, int y, int option) {
	}

	// ================================================================ per frame
	static void update() {
	}

	final void updateObjects() {
	}

	final void updateHud() {
	}

	static void clearEnemies() {
	}

	static void fireAt(int x, int y) {
	}

	// ================================================================ sound
	static void setSoundOn(boolean on) {
		soundOn = on;
	}

	static void setVolume(int v) {
		volume = v;
	}

	static void playTrack(int track) {
	}

	static void stopAll() {
	}

	static void startMusic() {
	}

	static void setTransition(boolean on) {
	}

	final void loadAudio(int scene) {
	}

	static void triggerAction() {
	}

	// ================================================================ storage
	static void loadMissions() {
	}

	static void loadScores() {
	}

	static void loadOptions() {
	}

	static void loadSettings() {
	}

	static void saveProgress() {
	}

	static void saveGame() {
	}

	static boolean autoSave(GameCanvas canvas) {
		return false;
	}

	// ================================================================ other
	/** A random number from 0 to n - 1. */
	static int randomChance(int n) {
		return (random.nextInt() >>> 1) % n;
	}

	static String resourcePath(String name) {
		return "/res/" + name + ".png";
	}

	/**
	 * Breaks text into lines no wider than width into lineBuffer, and returns them; lineTotal is
	 * the count.
	 */
	static String[] wrapText(String text, Font font, int width) {
		lineTotal = 0;
		return lineBuffer;
	}
}
