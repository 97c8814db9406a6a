import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Shared game data and services: screen and map, images and the action table every animated
 * thing draws from, level data and texts, sound, storage and the scene loader thread.
 */
public final class EnemyPool implements Runnable {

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
	/**
	 * Action and blastData entry of each blast type: 0 an enemy's death, 1 a bullet's burst,
	 * 2..9 the muzzle flash of facing 0..7. Bullets (action 11, by kind) and effect icons (action
	 * 12, by effect type) take their sequence through blastData too.
	 */
	static int[][] blastTable = {{9, 0}, {9, 1}, {10, 0}, {10, 1}, {10, 2}, {10, 3}, {10, 4}, {10, 5},
			{10, 6}, {10, 7}};
	static byte[] blastData = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	static short[][] iconRects = {{0, 0, 16, 16}};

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

	// first scene of each level
	static byte[][] levelTable = {{0}, {1}, {2}, {3}, {4}, {5}};
	// facing, x, y of the hero's start per level
	static int[] heroSaves = {2, 84, 780, 2, 707, 440, 0, 420, 240, 4, 300, 560, 6, 520, 140, 4, 880, 120};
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
	private static final short[][] sceneUnits = {
			{0, -1, 269, 939, 1, 0, 12, 1, 0, -1, 0, 0, 1, -1, 353, 706, 1, 4, 7, 2, 0, -1, 0, 0},
			{0, -1, 656, 226, 1, 6, 16, 1, 0, -1, 0, 0, 1, -1, 767, 141, 1, 4, 19, 2, 0, -1, 0, 0},
			{0, -1, 431, 95, 1, 4, 45, 1, 0, -1, 0, 0, 1, -1, 400, 391, 1, 6, 47, 2, 0, -1, 0, 0},
			{0, -1, 203, 501, 1, 0, 66, 1, 0, -1, 0, 0, 1, -1, 475, 501, 1, 0, 68, 2, 0, -1, 0, 0},
			{0, -1, 842, 95, 1, 0, 70, 1, 0, -1, 0, 0, 1, -1, 665, 548, 1, 4, 72, 2, 0, -1, 0, 0},
			{1, -1, 654, 724, 1, 4, 74, 1, 0, -1, 0, 0, 2, -1, 760, 250, 2, 0, -1, 3, 0, -1, 0, 0}};
	// route: the routeTable row of type 12, the pathTable row of type 18 (the ferry)
	private static final short[][] sceneTraps = {
			{12, 659, 257, 0, 0, 0, 0, 870, 500, 0, 0, 0, 99, 330, 540, 20, 20, 0},
			{18, 900, 620, 0, 0, 3, 12, 263, 84, 0, 0, 3, 100, 560, 300, 40, 36, 0},
			{3, 250, 330, 40, 16, 0, 4, 150, 360, 0, 0, 0, 100, 300, 280, 40, 36, 0},
			{13, 520, 700, 0, 0, 0, 12, 312, 349, 0, 0, 7, 1, 640, 560, 0, 0, 0, 99, 560, 780, 20, 20, 0},
			{18, 300, 480, 0, 0, 6, 12, 42, 104, 0, 0, 9, 5, 700, 420, 0, 0, 0, 100, 500, 560, 40, 36, 0},
			{18, 740, 950, 0, 0, 4, 12, 129, 149, 0, 0, 4, 1, 120, 860, 0, 0, 0, 99, 500, 500, 20, 20, 0}};
	// kind 0 trigger (starts and ends missions), 1 follower, 2 hostage
	private static final short[][] sceneNpcs = {
			{0, 0, 84, 600, 48, 1, 0, 330, 470, 60, 3, 0, 944, 470, 56},
			{4, 0, 707, 376, 40, 5, 1, 300, 200, 80, 6, 1, 180, 640, 80, 7, 1, 520, 860, 80, 8, 1, 960, 120, 80,
					12, 0, 640, 660, 48},
			{13, 0, 356, 240, 40},
			{17, 0, 364, 560, 40, 22, 0, 700, 640, 48},
			{47, 0, 520, 204, 40, 48, 2, 200, 300, 60, 49, 2, 330, 620, 60, 50, 2, 760, 800, 60, 51, 2, 900, 300, 60,
					52, 0, 120, 880, 56},
			{53, 0, 880, 184, 40}};
	// ids start at 1: SkillEffect.slots start the effects of id 0 in state 2
	private static final short[][] sceneRemoras = {
			{2, 520, 640, 1, 14, 600, 420, 2, 13, 420, 300, 3},
			{14, 200, 420, 1, 16, 800, 800, 2},
			{2, 200, 290, 1, 2, 60, 120, 2, 14, 135, 200, 3},
			{10, 616, 657, 1, 11, 896, 512, 2, 2, 760, 620, 3, 14, 450, 480, 4, 15, 700, 760, 5},
			{14, 600, 900, 1, 17, 160, 560, 2, 2, 420, 760, 3},
			{14, 400, 700, 1, 2, 300, 820, 2}};
	// loot of a killed enemy, one entry taken at random: pickups 13..17, -1 none
	static byte[][] lootTypes = {{-1, -1, -1, -1, 13, 14, 15, 16, 17}};
	// mission ids per level; hero.inventory counts from the first (0 not begun, 1 begun, 2 done)
	static int[][] missionIds = {{0, 1, 3}, {4, 5, 6, 7, 8, 12}, {13, 15}, {17, 22},
			{47, 48, 49, 50, 51, 52}, {53}};
	/**
	 * Per mission id: id, start trigger npc, end trigger npc, startConds row, endConds row,
	 * dialog set at start, at the end, when the end condition fails (-1 none). Followers and
	 * hostages (5..8, 48..51) are ended by Npc.update once caught or freed.
	 */
	static byte[][] missionInfo = new byte[54][];
	// type 1: that mission done
	static byte[][] startConds = {{1, 0}};
	// type 5: the hero reached that trigger npc
	static byte[][] endConds = {{5, 0}, {5, 1}, {5, 3}, {5, 4}, {5, 12}, {5, 13}, {5, 15}, {5, 17},
			{5, 22}, {5, 47}, {5, 52}, {5, 53}};
	static int[][] dialogSets = {{0, 1}, {2}, {3, 4}, {5}, {6}, {7}, {8}, {9}, {10, 11}, {12}, {13},
			{14}, {15}, {16}};
	static String[] dialogTexts = {"1指挥部：敌军正向居民区推进，你必须抢在他们之前赶到！",
			"1沿途会有敌军阻拦，击溃他们，不要停留。", "2侦察兵：前方发现敌军巡逻队，小心前进！",
			"2居民：战车来了，我们得救了！", "1指挥部：干得好，居民区守住了！",
			"1指挥部：四名战友在战区里失散了，找到他们，带他们一起撤离。",
			"2战友：总算等到你们了，我跟你走！", "1指挥部：全员归队，撤离成功！",
			"1指挥部：总部正在撤退，赶回总部坚守阵地，直到倒计时结束！", "1指挥部：总部已安全撤离，你们完成了任务！",
			"1指挥部：敌军指挥所的大门紧锁着。", "1找到开关打开大门，攻入指挥所！", "1指挥部：敌军指挥所已被攻占！",
			"1指挥部：四名人质被关在敌营里，靠近人质停留片刻就能解救他们。", "2人质：谢谢你们救了我！",
			"1指挥部：人质全部获救，立即撤离！", "1指挥部：最后的决战！冲出敌军重围，赶到战区西南角。"};
	static {
		byte[][] rows = {{0, 0, 0, -1, 0, 0, -1, -1}, {1, 1, 1, 0, 1, 1, -1, -1}, {3, 3, 3, -1, 2, -1, 2, -1},
				{4, 4, 4, -1, 3, 3, -1, -1}, {5, -1, 5, -1, -1, -1, 4, -1}, {6, -1, 6, -1, -1, -1, 4, -1},
				{7, -1, 7, -1, -1, -1, 4, -1}, {8, -1, 8, -1, -1, -1, 4, -1}, {12, 12, 12, -1, 4, -1, 5, -1},
				{13, 13, 13, -1, 5, 6, -1, -1}, {15, 15, 15, -1, 6, -1, 7, -1}, {17, 17, 17, -1, 7, 8, -1, -1},
				{22, 22, 22, -1, 8, -1, 9, -1}, {47, 47, 47, -1, 9, 10, -1, -1}, {48, -1, 48, -1, -1, -1, 11, -1},
				{49, -1, 49, -1, -1, -1, 11, -1}, {50, -1, 50, -1, -1, -1, 11, -1}, {51, -1, 51, -1, -1, -1, 11, -1},
				{52, 52, 52, -1, 10, -1, 12, -1}, {53, 53, 53, -1, 11, 13, -1, -1}};
		// missionInfo is indexed by the mission id in column 0, not by row order. Ids with no row
		// stay null, and ids must stay below 54.
		for (int i = 0; i < rows.length; i++) {
			missionInfo[rows[i][0]] = rows[i];
		}
	}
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

	static boolean soundOn;
	static int volume = 50;
	// players of /res/snd<n>.mid: 0 menu, 1 intro, 2..7 scenes 0..5, 8 weapon 2's shot, 9 loading
	private static final javax.microedition.media.Player[] players = new javax.microedition.media.Player[10];
	// the music track that plays while sound is on, -1 none
	private static int track = -1;

	// one record: unlockLevel, bestScores, unlockedWeapons, soundOn, volume
	private static final String STORE = "tank";
	// start of each part in the record, as load reads them
	private static final int[] recordParts = {0, 1, 25, 45};
	// whether the last save was written
	private static boolean saved;

	private static final Random random = new Random();
	static String[] lineBuffer = new String[40];
	static int lineTotal;
	private Thread loader;

	static {
		// Every sequence of an action lists the frames 0..frameCounts-1, so all sequences of one
		// action show the same modules.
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
			// Each module takes four shorts: x, y, width, height.
			spriteData[image] = new short[moduleSizes[image][2] << 2];
			for (int k = 0; k < moduleSizes[image][2]; k++) {
				// Modules sit eight to a row. In image 4 (16 x 16), module 10 is at x 32, y 16.
				spriteData[image][k << 2] = (short) ((k & 7) * w);
				spriteData[image][(k << 2) + 1] = (short) ((k >> 3) * h);
				spriteData[image][(k << 2) + 2] = (short) w;
				spriteData[image][(k << 2) + 3] = (short) h;
			}
		}
	}

	/** Loads what the logo, sound prompt and intro screens draw. */
	static void initStage() {
		String[] names = {"logo", "soundask", "title", "exitbg"};
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = loadUiImage(names[i]);
		}
		for (int i = 0; i < introImages.length; i++) {
			introImages[i] = loadUiImage("intro" + i);
		}
	}

	static void initUi() {
		uiTexts[1] = "：";
		uiTexts[3] = "返回";
		uiTexts[12] = "击毁";
		uiTexts[13] = "轻型坦克";
		uiTexts[14] = "重型坦克";
		uiTexts[15] = "火箭炮车";
		uiTexts[16] = "×";
		uiTexts[17] = "继续";
		uiTexts[18] = "确定";
		uiTexts[19] = "任务奖励";
		uiTexts[24] = "得分";
		uiTexts[29] = "游戏帮助";
		uiTexts[30] = "关于游戏";
		uiTexts[31] = "声音设置";
		uiTexts[32] = "方向键或2、4、6、8键：驾驶战车。\n5键：开启或关闭自动开火；在菜单中为选择。\n"
				+ "0键：切换射击模式。\n7键：打开或关闭雷达。\n*键：使用一次特殊技能，短时间内不受伤害。\n"
				+ "左软键：确定；游戏中打开暂停菜单。\n右软键：返回。\n击毁敌军，完成每一关的任务，即可进入下一关。\n"
				+ "暂停菜单中可以查看当前任务、帮助和设置。\n雷达上红点是敌军，绿框是友军。\n"
				+ "地图上的存档点可以保存游戏进度。\n战车能量耗尽，任务即告失败。";
		uiTexts[33] = "驾驶战车转战六个关卡：驰援居民区、护送战友、坚守阵地、突破防线、营救人质、冲出重围。"
				+ "击毁敌军，完成任务，赢得最后的胜利！";
		uiTexts[35] = "音乐";
		uiTexts[36] = "开";
		uiTexts[37] = "关";
		uiTexts[38] = "音量";
		uiTexts[39] = "存储设置";
		uiTexts[40] = "按5键继续";
		uiTexts[42] = "存档点已开启，按5键关闭";
		uiTexts[43] = "存档点已关闭，按5键开启";
		uiTexts[44] = "进度已保存";
		String[] names = {"第一关 驰援", "第二关 护送", "第三关 坚守", "第四关 突破", "第五关 营救", "第六关 突围"};
		String[] briefs = {"在敌军进攻之前赶到居民区。", "带领四名战友撤出战区。", "在总部撤退前顶住敌军攻势。",
				"突破敌军防线，完成作战任务。", "解救被敌军关押的四名人质。", "冲出敌军重围，到达战区西南角。"};
		for (int i = 0; i < names.length; i++) {
			stageNames[i] = names[i];
			stageNames[18 + i] = briefs[i];
		}
		stageNames[30] = "经过六场激战，我军战车部队终于冲出重围，敌军的进攻被彻底粉碎。胜利属于我们！";
		String[] options = {"主炮", "双管炮", "火箭弹", "空中支援", "导弹打击"};
		System.arraycopy(options, 0, optionNames, 0, options.length);
	}

	static void initMenus() {
		loadMenuImages();
	}

	/** Loads the menu and level select pictures that are missing (GameCanvas drops [0] in play). */
	static void loadMenuImages() {
		String[] names = {"menubg", "menuslot", "menuopt", "menusel", "menuarrow", "loadbar"};
		for (int i = 0; i < menuImages.length; i++) {
			if (menuImages[i] == null) {
				menuImages[i] = loadUiImage(names[i]);
			}
		}
	}

	// read through this class: state 0 runs while StartGame loads, before the host knows the
	// MIDlet that createImage(name) would look resources up by
	private static Image loadUiImage(String name) {
		try {
			// On IOException this returns null. Callers and drawRegion skip null images, so a
			// missing picture is simply not drawn.
			return Image.createImage(EnemyPool.class.getResourceAsStream(resourcePath(name)));
		} catch (IOException ex) {
			System.out.println("load err " + name);
			return null;
		}
	}

	/**
	 * Starts loading the scene in the loader thread. loadDone is true while loading runs, and
	 * GameCanvas enters play once it is false again.
	 */
	final void resumeThread() {
		// loadDone is set before the thread starts, so GameCanvas cannot read false before loading
		// has begun.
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
		// run catches every Exception before this line, so after a failed load play still begins
		// with whatever was loaded.
		loadDone = false;
	}

	/**
	 * Reads the scene's map and takes its records. The map is /res/map<scene>.txt: 64 lines of
	 * 64 characters, one character per 16 px tile from the top left, tile code = character -
	 * '0': 0 open ground, 1 wall, 2 obstacle (blockedTiles names the open codes).
	 */
	static void loadScene(int scene) {
		// A new all-zero map is made each time, so tiles a short or unreadable file leaves unset
		// are code 0.
		mapData = new byte[64][64];
		try {
			java.io.InputStream in = EnemyPool.class.getResourceAsStream("/res/map" + scene + ".txt");
			int n = 0;
			// Characters below '0' (line ends, spaces) are skipped, and reading stops after 4096
			// codes. Code n goes to row n >> 6, column n & 63, so n 130 is row 2, column 2.
			for (int c; n < 64 * 64 && (c = in.read()) != -1;) {
				if (c >= '0') {
					mapData[n >> 6][n & 63] = (byte) (c - '0');
					n++;
				}
			}
			in.close();
		} catch (Exception ex) {
			System.out.println("load map err " + ex);
		}
		// For the 64 x 64 map this gives 1024 px in each direction.
		mapWidth = mapData[0].length << 4;
		mapHeight = mapData.length << 4;
		unitData = sceneUnits[scene];
		trapData = sceneTraps[scene];
		npcData = sceneNpcs[scene];
		remoraData = sceneRemoras[scene];
	}

	/** The tile sheet of the level: module c (16 x 16 at x = c * 16) draws tile code c. */
	final void loadTiles(int scene) {
		if (mapImages[GameCanvas.level] == null) {
			mapImages[GameCanvas.level] = loadUiImage("M" + GameCanvas.level);
		}
	}

	/** The sprite sheets "R" + i that are missing; images[11] is "R9". */
	final void loadSprites(int scene) {
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				images[i] = loadUiImage("R" + (i == 11 ? 9 : i));
			}
		}
	}

	/** The HUD pictures: 0 shooting-mode banner, 2 bar, 3 energy fill, 4 special charge. */
	final void loadEffects(int scene) {
		for (int i = 0; i < hudImages.length; i++) {
			if (hudImages[i] == null && i != 1) {
				hudImages[i] = loadUiImage("H" + i);
			}
		}
	}

	/** Nothing: itemImages[11] is drawn only for bossFlag, which nothing sets. */
	final void loadItems(int scene) {
	}

	// Nothing per scene: GameCanvas.resetGame clears a run's counts, initLevel the rest.
	final void resetStage() {
	}

	/** The ending (GameCanvas mode 4) draws menuImages[5] under stageNames[30]. */
	static void prepareLevel() {
		loadMenuImages();
	}

	/**
	 * Marks the scene being left as visited and keeps the records of its objects still alive, so
	 * GameCanvas.initLevel rebuilds only those when the scene is loaded again.
	 */
	static void keepSurvivors() {
		int lv = GameCanvas.level;
		// This is the scene's offset within its level, measured from the level's first scene in
		// levelTable.
		int offset = GameCanvas.sceneId - levelTable[lv][0];
		int i = 0;
		while (i < triggerCount && triggerIds[i] != offset) {
			i++;
		}
		// Each offset is recorded once. Once triggerIds holds 10 offsets, new ones are not
		// recorded.
		if (i == triggerCount && i < triggerIds.length) {
			triggerIds[triggerCount++] = offset;
		}
		// Each pool in GameCanvas must hold at least as many objects as its row here: 38 traps, 10
		// npcs, 30 remoras, 30 units.
		for (i = 0; i < remainTraps[lv].length; i++) {
			Enemy2 trap = GameCanvas.traps[i];
			remainTraps[lv][i] = trap.isAlive() ? trap.direction : -1;
		}
		for (i = 0; i < remainNpcs[lv].length; i++) {
			Npc npc = GameCanvas.npcs[i];
			// the save point and the countdown's npc have no record
			remainNpcs[lv][i] = npc.isActive() && npc.layer * 5 < npcData.length
					&& npcData[npc.layer * 5] == npc.spawnIndex ? npc.layer : -1;
		}
		for (i = 0; i < remainRemoras[lv].length; i++) {
			SkillEffect remora = GameCanvas.remoras[i];
			// loot and the special skill have no record (id -1)
			remainRemoras[lv][i] = remora.isActive() && remora.typeId != -1 ? remora.layer : -1;
		}
		for (i = 0; i < enemySlots[lv].length; i++) {
			Enemy unit = GameCanvas.units[i];
			enemySlots[lv][i] = unit.isActive() ? unit.layer : -1;
			spawnSlots[lv][i] = unit.isActive() ? unit.spawnIndex : -1;
		}
	}

	static void enterPause() {
	}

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
		// The minus sign makes code 0 point left. The division truncates toward zero, so step 10
		// at code 5 gives -7240 / 1024 = -7.
		return -step * cos9(code) / 1024;
	}

	static int getDeltaY(int step, int code) {
		// Adding 30 codes turns the angle by 270 degrees. Code 10 (up) then gives -step, because y
		// grows downward.
		return -step * cos9(code + 30) / 1024;
	}

	// cosine of code * 9 degrees, times 1024
	private static int cos9(int code) {
		// This brings negative codes into 0..39; -5 becomes 35.
		code = ((code % 40) + 40) % 40;
		int quarter = code % 20;
		// SIN9[k] is sin(9k degrees) times 1024. For example, quarter 15 gives -SIN9[5] = -724,
		// the cosine of 135 degrees.
		int value = quarter <= 10 ? SIN9[10 - quarter] : -SIN9[quarter - 10];
		// From code 20 on, the angle is 180 degrees further on, which flips the sign.
		return code < 20 ? value : -value;
	}

	private static final int[] SIN9 = {0, 160, 316, 465, 602, 724, 828, 912, 974, 1011, 1024};

	/** Draws the map in view from the buffer, drawing the buffer anew once the camera moved. */
	final void drawMap(Graphics g) {
		// Tiles are drawn into the buffer again only when the camera has moved. The last column
		// and row are clamped to the map; with viewX 100, that is columns 6..21.
		if (viewX != GameCanvas.cameraX || viewY != GameCanvas.cameraY) {
			viewX = GameCanvas.cameraX;
			viewY = GameCanvas.cameraY;
			clearWalkTilesArea(viewX >> 4, viewY >> 4, Math.min((viewX + screenWidth) >> 4, mapData[0].length - 1),
					Math.min((viewY + screenHeight) >> 4, mapData.length - 1));
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(bufferImage, 0, 0, 20);
	}

	// The maps have one layer of tiles, all drawn by drawMap: nothing lies above the units, so
	// drawLayer, drawTopLayer, drawOverlay and drawForeground draw nothing.
	static void drawLayer(Graphics g) {
	}

	/** True when the screen rectangle with left x, bottom y, width w and height h is in view. */
	static boolean isVisible(int x, int y, int w, int h) {
		// x is the left edge and y the bottom edge. A bottom at y 0 or above the screen counts as
		// out of view.
		return x + w > 0 && x < screenWidth && y > 0 && y - h < screenHeight;
	}

	static void drawTopLayer(Graphics g, int x, int y, int w, int h) {
	}

	final void drawOverlay(Graphics g) {
	}

	final void drawForeground(Graphics g) {
	}

	/** Draws tiles x1..x2 of rows y1..y2 into the map buffer, placed for the view at viewX, viewY. */
	static void clearWalkTilesArea(int x1, int y1, int x2, int y2) {
		for (int ty = y1; ty <= y2; ty++) {
			for (int tx = x1; tx <= x2; tx++) {
				// Tile code c is read from x = c * 16, y 0 of the level's tile sheet.
				drawRegion(bufferGraphics, mapData[ty][tx] << 4, 0, 16, 16, (tx << 4) - viewX, (ty << 4) - viewY,
						mapImages[GameCanvas.level]);
			}
		}
	}

	/** Draws frame `frame` of action `action` with its bottom centre at world x, y. */
	final void drawSpriteFrame(Graphics g, int frame, int x, int y, int action) {
		int image = actionImages[action];
		if (images[image] == null || frame < 0) {
			return;
		}
		short[] modules = spriteData[image];
		// frame must be below the image's module count in moduleSizes.
		int w = modules[(frame << 2) + 2];
		int h = modules[(frame << 2) + 3];
		// The frame is placed by its bottom centre. A 24 x 24 frame at world 100, 200 with the
		// camera at 0, 0 is drawn at 88, 176.
		drawRegion(g, modules[frame << 2], modules[(frame << 2) + 1], w, h,
				x - GameCanvas.cameraX - (w >> 1), y - GameCanvas.cameraY - h, images[image]);
	}

	/** Draws the source rectangle of img at screen dx, dy. */
	static void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, Image img) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		// The clip is reset to the whole screen, so a clip left by earlier drawing cannot cut this
		// region.
		g.setClip(0, 0, screenWidth, screenHeight);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.drawRegion(img, sx, sy, w, h, 0, dx, dy, 20);
	}

	static void drawRegionMirrored(Graphics g, int sx, int sy, int w, int h, int dx, int dy, Image img) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawRegion(img, sx, sy, w, h, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, dx, dy, 20);
	}

	/** A triangle with its tip at x, y, pointing down for dir 1 and up otherwise. */
	static void drawArrow(Graphics g, int x, int y, int dir, int size) {
		int d = dir == 1 ? -2 * size : 2 * size;
		g.fillTriangle(x - 2 * size, y + d, x + 2 * size, y + d, x, y);
	}

	/** The numbered box of a weapon option in the weapon list. */
	final void drawMenuItem(Graphics g, int x, int y, int option) {
		g.setColor(0xfff000);
		g.drawRect(x, y, 20, 12);
		// Anchor 17 is Graphics.TOP | Graphics.HCENTER, which centres the number in the box.
		g.drawString(String.valueOf(option + 1), x + 11, y, 17);
	}

	// Nothing more per frame: the camera moves in GameCanvas and drawMap follows it.
	static void update() {
	}

	final void updateObjects() {
	}

	/** Caps the hero's energy (Player.addEnergy does not) at the full energy the HUD bar shows. */
	final void updateHud() {
		// Unit.maxEnergyTable[0] is 100.
		if (GameCanvas.hero.energy > Unit.maxEnergyTable[0]) {
			GameCanvas.hero.energy = Unit.maxEnergyTable[0];
		}
	}

	/** Weapon choice 3: every enemy on screen loses all its energy. */
	static void clearEnemies() {
		for (int i = 0; i < GameCanvas.units.length; i++) {
			Enemy enemy = GameCanvas.units[i];
			if (inView(enemy)) {
				enemy.addEnergy(-enemy.energy);
			}
		}
	}

	/**
	 * Weapon choice 4: from screen point x, y a hero bullet flies at each enemy on screen, along
	 * the direction code (0..39) that points nearest to it.
	 */
	static void fireAt(int x, int y) {
		x += GameCanvas.cameraX;
		y += GameCanvas.cameraY;
		for (int i = 0; i < GameCanvas.units.length; i++) {
			Enemy enemy = GameCanvas.units[i];
			if (inView(enemy)) {
				int dx = enemy.posX - x;
				int dy = enemy.posY - (enemy.height >> 1) - y;
				int best = 0;
				// This picks the code whose 64 px step has the largest dot product with the offset
				// to the enemy's middle. On a tie the lower code stays.
				for (int code = 1; code < 40; code++) {
					if (dx * getDeltaX(64, code) + dy * getDeltaY(64, code)
							> dx * getDeltaX(64, best) + dy * getDeltaY(64, best)) {
						best = code;
					}
				}
				// Every enemy in view gets one kind 3 bullet of power 20, all fired from the same
				// point.
				GameCanvas.spawnPlayerBullets(3, (byte) best, new int[] {x}, new int[] {y},
						new byte[] {20}, 1);
			}
		}
	}

	private static boolean inView(Enemy enemy) {
		return enemy.isActive() && enemy.posX >= GameCanvas.cameraX
				&& enemy.posX <= GameCanvas.cameraX + screenWidth && enemy.posY >= GameCanvas.cameraY
				&& enemy.posY - enemy.height <= GameCanvas.cameraY + screenHeight;
	}

	/**
	 * Plays the music track when on, else stops every sound; the callers keep soundOn, so a
	 * pause can stop the sound and a resume play it again.
	 */
	static synchronized void setSoundOn(boolean on) {
		// With no track chosen (-1), turning sound on only stops the players.
		if (on && track >= 0) {
			start(track);
		} else {
			halt();
		}
	}

	static synchronized void setVolume(int v) {
		volume = v;
		if (track >= 0 && players[track] != null) {
			applyVolume(players[track]);
		}
	}

	static synchronized void playTrack(int t) {
		// All players are stopped first, so only one track plays. The track is kept even while
		// sound is off, so setSoundOn(true) can start it later.
		halt();
		track = t;
		if (soundOn) {
			start(t);
		}
	}

	static synchronized void stopAll() {
		track = -1;
		halt();
	}

	static void startMusic() {
		playTrack(0);
	}

	/** Intro music: on from the sound prompt's "on" (before soundOn is set), off at the intro's end. */
	static synchronized void setTransition(boolean on) {
		if (on) {
			halt();
			track = 1;
			// This starts without checking soundOn, because soundOn is set only after the prompt.
			start(1);
		} else if (track == 1) {
			stopAll();
		}
	}

	final void loadAudio(int scene) {
		playTrack(2 + scene);
	}

	static synchronized void triggerAction() {
		if (soundOn) {
			start(8);
		}
	}

	private static void start(int t) {
		try {
			javax.microedition.media.Player p = players[t];
			// A player is made on first use and made again if it was closed.
			if (p == null || p.getState() == javax.microedition.media.Player.CLOSED) {
				p = Manager.createPlayer(EnemyPool.class.getResourceAsStream("/res/snd" + t + ".mid"), "audio/midi");
				// Music loops without end, and track 8, a single shot, plays once.
				p.setLoopCount(t == 8 ? 1 : -1);
				p.realize();
				players[t] = p;
			}
			// The volume is applied on every start, because setVolume only reaches the current
			// track's player.
			applyVolume(p);
			p.start();
		} catch (Exception ex) {
			System.out.println("sound err " + t + " " + ex);
		}
	}

	private static void applyVolume(javax.microedition.media.Player p) {
		VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(volume);
		}
	}

	private static void halt() {
		for (int i = 0; i < players.length; i++) {
			// Each player is stopped in its own try, so one failure does not leave the later ones
			// playing.
			try {
				if (players[i] != null) {
					players[i].stop();
				}
			} catch (Exception ex) {
				System.out.println("sound stop err " + ex);
			}
		}
	}

	static void loadMissions() {
		load(0);
	}

	static void loadScores() {
		load(1);
	}

	static void loadOptions() {
		load(2);
	}

	static void loadSettings() {
		load(3);
	}

	/**
	 * Reads one part of the record: 0 unlockLevel, 1 bestScores, 2 unlockedWeapons, 3 soundOn
	 * and volume. No record, or one too short for the part, keeps the defaults.
	 */
	private static void load(int part) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The store holds one record, and record ids in RecordStore start at 1.
			byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			if (data == null) {
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// These offsets follow saveProgress's write order. One byte of level gives 1, plus six
			// ints (24 bytes) gives 25, plus five ints (20 bytes) gives 45.
			in.skip(recordParts[part]);
			switch (part) {
			case 0:
				int level = in.readByte();
				// A stored level outside levelTable is ignored.
				if (level >= 0 && level < levelTable.length) {
					unlockLevel = (byte) level;
				}
				break;
			case 1:
				for (int i = 0; i < bestScores.length; i++) {
					bestScores[i] = in.readInt();
				}
				break;
			case 2:
				for (int i = 0; i < unlockedWeapons.length; i++) {
					unlockedWeapons[i] = in.readInt();
				}
				break;
			case 3:
				boolean on = in.readBoolean();
				// The volume is clamped to 0..100, the range VolumeControl.setLevel takes.
				volume = Math.max(0, Math.min(100, in.readInt()));
				soundOn = on;
				break;
			}
		} catch (Exception ex) {
			// If the record ends partway through a part, readInt throws EOFException, and the
			// values read before the end stay set.
			System.out.println("load err " + part + " " + ex);
		}
	}

	static void saveProgress() {
		// saved is cleared first, so a write that fails leaves autoSave returning false.
		saved = false;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(unlockLevel);
			for (int i = 0; i < bestScores.length; i++) {
				out.writeInt(bestScores[i]);
			}
			for (int i = 0; i < unlockedWeapons.length; i++) {
				out.writeInt(unlockedWeapons[i]);
			}
			out.writeBoolean(soundOn);
			out.writeInt(volume);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The first save adds record 1, and later saves overwrite it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			saved = true;
		} catch (Exception ex) {
			System.out.println("save err " + ex);
		}
	}

	/** At a save point: the same record as at a level's end. */
	static void saveGame() {
		saveProgress();
	}

	/** True when the save point's saveGame was written, so the save point is used up. */
	static boolean autoSave(GameCanvas canvas) {
		return saved;
	}

	/** A random number from 0 to n - 1. */
	static int randomChance(int n) {
		// The unsigned shift makes the value non-negative, so the result stays in 0..n-1. n must
		// be above 0.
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
		// a line ends at '\n' or before the character that would pass width, unless that is a
		// closing mark, which stays on the line; each line keeps at least one character, and
		// lines past the buffer's 40 are dropped
		lineTotal = 0;
		int start = 0;
		int w = 0;
		// One step past the end reads a '\n', which ends the last line.
		for (int i = 0; i <= text.length() && lineTotal < lineBuffer.length; i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			int cw = c == '\n' ? 0 : font.charWidth(c);
			if (c == '\n' || (w + cw > width && i > start && "，。、；：！？".indexOf(c) < 0)) {
				lineBuffer[lineTotal++] = text.substring(start, i);
				// The '\n' itself is left out of the next line. A character that broke a line
				// starts the next one.
				start = c == '\n' ? i + 1 : i;
				w = 0;
			}
			// This runs after the reset, so the width of the character that broke the line counts
			// toward the new line.
			w += cw;
		}
		return lineBuffer;
	}
}
