/*
 * Runs a whole tile-based action game on one full-screen MIDP canvas. A background thread loops
 * forever, and each pass reads the held-key bitmask, updates the current state, then repaints and
 * waits for the paint before pacing the frame to about 60 ms. `state` picks the screen: logo,
 * splash, sound prompt, menus (refined by `subState`), in-game (refined by `mode`), hidden and
 * pause animation. `setState`, `setSubState` and `setMode` switch screens and fire their side
 * effects. World objects live in fixed static pools that are allocated once and reused by taking
 * the first inactive slot; the level tables feed them through zones and spawn ranges. Each in-game
 * frame updates the pools, builds a depth-sorted `drawOrder` list for `paint`, and
 * `onMissionEvent` moves `hero.inventory` mission entries from 0 to 1 to 2, which opens dialogs
 * and ends levels.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hands itself to its own Thread in the constructor, so `run` drives every frame while the
 * platform separately calls `keyPressed`, `keyReleased`, `hideNotify` and `paint`; the key bitmask
 * and all static state are shared between those paths.
 */
public final class GameCanvas extends Canvas implements Runnable {
	// thread used for update and repaint
	private Thread mainThread;

	// current state
	static int state;
	// current sub state
	static int subState;
	// current screen mode
	private static int mode;
	// selected index for choice
	private static int selection;
	// backup of the current mode while the game is hidden
	private static int savedMode;

	// camera, used to draw translated map and other objects
	static int cameraX = 0;
	/**
	 * Camera origin in world pixels; objects are drawn at their world position minus this, and
	 * every camera move is clamped to the map size in `EnemyPool`.
	 */
	static int cameraY = 0;
	/**
	 * Row index into every per-level table here (`levelData`, `stageSpawnA`, `zonesEntered`,
	 * `costs`) and into `EnemyPool.levelTable`; those tables have six rows, so `level` must stay
	 * within 0..5.
	 */
	static byte level = 0;
	/**
	 * Scene passed to `EnemyPool.loadScene` and the `stageData` loaders; each level start sets it
	 * to `EnemyPool.levelTable[level][0]`, and values above 12 enable the option slots and the
	 * extra bars in the weapon list.
	 */
	static byte sceneId = 0;
	/**
	 * Last position of `units[0]` used by `checkHeroHit` to plan the hero's path; a change in
	 * either coordinate makes it call `findPath` again.
	 */
	static int targetX;
	static int targetY;
	// spawn table counter
	private static byte levelIndex;

	/**
	 * General frame counter reused by several screens: loading steps it by 5 up to 150, the dialog
	 * fade keeps it in 0..50, and the mode 4 ending counts it to 250.
	 */
	private static int timer;

	/**
	 * Frame indices into `EnemyPool.frameSets[8][0]` and `[8][1]`, advanced only while
	 * `hero.terrainSlot` is 5 and drawn by `drawHud`.
	 */
	private static byte animFrame;
	private static byte animFrame2;
	/**
	 * Width in pixels of the bar fill drawn by `drawHud`. While the hero stands on terrain slot 5
	 * it randomly drops toward 0, and at 0 the weapon resets to 0; elsewhere it randomly climbs
	 * back to 38, which fills the 39-pixel outline minus its border.
	 */
	private static int flashTimer = 38;

	// DIALOG
	private static int selectedIndex = -1;
	/**
	 * Typewriter state shared by every call to `drawTypewriterText`: lines per page, current page,
	 * current line, total wrapped lines (-1 until text is wrapped) and characters revealed on the
	 * current line.
	 */
	private static int linesPerPage;
	private static int pageIndex;
	private static int lineIndex = 0;
	private static int pageCount = -1;
	private static int charCount = 0;
	/**
	 * Number of valid rows in `drawOrder` for the current frame; `drawObjects` reads only that
	 * many.
	 */
	private static int drawCount = 0;
	/**
	 * Vertical scroll offset stepped by 3 in `advanceTimer` and wrapped to 0 at the screen height.
	 */
	private static int scrollY;
	/**
	 * Small cycle counter from `advanceTimer` (0..5) that blinks the stage-slot arrows; mode 12
	 * reuses it as a 0..8 blink counter in `paint`.
	 */
	private static byte tick;
	private static short score = 0;
	private static short unusedScore = 0;
	static int unusedCounter = 0;
	private static int tempFlag = 0;
	private static byte phaseFlag;
	/**
	 * Most recent mission trigger id. Start condition 3 and end condition 5 compare against it and
	 * reset it to -1 once it has been consumed.
	 */
	static short lastTrigger = -1;
	/**
	 * Bitmask of held keys built by `keyCodeToMask`. `keyPressed` sets a bit and `keyReleased`
	 * clears it; the handlers release keys themselves after acting, so one press acts only once.
	 */
	private int keysHeld;

	// player's money
	static int money = 0;
	// selected choice for list option
	private static byte menuCursor;
	/**
	 * Counts down each frame while mode 10 is open. In `menuMode` 0, `drawMenuList` shows this
	 * many rows, and reaching `Player.enemyCount` switches the list to its cursor form.
	 */
	private static int itemCount = 0;
	// display mode for option menu
	private static int menuMode = 0;
	/**
	 * Y of the first row of the weapon list; rows are 13 pixels apart.
	 */
	private static int menuStartY = 21;
	// used for camera translation
	private static int viewTargetX;
	private static int viewTargetY;
	/**
	 * Toggled by key 7; when true `paint` overlays the minimap.
	 */
	private static boolean radarShown;
	/**
	 * True while dialog text is on screen. Once the last text is dismissed it turns false, and
	 * mode 1 fades `timer` down before returning to play and setting it back to true.
	 */
	private static boolean dialogActive = true;
	/**
	 * Set when loading has finished; the next loading frame clears the walk area of the view and
	 * enters substate 3.
	 */
	private static boolean reloadFlag;
	/**
	 * Set when the last line of the current page is fully typed; the next confirm press then turns
	 * the page or moves to the next text.
	 */
	private static boolean pageFlag;
	// create objects at first time
	private static boolean firstRun = true;
	/**
	 * Set once `computeTrend` gives a result on the stats screen, so the result is taken only once
	 * per round; `resetFlags` clears it.
	 */
	private static boolean roundDone;
	private static boolean roundEnd;
	// player reached the goal
	private static boolean levelComplete;
	private static boolean bonusFlag;
	/**
	 * Toggled in mode 5. While true, and until `lastMission` leaves -1, the game frame spawns the
	 * level's save-point NPC from `Npc.spawnData`.
	 */
	private static boolean savePointOn;
	/**
	 * -1 until the save-point NPC has been spawned in this run; set to 0 after spawning so it is
	 * spawned once.
	 */
	private static int lastMission = -1;
	/**
	 * Wrapped lines of the text being typed; null makes the next `drawTypewriterText` call wrap
	 * the text again.
	 */
	private static String[] dialogLines;
	/**
	 * Copy of the dialog set's text ids, filled by `loadDialogSet`; each id indexes
	 * `EnemyPool.dialogTexts`.
	 */
	private static int[] dialogIndices = null;
	/**
	 * Six-colour palette; `drawHud` picks one at random each frame for the bar fill, so the bar
	 * flickers.
	 */
	private static int[] colors = new int[] { 0xff2a, 0xff2a, 0x2000, 0x2000,
			0xffffff, 0xffffff };
	/**
	 * Per-kill-type values printed beside the kill counts by `drawStats`.
	 */
	private static int[] scoreTexts = new int[3];
	/**
	 * Starting money per level, set when a game starts from the menu; `computeTrend` compares
	 * money with half of this (400).
	 */
	private static short[] costs = new short[] { 800, 800, 800,
			800, 800, 800 };
	// draw order entries: kind, slot, depth
	private static int[][] drawOrder = new int[50][3];
	/**
	 * One small proportional font used by every text draw and by the text wrapper, so wrapped
	 * widths match drawn widths.
	 */
	private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Scene helper that loads and draws tiles, sprites, HUD parts and menu items, and runs its own
	 * loader that `resumeThread` restarts.
	 */
	static EnemyPool stageData = new EnemyPool();
	static Player hero;
	/**
	 * Fixed object pools. Each spawn method takes the first slot whose object is inactive, so at
	 * most 10 blasts, 10 NPCs, 30 units, 38 traps, 30 remoras and 20 bullets per side exist at
	 * once.
	 */
	private static Sprite[] blastPool = new Sprite[10];
	static Npc[] npcs = new Npc[10];
	static Enemy[] units = new Enemy[30];
	static Enemy2[] traps = new Enemy2[38];
	static SkillEffect[] remoras = new SkillEffect[30];
	private static Bullet[] bulletsGroup = new Bullet[20];
	private static Bullet[] bulletsEnemy = new Bullet[20];
	/**
	 * Receives every key press after the bitmask is updated, and paints itself last over every
	 * screen.
	 */
	private static CheatInput inputHandler;
	/**
	 * Slot of the most recently spawned NPC, written by `spawnNpc`.
	 */
	private static int lastNpcSlot;
	/**
	 * Id of the zone the hero last entered; `resetGame` sets it back to 0.
	 */
	static int stageSlot = 0;
	// spawn table per level, 12 values per entry
	public static final short[][] stageSpawnA = new short[][] {
			{ 1, -1, 232, 98, 3, 6, 0, 3, 1, -1, -1, 0, 0, -1, 112, 229, 3, 4,
					1, 3, 1, -1, -1, 1, 0, -1, 348, 234, 3, 0, 2, 2, 1, -1, -1,
					2, 0, -1, 348, 319, 3, 0, 3, 3, 1, -1, -1, 3, 0, -1, 700,
					272, 3, 6, 9, 3, 1, 0, 3, 4, 0, -1, 700, 310, 3, 6, 10, 3,
					1, 0, 3, 5, 0, -1, 700, 347, 3, 6, 11, 3, 1, 0, 3, 6 },

			{ 1, -1, 246, 0, 3, 6, -1, 3, 5, -1, -1, 0, 1, -1, 285, 0, 3, 6, -1,
					3, 5, -1, -1, 1, 0, -1, 0, 468, 3, 4, 13, 3, 5, -1, -1, 2 },
			{ 0, -1, 141, 33, 3, 6, 33, 3, 20, -1, -1, 0, 0, -1, 21, 197, 3, 4,
					34, 3, 20, -1, -1, 1, 0, -1, 144, 332, 3, 2, 35, 3, 20, -1,
					-1, 2, 0, -1, 761, 820, 3, 0, 37, 1, 100, 0, 3, 3, 0, -1,
					798, 820, 3, 0, 38, 1, 100, 0, 3, 4, 0, -1, 832, 820, 3, 0,
					39, 1, 100, 0, 3, 5, 0, -1, 19, 865, 3, 4, 40, 1, 100, 1, 3,
					6, 0, -1, 52, 865, 3, 4, 41, 1, 100, 1, 3, 7, 0, -1, 87,
					865, 3, 4, 42, 1, 100, 1, 3, 8 },
					
			{ 1, -1, 560, 369, 3, 2, 50, 3, 1, 0, 3, 0, 1, -1, 598, 369, 3, 2, 51, 3, 1, 0, 3, 1, 1, -1, 636, 369, 3, 2, 52, 3, 1, 0, 3, 2,
					0, -1, 832, 36, 3, 6, 56, 3, 1, 1, 3, 3, 0, -1, 832, 69, 3, 6, 57, 3, 1, 1, 3, 4, 0, -1, 832, 97, 3, 6, 58, 3, 1, 1, 3, 5, 
					0, -1, 708, 680, 3, 4, 53, 3, 1, 2, 3, 6, 0, -1, 739, 680, 3, 4, 54, 3, 1, 2, 3, 7, 0, -1, 770, 680, 3, 4, 55, 3, 1, 2, 3, 8 },
					
			{ 1, -1, 56, 289, 3, 6, 62, 3, 4, 0, 2, 0, 1, -1, 94, 289, 3, 6, 63, 3, 4, 0, 2, 1, 0, -1, 330, 614, 3, 6, 64, 3, 4, 1, 2, 2, 0, 
					-1, 376, 614, 3, 6, 65, 3, 4, 1, 2, 3 },
			
			{ 1, -1, 503, 272, 3, 0, 78, 3, 2, 0, 2, 0, 1, -1, 503, 314, 3, 0, 79, 3, 2, 0, 2, 1, 1, -1, 729, 402, 3, 2, 80, 3, 4, 1, 
					3, 2, 1, -1, 781, 402, 3, 2, 81, 3, 4, 1, 3, 3, 1, -1, 837, 402, 3, 2, 82, 3, 4, 1, 3, 4} };
	
	final static short[][] stageSpawnB = new short[][] { { 198, 182, 288, 288, 422, 460, 497 }, { 96, 96, 50 },
			{ 140, 80, 300, 661, 698, 740, 50, 80, 120 }, { 141, 141, 141, 128, 159, 190, 770, 801, 832 }, { 306, 306, 650,650 }, { 332, 332, 182,182, 182 } };

	// zones already entered, per level
	private static boolean[][] zonesEntered = new boolean[][] { { false, false }, { false, false }, { false, false, false },
			{ false, false, false }, { false, false }, { false, false } };

	// zones per level: id, x, y, width, height, first spawn, last spawn
	private static int[][][] levelData = new int[][][] {
			{ { 0, 0xc3, 0x41, 0x41, 0xff, 0, 3 }, { 1, 0x222, 0x1b5, 0xc0, 0x5d, 4, 6 } },
			{ { 0, 0xaf, 0, 0xc8, 0xf0, 0, 1 }, { 1, 0, 0x11d, 0xb0, 0xd0, 2, 2 } },
			{ { 0, 0x38, 71, 0xb0, 0xb2, 0, 2 }, { 1, 0x2a0, 0x22c, 0x91, 180, 3, 5 }, { 2, 0x100, 768, 160, 160, 6, 8 } },
			{ { 0, 0x1fa, 141, 176, 208, 0, 2 }, { 1, 0x34a, 109, 176, 208, 3, 5 }, { 2, 0x310, 648, 176, 208, 6, 8 } },
			{ { 0, 2, 0x128, 0xae, 0xd0, 0, 1 }, { 1, 0x10a, 0x26f, 0xaf, 207, 2, 3 } },
			{ { 0, 0x138, 0x10e, 0xb2, 210, 0, 1 }, { 1, 0x2ba, 0x98, 178, 210, 2, 4 } },

	};

	/**
	 * Inclusive entry range into `stageSpawnA[level]`, written by `checkEnterZone` and read by
	 * `createBornEnemy`.
	 */
	static int levelStart;
	static int levelEnd;

	/**
	 * Background panel for in-game dialog, loaded in `loadScene` and drawn against the screen
	 * bottom.
	 */
	private static Image dialogImage;
	/**
	 * Set by `initLevel`. It keeps the camera easing toward `viewTarget` until both axes match,
	 * and only then does the follow logic run.
	 */
	private static boolean scrollFlag;
	/**
	 * Countdown shown while `timerShown` is set. `paint` lowers the tick once per paint; when it
	 * runs out a second is removed and the tick restarts at 16 (`resetGame` sets 16 and 60).
	 */
	private static int countdownTick = 500;
	private static int countdownSec = 60;
	/**
	 * True when the loaded scene was entered before in this run, judged by its offset from the
	 * level's first scene appearing in `EnemyPool.triggerIds`; `initLevel` then rebuilds only what
	 * is listed in the remain tables.
	 */
	private boolean sceneVisited = false;
	private static boolean flagM = false;
	/**
	 * Turned on when zone 0 of level 2 is entered; it makes `paint` run and draw the countdown.
	 */
	private boolean timerShown;
	/**
	 * Size and start y of the two filled bars `drawMenuList` draws beside the weapon list when the
	 * slot flags are set.
	 */
	static int dialogBarHeight;
	static int dialogBarOffset;
	static int dialogY0 = 70;
	static int dialogY1 = 85;
	/**
	 * Screen saved by `hideNotify`, put back when a key is pressed on the hidden screen.
	 */
	private int prevState;
	private int prevSubState;
	/**
	 * Row (0 or 1) chosen on the mode 15 settings list; 0 opens sound settings and 1 opens the
	 * save-point screen.
	 */
	private int selIndex;
	/**
	 * `uiTexts` index shown on the save-point screen: 42 when the save point is on, 43 when it is
	 * off.
	 */
	private int menuSelection = 43;

	/**
	 * Slide-in banner for the shooting mode: offset from the right edge in pixels, frames held at
	 * full offset, and a visibility flag.
	 */
	private static byte bounceX;
	private static byte bounceCount;
	private static boolean bounceFlag;

	/**
	 * Slide offset, hold count and string index of the help text that `paint` slides in from the
	 * left while `showText` is true.
	 */
	public static int textOffsetX;
	public static int textOffsetY;
	public static int textIndex;
	/**
	 * Four hint strings; `textIndex` picks which one the sliding help text shows.
	 */
	private String[] menuStrings = { "按方向键开动战车", "按5键开火", "按0键切换射击模式", "按7键弹出/关闭雷达" };
	boolean showText = false;

	/**
	 * Advanced by 2 each paint in state 6 to time the pause animation; the update ends state 6 at
	 * 420.
	 */
	private int animTimer = 0;
	/**
	 * Number of bar segments (0..11) `drawLoading` shows while loading.
	 */
	private int loadProgress = 0;

	/**
	 * Pixel shift of the menu carousel during a slide; it moves 20 per frame and a slide ends at a
	 * multiple of 160.
	 */
	private int carouselOffset = 0;
	private static boolean carouselLeft;
	private static boolean carouselRight;
	/**
	 * Current main-menu entry, 0..6, wrapping at both ends.
	 */
	private static int carouselIndex;
	private Image image1;
	private Image adv;
	/**
	 * Maps the intro frame counter to a row of `spriteFrames`. Entries 0..33 map to themselves and
	 * the tail repeats 33.
	 */
	private byte[] frameIndices = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 33, 33, 33 };
	/**
	 * Intro animation frames; each row lists parts of four shorts: image number (1-based), box
	 * number (1-based, sign ignored), x and y.
	 */
	private short[][] spriteFrames = new short[][] { { 4, 4, 13, 80, 2, 2, 64, 94, 3, 3, 116, 88 },
			{ 4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91 }, { 4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100 },
			{ 4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102 }, { 4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300 },
			{ 8, 8, 62, 73 }, { 7, 7, 67, 70 }, { 1, 1, 62, 72 }, { 4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300 },
			{ 8, 8, 62, 73 }, { 7, 7, 67, 70, 8, 8, 114, 73 }, { 1, 1, 62, 72, 7, 7, 119, 70 },
			{ 8, 8, 10, 73, 1, 1, 114, 72 }, { 7, 7, 14, 70, 8, 8, 62, 73 },
			{ 1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73 }, { 1, 1, 62, 72, 7, 7, 119, 70 },
			{ 8, 8, 10, 73, 1, 1, 114, 72 }, { 7, 7, 14, 70, 8, 8, 62, 73 },
			{ 1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73 }, { 4, 4, 66, 92, 7, 7, 119, 70 },
			{ 8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72 }, { 7, 7, 14, 70, 4, 4, 66, 79 },
			{ 1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73 }, { 4, 4, 66, 76, 7, 7, 119, 70 },
			{ 6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72 }, { 6, 6, 12, 101, 4, 4, 66, 80 },
			{ 6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73 }, { 6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70 },
			{ 6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72 }, { 6, 6, 12, 83, 4, 4, 66, 80 },
			{ 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100 },
			{ 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91 } };
	/**
	 * Clip boxes for intro parts: source offset x, y within the image, then width and height.
	 */
	private short[][] spriteBoxes = new short[][] { { 0, 0, 51, 60 }, { 0, 0, 49, 23 }, { 0, 0, 47, 29 },
			{ 0, 0, 48, 46 }, { 0, 0, 47, 28 }, { 0, 0, 47, 28 }, { 0, 0, 48, 72 }, { 0, 0, 51, 60 } };
	private int frame;
	/**
	 * Labels drawn by the exit and channel screens in `drawMenuState`, picked by fixed index.
	 */
	private String[] labels = new String[] { "更多精彩游戏", "尽在游戏频道", "wap.gamesite.example", "是", "否", "确认退出", "确认", "退出",
			"确定访问游戏频道", "并退出游戏吗？", "确定", "返回" };
	private int layoutY = 75;
	private int layoutStep = 20;
	private int layoutStep2 = 25;
	/**
	 * Counts paints of the splash in state 1; once above 70 the update moves on to the menus.
	 */
	private int introTimer = 1;
	/**
	 * Incremented in both the state 0 update and paint, so the logo ends after about 40 combined
	 * steps.
	 */
	private static int introCounter;
	/**
	 * Id of the last mission whose end trigger matched in `onMissionEvent`.
	 */
	static int lastEndMission;
	/**
	 * Flying icon shown while `bossFlag` is set; `bossIndex` picks its rectangle in
	 * `EnemyPool.iconRects` and `bossTimer` counts its frames.
	 */
	private static byte bossIndex;
	private static int bossX;
	private static int bossY;
	private static boolean bossFlag;
	private static short bossTimer;

	/**
	 * Sets full screen, runs state 0 setup (stage, UI and menu data in `EnemyPool`) and only then
	 * starts the frame thread, so `run` never sees uninitialised menus.
	 */
	public GameCanvas() {
		// full screen
		this.setFullScreenMode(true);
		setState(0);
		inputHandler = new CheatInput(this);
		mainThread = new Thread(this);
		mainThread.start();
	}

	/**
	 * Fires up to `count` shots using free player bullets. Each free slot consumes the next shot,
	 * but the bullet fires only if that shot's start point passes `hero.isOnScreen`, so off-screen
	 * shots are dropped. It returns true once all shots are used and false if the pool runs out
	 * first. `xs`, `ys` and `powers` need at least `count` entries; any exception is logged and
	 * gives false.
	 */
	public static boolean spawnPlayerBullets(int kind, byte mode, int[] xs,
			int[] ys, byte[] powers, int count) {

		try {
			int index = 0;
			for (int slot = 0; slot < bulletsGroup.length; slot++)
				if (!(bulletsGroup[slot]).isActive()) {
					if (hero.isOnScreen(xs[index] - cameraX, ys[index]
							- cameraY)) {
						bulletsGroup[slot].fire(kind, mode, xs[index],
								ys[index], powers[index]);
					}
					if (++index >= count) {
						return true;
					}
				}
			return false;
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("newGroupPBullet ")
					.append(ex).toString());
			return false;
		}
	}

	/**
	 * Same slot walk as the player version, but every shot fires with no on-screen check; false if
	 * fewer than `count` enemy bullets are free.
	 */
	public static boolean spawnEnemyBullets(int kind, byte mode, int[] xs,
			int[] ys, byte[] powers, int count) {

		try {
			int index = 0;
			for (int slot = 0; slot < bulletsEnemy.length; slot++) {
				if (!(bulletsEnemy[slot].isActive())) {
					bulletsEnemy[slot]
							.fire(kind, mode, xs[index], ys[index], powers[index]);
					if (++index >= count) {
						return true;
					}
				}
			}

			return false;
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("newGroupEBullet ")
					.append(ex).toString());
			return false;
		}

	}

	/**
	 * Marks every slot table in `EnemyPool` as empty (-1) and zeroes the trigger count; the
	 * rebuild in `initLevel` skips -1 entries, so nothing from a cleared run is recreated.
	 */
	private static void resetWorldArrays() {
		int i, k;
		EnemyPool.triggerCount = 0;
		for (i = EnemyPool.triggerIds.length - 1; i >= 0; i--) {
			EnemyPool.triggerIds[i] = -1;
		}

		for (i = EnemyPool.enemySlots.length - 1; i >= 0; i--) {
			for (k = EnemyPool.enemySlots[i].length - 1; k >= 0; k--) {
				EnemyPool.enemySlots[i][k] = -1;
			}
		}

		for (i = EnemyPool.remainTraps.length - 1; i >= 0; i--) {
			for (k = EnemyPool.remainTraps[i].length - 1; k >= 0; k--) {
				EnemyPool.remainTraps[i][k] = -1;
			}
		}
		for (i = EnemyPool.remainNpcs.length - 1; i >= 0; i--) {
			for (k = EnemyPool.remainNpcs[i].length - 1; k >= 0; k--) {
				EnemyPool.remainNpcs[i][k] = -1;
			}
		}
		for (i = EnemyPool.spawnSlots.length - 1; i >= 0; i--) {
			for (k = EnemyPool.spawnSlots[i].length - 1; k >= 0; k--) {
				EnemyPool.spawnSlots[i][k] = -1;
			}
		}
	}

	/**
	 * Returns every pooled unit, trap, NPC and remora to its idle state, and clears each NPC's
	 * last target; needs the pools to have been allocated.
	 */
	public static void updateAll() {
		int i;
		for (i = 0; i < units.length; i++) {
			units[i].reset();
		}
		for (i = 0; i < traps.length; i++) {
			traps[i].stopAll();
		}

		for (i = 0; i < npcs.length; i++) {
			npcs[i].setIdle();
			npcs[lastNpcSlot].setIdle();
			npcs[i].lastTarget = -1;
		}

		for (i = 0; i < remoras.length; i++) {
			remoras[i].reset();
		}
	}

	/**
	 * True only if the hero is active, within `radius` of (x, y) and overlapping `box`; the
	 * cheaper checks run first. Any exception is logged and treated as not found.
	 */
	public static boolean isTargetSearched(int[] box, int x, int y, int radius) {

		try {
			if (!(hero.isActive()))
				return false;
			if (!(hero.isWithinRadius(x, y, radius)))
				return false;
			if (hero.conflicts(box)) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("vactorBeSearched ")
					.append(ex).toString());
			return false;
		}

	}

	public static boolean isPlayerAt(int x, int y, int radius) {
		if ((hero.isActive()) && (hero.isWithinRadius(x, y, radius))) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether `units[0]` is within `radius` of (x, y). As a side effect it replans the
	 * hero's path toward `units[0]` when that unit has moved and `hero.cacheY` equals
	 * `hero.cacheX`.
	 */
	public static boolean checkHeroHit(int x, int y, int radius) {
		if (units[0].isActive()) {
			if (((targetX != units[0].posX) || (targetY != units[0].posY))
					&& (hero.cacheY == hero.cacheX)) {
				targetX = units[0].posX;
				targetY = units[0].posY;
				hero.moveMode = hero.findPath(hero.posX,
						hero.posY, targetX, targetY);
			}
			if (units[0].isWithinRadius(x, y, radius)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the hero when active and overlapping `box`, else null.
	 */
	public static Player getPlayerAt(int[] box) {
		if ((hero.isActive()) && (hero.conflicts(box))) {
			return hero;
		}
		return null;
	}

	public static Player getPlayerNear(int x, int y, int radius) {
		if ((hero.isActive()) && (hero.isWithinRadius(x, y, radius))){
			return hero;
		}
		return null;
	}

	/**
	 * Returns the first active unit in slot order whose box overlaps `box`, or null.
	 */
	public static Enemy findHitObject(int[] box) {
		for (int i = 0; i < units.length; i++) {
			if ((units[i].isActive())
					&& (units[i].conflicts(box)))
				return units[i];
		}
		return null;
	}

	/**
	 * Uses each NPC's own radius, so an NPC is found when (x, y) lies within its reach; first
	 * match in slot order.
	 */
	public static Npc findNpcAt(int x, int y) {
		for (int i = 0; i < npcs.length; i++) {
			if ((npcs[i].isActive()) && (npcs[i].isWithinRadius(x, y, npcs[i].radius)))
				return npcs[i];
		}
		return null;
	}

	/**
	 * Touching a type 99 or 100 trap records its two counters as the hero's respawn point. A
	 * type 9 trap that is not touched is activated anyway, and in state 2 it also activates
	 * every live type 10 and 11.
	 */
	public static Enemy2 findTrapAt(int[] box) {
		for (int i = 0; i < traps.length; i++) {
			if (traps[i].isAlive()) {
				// The scan returns at the first touched trap, so type 9 traps later in the pool
				// are not activated in that call.
				if (traps[i].conflicts(box)) {
					// remember the hero's respawn point
					if ((traps[i].type == 99)
							|| (traps[i].type == 100)) {
						EnemyPool.heroSpawnX = traps[i].getCounter(0);
						EnemyPool.heroSpawnY = traps[i].getCounter(1);
					}

					return traps[i];
				} else if (traps[i].type == 9) {
					if (traps[i].state == 2)
						for (int k = 0; k < traps.length; k++) {
							if ((traps[k].isAlive())
									&& ((traps[k].type == 11) || (traps[k].type == 10))) {
								traps[k].activate();
							}
						}
					traps[i].activate();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first live trap with health other than -1 whose hit test contains (x, y); null
	 * if none.
	 */
	public static Enemy2 findTrapAtPoint(int x, int y) {
		for (int i = 0; i < traps.length; i++) {
			if (traps[i].isAlive()) {
				// A health of -1 means the trap takes no point hits. Type 6 traps in state 2
				// are stopped instead.
				if (traps[i].health != -1)
				{
					if (traps[i].hitTest(x, y))
						return traps[i];
				} else {
					if ((traps[i].type == 6)
							&& (traps[i].state == 2)) {
						traps[i].stopAll();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only remoras that overlap `box` and report a nonzero target count; the first such one in
	 * slot order is returned.
	 */
	public static SkillEffect findRemoraAt(int[] box) {
		for (int i = 0; i < remoras.length; i++) {
			if (!((remoras[i]).isActive()))
				continue;
			if (remoras[i].conflicts(box)) {
				if (remoras[i].getTarget() != 0) {
					return remoras[i];
				}
			}
		}
		return null;
	}

	/**
	 * First active remora in slot order, or null when none is active.
	 */
	public static SkillEffect findActiveRemora() {
		for (int i = 0; i < remoras.length; i++) {
			if (remoras[i].isActive()) {
				return remoras[i];
			}
		}
		return null;
	}

	/**
	 * For the first active unit that is dying, copies its ammo drop into `hero.dropValue` and
	 * returns true; false if no unit is dying.
	 */
	public static boolean tryUseItem() {
		for (int i = 0; i < units.length; i++) {
			if ((units[i].isActive())
					&& (units[i].isDying())) {
				hero.dropValue = units[i].getAmmoDrop();

				return true;
			}
		}
		return false;
	}

	/**
	 * Type of the first active unit in slot order, or -1 when all are inactive.
	 */
	public static int getFirstActiveType() {
		for (int i = 0; i < units.length; i++) {
			if (units[i].isActive()) {
				return units[i].getType();
			}

		}
		return -1;
	}

	/**
	 * First type 18 trap whose hit test contains (x, y); the trap's alive state is not checked.
	 */
	public static Enemy2 findFerryAt(int x, int y) {
		for (int i = 0; i < traps.length; i++) {
			if ((traps[i].type == 18) && (traps[i].hitTest(x, y))) {
				return traps[i];
			}
		}
		return null;
	}

	/**
	 * Pushes the camera only when the point is near the edge it is heading for: dir 1 within 160
	 * of the top, 2 within 100 of the right, 3 within 120 of the bottom, 4 within 100 of the left.
	 * With a 240-wide screen, cameraX 0 and x 150, dir 2 gives 240 + 0 - 150 = 90 < 100, so
	 * cameraX moves by dx.
	 */
	public static void scrollCamera(int dir, int x, int y, int dx, int dy) {
		switch (dir) {
		case 1:
			if (y - cameraY < 160) {
				cameraY += dy;
			}
			break;
		case 2:
			if (EnemyPool.screenWidth + cameraX - x < 100) {
				cameraX += dx;
			}
			break;
		case 3:
			if (EnemyPool.screenHeight + cameraY - y < 120) {
				cameraY += dy;
			}
			break;
		case 4:
			if (x - cameraX < 100) {
				cameraX += dx;
			}
			break;
		default:
			break;
		}

		// Keeps the view inside the map: 0 at the left and top, map size minus screen size at the
		// right and bottom.
		if (cameraX <= 0) {
			cameraX = 0;
		} else {
			if (cameraX + EnemyPool.screenWidth >= EnemyPool.mapWidth) {
				cameraX = EnemyPool.mapWidth - EnemyPool.screenWidth;
			}
		}
		if (cameraY <= 0) {
			cameraY = 0;
		} else if (cameraY + EnemyPool.screenHeight >= EnemyPool.mapHeight) {
			cameraY = EnemyPool.mapHeight - EnemyPool.screenHeight;
		}
	}

	/**
	 * Hit box of the first active type 18 trap, or null.
	 */
	public static int[] getSpecialPosition() {
		for (int i = 0; i < traps.length; i++) {
			if ((traps[i].type == 18) && (traps[i].active)) {
				int[] pos = traps[i].getHitBox();
				return pos;
			}
		}
		return null;
	}

	/**
	 * Stores the screen-shake settings in `Player`'s static fields, where the drawing code reads
	 * them.
	 */
	public static void setViewFlags(boolean shaking, int shakeMode, int shakeX,
			int shakeY) {
		Player.shaking = shaking;
		Player.shakeMode = shakeMode;

		Player.shakeX = shakeX;
		Player.shakeY = shakeY;
	}

	/**
	 * Rebuilds units from `EnemyPool.unitData`, 12 values per entry in the same layout as
	 * `stageSpawnA`, so 36 values give 3 units. It first resizes the `Player` zone arrays to the
	 * level's zone count. `unitIndex` is set before each spawn so `setup` records the source
	 * entry.
	 */
	private final static void loadLevelObjects() {
		levelIndex = 0;
		int base;
		Player.enemyAlive = new boolean[levelData[level].length];
		Player.enemyIds = new int[levelData[level].length];
		Player.enemyTimers = new int[levelData[level].length];
		while (levelIndex < EnemyPool.unitData.length / 12) {
			EnemyPool.unitIndex = levelIndex;
			base = (levelIndex * 12);
			spawnWorldObject(EnemyPool.unitData[(base + 11)],
					EnemyPool.unitData[base], EnemyPool.unitData[(base + 1)], EnemyPool.unitData[(base + 2)],
					EnemyPool.unitData[(base + 3)], EnemyPool.unitData[(base + 4)], EnemyPool.unitData[(base + 5)],
					EnemyPool.unitData[(base + 6)], EnemyPool.unitData[(base + 7)], EnemyPool.unitData[(base + 8)],
					EnemyPool.unitData[(base + 9)], EnemyPool.unitData[(base + 10)]);
			levelIndex++;
		}
	}

	/**
	 * Sets up the first inactive unit with the narrowed values; if all 30 are busy, the spawn is
	 * silently dropped.
	 */
	private static void spawnWorldObject(int phase, int state, int side, int x,
			int y, int variant, int flag, int group, int timerA, int timerB,
			int timerC, int timerD) {
		for (byte slot = 0; slot < units.length; slot++) {
			if (!(units[slot].isActive())) {
				units[slot].setup(phase, (byte) state, (byte) side, x, y,
						(byte) variant, flag, (byte) group, timerA, EnemyPool.unitIndex,
						timerB, timerC, timerD);
				return;
			}
		}
	}

	/**
	 * Fills the first dead trap, passing its slot and the caller-set `EnemyPool.trapIndex`;
	 * dropped when all 38 are alive.
	 */
	private static void spawnTrap(int type, int x, int y, int width,
			int height, int action) {
		for (byte index = 0; index < traps.length; index++) {
			if (!(traps[index].isAlive())) {
				traps[index].spawn(index, type, x, y, width, height,
						EnemyPool.trapIndex, action);
				return;
			}
		}
	}

	/**
	 * Fills the first inactive remora with the caller-set `EnemyPool.remoraIndex`; dropped when
	 * all 30 are active.
	 */
	public static void spawnRemora(int type, int x, int y, int d) {
		for (byte index = 0; index < remoras.length; index++) {
			if (!(remoras[index].isActive())) {
				remoras[index].init(index, type, x, y, EnemyPool.remoraIndex, d);
				return;
			}
		}
	}

	/**
	 * lastNpcSlot remembers the slot this NPC used.
	 */
	private static void spawnNpc(int id, int kind, int x, int y,
			int radius) {
		// First inactive slot wins; when all 10 are busy nothing is spawned and `lastNpcSlot`
		// keeps its old value.
		for (byte slotIndex = 0; slotIndex < npcs.length; slotIndex++) {
			if (!(npcs[slotIndex].isActive())) {
				npcs[slotIndex].init(id, kind, x, y, radius, EnemyPool.npcIndex);
				lastNpcSlot = slotIndex;
				return;
			}
		}
	}

	/**
	 * Starts a blast in the first free slot. `blastTable[type]` gives its animation set (also used
	 * to pick `frameSets`) and a second parameter. Returns false when all 10 blasts are playing or
	 * an exception is logged.
	 */
	public final boolean spawnBlast(int clipIndex, int type, int fx, int fy) {
		try {
			for (int i = 0; i < blastPool.length; i++) {
				if (!((blastPool[i]).isActive())) {
					blastPool[i].init(this, -1, fx, fy, EnemyPool.blastTable[type][0],
							EnemyPool.blastData, EnemyPool.frameSets[EnemyPool.blastTable[type][0]],
							EnemyPool.blastTable[type][1]);
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("NewBlast ex = ")
					.append(ex).append("btype= ").append(type).toString());
		}
		return false;
	}

	/**
	 * Finds the first zone of the current level the hero has not entered yet and stands inside,
	 * edges included. It marks that zone entered, sets `stageSlot` and returns true.
	 * `levelStart`/`levelEnd` are rewritten for each zone examined, so after a true result they
	 * hold the matched zone's spawn range for `createBornEnemy`.
	 */
	final boolean checkEnterZone() {
		int id, zoneX, zoneY, zoneW, zoneH;
		for (int i = 0; i < levelData[level].length; i++) {
			for (int k = 0; k < levelData[level][i].length; k++) {
				id = levelData[level][i][0];
				zoneX = levelData[level][i][1];
				zoneY = levelData[level][i][2];
				zoneW = levelData[level][i][3];
				zoneH = levelData[level][i][4];
				levelStart = levelData[level][i][5];
				levelEnd = levelData[level][i][6];
				if (!(zonesEntered[level][id])) {
					if ((hero.posX >= zoneX)
							&& (hero.posX <= zoneX + zoneW)) {
						if ((hero.posY >= zoneY)
								&& (hero.posY <= zoneY + zoneH)) {
							stageSlot = id;
							// Entering zone 0 of level 2 starts the on-screen countdown.
							if ((id == 0) && (level == 2)) {
								timerShown = true;
							}
							zonesEntered[level][id] = true;
							return true;
						}
					}

				}
			}
		}
		return false;
	}

	/**
	 * Spawns `stageSpawnA` entries `levelStart`..`levelEnd` inclusive for the current level. For
	 * level 0 zone 1 (entries 4..6) it reads offsets 48..83. An out-of-range index is caught and
	 * logged with the zone and level.
	 */
	final static void createBornEnemy() {

		try {
			int b;
			for (int i = levelStart; i <= levelEnd; i++) {
				b = i * 12;
				spawnWorldObject(stageSpawnA[level][b + 11], stageSpawnA[level][b], stageSpawnA[level][b + 1],
						stageSpawnA[level][b + 2], stageSpawnA[level][b + 3], stageSpawnA[level][b + 4],
						stageSpawnA[level][b + 5], stageSpawnA[level][b + 6], stageSpawnA[level][b + 7],
						stageSpawnA[level][b + 8], stageSpawnA[level][b + 9], stageSpawnA[level][b + 10]);
				System.out.println(new StringBuffer().append("x ")
						.append(stageSpawnA[level][b + 2]).append(" y ")
						.append(stageSpawnA[level][b + 3]).toString());
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("createBornEnemy ")
					.append(ex).append(" bornid= ").append(stageSlot)
					.append(" Level= ").append(level).toString());
		}
	}

	/**
	 * Draws two animated frames at the bottom centre of the view in world coordinates, then
	 * switches to screen coordinates for a fixed line frame and the bar. The bar is a 39x6 outline
	 * with a fill `flashTimer` pixels wide in a random palette colour.
	 */
	private static void drawHud(Graphics g) {
		stageData
				.drawSpriteFrame(g, EnemyPool.frameSets[8][0][animFrame], cameraX
						+ EnemyPool.screenWidth / 2, cameraY + EnemyPool.screenHeight, 8);

		stageData.drawSpriteFrame(g, EnemyPool.frameSets[8][1][animFrame2],
				cameraX + EnemyPool.screenWidth / 2, cameraY + EnemyPool.screenHeight, 8);

		g.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		g.setColor(0xffffff);
		g.drawLine(18, 77, 18, 90);
		g.drawLine(18, 90, 35, 90);
		g.drawLine(35, 90, 35, 128);
		g.drawLine(23, 128, 35, 128);
		for (int i = 0; i < 2; i++) {
			g.setColor(0xffffff);
			g.drawLine(99, 177 + (i << 3), 138, 177 + (i << 3));
			g.drawLine(98 + (i * 41), 178, 98 + (i * 41), 184);
		}
		g.setColor(0xf49aa1);

		g.drawRect(99, 178, 39, 6);
		g.setColor(colors[EnemyPool.randomChance(6)]);
		g.fillRect(100, 179, flashTimer, 5);

	}

	/**
	 * Scales world pixels 1:10 for the minimap, so (455, 230) becomes (45, 23).
	 */
	private static int[] toMinimapCoords(int x, int y) {
		int[] coords = new int[2];
		coords[0] = x / 10;

		coords[1] = y / 10;
		return coords;
	}

	/**
	 * The minimap sits 10 pixels from the left with its bottom 20 pixels above the screen bottom:
	 * a black map area, a white view rectangle, a 2x2 yellow hero dot, red dots for units not in
	 * state 6, yellow bars for traps of types 99 and 100 rising from their base, and randomly
	 * sized green boxes for typed NPCs.
	 */
	private static void drawMinimap(Graphics g) {
		int baseY = EnemyPool.screenHeight - 20 - (EnemyPool.mapHeight / 10);

		// minimap outline
		g.setColor(0);
		g.fillRect(10, baseY, EnemyPool.mapWidth / 10, EnemyPool.mapHeight / 10);
		// current screen area
		g.setColor(0xffffff);
		g.drawRect(10 + cameraX / 10, baseY + cameraY / 10, EnemyPool.screenWidth / 10,
				EnemyPool.screenHeight / 10);
		if (hero.isActive()) {
			
			g.setColor(0xfff000);
			int[] coords = toMinimapCoords(hero.posX, hero.posY);
			g.fillRect(10 + coords[0] - 1, baseY + coords[1] - 1, 2, 2);
		}
		for (int i = 0; i < units.length; i++) {
			if (units[i].isActive()) {
				if (units[i].state != 6) {
					// enemy color
					g.setColor(0xff0000);
					int[] coords = toMinimapCoords(units[i].posX, units[i].posY);
					g.fillRect(10 + coords[0] - 1, baseY + coords[1] - 1, 2, 2);
				}
			}
		}
		for (int i = 0; i < traps.length; i++) {
			if ((traps[i].isAlive()) && (traps[i].type == 99)
					|| ((traps[i].isAlive()) && (traps[i].type == 100))) {
				g.setColor(0xfff000);
				int[] coords = toMinimapCoords(traps[i].posX, traps[i].posY);
				int w = (traps[i].width / 10);
				int h = (traps[i].height / 10);
				g.fillRect(10 + coords[0] - (w >> 1), baseY + coords[1] - h, w, h);
			}
		}
		for (int i = 0; i < npcs.length; i++) {
			if ((npcs[i].getType() != 0) && (npcs[i].isActive())) {
				// NPC
				g.setColor(0x00ff00);
				int[] coords = toMinimapCoords(npcs[i].posX, npcs[i].posY);
				g.drawRect(10 + coords[0] - (EnemyPool.randomChance(8) / 2), baseY + coords[1]
						- (EnemyPool.randomChance(8) / 2), EnemyPool.randomChance(8), EnemyPool.randomChance(8));
			}
		}
	}

	/**
	 * Forces the next `drawTypewriterText` to wrap its text again from the first line and page,
	 * and gives `EnemyPool` a fresh 40-line buffer.
	 */
	private static void resetDialog() {
		dialogLines = null;
		linesPerPage = 0;
		pageIndex = 0;
		lineIndex = 0;
		pageCount = -1;
		charCount = 0;
		pageFlag = false;
		EnemyPool.lineTotal = 0;
		EnemyPool.lineBuffer = null;
		EnemyPool.lineBuffer = new String[40];
		System.gc();
	}

	/**
	 * Copies the set's text ids, and sets the index to 0, which makes the next game frame open
	 * mode 1 with the first text.
	 */
	public final static void loadDialogSet(int set) {
		dialogIndices = new int[(EnemyPool.dialogSets[set]).length];
		System.arraycopy(EnemyPool.dialogSets[set], 0, dialogIndices, 0,
				dialogIndices.length);
		selectedIndex = 0;
	}

	/**
	 * The panel is drawn whenever mode 1 is shown, even during the fade-out; text is typed only
	 * while `dialogActive`. Errors are logged so a bad index does not stop the frame.
	 */
	private final static void drawDialog(Graphics g) {
		g.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		g.drawImage(dialogImage, 0, EnemyPool.screenHeight
				- dialogImage.getHeight(), 20);
		try {
			if (dialogActive) {
				String text;
				// the first character selects the text color
				int colorIdx = (text = EnemyPool.dialogTexts[dialogIndices[selectedIndex]])
						.charAt(0) - 48;
				drawTypewriterText(g, text.substring(1, text.length()), 75,
						EnemyPool.screenHeight - 53, 2, 160, 0, 0, EnemyPool.lineColors[colorIdx]);
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer()
					.append("dialog draw  err----").append(ex).toString());
		}
	}

	/**
	 * One step of the typewriter per call, using the shared dialog fields so progress carries
	 * across frames. `lines` is lines per page, `a` the wrap width, `b` extra line spacing, and
	 * `pageMode` 0 types a character at a time, 1 completes the current line and 2 completes the
	 * page. Lines already finished on the page are drawn in full, and the current line is drawn up
	 * to `charCount`, each with a black shadow one pixel down-right.
	 */
	private final static void drawTypewriterText(Graphics g, String text,
			int x, int y, int lines, int a, int b, int pageMode, int color) {
		linesPerPage = lines;
		if (dialogLines == null) {
			dialogLines = EnemyPool.wrapText(text, font, a);
			pageCount = EnemyPool.lineTotal;
		}
		switch (pageMode) {
		case 0:
			break;
		case 1:
			charCount = (dialogLines[lineIndex].length());
			break;
		case 2:
			// Jumps to the last line of the current page, clamped to the last wrapped line, and
			// reveals it in full.
			lineIndex = (linesPerPage - 1 + pageIndex * linesPerPage);
			if (lineIndex >= pageCount) {
				lineIndex = (pageCount - 1);
			}
			charCount = (dialogLines[lineIndex].length());
			break;
		default:
		}

		if (charCount >= dialogLines[lineIndex].length()) {
			if ((lineIndex < linesPerPage - 1 + pageIndex * linesPerPage)) {
				lineIndex += 1;
				charCount = 0;
			} else {
				pageFlag = true;
			}
			// Past the final wrapped line, the last line stays fully revealed and the page is
			// marked finished.
			if (lineIndex >= pageCount) {
				lineIndex = pageCount - 1;
				charCount = dialogLines[lineIndex].length();
				pageFlag = true;
			}
		} else
			charCount++;
		String visible = dialogLines[lineIndex].substring(0, charCount);
		// Position of the current line within its page; it sets both how many earlier lines are
		// drawn and the y of the partial line.
		int lastLine = lineIndex % linesPerPage;
		for (int line = 0; line < lastLine; line++) {			
			g.setColor(0);
			g.drawString(dialogLines[(line + pageIndex * linesPerPage)], x + 1, y
					+ line * (font.getHeight() + b) + 1, 20);
			g.setColor(color);
			g.drawString(dialogLines[(line + pageIndex * linesPerPage)], x, y
					+ line * (font.getHeight() + b), 20);

		}
		// draw the last line one character at a time

		g.setColor(0);
		g.drawString(visible, x + 1, y + lastLine
				* (font.getHeight() + b) + 1, 20);
		g.setColor(color);
		g.drawString(visible, x, y + lastLine	
				* (font.getHeight() + b), 20);	
	}

	// initialize the scene
	public final void loadScene() {
		System.out.println(new StringBuffer().append("scene = ")
				.append(sceneId).toString());
		if (EnemyPool.bufferImage == null) {
			EnemyPool.bufferImage = Image.createImage(EnemyPool.screenWidth, EnemyPool.screenHeight);

			EnemyPool.bufferGraphics = EnemyPool.bufferImage.getGraphics();
		}

		if (EnemyPool.buffer2Image == null) {
			EnemyPool.buffer2Image = Image.createImage(120, 320);
			EnemyPool.buffer2Graphics = EnemyPool.buffer2Image.getGraphics();
		}
		try {
			dialogImage = Image.createImage("/res/dialog.png");
		} catch (IOException ex) {
			System.out.println(new StringBuffer().append("ex  ").append(ex)
					.toString());
		}

		EnemyPool.loadScene(sceneId);
		stageData.loadTiles(sceneId);
		stageData.loadSprites(sceneId);
		stageData.loadEffects(sceneId);

		stageData.loadItems(sceneId);
		stageData.loadAudio(sceneId);
		initLevel();
	}

	/**
	 * Writes 1 into `walkGrid` for the 16-pixel tiles under each active type 2 remora. The
	 * footprint is centred on its x minus `padding[type]` and extends `height` up from its y minus
	 * `yOffset[type]`. For x 100 and width 32 the columns run 84>>4 = 5 to 116>>4 = 7, and the
	 * exclusive loop covers 5 and 6. When the footprint fits one column, the second loop marks
	 * that column. Errors are logged.
	 */
	private static void blockRemoraTiles() {

		int _x;
		int _y;
		int width;
		int height;
		int grid_x1;
		int grid_x2;
		int grid_y1;
		int grid_y2;
		int type;
		try {

			for (int i = 0; i < remoras.length; i++) {
				if (!((remoras[i]).isActive())) {
					continue;
				}

				type = remoras[i].type;
				_x = (remoras[i].posX - SkillEffect.padding[type]);
				_y = (remoras[i].posY - SkillEffect.yOffset[type]);
				width = remoras[i].width;
				height = remoras[i].height;

				grid_x1 = (_x - width / 2) >> 4;
				grid_x2 = (_x + width / 2) >> 4;
				grid_y1 = (_y - height) >> 4;
				grid_y2 = _y >> 4;

				if (grid_x1 < 0)
					grid_x1 = 0;
				if (grid_y1 < 0)
					grid_y1 = 0;
				if (type == 2) {
					for (int x = grid_x1; x < grid_x2; x++)
						for (int y = grid_y1; y <= grid_y2; y++) {
							EnemyPool.walkGrid[x][y] = 1;
						}
					if (grid_x1 == grid_x2) {
						for (int y = grid_y1; y <= grid_y2; y++) {
							EnemyPool.walkGrid[grid_x1][y] = 1;
						}
					}
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer()
					.append("unRemoraWalk err-----").append(ex).toString());
		}
	}

	/**
	 * Writes 0 into `walkGrid` under every remora of the given type, active or not, using
	 * `getYOffset()` and no padding; same column rule and clamping at 0 as `blockRemoraTiles`.
	 */
	static void clearWalkTiles(int type) {

		int grid_x1;
		int grid_x2;
		int grid_y1;
		int grid_y2;
		for (int i = 0; i < remoras.length; i++) {
			if ((remoras[i]).type != type)
				continue;

			grid_x1 = (remoras[i].posX - remoras[i].width / 2) >> 4;
			grid_x2 = (remoras[i].posX + remoras[i].width / 2) >> 4;
			grid_y1 = (remoras[i].posY - remoras[i]
					.getYOffset() - remoras[i].height) >> 4;
			grid_y2 = (remoras[i].posY - remoras[i]
					.getYOffset()) >> 4;
			if (grid_x1 < 0)
				grid_x1 = 0;
			if (grid_y1 < 0)
				grid_y1 = 0;
			for (int x = grid_x1; x < grid_x2; x++)
				for (int y = grid_y1; y <= grid_y2; y++) {
					EnemyPool.walkGrid[x][y] = 0;
				}
			if (grid_x1 == grid_x2) {
				for (int y = grid_y1; y <= grid_y2; y++) {
					EnemyPool.walkGrid[grid_x1][y] = 0;
				}
			}
		}
	}

	/**
	 * Builds the level for the loaded scene: spawns the hero, resets the camera, rebuilds the walk
	 * grid and path buffers from the tile map, centres the view, then creates objects either from
	 * scratch or from the remain tables. `debugStep` records the stage reached for the error log.
	 */
	private void initLevel() {
		int debugStep = 0;
		int k;
		try {
			// (-1, -1) means no checkpoint was touched in this run (`resetGame` sets it), so the
			// level's start from `heroSaves` is used, three values per level: variant, x, y. Level
			// 2 reads entries 6, 7 and 8.
			if (EnemyPool.heroSpawnX == -1 && EnemyPool.heroSpawnY == -1){
				hero.variant = EnemyPool.heroSaves[level * 3];
 				EnemyPool.heroSpawnX = EnemyPool.heroSaves[level * 3 + 1];
				EnemyPool.heroSpawnY = EnemyPool.heroSaves[level * 3 + 2];
			}
			hero.spawn((byte) 0, (byte) 0, EnemyPool.heroSpawnX,
					EnemyPool.heroSpawnY, (byte) 2, hero.variant);

			cameraX = 0;
			cameraY = 0;
			EnemyPool.viewX = 0;
			EnemyPool.viewY = 0;
			Player.locked = false;
			stageData.resetStage();
			// Tile grid in 16-pixel tiles; a 640-pixel-wide map gives 40 columns.
			EnemyPool.mapCols = (EnemyPool.mapWidth >> 4);
			EnemyPool.mapRows = (EnemyPool.mapHeight >> 4);
			EnemyPool.tileSize = (16);
			EnemyPool.walkGrid = new byte[EnemyPool.mapCols][EnemyPool.mapRows];
			// path finding buffers
			EnemyPool.pathQueue = new int[EnemyPool.mapCols
					* EnemyPool.mapRows + 2];
			EnemyPool.pathCost = new int[EnemyPool.mapCols + 1][EnemyPool.mapRows + 1];
			EnemyPool.pathPrev = new int[EnemyPool.mapCols
					* EnemyPool.mapRows + 2];
			EnemyPool.pathHeap = new int[EnemyPool.mapCols
					* EnemyPool.mapRows + 2];
			EnemyPool.pathVisit = new int[EnemyPool.mapCols + 1][EnemyPool.mapRows + 1];
			EnemyPool.pathDir = new int[EnemyPool.mapCols + 1][EnemyPool.mapRows + 1];
			EnemyPool.pathNodes = new int[EnemyPool.mapCols
					* EnemyPool.mapRows + 2];
			EnemyPool.pathGScore = new int[EnemyPool.mapCols + 1][EnemyPool.mapRows + 1];
			EnemyPool.pathOpen = new int[EnemyPool.mapCols
					* EnemyPool.mapRows + 2];
			for (int y = 0; y < EnemyPool.mapRows; y++) {
				for (int x = 0; x < EnemyPool.mapCols; x++) {
					// A tile whose absolute id is in `blockedTiles` gets 0 and stops the search;
					// any other tile gets 1. An empty `blockedTiles` leaves every cell at the
					// array default of 0.
					EnemyPool.currentTile = Math.abs(stageData.tileAt(x, y));

					for (k = 0; k < EnemyPool.blockedTiles.length; k++) {

						if (EnemyPool.currentTile == EnemyPool.blockedTiles[k]) {

							EnemyPool.walkGrid[x][y] = 0;

							break;
						}
						if (EnemyPool.currentTile != EnemyPool.blockedTiles[k]) {
							EnemyPool.walkGrid[x][y] = 1;
						}

					}

				}
			}

			// Map size is recomputed from the tile data itself (rows and columns times 16), so the
			// clamps below match the grid that was just built.
			EnemyPool.mapHeight = (EnemyPool.mapData.length << 4);
			EnemyPool.mapWidth = (EnemyPool.mapData[0].length << 4);
			scrollFlag = true;
			// Centres the view on the hero and keeps it on the map; the camera is set to that spot
			// at once, so the easing in the game frame finishes on its first check.
			if (hero.isActive()) {
				viewTargetX = hero.posX
						- (EnemyPool.screenWidth >> 1);

				viewTargetY = hero.posY
						- (EnemyPool.screenHeight >> 1);
			}

			if (viewTargetX < 0) {
				viewTargetX = 0;
			}
			if (viewTargetX + EnemyPool.screenWidth >= EnemyPool.mapWidth) {
				viewTargetX = EnemyPool.mapWidth - EnemyPool.screenWidth;
			}
			if (viewTargetY < 0) {
				viewTargetY = 0;
			}
			if (viewTargetY + EnemyPool.screenHeight >= EnemyPool.mapHeight) {
				viewTargetY = EnemyPool.mapHeight - EnemyPool.screenHeight;
			}

			cameraX = viewTargetX;
			cameraY = viewTargetY;
			
			sceneVisited = false;
			// The scene counts as visited when its offset from the level's first scene appears
			// among the recorded trigger ids.
			for (int i = 0; i < EnemyPool.triggerIds.length; i++) {
				if (sceneId - EnemyPool.levelTable[level][0] == EnemyPool.triggerIds[i]) {
					sceneVisited = true;
					break;
				}
			}
				// re-create the objects that are still alive
				if (sceneVisited) {
					loadLevelObjects();
					
					byte lv = level;
					int base;
					System.out.println("<creatRemainTrap>");
					for (int i = 0; i < EnemyPool.remainTraps[lv].length; i++) {
						if (EnemyPool.remainTraps[lv][i] != -1) {
							EnemyPool.trapIndex = (EnemyPool.remainTraps[lv][i]);
							base = (EnemyPool.remainTraps[lv][i] * 6);
							spawnTrap(EnemyPool.trapData[base],
									EnemyPool.trapData[(base + 1)], EnemyPool.trapData[(base + 2)],
									EnemyPool.trapData[(base + 3)], EnemyPool.trapData[(base + 4)],
									EnemyPool.trapData[(base + 5)]);
						}

					}
					lv = level;
					System.out.println("<creatRemainNPC>");
					for (int i = 0; i < EnemyPool.remainNpcs[lv].length; i++) {
						if (EnemyPool.remainNpcs[lv][i] != -1) {
							EnemyPool.npcIndex = (EnemyPool.remainNpcs[lv][i]);
							base = (EnemyPool.remainNpcs[lv][i] * 5);
							spawnNpc(EnemyPool.npcData[base],
									EnemyPool.npcData[(base + 1)], EnemyPool.npcData[(base + 2)],
									EnemyPool.npcData[(base + 3)], EnemyPool.npcData[(base + 4)]);
						}

					}
					lv = level;
					System.out.println("<createRemainRemora>");
					for (int i = 0; i < EnemyPool.remainRemoras[lv].length; i++) {
						if (EnemyPool.remainRemoras[lv][i] != -1) {
							EnemyPool.remoraIndex = (EnemyPool.remainRemoras[lv][i]);
							base = (EnemyPool.remainRemoras[lv][i] << 2);
							if (EnemyPool.remoraData[base] != 11) {
								spawnRemora(
										EnemyPool.remoraData[base],
										EnemyPool.remoraData[(base + 1)],
										EnemyPool.remoraData[(base + 2)],
										EnemyPool.remoraData[(base + 3)]);
							} else if (((EnemyPool.remoraData[base] == 11))
									&& (!SkillEffect.paused)) {
								spawnRemora(
										EnemyPool.remoraData[base],
										EnemyPool.remoraData[(base + 1)],
										EnemyPool.remoraData[(base + 2)],
										EnemyPool.remoraData[(base + 3)]);
							}
						}
					}
				} else {
					loadLevelObjects();
					debugStep = 1;
					levelIndex = 0;
					while (levelIndex < EnemyPool.trapData.length / 6) {
						EnemyPool.trapIndex = levelIndex;
						int index = levelIndex * 6;
						spawnTrap(EnemyPool.trapData[index],
								EnemyPool.trapData[(index + 1)], EnemyPool.trapData[(index + 2)],
								EnemyPool.trapData[(index + 3)], EnemyPool.trapData[(index + 4)],
								EnemyPool.trapData[(index + 5)]);
						levelIndex++;
					}
					debugStep = 2;
					levelIndex = 0;
					while (levelIndex < EnemyPool.npcData.length / 5) {
						EnemyPool.npcIndex = levelIndex;
						int index = levelIndex * 5;
						spawnNpc(EnemyPool.npcData[index],
								EnemyPool.npcData[(index + 1)], EnemyPool.npcData[(index + 2)],
								EnemyPool.npcData[(index + 3)], EnemyPool.npcData[(index + 4)]);
						levelIndex++;
					}
					debugStep = 3;
					levelIndex = 0;
					System.out.println(new StringBuffer().append(
							"createRomora len = ").append(
							EnemyPool.remoraData.length).toString());
					while (levelIndex < EnemyPool.remoraData.length / 4) {
						EnemyPool.remoraIndex = levelIndex;
						int index = levelIndex << 2;
						spawnRemora(EnemyPool.remoraData[index],
								EnemyPool.remoraData[(index + 1)], EnemyPool.remoraData[(index + 2)],
								EnemyPool.remoraData[(index + 3)]);
						levelIndex++;
					}
					debugStep = 4;
				}
			// Runs after every remora exists, so their tiles are applied to the freshly built walk
			// grid.
			debugStep=5;
			blockRemoraTiles();

		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("init err----------")
					.append(ex).append("debug = ").append(debugStep)
					.toString());
		}
	}

	// input
	private static int keyCodeToMask(int keyCode) {
		switch (keyCode) {
		case -1:
			return 1;
		case -2:
			return 2;
		case -3:
			return 4;
		case -4:
			return 8;
		case -5:
			return 262144;
		case -6:
			return 65536;
		case -7:
			return 131072;
		case 48:
			return 16;
		case 49:
			return 32;
		case 50:
			return 64;
		case 51:
			return 128;
		case 52:
			return 256;
		case 53:
			return 512;
		case 54:
			return 1024;
		case 55:
			return 2048;
		case 56:
			return 4096;
		case 57:
			return 8192;
		case 42:
			return 16384;
		case 35:
			return 32768;
		}
		return 0;
	}

	/**
	 * True while the key's bit is set; a key without a mask is never held.
	 */
	public final boolean isKeyHeld(int keyCode) {
		if ((keysHeld & keyCodeToMask(keyCode)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Records the key before forwarding it, so the handler and the next frame see the same press.
	 */
	public final void keyPressed(int keyCode) {
		keysHeld |= keyCodeToMask(keyCode);

		inputHandler.onKey(keyCode);
	}

	public final void keyReleased(int keyCode) {
		// Clears only this key's bit; for an unknown key the mask is 0, its complement is all ones
		// and nothing changes.
		keysHeld &= (keyCodeToMask(keyCode) ^ 0xffffffff);
	}

	/**
	 * For two-row lists: moves toward 0 and stops there.
	 */
	private static void moveCursorUp(int unused) {
		if (selection != 0) {
			--selection;
		}

	}

	/**
	 * For two-row lists: moves toward 1 and stops there.
	 */
	private static void moveCursorDown(int unused) {
		if (selection != 1) {
			++selection;
		}

	}

	private static void moveCursorUpPaged(int unusedA, int unusedB) {
		if (selection != 0) {
			--selection;
		} else {
			selection = 0;
		}
	}

	/**
	 * Steps toward `limit` and sets `target` once `limit` is reached. Callers pass the same value
	 * twice, so (4, 4) stops the cursor at 4.
	 */
	private static void moveCursorDownPaged(int limit, int target) {
		if (selection != limit) {
			++selection;
		} else {
			selection = target;
		}
	}

	/**
	 * Entering the loading substate (2) starts track 9; entering mission select (8) resets `tick`
	 * and stops all audio. Other substates have no side effects.
	 */
	private static void setSubState(int newSub) {
		switch (newSub) {
		case 2:
			EnemyPool.playTrack(9);
			break;
		case 8:
			tick = 0;
			EnemyPool.stopAll();
			break;
		}
		subState = newSub;
	}

	/**
	 * First asks the platform to open a fixed web page (failures are logged), then quits.
	 */
	private static void openWapPage() {
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				try {
					StartGame.instance
							.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
				} catch (Exception ex) {
					System.out.println(new StringBuffer().append(
							"concentwap---error----------").append(ex)
							.toString());
				}
			} else {
				StartGame.quit();
			}
		}
	}

	/**
	 * Entering mode 4 (the ending) also has `EnemyPool` prepare its data.
	 */
	public static void setMode(int newMode) {
		mode = newMode;
		if (newMode == 4)
			EnemyPool.prepareLevel();
	}

	/**
	 * `menuMode` 0 draws the first `itemCount` rows. `menuMode` 1 draws rows
	 * 0..`Player.enemyCount` inclusive and marks `menuCursor` with yellow leader lines and its
	 * shadowed name. In scenes above 12 it also draws two slot outlines filled according to
	 * `stageData.leftFlag` and `rightFlag`.
	 */
	private static void drawMenuList(Graphics graphics) {
		switch (menuMode) {
		case 0:
		{
			for (int i = 0; i < itemCount; i++) {
				stageData.drawMenuItem(graphics, 5, menuStartY + i * 13,
						EnemyPool.optionIds[i]);
			}
			return;
		}
		case 1: {
			for (int i = 0; i <= Player.enemyCount; i++) {
				stageData.drawMenuItem(graphics, 5, menuStartY + i * 13,
						EnemyPool.optionIds[i]);
				if (i != menuCursor)
					continue;
				int lineY = menuStartY + i * 13 + 17;
				graphics.setColor(0xfff000);
				graphics.setClip(0, 0, 176, 220);
				graphics.drawLine(43
						+ font.stringWidth(EnemyPool.optionNames[EnemyPool.optionIds[i]]), lineY, 43, lineY);
				graphics.drawLine(43, lineY, 26, menuStartY + i * 13 + 6);
				graphics.setColor(0);
				graphics.drawString(EnemyPool.optionNames[EnemyPool.optionIds[i]], 42, lineY - 3, 36);
				graphics.setColor(0xffff00);
				graphics.drawString(EnemyPool.optionNames[EnemyPool.optionIds[i]], 43, lineY - 2, 36);
			}
			if (sceneId > 12) {
				graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
				for (int i = 0; i < 2; i++) {
					graphics.setColor(0xc82f2d);
					graphics.drawRect(20, 60 + i * 14, 3, 11);
					graphics.setColor(0xffb9c3);
					graphics.drawRect(21, 61 + i * 14, 1, 9);
				}
				if (stageData.leftFlag) {
					graphics.setColor(0x4a2900);
					graphics.drawRect(21, 61, 1, 9);
					graphics.setColor(0xffb9c3);
					graphics.drawRect(21, dialogY0, 1, dialogBarHeight);
				}
				if (stageData.rightFlag) {
					graphics.setColor(0x4a2900);
					graphics.drawRect(21, 75, 1, 9);
					graphics.setColor(0xffb9c3);
					graphics.drawRect(21, dialogY1, 1, dialogBarOffset);
				}

			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Fills one `drawOrder` row; callers pass the running count as the index.
	 */
	private static void setDrawEntry(int index, int type, int slot, int depth) {
		drawOrder[index][0] = type;
		drawOrder[index][1] = slot;
		drawOrder[index][2] = depth;
	}

	/**
	 * Shows the save notice (mode 16) and, if `EnemyPool.autoSave` reports success, idles the
	 * save-point NPC, whose spawn index is 100 plus the level.
	 */
	public final void autoSaveTick() {
		setMode(16);
		if (EnemyPool.autoSave(this)) {
			for (int i = 0; i < npcs.length; i++) {
				if (npcs[i].spawnIndex == 100 + level) {
					npcs[i].setIdle();
					System.out.println("<auto save end>");
				}
			}
		}
	}

	/**
	 * Called by the platform when the canvas is hidden. It saves the state (and the in-game mode
	 * or menu substate), shows the hidden screen and mutes sound. When already hidden it does
	 * nothing, so the saved values are not overwritten with the hidden state.
	 */
	public final void hideNotify() {
        if (state != 5) {
            prevState = state;
            if (state == 4) {
                savedMode = mode;
                setState(5);
				if (EnemyPool.soundOn) {
					EnemyPool.setSoundOn(false);
					return;
				}
            } else {
                if (prevState == 3)
					prevSubState = subState;
				setState(5);
				if (EnemyPool.soundOn) {
					EnemyPool.setSoundOn(false);
				}
			}
		}
	}

	public final void showNotify() {
	}

	/**
	 * State 0 loads stage, UI and menu data, and state 6 enters the pause via `EnemyPool`; these
	 * side effects run before `state` changes.
	 */
	private static void setState(int paramInt) {
		switch (paramInt) {
		case 0:
			EnemyPool.initStage();
			EnemyPool.initUi();
			EnemyPool.initMenus();
			break;
		case 6:
			EnemyPool.enterPause();
			break;
		}
		state = paramInt;
	}

	/**
	 * Each frame: input by state, update by state, frame counter, `repaint` plus `serviceRepaints`
	 * so paint finishes before the next frame, then a sleep that pads the frame to 60 ms. A 25 ms
	 * frame sleeps 35 ms, and a 70 ms frame sleeps 1 ms. Update errors are caught per frame;
	 * anything else ends the loop.
	 */
	public final void run() {
		int debugStep = 0;
		try {
			while (true) {
				long oldtime = System.currentTimeMillis();
				GameCanvas ptc = this;
				// input
				input: switch (state) {
				// Sound prompt: confirm enables sound, back leaves it off, and both go on to the
				// splash (state 1).
				case 2:
					if (ptc.isKeyHeld(-6) || ptc.isKeyHeld(-5)) {
						ptc.keyReleased(-6);
						ptc.keyReleased(-5);
						EnemyPool.setTransition(true);
						EnemyPool.soundOn = true;
						setState(1);
					} else if (ptc.isKeyHeld(-7)) {
						ptc.keyReleased(-7);
						EnemyPool.setTransition(false);
						setState(1);
					}
					break;
				case 4:
					// Only mode 0, and mode 101 with neither of its keys held, break out of this
					// inner switch and reach the in-game controls; every other mode ends input
					// with `break input`.
					switch (mode) {
					case 0:
						break;
					case 1:
						// dialog paging
						if (!ptc.isKeyHeld(53) && !ptc.isKeyHeld(-6) && !ptc.isKeyHeld(-5)) {
							break input;
						}
						if (dialogActive) {
							timer = 50;
							if (pageFlag) {
								// With 5 wrapped lines and 2 per page, `pageCount / linesPerPage`
								// is 2, so pages 0..2 can be reached.
								if (pageCount != -1 && pageIndex < pageCount / linesPerPage) {
									pageIndex++;
									pageFlag = false;
								}
								// Only after the text's last line does the dialog move on;
								// `resetDialog` makes the next text wrap from its start.
								if (lineIndex == pageCount - 1) {
									if (selectedIndex < dialogIndices.length - 1) {
										selectedIndex++;
									} else {
										dialogActive = false;
									}
									resetDialog();
								}
							} else {
								// Reveals up to the page's last line, or the text's last line when
								// the page is the final one.
								if (pageCount <= linesPerPage * (pageIndex + 1)) {
									lineIndex = pageCount - 1;
								} else {
									lineIndex = (pageIndex + 1) * linesPerPage - 1;
								}
								charCount = dialogLines[lineIndex].length();
							}
						} else {
							timer = 0;
						}
						ptc.keyReleased(53);
						ptc.keyReleased(-6);
						ptc.keyReleased(-5);
						break input;
					// Pause options list with rows 0..4: resume, mode 14, mode 13 (help), mode 15
					// (settings) and mode 101 (exit question); the cursor stops at both ends.
					case 2:
						if (ptc.isKeyHeld(-2) || ptc.isKeyHeld(56)) {
							ptc.keyReleased(-2);
							ptc.keyReleased(56);
							moveCursorDownPaged(4, 4);
						} else if (ptc.isKeyHeld(-1) || ptc.isKeyHeld(50)) {
							ptc.keyReleased(-1);
							ptc.keyReleased(50);
							moveCursorUpPaged(0, 0);
						} else if (ptc.isKeyHeld(-6) || ptc.isKeyHeld(-5)
								|| ptc.isKeyHeld(53)) {
							ptc.keyReleased(-6);
							ptc.keyReleased(-5);
							ptc.keyReleased(53);

							switch (selection) {
							case 0:
								setMode(0);
								selection = 0;
								break;
							case 1:
								setMode(14);
								selection = 0;
								break;
							case 2:
								selection = 0;
								setMode(13);
								break;
							case 3:
								selection = 0;
								setMode(15);
								break;
							case 4:
								selection = 0;
								setMode(101);
								break;
							}
						}
						break input;
					// Stats screen: '5' clears the score; confirm with a zero score records the
					// best score, resets counters and starts the next level or the ending; back
					// returns to mission select at the highest unlocked level. Both exits save
					// progress.
					case 3:
						if (ptc.isKeyHeld(53)) {
							if (score != 0) {
								score = 0;
							}
						} else if (ptc.isKeyHeld(-6) || ptc.isKeyHeld(-5)) {
							if (score == 0) {
								if (score > EnemyPool.bestScores[level]) {
									EnemyPool.bestScores[level] = score;
								}
								resetFlags();
								resetLevelCounters();
								// A following level exists: start loading it from its first scene
								// with the hero's start position forced.
								if (level < EnemyPool.levelTable.length - 1) {
									setState(3);
									setSubState(2);
									level += 1;
									sceneId = EnemyPool.levelTable[level][0];
									Player.firstSpawn = true;
									scrollY = 0;
								} else {
									setMode(4);
									if (score > EnemyPool.bestScores[level]) {
										EnemyPool.bestScores[level] = score;
									}
									resetFlags();
									resetLevelCounters();
								}
								EnemyPool.saveProgress();
								resetDialog();
							}
						} else if (ptc.isKeyHeld(-7)) {
							if (score > EnemyPool.bestScores[level]) {
								EnemyPool.bestScores[level] = score;
							}
							resetFlags();
							resetLevelCounters();
							state = 3;
							subState = 8;
							mode = 0;
							selection = EnemyPool.unlockLevel;

							EnemyPool.saveProgress();
						}
						ptc.keyReleased(-6);
						ptc.keyReleased(-5);
						ptc.keyReleased(53);
						break input;
					// Save-point screen: '5' toggles the save point. Turning it off also idles the
					// active save-point NPC; back returns to the settings list on row 1.
					case 5:
						if (ptc.isKeyHeld(53)) {
							ptc.keyReleased(53);
							if (!savePointOn) {
								savePointOn = true;
								ptc.menuSelection = 42;
							}else{
								savePointOn = false;
								ptc.menuSelection = 43;
								for (int i = 0; i < npcs.length; i++) {
									if ((npcs[i]).isActive() && (npcs[i]).spawnIndex == 100 + level) {
										npcs[i].setIdle();
									}
								}
							}
						} else if (ptc.isKeyHeld(-7)) {
							setMode(15);
							selection = 1;
							ptc.keyReleased(-7);
						}
						break input;
					// Sound settings: up/down move between the switch (0) and volume (1). The row
					// then reacts in the same frame: confirm flips sound, and left/right change
					// volume by 10 within 0..100, so 95 + 10 ends at 100.
					case 6:
						if (ptc.isKeyHeld(-2)) {
							moveCursorDown(1);
							ptc.keyReleased(-2);
						} else if (ptc.isKeyHeld(-1)) {
							moveCursorUp(0);
							ptc.keyReleased(-1);
						} else if (ptc.isKeyHeld(-7)) {
							ptc.keyReleased(-7);
							setMode(15);
							selection = 0;
						}

						switch (selection) {
						case 0:
							if (ptc.isKeyHeld(53) || ptc.isKeyHeld(-5)
									|| ptc.isKeyHeld(-6)) {
								EnemyPool.setSoundOn(EnemyPool.soundOn = (EnemyPool.soundOn != true));
							}
							ptc.keyReleased(-5);
							ptc.keyReleased(53);
							ptc.keyReleased(-6);
							break;
						case 1:
							if (ptc.isKeyHeld(-3) || ptc.isKeyHeld(52)) {
								EnemyPool.volume -= 10;
								if (EnemyPool.volume <= 0)
									EnemyPool.volume = 0;
								EnemyPool.setVolume(EnemyPool.volume);
								ptc.keyReleased(-3);
								ptc.keyReleased(52);
							} else if (ptc.isKeyHeld(-4) || ptc.isKeyHeld(54)) {
								EnemyPool.volume += 10;
								if (EnemyPool.volume >= 100)
									EnemyPool.volume = 100;
								EnemyPool.setVolume(EnemyPool.volume);
								ptc.keyReleased(-4);
								ptc.keyReleased(54);
							}
							break;
						}
						break input;
					// Back returns to the pause options at row 0.
					case 7:
						if (ptc.isKeyHeld(-7)) {
							setMode(2);
							selection = 0;
							ptc.keyReleased(-7);
						}
						break input;
					// Weapon list: up/down move `menuCursor` within 0..`Player.enemyCount`,
					// skipping rows according to the slot flags. With only `leftFlag`, down from 2
					// lands on 4 and up from 4 lands on 2. '5' picks the weapon unless the cursor
					// sits on slot 4 with `rightFlag` or slot 3 with `leftFlag`; '0' closes the
					// list.
					case 10: {
						if (ptc.isKeyHeld(-2)) {
							if (menuCursor < Player.enemyCount) {
								if (!stageData.rightFlag && !stageData.leftFlag)
									menuCursor += 1;
								else if (stageData.leftFlag
										&& !stageData.rightFlag) {
									if (menuCursor == 2) {
										menuCursor = 4;
									} else
										menuCursor += 1;
								} else if (stageData.leftFlag
										|| !stageData.rightFlag) {
									if (menuCursor != 2 && menuCursor != 3) {
										menuCursor += 1;
									} else {
										menuCursor = 0;
									}
								} else {
									if (menuCursor != 3)
										menuCursor += 1;
									else
										menuCursor = 0;
								}
							} else
								menuCursor = 0;
							ptc.keyReleased(-2);
							break input;
						}
						if (ptc.isKeyHeld(-1)) {
							if (menuCursor > 0) {
								if (!stageData.rightFlag
										&& !stageData.leftFlag) {
									menuCursor -= 1;
								} else if (stageData.leftFlag
										&& !stageData.rightFlag) {
									if (menuCursor == 4) {
										menuCursor = 2;
									} else
										menuCursor -= 1;
								} else if (!stageData.leftFlag
										&& stageData.rightFlag) {
									if (menuCursor == 4) {
										menuCursor = 3;
									} else {
										menuCursor -= 1;
									}
								} else if (stageData.leftFlag
										&& stageData.rightFlag) {

									if (menuCursor > 2) {
										menuCursor = 2;
									} else if (menuCursor == 0)
										menuCursor = 2;
									else
										menuCursor -= 1;
								}
							} else {
								if (!stageData.leftFlag && stageData.rightFlag) {
									if (menuCursor == 0) {
										menuCursor = 3;
									} else
										menuCursor = (byte) Player.enemyCount;
								} else if (stageData.leftFlag
										&& stageData.rightFlag) {
									if (menuCursor == 0)
										menuCursor = 2;
								} else {

									menuCursor = (byte) Player.enemyCount;
								}
							}

							ptc.keyReleased(-1);
							break input;
						}
						if (ptc.isKeyHeld(53)) {
							if ((stageData.rightFlag)
									&& (menuCursor == 4)
									|| ((stageData.leftFlag)
											&& (menuCursor == 3))) {
								break input;
							}
							bonusFlag = false;
							menuMode = 0;
							hero.setWeapon(EnemyPool.optionIds[menuCursor]);
							ptc.keyReleased(53);
							break input;
						}
						if (ptc.isKeyHeld(48)) {
							bonusFlag = false;
							menuMode = 0;
							ptc.keyReleased(48);
						}
						break input;
					}
					// Level finished: for levels other than 5 any held key saves and starts the
					// next level or the ending; on level 5 only the left soft key (-6) resets the
					// run and returns to the main menu.
					case 12:
						if (level != 5) {
							if (ptc.keysHeld != 0) {
								ptc.keyReleased(53);
								setSubState(2);
								EnemyPool.saveProgress();
								resetDialog();
								Player.hurtFlag = false;
								if (level < EnemyPool.levelTable.length - 1) {

									setState(3);
									setSubState(2);
									level += 1;
									sceneId = EnemyPool.levelTable[level][0];
									Player.firstSpawn = true;
									scrollY = 0;
								} else {
									setMode(4);
									if (score > EnemyPool.bestScores[level]) {

										EnemyPool.bestScores[level] = score;

									}
									resetFlags();
									resetLevelCounters();
								}
							}
							break input;
						}
						if (level == 5 && ptc.isKeyHeld(-6)) {
							ptc.keyReleased(-6);
							hero.moveMode = 2;
							setState(3);
							setSubState(0);
							setMode(0);
							lastMission = -1;
							ptc.resetGame();
							selection = 0;
							hero.setWeapon(0);
						}
						break input;
					// Back returns to the pause options at row 1.
					case 14:
						if (ptc.isKeyHeld(-7)) {
							setMode(2);
							selection = 1;
							ptc.keyReleased(-7);
						}
						break input;
					// Settings list: confirm opens sound settings (row 0) or the save-point screen
					// (row 1); back returns to the pause options at row 3.
					case 15: {
						if (ptc.isKeyHeld(53) || ptc.isKeyHeld(-6)
								|| ptc.isKeyHeld(-5)) {
							ptc.keyReleased(53);
							ptc.keyReleased(-6);
							ptc.keyReleased(-5);
							setMode(mode = ((ptc.selIndex == 0) ? 6 : 5));
						} else if (ptc.isKeyHeld(-7)) {
							ptc.keyReleased(-7);
							setMode(2);
							selection = 3;
						} else if (ptc.isKeyHeld(-1)) {
							ptc.keyReleased(-1);
							ptc.selIndex = 0;
						} else if (ptc.isKeyHeld(-2)) {
							ptc.keyReleased(-2);
							ptc.selIndex = 1;
						}
						break input;
					}
					// '5' closes the save notice.
					case 16:
						if (ptc.isKeyHeld(53)) {
							ptc.keyReleased(53);
							setMode(0);
						}
						break input;
					// Exit question: -6 abandons the run and returns to the main menu with a full
					// reset; -7 returns to the pause options.
					case 101:
						if (ptc.isKeyHeld(-6)) {
							selection = 0;
							hero.moveMode = 2;
							setState(3);
							setSubState(0);
							setMode(0);
							lastMission = -1;
							ptc.resetGame();
							hero.setWeapon(0);
							flagM = false;
							ptc.keyReleased(-6);
							break input;
						}
						if (ptc.isKeyHeld(-7)) {
							setState(4);
							setSubState(3);
							setMode(2);
							selection = 0;
							flagM = false;
							ptc.keyReleased(-7);
							break input;
						}
						break;
					default:
						break input;
					}
					// in-game control
					if (hero.isActive()) {
						if (Npc.phase != 2) {
							if (ptc.isKeyHeld(-1) || ptc.isKeyHeld(50)) {
								hero.setDirectionIndex(2);
								hero.setState(1);
								hero.isPlayer = true;
							} else if (ptc.isKeyHeld(-2)
									|| ptc.isKeyHeld(56)) {
								hero.setDirectionIndex(6);
								hero.setState(1);
								hero.isPlayer = true;
							} else if (ptc.isKeyHeld(-3)
									|| ptc.isKeyHeld(52)) {
								hero.setDirectionIndex(0);
								hero.setState(1);
								hero.isPlayer = true;
							} else if (ptc.isKeyHeld(-4)
									|| ptc.isKeyHeld(54)) {
								hero.setDirectionIndex(4);
								hero.setState(1);
								hero.isPlayer = true;
							} else {
								hero.setState(2);
							}

							// switch shooting mode
							if (ptc.isKeyHeld(48)) {
								ptc.keyReleased(48);

								hero.altFireMode = !hero.altFireMode;
								bounceCount = 0;
								bounceX = 0;
								bounceFlag = true;
							}
							if (ptc.isKeyHeld(53)) {
								ptc.keyReleased(53);
								hero.autoFire = !hero.autoFire;
							}
							// The '*' key uses one of the Player.specialCharges and spawns effect
							// type 4 at the hero. It cannot be used while the skill is active.
							if (ptc.isKeyHeld(42) && Player.specialCharges > 0 && !Player.skillActive) {
								ptc.keyReleased(42);
								Player.specialCharges--;
								spawnRemora(4, hero.posX, hero.posY, -1);
								Player.hurtFlag = false;
								hero.invulnerableTimer = 0;
							}
						}
						// toggle radar
						if (ptc.isKeyHeld(55)) {
							radarShown = !radarShown;
							ptc.keyReleased(55);
							break;
						}
						// The left soft key opens the pause options at the top row.
						if (ptc.isKeyHeld(-6)) {
							ptc.keyReleased(-6);
							setMode(2);
							selection = 0;
							ptc.selIndex = 0;
						}
					}
					break;
				// Hidden screen: any key restores what `hideNotify` saved. A moving hero comes
				// back in state 2, a saved menu substate is restored, sound is reapplied, and all
				// keys are cleared so the resuming key does nothing else.
				case 5:
					if (ptc.keysHeld != 0) {
						if (ptc.prevState == 4) {
							state = 4;
							if (hero.state != 0) {
								hero.state = 2;
							}
							setMode(savedMode);
						} else if ((state = ptc.prevState) == 3) {
							subState = ptc.prevSubState;
						}
						EnemyPool.setSoundOn(EnemyPool.soundOn);
						ptc.keysHeld = 0;
					}
					break;
				// Pause: confirm leaves for the menus.
				case 6:
					if ((ptc.isKeyHeld(-6)) || (ptc.isKeyHeld(-5))) {
						timer = 0;
						System.gc();
						setState(3);
						ptc.keyReleased(-6);
						ptc.keyReleased(-5);
					}
					break;
				default:
					break;
				}
				debugStep = 1;
				// update
				try {
					switch (state) {
					case 0:
						// Logo: shown until the shared counter passes 40, then the sound prompt.
						if (introCounter++ >= 40) {
							setState(2);
						}
						break;
					case 1:
						// The splash lasts until `paint` has pushed `introTimer` past 70. On the
						// first pass only, every pool is filled with fresh objects, the slot
						// tables are emptied and saved data is loaded.
						if (introTimer > 70) {
							setState(3);
							if (firstRun) {
								Sprite.setCanvas(ptc);
								hero = new Player();
								for (int i = 0; i < blastPool.length; i++) {
									blastPool[i] = new Sprite();
								}
								for (int i = 0; i < units.length; i++) {
									units[i] = new Enemy();
								}
								for (int i = 0; i < npcs.length; i++) {
									npcs[i] = new Npc();
								}
								for (int i = 0; i < traps.length; i++) {
									traps[i] = new Enemy2();
								}
								for (int i = 0; i < remoras.length; i++) {
									remoras[i] = new SkillEffect();
								}
								for (int i = 0; i < bulletsGroup.length; i++) {
									bulletsGroup[i] = new Bullet();
								}
								for (int i = 0; i < bulletsEnemy.length; i++) {
									bulletsEnemy[i] = new Bullet();
								}
								resetWorldArrays();

								System.out.println("createObjects");
								EnemyPool.loadMissions();
								EnemyPool.loadScores();
								EnemyPool.loadOptions();
								EnemyPool.loadSettings();
								firstRun = false;
								System.gc();
							}
							EnemyPool.startMusic();
						}
						break;
					case 3:
						switch (subState) {
						// Main menu: left/right start a carousel slide; confirm acts on
						// `carouselIndex`. Entries 0 and 1 start a game with the level's starting
						// money and open mission select at the highest unlocked level; 2 opens
						// sound, 3 help, 4 substate 4, 5 substate 13 and 6 the exit question.
						case 0:
							if (ptc.isKeyHeld(-4) || ptc.isKeyHeld(54)) {
								carouselRight = true;
								carouselLeft = false;
								ptc.keyReleased(-4);
								ptc.keyReleased(54);
							} else if (ptc.isKeyHeld(-3) || ptc.isKeyHeld(52)) {
								carouselLeft = true;
								carouselRight = false;
								ptc.keyReleased(-3);
								ptc.keyReleased(52);
							} else if (ptc.isKeyHeld(-6) || ptc.isKeyHeld(-5)
									|| ptc.isKeyHeld(53)) {
								ptc.keyReleased(-6);
								ptc.keyReleased(-5);
								ptc.keyReleased(53);

								switch (carouselIndex) {
								case 0:
								case 1:
									EnemyPool.menuImages[0] = null;
									sceneId = 0;
									carouselIndex = 0;
									money = costs[level];
									setSubState(8);
									selection = EnemyPool.unlockLevel;
									break;
								case 2:
									selection = 0;
									setSubState(6);
									break;
								case 3:
									selection = 0;
									setSubState(5);
									break;
								case 4:
									selection = 0;
									setSubState(4);
									break;
								case 5:
									setSubState(13);
									break;
								case 6:
									setSubState(10);
									break;
								}
							}
							break;
						case 1:
							if (ptc.isKeyHeld(-7)) {
								EnemyPool.loadMenuImages();
								setSubState(0);
								ptc.keyReleased(-7);
							}
							break;
						// Loading: `timer` rises by 5 per frame and gains a progress segment every
						// 10, up to 11. The first frame that sees `loadReady` resumes the scene
						// loader thread.
						case 2:
						{
							if (EnemyPool.finishImage != null) {
								EnemyPool.finishImage = null;
							}
							advanceTimer();
							ptc.keyReleased(-6);
							if (EnemyPool.loadReady) {
								EnemyPool.loadReady = false;
								System.out.println("thread2 is transfered!!!!");
								stageData.resumeThread();
							}
							if (reloadFlag) {
								// Last visible tile column and row, clamped to the map. With
								// cameraX 0 and a 240-wide screen that is column 15, or 11 on a
								// 12-column map.
								int endX;
								if (cameraX / 16 + EnemyPool.screenWidth / 16 >= EnemyPool.mapData[0].length) {
									endX = EnemyPool.mapData[0].length - 1;
								} else {
									endX = cameraX / 16 + EnemyPool.screenWidth / 16;
								}
								int endY;
								if (cameraY / 16 + EnemyPool.screenHeight / 16 >= EnemyPool.mapData.length)
									endY = EnemyPool.mapData.length - 1;
								else
									endY = cameraY / 16 + EnemyPool.screenHeight / 16;
								EnemyPool.viewX = cameraX;
								EnemyPool.viewY = cameraY;
								EnemyPool.clearWalkTilesArea(cameraX / 16, cameraY / 16, endX, endY);
								setSubState(3);
								EnemyPool.loadReady = true;
								timer = 0;
								reloadFlag = false;
								resetDialog();
								ptc.loadProgress = 0;
							}
							// `timer` is checked before its step of 5, so segments are added at
							// 10, 20, 30 and so on, one every other frame.
							if (timer % 10 == 0 && timer != 0
									&& ptc.loadProgress < 11) {
								ptc.loadProgress += 1;
							}
							timer += 5;
							// loadDone is true while the loader thread runs. Once it is false and
							// timer is past 150 (30 frames), reloadFlag is set so the next frame
							// finishes the transition into substate 3.
							if (!EnemyPool.loadDone && timer > 150) {
								reloadFlag = true;
								timer = 150;
							}

						}
							break;
						// Enters play in mode 0; scenes above 12 unlock every option slot.
						case 3: {
							setState(4);
							setMode(0);
							if (sceneId > 12) {
								for (int i = 0; i < EnemyPool.optionIds.length; i++) {
									Player.enableOption(i);
								}
							}
							break;
						}
						// Back from the substate 4 text returns to the main menu.
						case 4:
							if (ptc.isKeyHeld(-7)) {
								selection = 3;
								resetDialog();
								setSubState(0);
								ptc.keyReleased(-7);
							}
							break;
						// Help text paging, shared with in-game mode 13.
						case 5:
							ptc.handleMenuInput();
							break;
						// Sound settings from the main menu, with the same rows as mode 6; back
						// returns to the main menu with the cursor on 1.
						case 6:
							if (ptc.isKeyHeld(-2)) {
								moveCursorDown(1);
							} else if (ptc.isKeyHeld(-1)) {
								moveCursorUp(0);
							} else if (ptc.isKeyHeld(-7)) {
								setSubState(0);
								selection = 1;
							}
							switch (selection) {
							case 0:
								if (ptc.isKeyHeld(53) || ptc.isKeyHeld(-5)
										|| ptc.isKeyHeld(-6)) {
									EnemyPool.setSoundOn((EnemyPool.soundOn = EnemyPool.soundOn != true));
									ptc.keyReleased(53);
									ptc.keyReleased(-5);
									ptc.keyReleased(-6);
								}
								break;
							case 1:
								if (ptc.isKeyHeld(-3) || ptc.isKeyHeld(52)) {
									if ((EnemyPool.volume -= 10) <= 0)
										EnemyPool.volume = 0;
									EnemyPool.setVolume(EnemyPool.volume);
									ptc.keyReleased(-3);
									ptc.keyReleased(52);
								} else if (ptc.isKeyHeld(-4) || ptc.isKeyHeld(54)) {
									if ((EnemyPool.volume += 10) >= 100)
										EnemyPool.volume = 100;
									EnemyPool.setVolume(EnemyPool.volume);
									ptc.keyReleased(-4);
									ptc.keyReleased(54);
								}
								break;
							}
							break;
						// Mission select: the cursor runs 0..`unlockLevel`; confirm starts loading
						// the chosen level from its first scene; back returns to the main menu.
						case 8:
							advanceTimer();
							if (ptc.isKeyHeld(-1)) {
								moveCursorUpPaged(0, 0);
								ptc.keyReleased(-1);
							} else if (ptc.isKeyHeld(-2)) {
								moveCursorDownPaged(
										EnemyPool.unlockLevel,
										EnemyPool.unlockLevel);
								ptc.keyReleased(-2);
							} else if (ptc.isKeyHeld(-6) || ptc.isKeyHeld(53)
									|| ptc.isKeyHeld(-5)) {
								ptc.keyReleased(-6);
								ptc.keyReleased(-5);
								ptc.keyReleased(53);
								setSubState(2);
								resetDialog();
								scrollY = 0;
								level = (byte) selection;
								sceneId = EnemyPool.levelTable[level][0];
								Player.firstSpawn = true;
							} else if (ptc.isKeyHeld(-7)) {
								ptc.keyReleased(-7);
								setState(3);
								subState = 0;
								selection = 0;
							}
							break;
						// Exit question: -6 goes on to the channel offer (substate 12); -7 returns
						// to the main menu.
						case 10:
							if (ptc.isKeyHeld(-6)) {
								setSubState(12);
								ptc.keyReleased(-6);
							}
							if (ptc.isKeyHeld(-7)) {
								setSubState(0);
								selection = 0;
								ptc.keyReleased(-7);
							}
							break;
						// Channel offer: -7 quits, -6 opens the page and then quits.
						case 12:
							if (ptc.isKeyHeld(-7)) {
								StartGame.quit();
								ptc.keyReleased(-7);
							}
							if (ptc.isKeyHeld(-6)) {
								openWapPage();
								ptc.keyReleased(-6);
							}
							break;
						case 13:
							if (ptc.isKeyHeld(-6)) {
								openWapPage();
								ptc.keyReleased(-6);
							}
							if (ptc.isKeyHeld(-7)) {
								setSubState(0);
								selection = 0;
								ptc.keyReleased(-7);
							}
							break;
						}
						break;
					case 4:
						switch (mode) {
						// Modes 0, 10 and 11 all advance the world; only mode 0 also runs the
						// hero's actions, money drain and save-point spawn.
						case 0:
						case 10:
						case 11: {
							int step = 0;

							try {
								if (mode == 0) {
									// Level 5 finishes when the hero is left of x 35 and below y
									// 800.
									if (level == 5 && hero.posX < 35
											&& hero.posY > 800) {
										levelComplete = true;
									}
									if (hero.actionCode != 0) {
										step = 1;
									}
									hero.act();
									step = 2;
									// Each frame has a 1 in 15 chance of costing 1 money, about
									// one unit per second at 60 ms frames.
									if (EnemyPool.randomChance(15) == 0) {
										money--;
									}
									step = 3;
									// Spawns the save point from five values per level in
									// `Npc.spawnData`, once per run.
									int b = level * 5;
									if (savePointOn && lastMission == -1) {
										int id = Npc.spawnData[b];
										int kind = Npc.spawnData[(b + 1)];
										int x = Npc.spawnData[(b + 2)];
										int y = Npc.spawnData[(b + 3)];
										int radius = Npc.spawnData[(b + 4)];

										for (byte slot = 0; slot < npcs.length; slot++) {
											if (!((npcs[slot])
													.isActive())) {
												npcs[slot]
														.init(id, kind, x,
																y, radius, EnemyPool.npcIndex);
												break;
											}
										}
										lastMission = 0;
									}
								}
								if (hero.isActive()) {

									// Eases by 10 pixels per axis until within 10, then snaps the
									// target to the camera. From 0 toward 35 the camera goes 10,
									// 20, 30 and stops at 30.
									if (scrollFlag) {
										step = 4;
										if (cameraX - viewTargetX > 10) {
											cameraX -= 10;
										} else if (viewTargetX - cameraX > 10) {
											cameraX += 10;
										} else
											viewTargetX = cameraX;
										if (cameraY - viewTargetY > 10) {
											cameraY -= 10;
										} else if (viewTargetY - cameraY > 10) {
											cameraY += 10;
										} else
											viewTargetY = cameraY;
										if ((cameraY == viewTargetY)
												&& (cameraX == viewTargetX)) {
											scrollFlag = false;
										}
									} else {
										step = 5;
										// Any active on-screen unit with a group other than -1 or
										// 100 counts as an enemy and freezes the follow camera.
										boolean enemy = false;
										for (int i = 0; i < units.length; i++) {
											if (units[i].isActive()
													&& (units[i]
															.isInBounds(
																	units[i].posX
																			- cameraX,
																	units[i].posY
																			- cameraY))
													&& ((units[i]).groupId != -1)
													&& ((units[i]).groupId != 100)) {
												enemy = true;
											}
										}

										// follow the hero only while no enemy is on screen
										if (!enemy) {
											step = 6;
											// The current camera is clamped first, and the
											// proposed view starts from it, so only the lead axis
											// is changed below.
											int keepY = cameraY;
											int keepX = cameraX;
											if (cameraX < 0) {
												cameraX = 0;
											} else if (cameraX
													+ EnemyPool.screenWidth > EnemyPool.mapWidth) {
												cameraX = EnemyPool.mapWidth
														- EnemyPool.screenWidth;
											}
											if (cameraY < 0) {
												cameraY = 0;
											} else if (cameraY
													+ EnemyPool.screenHeight > EnemyPool.mapHeight) {
												cameraY = EnemyPool.mapHeight
														- EnemyPool.screenHeight;
											}
											// moveMode gives the facing. The camera is led along
											// the facing axis by hero.cameraLead pixels and
											// re-centred on the other axis in 5 px steps. The
											// proposed view is clamped and used only if the hero's
											// isInBounds check passes.
											if (hero.moveMode == 2) {
												// Facing up with the hero 150 pixels below the
												// view's top: 150 < 160, so the proposed view moves
												// up by `hero.cameraLead`.
												if (hero.posY - cameraY < 160) {
													keepY -= hero.cameraLead;
												} else if (hero.posY
														- cameraY > 170) {
													keepY += hero.cameraLead;
												}
												if (hero.posX - cameraX <= EnemyPool.screenWidth / 2 - 10) {
													cameraX -= 5;
												} else if (hero.posX
														- cameraX > EnemyPool.screenWidth / 2 + 10) {
													cameraX += 5;
												}
												keepX = cameraX;
											} else if (hero.moveMode == 6) {
												if (Math.abs(hero.posY
														- (cameraY + EnemyPool.screenHeight)) < 160) {
													keepY += hero.cameraLead;
												} else if (Math.abs(hero.posY
														- (cameraY + EnemyPool.screenHeight)) > 170) {

													keepY -= hero.cameraLead;
												}
												if (hero.posX - cameraX <= EnemyPool.screenWidth / 2 - 10) {
													cameraX -= 5;
												} else if (hero.posX
														- cameraX > EnemyPool.screenWidth / 2 + 10) {
													cameraX += 5;
												}
												keepX = cameraX;
											} else if (hero.moveMode == 0) {
												if (hero.posX - cameraX < 130) {
													keepX -= hero.cameraLead;
												} else if (hero.posX
														- cameraX > 140) {
													keepX += hero.cameraLead;
												}
												if (hero.posY - cameraY <= EnemyPool.screenHeight / 2 - 10) {
													cameraY -= 5;
												} else if (hero.posY
														- cameraY > EnemyPool.screenHeight / 2 + 10) {
													cameraY += 5;
												}
												keepY = cameraY;
											} else if (hero.moveMode == 4) {
												if (Math.abs(hero.posX
														- (cameraX + EnemyPool.screenWidth)) < 130) {
													keepX += hero.cameraLead;
												} else if (Math.abs(hero.posX
														- (cameraX + EnemyPool.screenWidth)) > 140) {

													keepX -= hero.cameraLead;
												}
												if (hero.posY - cameraY <= EnemyPool.screenHeight / 2 - 10) {
													cameraY -= 5;
												} else if (hero.posY
														- cameraY > EnemyPool.screenHeight / 2 + 10) {
													cameraY += 5;
												}
												keepY = cameraY;
											}
											// The proposed view is clamped to the map before the
											// bounds check.
											if (keepX < 0) {
												keepX = 0;
											} else if (keepX + EnemyPool.screenWidth > EnemyPool.mapWidth) {
												keepX = EnemyPool.mapWidth
														- EnemyPool.screenWidth;
											}
											if (keepY < 0) {
												keepY = 0;
											} else if (keepY + EnemyPool.screenHeight > EnemyPool.mapHeight) {
												keepY = EnemyPool.mapHeight
														- EnemyPool.screenHeight;
											}
											if (hero.isInBounds(hero.posX - keepX, hero.posY - keepY)) {
												cameraX = keepX;
												cameraY = keepY;
											}
										}
									}
									step = 7;
									hero.update();
									step = 8;
									EnemyPool.update();
									step = 9;
									// While the countdown is at or below zero, each game frame
									// spawns NPC 15 at (135, 155) with reach 160.
									if (countdownSec <= 0) {
										spawnNpc(15, 0, 135, 155, 160);
									}
								}
								step = 10;
								// All active bullets, units, traps and remoras update every frame,
								// but NPCs only while on screen.
								for (int i = 0; i < bulletsGroup.length; i++) {
									if ((bulletsGroup[i]).isActive()) {
										bulletsGroup[i].update();
									}
								}
								for (int i = 0; i < bulletsEnemy.length; i++) {
									if ((bulletsEnemy[i]).isActive()) {
										bulletsEnemy[i].update();
									}
								}
								for (int i = 0; i < units.length; i++) {
									if (units[i].isActive()) {
										units[i].update();
									}
								}
								for (int i = 0; i < traps.length; i++) {
									if (traps[i].isAlive()) {
										traps[i].update();
									}
								}
								for (int i = 0; i < remoras.length; i++) {
									if (remoras[i]
											.isActive()) {
										remoras[i].update();
									}
								}
								for (int i = 0; i < npcs.length; i++) {
									if (npcs[i].isActive()
											&& npcs[i].isOnScreen(
													npcs[i].posX - cameraX, npcs[i].posY
															- cameraY)) {
										npcs[i].update();
									}
								}

								step = 11;
								// Collects visible objects with their sort depth. Traps of types 9
								// and 18 sort by their top edge (y minus height); others use their
								// y.
								int count = 0;
								try {
									for (int i = 0; i <= 0; i++) {
										if (hero.isOnScreen(hero.posX - cameraX, hero.posY - cameraY)
												&& hero.isActive()) {
											setDrawEntry(0, 0, 0, hero.posY);
											count++;
										}
									}
									for (int i = 0; i < units.length; i++) {
										if (units[i].isOnScreen(units[i].posX - cameraX, units[i].posY - cameraY)
												&& units[i].isActive()) {
											setDrawEntry(count, 1, i,
													units[i].posY);
											count++;
										}
									}
									for (int i = 0; i < npcs.length; i++) {
										if (npcs[i].isOnScreen(npcs[i].posX - cameraX, npcs[i].posY - cameraY)
												&& npcs[i].isActive()) {
											setDrawEntry(count, 2, i,
													npcs[i].posY);
											count++;
										}
									}
									for (int i = 0; i < traps.length; i++) {
										if (traps[i].isOnScreen(traps[i].posX - cameraX, traps[i].posY - cameraY)
												&& traps[i].isAlive()) {
											if (traps[i].type == 9) {
												setDrawEntry(
														count,
														3,
														i,
														traps[i].posY
																- traps[i].height);
											} else if (traps[i].type == 18) {
												setDrawEntry(
														count,
														3,
														i,
														traps[i].posY
																- traps[i].height);
											} else {
												setDrawEntry(count, 3, i,
														traps[i].posY);
											}
											count++;
										}
									}
									for (int i = 0; i < remoras.length; i++) {
										if (remoras[i]
												.isActive()
												&& remoras[i]
														.isOnScreen(
																remoras[i].posX
																		- cameraX,
																remoras[i].posY
																		- cameraY)) {
											// Remoras sort by posY minus their y offset, the
											// same base used when their tiles are blocked.
											setDrawEntry(
													count,
													4,
													i,
													remoras[i].posY
															- remoras[i]
																	.getYOffset());

											count++;
										}
									}
								} catch (Exception ex) {
									System.out.println(new StringBuffer()
											.append("-sort err----------").append(
													ex).toString());
								}
								drawCount = count;

								// sort draw entries by depth
								for (int i = 0; i < drawCount - 1; i++) {
									for (int j = i + 1; j < drawCount; j++) {
										if (drawOrder[i][2] > drawOrder[j][2]) {
											for (int k = 0; k < drawOrder[i].length; k++) {
												drawOrder[i][k] ^= drawOrder[j][k];
												drawOrder[j][k] ^= drawOrder[i][k];
												drawOrder[i][k] ^= drawOrder[j][k];
											}
										}
									}
								}
								// A pending dialog takes over the screen on the next frame.
								if (selectedIndex != -1) {
									step = 12;
									setMode(1);
								}
								step = 13;
								// The weapon list counts `itemCount` down by one per frame; at
								// `Player.enemyCount` (when nonzero) it switches to cursor mode,
								// and at 0 it closes.
								if (mode == 10) {
									itemCount = ((itemCount > 0) ? --itemCount
											: 0);
									if ((Player.enemyCount != 0)
											&& (itemCount == Player.enemyCount)) {
										menuMode = 1;
									} else if (itemCount == 0) {
										setMode(0);
									}
								}
								step = 14;
								// Terrain slot 5 drains `flashTimer` at random and advances the
								// two HUD animations; off that terrain the bar slowly refills to
								// 38.
								if (hero.terrainSlot != 5) {
									if (flashTimer != 38) {
										if (EnemyPool.randomChance(20) == 0)
											flashTimer++;
									} else
										flashTimer = 38;
								} else {
									if (EnemyPool.randomChance(20) == 0)
										flashTimer--;
									if (flashTimer == 0) {
										hero
												.setWeapon(0);
										animFrame = 0;
									}
									if (++animFrame > EnemyPool.frameSets[8][0].length - 1) {
										animFrame = 0;
									}
									if (++animFrame2 > EnemyPool.frameSets[8][1].length - 1) {
										animFrame2 = 0;
									}
								}
								step = 15;
								// The boss icon rises 2 pixels per frame for 15 frames, holds
								// until frame 25, then moves 5 left and 6 up per frame. It is
								// clamped 5 pixels inside the view's top-left and vanishes once it
								// reaches that corner.
								if (bossFlag) {
									if (bossTimer <= 15) {
										bossY -= 2;
									} else if (bossTimer > 25) {
										bossX -= 5;
										bossY -= 6;
									}
									if (bossX - cameraX <= 5) {
										bossX = cameraX + 5;
									}
									if (bossY - cameraY <= 5) {
										bossY = cameraY + 5;
									}
									if (bossX - cameraX <= 5
											&& bossY - cameraY <= 5) {
										bossFlag = false;
										bossTimer = 0;
									}
									bossTimer++;
								}
								step = 16;
								stageData.updateObjects();
								step = 17;
								stageData.updateHud();
								step = 20;
								// With the hero dead, '5' returns to the main menu and resets the
								// run.
								if ((!hero.isActive() && ptc.isKeyHeld(53))) {
									ptc.keyReleased(53);
									setState(3);
									setSubState(0);
									GameCanvas.selection = 0;
									hero.resetRun();
									resetLevelCounters();
									ptc.resetGame();

								}
								step = 21;
								// Runs last so a completion raised during this frame's updates is
								// handled at once.
								ptc.checkLevelEnd();
							} catch (Exception ex) {
								System.out
										.println(new StringBuffer()
												.append(
														"game state update error , ,ex = ")
												.append(ex).append("a = ")
												.append(step).toString());
							}
							break;
						}
						// The dialog fades in up to 50 while active. After the last text it fades
						// out to 0, returns to play, and clears `selectedIndex` so mode 1 is not
						// forced again.
						case 1:
							if (dialogActive) {
								if ((timer += 5) >= 50) {
									timer = 50;
								}
							} else if ((timer -= 5) <= 0) {
								timer = 0;
								setMode(0);

								dialogActive = true;
								selectedIndex = -1;
								dialogIndices = null;
							}
							break;
						case 2:
							advanceTimer();
							break;
						case 3:
							advanceTimer();
							if ((score += 13) >= 0) {
								score = 0;
								// `computeTrend` is taken once per stats round; its first result
								// other than -1 sets `roundDone`.
								if ((!(roundDone))
										&& (computeTrend() != -1)) {
									roundDone = true;
								}
							}
							break;
						// The ending counts frames: at 201 the dialog is reset once and
						// `phaseFlag` 1 hides the text; past 250 it returns to the main menu.
						case 4:
							timer++;
							if (timer > 200) {
								if (phaseFlag != 1) {
									resetDialog();
									phaseFlag = 1;
								}

								if (timer > 250) {
									setState(3);
									subState = 0;
									selection = 0;
									timer = 0;
									phaseFlag = 0;
									resetDialog();
								}
							}
							break;
						case 5:
							advanceTimer();
							break;
						case 6:
							advanceTimer();
							break;
						case 7:
							if (ptc.isKeyHeld(-7)) {
								setMode(2);
								selection = 0;
							}
							break;
						case 8:
							advanceTimer();
							break;
						case 13:
							ptc.handleMenuInput();
							break;
						}
						break;
					// `paint` advances `animTimer` by 2, so the pause animation ends after 210
					// paints.
					case 6:
						if (ptc.animTimer >= 420) {
							setState(3);
							ptc.animTimer = 0;
						}
						break;
					}
				} catch (Exception ex) {
					System.out.println(new StringBuffer()
							.append("update error ").append(ex).toString());
				}
				EnemyPool.frameCounter += 1;
				debugStep = 2;
				repaint();
				debugStep = 3;
				serviceRepaints();
				debugStep = 4;
				Thread.yield();
				// limit frame rate
				long t = System.currentTimeMillis() - oldtime;
				// Spins only if the clock reads earlier than the frame start, which happens only
				// when the clock has moved backwards.
				while (oldtime > System.currentTimeMillis())
					;
				if (t < 60)
					Thread.sleep(60 - t);
				else {
					Thread.sleep(1);
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("run:   ").append(ex)
					.append("debug ").append(debugStep).toString());
		}

	}

	// page through the help text
	private void handleMenuInput() {
		if (isKeyHeld(-2)) {
			if (pageIndex < ((pageCount - 1) / linesPerPage)) {
				pageIndex++;
				pageFlag = false;
			}
			keyReleased(-2);
		} else if (isKeyHeld(-1)) {
			if (pageIndex > 0) {
				pageIndex--;
				pageFlag = false;
			}
			keyReleased(-1);
		} else if (isKeyHeld(-7)) {
			selection = 2;
			resetDialog();
			if (mode == 13) {
				setMode(2);
				selection = 2;
			} else {
				setSubState(0);
			}
			keyReleased(-7);
		}
	}

	/**
	 * Help (substate 5 or mode 13) and substate 4 draw a shadowed title and then whole pages of
	 * text, 9 lines per page, via `pageMode` 2. On help, a down arrow shows on about four frames
	 * in five while more pages remain. Anchor 17 is top-centre, and 40 puts the corner label at
	 * bottom-right.
	 */
	private static void drawTitleScreen(Graphics graphics) {
		graphics.drawImage(EnemyPool.helpImage, 0, 0, 20);
		if ((subState == 5) || (mode == 13)) {
			graphics.setColor(0);
			graphics.drawString(EnemyPool.uiTexts[29],
					(EnemyPool.screenWidth >> 1) - 1, 14, 17);
			graphics.setColor(0xffffff);
			graphics.drawString(EnemyPool.uiTexts[29],
					EnemyPool.screenWidth >> 1, 15, 17);
			drawTypewriterText(graphics, EnemyPool.uiTexts[32],
					15, 40, 9, EnemyPool.screenWidth - 40, 5, 2, 0xffffff);

			if ((pageCount > (linesPerPage * (pageIndex + 1)))
					&& (EnemyPool.randomChance(5) != 0)) {
				graphics.setColor(0xFFF);
				EnemyPool.drawArrow(graphics,
						EnemyPool.screenWidth >> 1,
						EnemyPool.screenHeight - 15, 1, 3);
			}
		} else if (subState == 4) {
			graphics.setColor(0);
			graphics.drawString(EnemyPool.uiTexts[30],
					(EnemyPool.screenWidth >> 1) - 1, 14, 17);
			graphics.setColor(0xffffff);
			graphics.drawString(EnemyPool.uiTexts[30],
					EnemyPool.screenWidth >> 1, 15, 17);
			drawTypewriterText(graphics, EnemyPool.uiTexts[33],
					15, 40, 9, EnemyPool.screenWidth - 40, 5, 2, 0xffffff);
		}
		graphics.setColor(0);
		graphics.drawString(EnemyPool.uiTexts[3], EnemyPool.screenWidth
				- 15 - 1, EnemyPool.screenHeight - 14 - 1 - 5, 40);
		graphics.setColor(0xffffff);
		graphics.drawString(EnemyPool.uiTexts[3], EnemyPool.screenWidth
				- 15, EnemyPool.screenHeight - 14 - 5, 40);
	}

	/**
	 * Blanks the screen and draws the loading caption and bar. While loading, it draws
	 * `loadProgress` segments 24 pixels apart; once the loader is done and `timer` reaches 150, it
	 * draws ten segments 23 apart from another source offset.
	 */
	private void drawLoading(Graphics graphics) {
		// clear graphics
		graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		graphics.setColor(0x0fffffff);
		graphics.drawString("加载中……", 120, 165, 17);
		if ((!(EnemyPool.loadDone)) || (timer < 150)) {

			for (int i = 0; i < loadProgress; i++) {
				EnemyPool.drawRegion(graphics, 0, 0, i * 24, 5,
						0, 290, EnemyPool.menuImages[5]);
			}
		} else {
			for (int i = 0; i < 10; i++) {
				EnemyPool.drawRegion(graphics, 0, 0, i * 23, 5,
						8, 290, EnemyPool.menuImages[5]);
			}
		}

	}

	/**
	 * Draws the menu screen for `subState`. Images are loaded on first use, and errors are logged
	 * with `at` marking the branch.
	 */
	private void drawMenuState(Graphics paramGraphics) {
		int at = 0;
		try {
			switch (subState) {
			case 0:
				at = 3;
				try {
					if (EnemyPool.menuImages[1] == null) {
						EnemyPool.loadMenuImages();
					}

					paramGraphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
					if (adv == null) {
						adv = Image.createImage("/res/menu0.png");
					}
					paramGraphics.drawImage(adv, 0, 0, 20);
					drawCarousel(paramGraphics, 7);

					paramGraphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
					paramGraphics.setColor(0xeff385);
				} catch (Exception exap) {
					System.out.println(new StringBuffer().append(
							"drawMS_Open ").append(exap).toString());
				}

				break;
			case 1:
				paramGraphics.setColor(0);
				paramGraphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
				paramGraphics.setColor(0x00ff00);
				paramGraphics.drawString(EnemyPool.uiTexts[34], EnemyPool.screenWidth >> 1, 80, 17);
				drawButtonHints(paramGraphics, 18, 3);
				break;
			case 2:

				drawLoading(paramGraphics);
				paramGraphics.setColor(0);
				paramGraphics.setClip(0, 0, 176, 220);

				break;
			case 3:

				break;
			case 4:
			case 5:
				drawTitleScreen(paramGraphics);
				break;
			case 6:
				drawPauseMenu(paramGraphics);
				break;
			case 8:
				drawMission(paramGraphics);
				break;
			case 10:
				at = 1;
				drawSpriteSheet(paramGraphics);
				paramGraphics.setColor(0x009933);
				paramGraphics.fillRect(5, 296, 44, 22);
				paramGraphics.setColor(0xe9020d);
				paramGraphics.fillRect(EnemyPool.screenWidth - 49, 296, 44, 22);
				paramGraphics.setColor(0xffffff);
				paramGraphics.drawString(labels[3], 20, EnemyPool.screenHeight - 22, 20);
				paramGraphics.drawString(labels[4], EnemyPool.screenWidth - 36, EnemyPool.screenHeight - 22, 20);
				paramGraphics.drawString(labels[5], EnemyPool.screenWidth / 2, EnemyPool.screenHeight / 2, 17);

				break;
			case 12:
				at = 2;
				drawSpriteSheet(paramGraphics);
				paramGraphics.setColor(0xe9020d);
				paramGraphics.fillRect(5, 296, 44, 22);
				paramGraphics.setColor(0x009933);
				paramGraphics.fillRect(EnemyPool.screenWidth - 49, 296, 44, 22);
				paramGraphics.setColor(0xffffff);
				for (int i = 0; i < 3; i++) {
					paramGraphics.drawString(labels[i], EnemyPool.screenWidth / 2, layoutY + i * layoutStep, 17);
				}

				paramGraphics.drawString(labels[6], 11, EnemyPool.screenHeight - 22, 20);
				paramGraphics.drawString(labels[7], EnemyPool.screenWidth - 43, EnemyPool.screenHeight - 22, 20);

				break;
			case 13:
				drawSpriteSheet(paramGraphics);
				paramGraphics.setColor(0xe9020d);
				paramGraphics.fillRect(5, 296, 44, 22);
				paramGraphics.setColor(0x009933);
				paramGraphics.fillRect(EnemyPool.screenWidth - 49, 296, 44, 22);
				paramGraphics.setColor(0xffffff);
				for (int i = 8; i < 10; i++) {
					paramGraphics.drawString(labels[i], EnemyPool.screenWidth / 2, i * layoutStep2 - 120, 17);
				}

				paramGraphics.drawString(labels[10], 13, EnemyPool.screenHeight - 22, 20);
				paramGraphics.drawString(labels[11], EnemyPool.screenWidth - 43, EnemyPool.screenHeight - 22, 20);
				break;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("ex=").append(e)
					.append(",debug===").append(at).toString());
		}
	}

	/**
	 * Moves any slide by 20 pixels. At each multiple of 160 the slide ends: left steps the index
	 * up (6 wraps to 0) and right steps it down (0 wraps to 6). Seven tiles 160 apart are drawn
	 * with tile (i + 5 + index) % 7, so the third slot (i = 2) shows the current entry; with index
	 * 0 the tiles read 5, 6, 0, 1, 2, 3, 4.
	 */
	private void drawCarousel(Graphics g, int frameCount) {

		if (carouselLeft) {
			carouselOffset -= 20;
			if ((carouselOffset % 160) == 0) {
				carouselLeft = false;
				carouselOffset = 0;
				carouselIndex = carouselIndex != 6 ? ++carouselIndex : 0;
			}
		}
		if (carouselRight) {
			carouselOffset += 20;
			if ((carouselOffset % 160) == 0) {
				carouselRight = false;
				carouselOffset = 0;
				carouselIndex = carouselIndex != 0 ? --carouselIndex : 6;
			}
		}
		try {
			if (image1 == null) {
				image1 = Image.createImage("/res/menu1.png");
			}
		} catch (IOException ex) {
			System.out.println(new StringBuffer().append("ex ").append(ex)
					.toString());
		}
		for (int i = 0; i < 7; i++) {
			drawTile(g, 84 + (i - 2) * 160 + carouselOffset + 1, 293,
					70, 20, (i + 5 + carouselIndex) % 7, image1);
		}
		drawTile(g, 84 + carouselOffset + 1, 293, 70, 20, carouselIndex,
				image1);
		if (carouselIndex == 2) {
			g.setColor(0xff0000);

			drawTile(g, 84 + carouselOffset + 1, 293, 70, 20,
					carouselIndex, image1);
		}
	}

	/**
	 * Treats the image as a grid of cells `width` by `height`. Cell `index` is column index %
	 * perRow and row index / perRow; the image is shifted so that cell lands in the clip. With a
	 * 140-wide image (2 per row), index 3 is drawn at x - 70, 293 - 20.
	 */
	private static void drawTile(Graphics g, int x, int y, int width,
			int height, int index, Image image) {
		int perRow = image.getWidth() / width;
		g.setClip(x, 293, 70, 20);
		g.drawImage(image, x - index % perRow * width, 293 - index / perRow
				* height, 20);
	}

	/**
	 * Mission select: stage frames, then names 39 pixels apart. Below four unlocked levels, the
	 * unlocked names are followed by locked placeholders; with `unlockLevel` 1, rows 0 and 1 get
	 * names and two placeholders sit at y 126 and 165. Otherwise four names are shown, scrolled so
	 * a cursor above 3 sits on the last row. Levels 0 and 2 have fixed objective text, and others
	 * use `stageNames[18 + selection]`.
	 */
	private final void drawMission(Graphics g) {

		int debugStep = 0;
		try {

			int k = 1;

			debugStep = 9;
			drawBackground(g);
			debugStep = 8;

			drawStageSlots(g);

			debugStep = 2;

			g.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);

			if (EnemyPool.unlockLevel < 4) {
				int lastY = 50 + EnemyPool.unlockLevel * 39 + 39;
				for (int i = 0; i <= EnemyPool.unlockLevel; i++) {
					g.setColor(0);
					g.drawString(EnemyPool.stageNames[i],
							(EnemyPool.screenWidth >> 1) + 1, 48 + i * 39, 17);
					g.setColor(0xff8418);
					debugStep = 10;
					g.drawString(EnemyPool.stageNames[i], EnemyPool.screenWidth >> 1,
							49 + i * 39, 17);
				}

				debugStep = 3;

				for (int i = 0; i < (4 - EnemyPool.unlockLevel - 1); i++) {
					g.setColor(0);
					g.drawString("未开启", (EnemyPool.screenWidth >> 1) + 1, lastY + i
							* 39 - 2, 17);
					g.setColor(0xff8418);
					g.drawString("未开启", EnemyPool.screenWidth >> 1, lastY + i * 39
							- 2, 17);
				}
			} else {
				debugStep = 4;
				if (selection > 3) {
					for (int i = 0; i < 4; i++) {
						g.setColor(0);
						g.drawString(EnemyPool.stageNames[i
								+ (selection - 3)], (EnemyPool.screenWidth >> 1) + 1, 48 + i
								* 39, 17);
						g.setColor(0xff8418);
						g.drawString(EnemyPool.stageNames[i + (selection - 3)], EnemyPool.screenWidth >> 1, 49 + i * 39, 17);
					}

				} else {
					debugStep = 5;
					for (int i = 0; i < 4; i++) {
						g.setColor(0);
						g.drawString(EnemyPool.stageNames[i],
								(EnemyPool.screenWidth >> 1) + 1, 48 + i * 39, 17);
						g.setColor(0xff8418);
						g.drawString(EnemyPool.stageNames[i], EnemyPool.screenWidth >> 1,
								49 + i * 39, 17);
					}
				}
			}
			debugStep = 6;
			g.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
			g.setColor(0xffffff);
			debugStep = 7;
			if (selection == 0) {
				g.drawString("在敌军进攻之前赶到", EnemyPool.screenWidth / 2,
						EnemyPool.screenHeight - 38 - 20, 17);
				g.drawString("居民区。", EnemyPool.screenWidth / 2, EnemyPool.screenHeight - 38, 17);
			} else if (selection == 2) {
				g.drawString("在总部撤退前顶住", EnemyPool.screenWidth / 2, EnemyPool.screenHeight - 38 - 20, 17);
				g.drawString("敌军攻势。", EnemyPool.screenWidth / 2, EnemyPool.screenHeight - 38, 17);
			} else {
				g.drawString(EnemyPool.stageNames[18 + selection], 15, EnemyPool.screenHeight - 38 - 20, 20);
			}

		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("drawMission error  ")
					.append(ex).append(",debug  ").append(debugStep).toString());
		}

	}

	/**
	 * Draws the left hint and `uiTexts[3]` twice: black first, then white one pixel up-left,
	 * giving a shadow. Anchor 36 is bottom-left and 40 is bottom-right.
	 */
	private final static void drawButtonHints(Graphics g, int textIdx,
			int buttonIdx) {

		byte u, s;
		for (byte i = 0; i < 2; i++) {
			if (i == 0) {
				g.setColor(0);
			} else {
				g.setColor(0xffffff);
			}
			u = s = i;
			g.drawString(EnemyPool.uiTexts[textIdx], -(u) + 16,
					-(u) + EnemyPool.screenHeight - 16, 36);
			g.drawString(EnemyPool.uiTexts[3],
					-(s) + EnemyPool.screenWidth - 14, -(s)
							+ EnemyPool.screenHeight - 16, 40);

		}
	}

	/**
	 * The energy bar width is `energy * barWidth / maxEnergyTable[0]`; energy 50 of 100 on a
	 * 60-pixel bar draws 30 pixels.
	 */
	private static void drawHudBar(Graphics graphicsOvr) {
		graphicsOvr.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		graphicsOvr.drawImage(EnemyPool.hudImages[2], 0,
				EnemyPool.screenHeight - EnemyPool.hudImages[2].getHeight(), 20);
		EnemyPool.drawRegion(graphicsOvr, 0, 0, hero.energy
				* (EnemyPool.hudImages[3].getWidth()) / Unit.maxEnergyTable[0], 3, 9,
				EnemyPool.screenHeight - EnemyPool.hudImages[2].getHeight() + 8,
				EnemyPool.hudImages[3]);
		graphicsOvr.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		// One icon per remaining special charge, 11 px apart.
		for (int i = 0; i < Player.specialCharges; i++) {
			graphicsOvr.drawImage(EnemyPool.hudImages[4], 175 + i * 11,
					EnemyPool.screenHeight
							- EnemyPool.hudImages[2].getHeight() + 10, 20);
		}
	}

	/**
	 * Draws the sorted list, rechecking each object is on screen and active. The hero is drawn
	 * only when `invulnerableTimer % 3` is 0, so it blinks; units in state 6 are skipped. Bullets
	 * of both sides draw after everything else, on top.
	 */
	private final static void drawObjects(Graphics graphics) {
		int debugStep = 0;
		int bug = 0;

		try {
			for (int i = 0; i < drawCount; i++) {

				switch (drawOrder[i][0]) {
				case 0:
					debugStep = 1;
					if (hero.isOnScreen(hero.posX - cameraX, hero.posY - cameraY)
							&& hero.isActive())
						if (hero.invulnerableTimer % 3 == 0) {
							hero.draw(graphics);
						}
					break;
				case 1: {
					debugStep = 2;
					if (units[drawOrder[i][1]].isOnScreen(units[drawOrder[i][1]].posX
							- cameraX, units[drawOrder[i][1]].posY - cameraY)
							&& units[drawOrder[i][1]].isActive()
							&& (units[drawOrder[i][1]].state != 6)) {
						units[drawOrder[i][1]].draw(graphics);
						bug = units[drawOrder[i][1]].state;
					}
				}
					break;
				case 2:
					debugStep = 3;
					if (npcs[drawOrder[i][1]].isOnScreen(npcs[drawOrder[i][1]].posX
							- cameraX, npcs[drawOrder[i][1]].posY - cameraY)
							&& npcs[drawOrder[i][1]].isActive()) {
						npcs[drawOrder[i][1]].draw(graphics);
					}
					break;
				case 3:
					debugStep = 4;
					if (traps[drawOrder[i][1]].isOnScreen(traps[drawOrder[i][1]].posX
							- cameraX, traps[drawOrder[i][1]].posY - cameraY)
							&& traps[drawOrder[i][1]].isAlive())
						traps[drawOrder[i][1]].paint(graphics);
					break;
				case 4:
					debugStep = 5;
					if (remoras[drawOrder[i][1]].isActive()
							&& remoras[drawOrder[i][1]].isOnScreen(remoras[drawOrder[i][1]].posX
									- cameraX, remoras[drawOrder[i][1]].posY
									- cameraY)) {
						bug = remoras[drawOrder[i][1]].type;
						remoras[drawOrder[i][1]].draw(graphics);
					}
					break;
				}
				debugStep = 5;
			}
			// draw bullets
			for (int i = 0; i < bulletsGroup.length; i++) {
				if ((bulletsGroup[i]).isActive()) {
					(bulletsGroup[i]).drawBullet(graphics);
				}
			}
			for (int i = 0; i < bulletsEnemy.length; i++) {
				if ((bulletsEnemy[i]).isActive()) {
					(bulletsEnemy[i]).drawBullet(graphics);
					debugStep = 7;
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer()
					.append("draw object err---------").append(ex).append(
							"debug = ").append(debugStep).append("my_bug = ")
					.append(bug).toString());
		}

	}

	/**
	 * Animation advances in `paint`. A blast is switched off when its frame reaches `frameCount -
	 * 1`, so with 5 frames it shows frames 0..3.
	 */
	private static void drawBlasts(Graphics graphics) {
		for (int i = 0; i < blastPool.length; i++) {
			if ((blastPool[i]).isActive()) {
				blastPool[i].drawFrame(graphics);

				blastPool[i].frame++;
				if (blastPool[i].frame >= blastPool[i].frameCount - 1) {
					blastPool[i].frame = 0;
					blastPool[i].state = 0;
				}
			}
		}

	}

	/**
	 * Four option strips 33 pixels tall are drawn 39 apart; with the cursor above 3 the source
	 * shifts down one strip, so rows 1..4 are shown.
	 */
	private void drawOptions(Graphics graphics) {
		graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		drawBackground(graphics);
		drawStageSlots(graphics);

		// draw choices
		if (selection > 3) {
			for (int i = 0; i < 4; i++) {
				EnemyPool.drawRegion(graphics, 0, (i + 1) * 33, 106, 33, 67,
						43 + i * 39, EnemyPool.menuImages[2]);
			}
		} else {
			for (int i = 0; i < 4; i++) {

				EnemyPool.drawRegion(graphics, 0, i * 33, 106, 33, 67, 43 + i
						* 39, EnemyPool.menuImages[2]);
			}
		}
	}

	/**
	 * The highlight frame sits on the selected row (43, then 82 + 39 per row) and stays on the
	 * fourth row (160) once the list has scrolled. Arrows blink on frames where `tick % 4` is 0,
	 * which for `tick` 0..5 means 0 and 4.
	 */
	private static void drawStageSlots(Graphics graphics) {
		for (int i = 0; i < 4; i++) {
			graphics.drawImage(EnemyPool.menuImages[1], 120, 43 + i * 39, 17);
		}
		if (selection == 0) {
			if (tick % 4 == 0) {
				EnemyPool.drawRegion(graphics, 6 * 1, 0, 6, 13, 56, 60,
						EnemyPool.menuImages[4]);
				EnemyPool.drawRegionMirrored(graphics, 6 * 1, 0, 6, 13, 176, 60,
						EnemyPool.menuImages[4]);
			}
			graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
			graphics.drawImage(EnemyPool.menuImages[3], 120, 43, 17);
		} else if (selection > 4) {
			if (tick % 4 == 0) {
				EnemyPool.drawRegion(graphics, 6 * 0, 0, 6, 13, 56, 163,
						EnemyPool.menuImages[4]);
				EnemyPool.drawRegionMirrored(graphics, 6 * 0, 0, 6, 13, 176,
						163, EnemyPool.menuImages[4]);
			}
			graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
			graphics.drawImage(EnemyPool.menuImages[3], 120, 160, 17);
		} else if (selection > 3) {
			if (tick % 4 == 0) {
				EnemyPool.drawRegion(graphics, 6 * 0, 0, 6, 13, 56, 161,
						EnemyPool.menuImages[4]);
				EnemyPool.drawRegionMirrored(graphics, 6 * 0, 0, 6, 13, 176,
						161, EnemyPool.menuImages[4]);
				EnemyPool
						.drawRegion(graphics, 6 * 1, 0, 6, 13, 56, 178, EnemyPool.menuImages[4]);
				EnemyPool.drawRegionMirrored(graphics, 6 * 1, 0, 6, 13, 176,
						178, EnemyPool.menuImages[4]);
			}
			graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
			graphics.drawImage(EnemyPool.menuImages[3], 120, 160, 17);
		} else {
			if (tick % 4 == 0) {
				EnemyPool.drawRegion(graphics, 6 * 0, 0, 6, 13, 56, 83
						+ ((selection - 1) * 39), EnemyPool.menuImages[4]);
				EnemyPool.drawRegionMirrored(graphics, 6 * 0, 0, 6, 13, 176,
						83 + ((selection - 1) * 39), EnemyPool.menuImages[4]);
				EnemyPool.drawRegion(graphics, 6 * 1, 0, 6, 13, 56, 100
						+ ((selection - 1) * 39), EnemyPool.menuImages[4]);
				EnemyPool.drawRegionMirrored(graphics, 6 * 1, 0, 6, 13, 176,
						100 + ((selection - 1) * 39), EnemyPool.menuImages[4]);
			}
			graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
			graphics.drawImage(EnemyPool.menuImages[3], 120, 82 + (selection - 1) * 39, 17);

		}
	}

	/**
	 * Shared by the menu (help image and title, rows from y 80) and the game (background, rows
	 * from y 40). The selected row is yellow. The volume outline is 101 wide and the fill is
	 * `volume` pixels, so 100 fills its inside exactly.
	 */
	private void drawPauseMenu(Graphics g) {

		int opt_y, bar_x;
		opt_y = (state == 3 ? 80 : 40);
		bar_x = 15;
		int viewMode;
		if ((viewMode = state == 3 ? 1 : 0) != 0) {
			g.drawImage(EnemyPool.helpImage, 0, 0, 20);
			g.setColor(0);
			g.drawString(EnemyPool.uiTexts[31], (EnemyPool.screenWidth >> 1) - 1, 16, 17);
			g.setColor(0xffffff);
			g.drawString(EnemyPool.uiTexts[31], EnemyPool.screenWidth >> 1, 17, 17);

		} else {
			drawBackground(g);
			g.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
			drawBackground(g);
		}

		g.setColor(0xffffff);
		if (selection == 0) {
			g.setColor(0xfff000);
		}
		// sound switch
		if (EnemyPool.soundOn) {
			g.drawString(new StringBuffer().append(EnemyPool.uiTexts[35]).append(EnemyPool.uiTexts[1]).append(EnemyPool.uiTexts[36]).toString(), bar_x, opt_y, 20);
		} else {
			g.drawString(new StringBuffer().append(EnemyPool.uiTexts[35]).append(EnemyPool.uiTexts[1]).append(EnemyPool.uiTexts[37]).toString(), bar_x, opt_y, 20);

		}
		// volume
		g.setColor(0xffffff);
		if (selection == 1) {
			g.setColor(0xfff000);
		}
		g.drawString(new StringBuffer().append(EnemyPool.uiTexts[38]).append(EnemyPool.uiTexts[1]).toString(), bar_x, opt_y + 30, 20);
		g.setColor(0xffffff);

		g.drawRect(70, opt_y + 30 + 5, 101, 11);
		g.setColor(0xfff000);
		g.fillRect(71, opt_y + 31 + 5, EnemyPool.volume, 10);
		drawButtonHints(g, 18, 3);

	}

	/**
	 * `scrollY` steps by 3 and wraps at the screen height; `tick` cycles 0..5.
	 */
	private final static void advanceTimer() {
		scrollY += 3;
		if (scrollY >= EnemyPool.screenHeight) {
			scrollY = 0;
		}
		tick = ((tick < 5) ? ++tick : 0);
	}

	/**
	 * Draws the background image at the left and a mirrored 120x320 copy from x 120. The loading
	 * bar overlays it during loading unless the stats screen is up.
	 */
	private final void drawBackground(Graphics graphics) {
		if (EnemyPool.menuImages[0] == null) {
			EnemyPool.loadMenuImages();
		}
		graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		graphics.drawImage(EnemyPool.menuImages[0], 0, 0, 20);
		EnemyPool.drawRegionMirrored(graphics, 0, 0, 120, 320, 120, 0, EnemyPool.menuImages[0]);
		graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
		if (mode != 3) {
			if (subState == 2) {
				drawLoading(graphics);
			}
		}
	}

	/**
	 * Compares total kills with 5 and money with half the level cost. With cost 800 the line is
	 * 400: 3 kills and 500 money give 1, any money at or below 400 gives 0, and more than 5 kills
	 * with 500 money gives -1.
	 */
	private final static int computeTrend() {
		int total = 0;
		int result = -1;
		for (int i = 0; i < EnemyPool.killCounts.length; i++) {
			total += EnemyPool.killCounts[i];
		}
		if ((total <= 5) && (money > (costs[level] >> 1))) {
			result = 1;
		} else if ((total > 5) && (money <= (costs[level] >> 1))) {
			result = 0;
		} else if ((total <= 5) && (money <= (costs[level] >> 1))) {
			result = 0;
		}
		return result;
	}

	/**
	 * Stats in two passes (black shadow, then white one pixel up-left), one kill row per type 16
	 * pixels apart. The score blinks yellow on about half the frames while it beats the level's
	 * best.
	 */
	private final void drawStats(Graphics graphics) {

		drawBackground(graphics);
		graphics.setColor(0xffffff);
		int colorIndex = 0;
		for (int i = 0; i < 2; i++) {

			if (i == 0) {
				colorIndex = 0x0;
			} else {
				colorIndex = 0xffffff;
			}
			graphics.setColor(colorIndex);

			graphics.drawString(new StringBuffer().append(EnemyPool.uiTexts[19]).append(EnemyPool.uiTexts[1]).toString(), 12
					- i, 35 - i, 20);

			graphics.drawString(new StringBuffer().append(EnemyPool.uiTexts[18]).append(0)
					.toString(), EnemyPool.screenWidth - 12 - i, 49 - i, 40);
			// kills
			graphics.drawString(new StringBuffer().append(EnemyPool.uiTexts[12]).append(EnemyPool.uiTexts[1])
					.toString(), 12 - i, 55 - i, 20);

			for (int k = 0; k < EnemyPool.killCounts.length; k++) {
				graphics.drawString(new StringBuffer().append(EnemyPool.uiTexts[k + 13]).append(EnemyPool.uiTexts[16]).append(
						EnemyPool.killCounts[k]).toString(), (EnemyPool.screenWidth >> 1) + 12 - i, 55
						- i + (k << 4), 17);
				graphics.drawString(new StringBuffer().append(EnemyPool.uiTexts[18]).append(
						scoreTexts[k]).toString(), EnemyPool.screenWidth - 12 - i,
						55 - i + (k << 4), 24);
			}
		}
		int scoreColor = 0xffffff;

		if (score > EnemyPool.bestScores[level]) {
			if (EnemyPool.randomChance(2) == 0) {
				scoreColor = 0xfff000;
			}
		}
		graphics.setColor(0);
		// score
		graphics.drawString(new StringBuffer().append(EnemyPool.uiTexts[24]).append(EnemyPool.uiTexts[1]).append(score).toString(),
				EnemyPool.screenWidth >> 1, EnemyPool.screenHeight - 45, 17);
		graphics.setColor(scoreColor);
		graphics.drawString(new StringBuffer().append(EnemyPool.uiTexts[24]).append(EnemyPool.uiTexts[1]).append(score).toString(),
				(EnemyPool.screenWidth >> 1) - 1, EnemyPool.screenHeight - 45 - 1, 17);

		drawButtonHints(graphics, 17, 3);
	}

	/**
	 * Zeroes the kill counts and sets money to 600.
	 */
	private static void resetLevelCounters() {
		for (int i = 0; i < EnemyPool.killCounts.length; i++) {
			EnemyPool.killCounts[i] = 0;
		}
		money = 600;
	}

	private static void resetFlags() {
		roundEnd = false;
		roundDone = false;
		score = 0;
	}

	/**
	 * Advances the counter, wraps it past the table end, then replaces it with the table value.
	 * After index 33 the counter becomes 34, maps back to 33 and repeats, so the intro holds its
	 * last pose. Each part is clipped to its box at (x + 32, y + 39). Frame 5's part {8, 8, 62,
	 * 73} uses image 7 and box 7 ({0, 0, 51, 60}), so a 51x60 clip at (94, 112).
	 */
	private void drawIntro(Graphics graphics) {
		try {
			frame++;
			if (frame > frameIndices.length - 1) {
				frame = 0;
			}
			frame = frameIndices[frame];
			if (frame >= 0) {
				short[] parts = spriteFrames[frame];
				for (int i = 0; i < parts.length / 4; i++) {
					short boxIndex = parts[(i << 2) + 1];
					short[] box = spriteBoxes[Math.abs(boxIndex) - 1];
					short px = parts[(i << 2) + 2];
					short py = parts[(i << 2) + 3];
					int imageIndex = parts[i << 2] - 1;
					if (EnemyPool.introImages[imageIndex] != null) {
						Image image = EnemyPool.introImages[imageIndex];
						int y = py + 39;
						int x = px + 32;
						graphics.setClip(x, y, box[2], box[3]);
						graphics.drawImage(image, x - box[0], y - box[1], 20);
					}
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("draw1 ").append(ex).toString());
		}
	}

	/**
	 * Resets the clip to the origin, keeping the current clip size, and draws `logoImages[3]` at
	 * full size.
	 */
	private static void drawSpriteSheet(Graphics graphics) {
		graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
		graphics.drawImage(EnemyPool.logoImages[3], 0, 0, 20);
	}

	public final void paint(Graphics graphics) {
		graphics.setFont(font);
		try {
			switch (state) {
			// The logo screen also advances `introCounter`, so paint and update share that count.
			case 0:
				try {
					graphics.setColor(0);
					graphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
					if (introCounter++ <= 40) {
						graphics.drawImage(EnemyPool.logoImages[0], EnemyPool.screenWidth / 2, 50, 17);
						graphics.drawImage(EnemyPool.introImages[3], EnemyPool.screenWidth / 2, 190, 17);
					}
				} catch (Exception ex) {
					System.out.println(new StringBuffer().append("drawLogo error =").append(ex).toString());
				}
				break;
			// Shows the splash and intro for 70 paints. After that it applies the sound choice and
			// loads the help image once.
			case 1:
				introTimer++;
				if (introTimer <= 70) {
					graphics.setColor(0xffffff);
					graphics.setColor(0);
					graphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
					graphics.drawImage(EnemyPool.logoImages[2], EnemyPool.screenWidth >> 1, EnemyPool.screenHeight >> 3, 17);
					drawIntro(graphics);
					break;
				}
				EnemyPool.setTransition(false);
				EnemyPool.setSoundOn(EnemyPool.soundOn);
				if (EnemyPool.helpImage == null) {
					try {
						EnemyPool.helpImage = Image.createImage(EnemyPool.resourcePath("help"));
					} catch (IOException ex) {
						System.out.println(new StringBuffer().append(ex).append(":  help").toString());
					}
				}
				break;
			case 2:
				graphics.drawImage(EnemyPool.logoImages[1], EnemyPool.screenWidth >> 1, 257, 17);
				break;
			case 3:
				drawMenuState(graphics);
				break;
			// Layer order in play: map, layers, top layer over the hero's area, sorted objects,
			// terrain HUD, blasts, energy bar, boss icon, banner, dialog, weapon list, overlays,
			// radar, failure notice, sliding hint and countdown.
			case 4:
				try {
					switch (mode) {
					case 0:
					case 1:
					case 10:
					case 11: {
						stageData.drawMap(graphics);
						EnemyPool.drawLayer(graphics);
						try {
							if (hero.state != 0 && EnemyPool.isVisible(hero.posX - cameraX - (Unit.frameW[hero.type] >> 1), hero.posY - cameraY,
									Unit.frameW[hero.type], Unit.frameH[hero.type])) {
								EnemyPool.drawTopLayer(graphics, hero.posX, hero.posY, Unit.frameW[hero.type], Unit.frameH[hero.type]);
							}
						} catch (Exception ex) {
							System.out.println(new StringBuffer().append("err in updateTop()------")
									.append(ex).toString());
						}
						drawObjects(graphics);
						if (hero.terrainSlot == 5) {
							drawHud(graphics);
						}
						drawBlasts(graphics);
						if (hero.state != 4) {
							drawHudBar(graphics);
						}
						// Between frames 16 and 25 the boss icon shows only when a random 0..1
						// roll is 0, so it flickers while holding still.
						if (bossFlag && (bossTimer <= 15 || bossTimer > 25 || EnemyPool.randomChance(2) % 2 == 0)) {
							EnemyPool.drawRegion(graphics, EnemyPool.iconRects[bossIndex][0], EnemyPool.iconRects[bossIndex][1],
									EnemyPool.iconRects[bossIndex][2], EnemyPool.iconRects[bossIndex][3], bossX - cameraX,
									bossY - cameraY, EnemyPool.itemImages[11]);
						}
						graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
						// shooting mode banner
						if (bounceFlag) {
							graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
							graphics.setColor(0xffffff);
							// The banner region at x 0 or 50 of `hudImages[0]` follows the fire
							// mode. Trace: 0, 3, ..., 48 step to 51, then clamp to 50. Each later
							// paint at 50 adds a hold count; past 10 holds it slides back 3 per
							// paint, and below 0 the banner hides.
							if (hero.altFireMode) {
								EnemyPool.drawRegion(graphics, 0, 0, 50, 14, EnemyPool.screenWidth - bounceX,
										EnemyPool.screenHeight - 34, EnemyPool.hudImages[0]);
							} else {
								EnemyPool.drawRegion(graphics, 50, 0, 50, 14, EnemyPool.screenWidth - bounceX,
										EnemyPool.screenHeight - 34, EnemyPool.hudImages[0]);
							}
							if (bounceCount == 0) {
								if (bounceX >= 50) {
									bounceX = 50;
								} else {
									bounceX += 3;
								}
							} else if (bounceCount > 10) {
								bounceX -= 3;
							}
							if (bounceX == 50) {
								bounceCount++;
							} else if (bounceX < 0) {
								bounceFlag = !bounceFlag;
							}
						}
						if (mode == 1) {
							drawDialog(graphics);
						}
						if (mode == 10) {
							drawMenuList(graphics);
						}
						stageData.drawOverlay(graphics);
						stageData.drawForeground(graphics);
						if (radarShown) {
							drawMinimap(graphics);
						}
						if (!hero.isActive()) {
							graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
							graphics.drawImage(EnemyPool.failImage, EnemyPool.screenWidth >> 1, 80, 17);
							graphics.setColor(0xfff000);
							graphics.drawString("按5键返回游戏", EnemyPool.screenWidth >> 1,
									EnemyPool.screenHeight - 55, 17);
						}
						// sliding help text
						if (showText) {
							// The width estimate is the string length times one wide character's
							// width. The text slides in from the left in steps of 3, holds for 10
							// paints, slides out, and hides when the offset goes negative.
							int charWidth = font.charWidth('李');
							int textWidth = menuStrings[textIndex].length() * charWidth;
							graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
							graphics.setColor(0);
							graphics.drawString(menuStrings[textIndex], textOffsetX - textWidth + 1, 29, 20);
							graphics.setColor(0xffffff);
							graphics.drawString(menuStrings[textIndex], textOffsetX - textWidth + 2, 30, 20);
							if (textOffsetY == 0) {
								if (textOffsetX >= textWidth) {
									textOffsetX = textWidth;
								} else {
									textOffsetX += 3;
								}
							} else if (textOffsetY > 10) {
								textOffsetX -= 3;
							}
							if (textOffsetX == textWidth) {
								textOffsetY++;
							} else if (textOffsetX < 0) {
								showText = !showText;
							}
						} else {
							textOffsetY = 0;
							textOffsetX = 0;
						}
						// countdown
						if (timerShown) {
							if (countdownSec > 0) {
								countdownTick--;
							}
							if (countdownTick <= 0) {
								countdownSec--;
								countdownTick = 16;
							}
							graphics.setColor(0);
							graphics.fillRect(EnemyPool.screenWidth - 55 - 20, EnemyPool.screenHeight - 50, 73, 20);
							graphics.setColor(0xffffff);
							graphics.drawRect(EnemyPool.screenWidth - 55 - 20, EnemyPool.screenHeight - 50, 73, 20);
							graphics.drawString(new StringBuffer().append("00：").append(countdownSec)
									.toString(), EnemyPool.screenWidth - 48 - 23, EnemyPool.screenHeight - 45 - 3, 20);
						}
						break;
					}
					case 2:
						drawOptions(graphics);
						break;
					case 3:
						drawStats(graphics);
						break;
					// Ending: two background images and the typed closing text, 4 lines per page,
					// until `phaseFlag` turns 1.
					case 4:
						graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
						graphics.drawImage(EnemyPool.menuImages[5], 0, 0, 20);
						graphics.drawImage(EnemyPool.menuImages[5], 88, 0, 20);
						if (phaseFlag == 0) {
							drawTypewriterText(graphics, EnemyPool.stageNames[30], 10, 144, 4,
									EnemyPool.screenWidth - 15, 0, 0, 0xffffff);
						}
						break;
					// `menuSelection` shows the text for the current save-point state.
					case 5:
						graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
						graphics.drawImage(EnemyPool.helpImage, 0, 0, 20);
						graphics.setColor(0xffffff);
						graphics.drawString(EnemyPool.uiTexts[39], EnemyPool.screenWidth >> 1, 50, 17);
						graphics.drawString(EnemyPool.uiTexts[menuSelection], EnemyPool.screenWidth >> 1, 80, 17);
						drawButtonHints(graphics, 18, 3);
						break;
					case 6:
						drawPauseMenu(graphics);
						break;
					// For levels other than 5, `tick` counts 1..8 and then 0, and the prompt shows
					// when it is a multiple of 6, at 6 and 0.
					case 12:
						if (level != 5) {
							graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
							graphics.setColor(0);
							graphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
							graphics.drawImage(EnemyPool.finishImage, EnemyPool.screenWidth >> 1, 80, 17);
							byte blink;
							if (tick < 8) {
								blink = (byte) (tick + 1);
								tick = blink;
							} else {
								blink = 0;
							}
							tick = blink;
							if (blink % 6 == 0) {
								graphics.setColor(0xfff000);
								graphics.drawString(EnemyPool.uiTexts[40], EnemyPool.screenWidth >> 1,
										EnemyPool.screenHeight - 40, 17);
							}
							graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
							break;
						}
						if (level == 5) {
							graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
							graphics.setColor(0);
							graphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
							graphics.setColor(0xffffff);
							graphics.drawString("按左软键返回游戏", EnemyPool.screenWidth >> 1, 80, 17);
							graphics.drawString("游戏通关", EnemyPool.screenWidth >> 1, 50, 17);
						}
						break;
					case 13:
						drawTitleScreen(graphics);
						break;
					case 14:
						drawBackground(graphics);
						graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
						graphics.setColor(0xffffff);
						graphics.drawString("当前任务：", EnemyPool.screenWidth >> 1, 30, 17);
						if (level == 0) {
							graphics.drawString("在敌军进攻之前赶到", EnemyPool.screenWidth / 2, 60, 17);
							graphics.drawString("居民区。", EnemyPool.screenWidth / 2, 78, 17);
						} else if (level == 2) {
							graphics.drawString("在总部撤退前顶住", EnemyPool.screenWidth / 2, 60, 17);
							graphics.drawString("敌军攻势。", EnemyPool.screenWidth / 2, 78, 17);
						} else {
							graphics.drawString(EnemyPool.stageNames[18 + level], EnemyPool.screenWidth >> 1, 60, 17);
						}
						graphics.setColor(0);
						graphics.drawString(EnemyPool.uiTexts[3], EnemyPool.screenWidth - 15 - 1,
								EnemyPool.screenHeight - 14 - 1 - 5, 40);
						graphics.setColor(0xffffff);
						graphics.drawString(EnemyPool.uiTexts[3], EnemyPool.screenWidth - 15,
								EnemyPool.screenHeight - 14 - 5, 40);
						break;
					// The marker dot moves 31 pixels per row and is drawn with a 2-pixel shadow.
					case 15:
						graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
						graphics.drawImage(EnemyPool.helpImage, 0, 0, 20);
						graphics.setColor(0);
						graphics.fillArc(42, 56 + selIndex * 31, 10, 10, 0, 360);
						graphics.drawString("音乐设置", (EnemyPool.screenWidth >> 1) + 1, 51, 17);
						graphics.drawString("存储设置", (EnemyPool.screenWidth >> 1) + 1, 81, 17);
						graphics.setColor(0xffffff);
						graphics.fillArc(40, 54 + selIndex * 31, 10, 10, 0, 360);
						graphics.drawString("音乐设置", EnemyPool.screenWidth >> 1, 50, 17);
						graphics.drawString("存储设置", EnemyPool.screenWidth >> 1, 80, 17);
						drawButtonHints(graphics, 18, 3);
						break;
					case 16:
						graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
						graphics.setColor(0);
						graphics.fillRect(30, 50, 180, 50);
						graphics.setColor(0xffffff);
						graphics.drawRect(30, 50, 180, 50);
						graphics.drawString(EnemyPool.uiTexts[44], EnemyPool.screenWidth >> 1, 56, 17);
						graphics.drawString(EnemyPool.uiTexts[40], EnemyPool.screenWidth >> 1, 76, 17);
						break;
					case 101:
						graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
						graphics.setColor(0);
						graphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
						graphics.setColor(0xfff000);
						graphics.drawString("是否退出游戏,返回到主", EnemyPool.screenWidth / 2,
								EnemyPool.screenHeight / 2 - 26, 17);
						graphics.drawString("界面？", EnemyPool.screenWidth / 2, EnemyPool.screenHeight / 2, 17);
						graphics.drawString("否", EnemyPool.screenWidth - 20, EnemyPool.screenHeight - 22, 20);
						graphics.drawString("是", 5, EnemyPool.screenHeight - 22, 20);
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// Hidden screen prompt; any key resumes (see the state 5 input handler).
			case 5:
				graphics.setColor(0);
				graphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
				graphics.setColor(0xfff000);
				graphics.drawString("按任意键返回游戏", 120, 80, 17);
				break;
			// Pause animation on even `animTimer` values: through 176 the image slides left,
			// through 220 it holds at -176, through 300 a second image is added, through 378 a
			// third joins, and from 380 until 420 only the third remains.
			case 6:
				graphics.setColor(0);
				graphics.fillRect(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
				animTimer += 2;
				if (animTimer > 0 && animTimer <= 176) {
					graphics.drawImage(EnemyPool.menuImages[0], -animTimer, 48, 20);
					break;
				}
				if (animTimer > 176 && animTimer <= 220) {
					graphics.drawImage(EnemyPool.menuImages[0], -176, 48, 20);
					break;
				}
				if (animTimer > 220 && animTimer <= 300) {
					graphics.drawImage(EnemyPool.menuImages[0], -176, 48, 20);
					graphics.drawImage(EnemyPool.menuImages[1], 38, 56, 20);
					break;
				}
				if (animTimer > 300 && animTimer < 380) {
					graphics.drawImage(EnemyPool.menuImages[0], -176, 48, 20);
					graphics.drawImage(EnemyPool.menuImages[2], 0, 48, 20);
					graphics.drawImage(EnemyPool.menuImages[1], 38, 56, 20);
					break;
				}
				if (animTimer >= 300 && animTimer < 420) {
					graphics.drawImage(EnemyPool.menuImages[2], 0, 48, 20);
				}
				break;
			default:
				break;
			}
			// The key handler draws over every state.
			inputHandler.paint(graphics);
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("Err paint:   state = ").append(state).toString());
		}
	}

	/**
	 * Clears everything that belongs to one run: the back buffer, ammo, zones, countdown (16 and
	 * 60), shake, checkpoint (-1, so `initLevel` uses the level start), event counters, slot
	 * tables, hero progress, every pooled object and the skill slots.
	 */
	void resetGame() {
		EnemyPool.bufferImage = null;

		for (int i = 0; i < Player.ammoCounts.length; i++) {
			Player.ammoCounts[i] = 0;
		}
		stageSlot = 0;
		countdownTick = 16;
		countdownSec = 60;
		timerShown = false;
		for (int i = 0; i < zonesEntered.length; i++) {
			for (int k = 0; k < zonesEntered[i].length; k++) {
				zonesEntered[i][k] = false;
			}
		}
		textOffsetY = 0;
		textOffsetX = 0;
		Player.shaking = false;
		Player.shakeY = 0;
		Player.shakeX = 0;
		lastMission = -1;
		cameraX = 0;
		cameraY = 0;
		EnemyPool.heroSpawnX = -1;
		EnemyPool.heroSpawnY = -1;
		EnemyPool.eventA = 0;
		EnemyPool.eventB = 0;
		EnemyPool.caughtCount = 0;
		EnemyPool.freedCount = 0;
		Player.ignoreBlocks = false;
		resetWorldArrays();
		hero.resetRun();
		updateAll();

		for (int i = 0; i < SkillEffect.slots.length; i++) {
			SkillEffect.slots[i] = 0;
		}
		Enemy2.triggered = false;
		SkillEffect.paused = false;
	}

	/**
	 * Waits until no dialog is pending, so the final dialog is read first. It then loads the
	 * finish picture, shows mode 12 and resets the run. The next level is unlocked only when this
	 * level is the highest unlocked and not the last, so replaying an older level changes nothing.
	 */
	private void checkLevelEnd() {
		if (levelComplete && selectedIndex == -1) {
			System.out.println("<finishLevel>");
			try {
				EnemyPool.finishImage = null;
				if (null == EnemyPool.finishImage) {
					EnemyPool.finishImage = Image.createImage(EnemyPool.resourcePath("finish"));
				}

			} catch (Exception exacp) {
				System.out.println("create finish image error");

			}
			setMode(12);
			resetGame();
			levelComplete = false;

			if (level < 6
					&& EnemyPool.unlockLevel == level
					&& EnemyPool.unlockLevel < EnemyPool.levelTable.length - 1) {
				EnemyPool.unlockLevel = (byte) (level + 1);
			}
			hero
					.setWeapon(0);
			for (int i = 0; i < SkillEffect.slots.length; i++) {
				SkillEffect.slots[i] = 0;
			}
			Enemy2.triggered = false;
			SkillEffect.paused = false;
		}
	}

	/**
	 * Handles one trigger against every mission of the level. `hero.inventory` is indexed by
	 * mission id minus the level's first id, so with ids {10, 11, 12} mission 11 uses entry 1.
	 * `missionInfo` columns: [1] start trigger, [2] end trigger, [3] start condition or -1, [4]
	 * end condition or -1, [5] start dialog, [6] success dialog, [7] failure dialog. Start is
	 * checked before end, so one trigger can start and end a mission in the same call.
	 */
	public final void onMissionEvent(int trigger) {

		try {
			for (int i = 0; i < EnemyPool.missionIds[level].length; i++) {
				int id = EnemyPool.missionIds[level][i];
				if (EnemyPool.missionInfo[id][1] == trigger) {
					int step = 0;
					try {
						if (hero.inventory[id
								- EnemyPool.missionIds[level][0]] == 0) {
							step = 1;
							lastTrigger = (short) trigger;
							step = 2;
							if (EnemyPool.missionInfo[id][3] != -1) {
								step = 3;
								System.out
										.println(new StringBuffer().append(
												" missionID = ").append(id)
												.append(
														" tools.MISSION_INFO[missionID][3])= ")
												.append(
														EnemyPool.missionInfo[id][3])
												.toString());
								step = 33;
								boolean ok;
								byte tId = EnemyPool.missionInfo[id][3];
								System.out
										.println(new StringBuffer()
												.append(
														"tools.MISSION_START_CONDITION[t_ID][0]=  ")
												.append(
														EnemyPool.startConds[tId][0])
												.toString());
								// check the start condition
								switch (EnemyPool.startConds[tId][0]) {
								// Start condition types: 0 always passes, 1 and 2 need the named
								// mission at 2, and 3 needs `lastTrigger` to match.
								case 0:
									ok = true;
									break;
								case 1:
									if (hero.inventory[EnemyPool.startConds[tId][1]
											- EnemyPool.missionIds[level][0]] == 2) {
										ok = true;
									} else {
										ok = false;
									}
									break;
								case 2:
									if (hero.inventory[EnemyPool.startConds[tId][1]
											- EnemyPool.missionIds[level][0]] == 2) {
										ok = true;
									} else {
										ok = false;
									}
									break;
								case 3:
									// Condition type 3 consumes lastTrigger so the same event cannot
									// satisfy it twice.
									if (lastTrigger == EnemyPool.startConds[tId][1]) {
										lastTrigger = -1;
										ok = true;
									} else {
										ok = false;
									}
									break;
								default:

									ok = false;
								}
								if (ok) {
									step = 4;
									hero.inventory[id
											- EnemyPool.missionIds[level][0]] = 1;
									step = 5;
									if (EnemyPool.missionInfo[id][5] != -1) {
										loadDialogSet(EnemyPool.missionInfo[id][5]);
										step = 6;
										setMode(1);
										step = 7;
										hero.setState(2);
										step = 8;
										hero.moveMode = 0;
									}
								}
							} else {
								step = 9;
								hero.inventory[id
										- EnemyPool.missionIds[level][0]] = 1;
								step = 10;
								if (EnemyPool.missionInfo[id][5] != -1) {
									step = 11;
									loadDialogSet(EnemyPool.missionInfo[id][5]);
									step = 12;
									setMode(1);
									step = 13;
									hero.setState(2);
									step = 14;
									hero.moveMode = 0;
								}
							}
						}
					} catch (Exception ex) {
						System.out
								.println(new StringBuffer().append(
										"------ ---  debug = ").append(ex)
										.append("debug = ").append(step)
										.toString());
					}
				}
				// A started mission (entry 1) with an end condition is tested. Success sets the
				// entry to 2 and opens the success dialog; failure opens the failure dialog and
				// leaves the entry at 1. Missions without an end condition stay at 1.
				if (EnemyPool.missionInfo[id][2] == trigger) {
					lastEndMission = id;
					if (hero.inventory[id - EnemyPool.missionIds[level][0]] == 1) {
						lastTrigger = (short) trigger;
						if (EnemyPool.missionInfo[id][4] != -1) {
							if (checkMissionEnd(EnemyPool.missionInfo[id][4])) {
								hero.inventory[id
										- EnemyPool.missionIds[level][0]] = 2;
								if (EnemyPool.missionInfo[id][6] != -1) {
									loadDialogSet(EnemyPool.missionInfo[id][6]);
									setMode(1);
									hero.setState(2);
									hero.moveMode = 0;
								}
							} else {
								if (EnemyPool.missionInfo[id][7] != -1) {
									loadDialogSet(EnemyPool.missionInfo[id][7]);
									setMode(1);
									hero.setState(2);
									hero.moveMode = 0;
								}
							}

						}
					}
				}
				// Finishing missions 3, 15, 16 or 52 completes the level; 12 and 22 also lift
				// `Player.locked`.
				if (hero.inventory[id
						- EnemyPool.missionIds[level][0]] == 2) {
					switch (id) {
					case 3:
					case 15:
					case 16:
					case 52:
						levelComplete = true;
						break;
					case 12:
					case 22:
						levelComplete = true;
						Player.locked = false;
						break;
					}
				}

			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer()
					.append("mission err-----").append(ex).toString());
		}
		updateNpcStates();
	}

	/**
	 * Type 1 compares with `eventA` and type 2 with `eventB`. Type 5 needs `lastTrigger` to match
	 * and the NPC with that spawn index to be typeless, or in state 1 if typed; on success the
	 * trigger is consumed. Type 6 needs another mission finished, and type 7 always passes and
	 * raises `Player.enemyCount`, which sizes the weapon list. Anything else fails.
	 */
	private static boolean checkMissionEnd(int condition) {
		switch (EnemyPool.endConds[condition][0]) {
		case 1:
			System.out.println(new StringBuffer().append(
					"tools.MISSION_END_CONDITION[t_ID][1]=  ").append(
					EnemyPool.endConds[condition][1]).toString());
			if (EnemyPool.eventA == EnemyPool.endConds[condition][1]) {
				return true;
			}
			break;
		case 2:
			if (EnemyPool.eventB == EnemyPool.endConds[condition][1]) {
				return true;
			}
			break;
		case 5:

			if (lastTrigger == EnemyPool.endConds[condition][1]) {
				for (int i = 0; i < npcs.length; i++) {
					if (npcs[i].spawnIndex == lastTrigger) {
						if (npcs[i].type != 0) {
							if (npcs[i].state == 1) {
								lastTrigger = -1;
								return true;
							} else {
								return false;
							}
						} else {
							lastTrigger = -1;
							return true;
						}
					}
				}
			}
			break;
		case 6:

			if (hero.inventory[EnemyPool.endConds[condition][1]
					- EnemyPool.missionIds[level][0]] == 2) {
				return true;
			}
			break;
		case 7:
			Player.enemyCount++;
			return true;
		default:
			break;
		}

		return false;
	}

	/**
	 * For each finished mission, idles the NPCs whose spawn index equals that mission's start or
	 * end trigger, leaving type 1 NPCs alone.
	 */
	private static void updateNpcStates() {
		for (int i = 0; i < EnemyPool.missionIds[level].length; i++) {
			int id;
			if ((hero.inventory[(id = EnemyPool.missionIds[level][i])
					- EnemyPool.missionIds[level][0]] == 2)) {
				byte typeA = EnemyPool.missionInfo[id][1];
				byte typeB = EnemyPool.missionInfo[id][2];
				for (int k = 0; k < npcs.length; k++) {
					if (((npcs[k].spawnIndex == typeA) || (npcs[k].spawnIndex == typeB))
							&& (!(npcs[k].type == 1))) {
						npcs[k].setIdle();
					}
				}
			}
		}
	}
}
