/*
 * Drives 18 kinds of effect sprites; each kind is a row index into the static tables giving its
 * action, per-state frame sets, size, delay, y offset and target. init reads those rows and picks
 * the starting state from slots. update then advances frames or state by type each tick, start
 * sets state 2 and reset sets 0. A type-4 effect keeps the hero paused while a shared timer runs,
 * and types 0 and 1 spawn a blast once active is set. Type 12 is drawn as plain lines rather than
 * frames.
 */
import javax.microedition.lcdui.Graphics;

public final class SkillEffect extends Sprite {

    int delay = -1;
    byte layer;
    static int timer = 80;
    /**
     * Row per type; column 0 picks the entry of actionIds, so type 4's {1, 4} gives action 5.
     * Column 1 is not read here.
     */
    private static int[][] actionTable = {
            {0, 0}, {0, 1}, {0, 2}, {3, 3}, {1, 4}, {0, 5}, {0, 6}, {0, 7},
            {1, 8}, {1, 9}, {2, 10}, {3, 11}, {0, 12}, {2, 13}, {2, 14}, {2, 15}, {2, 16}, {2, 17}
    };
    private static int[] actionIds = {6, 5, 7, 14};
    /**
     * Row per type giving the frame set for each state. Rows for types 13 to 17 hold only two
     * entries, so only states 0 and 1 index them.
     */
    private static byte[][] frameTable = {
            {0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, 3, 3}, {0, 5, 4},
            {1, 0, 0}, {1, 1, 1}, {2, 0, 0}, {3, 0, 0}, {0, 0, 0}, {2, 1}, {2, 0}, {2, 3}, {2, 2}, {2, 4},
    };

    private static int[] frameDelays = {0, 0, 0, 15, 0, 15, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * offsetX and offsetY become width and height in init.
     */
    private static int[] offsetX = {56, 40, 22, 20, 38, 20, 0, 16, 0, 0, 32, 64, 60, 19, 19, 19, 19, 19};
    private static int[] offsetY = {80, 64, 48, 19, 38, 19, 0, 16, 0, 0, 32, 64, 16, 15, 15, 15, 15, 15};
    static final int[] padding = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static final int[] yOffset = {0, 0, 0, 0, -80, 0, 0, 0, 0, 0, 17, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Returned by getTarget; -1 for most types.
     */
    private static int[] targets = {-1, 3, -1, 10, 3, 4, -1, 5, -1, -1, -1, -1, -1, -1, 100, -1, -1, -1};
    int typeId;
    static boolean paused;
    /**
     * Static. init gives state 2 to any effect whose typeId is one of these four values, and since
     * the array starts as zeros, typeId 0 matches until it is changed.
     */
    static int[] slots = new int[4];
    boolean active;

    public final void init(int spawnIndex, int type, int posX, int posY, int layer, int typeId) {
        System.out.println(" r_type = " + type);
        this.layer = (byte) layer;
        this.spawnIndex = spawnIndex;
        this.typeId = typeId;
        this.type = type;
        // The loop stops at the first match with state 2; otherwise each pass sets 1. With slots
        // all 0, typeId 0 gives state 2 and typeId 5 gives 1.
        for (int idx = 0; idx < slots.length; idx++) {
            if (typeId == slots[idx]) {
                this.state = 2;
                break;
           } else {
                this.state = 1;
            }
        }
        this.posX = posX;
        this.posY = posY;
        this.width = offsetX[this.type];
        this.height = offsetY[this.type];
        this.actionId = actionIds[actionTable[this.type][0]];
        this.sequence = frameTable[this.type];
        System.out.println(" act_id = " + this.actionId);
        frameMap = EnemyPool.frameSets[this.actionId];
        this.sequenceIndex = state;
        this.frame = 0;
        // 15 ticks for types 3 and 5, 16 for type 7, and 0 for every other type.
        this.delay = frameDelays[this.type];
    }

    public final int getTarget() {
        return targets[this.type];
    }

    public final int getYOffset() {
        return yOffset[this.type];
    }

    final void reset() {
        state = 0;
    }

    public final void update() {
        try {
            // Types 2, 8 and 9 change nothing, and type 5 has no case at all.
            switch (this.type) {
                case 0:
                case 1:
                        if (active) {
                            // A triggered type 0 or 1 effect spawns one blast half its height
                            // above posY (40 pixels for type 0), then drops to state 0.
                            Sprite.canvas.spawnBlast(-1,0,posX,posY - height/2);
                            state = 0;
                            active = false;
                        }
                break;
                case 2:
                case 8:
                case 9:
                break;
                case 3:
                    frame++;
                    // Types 3, 6 and 13 to 17 loop: frame wraps to 0 past the length of the frame
                    // set chosen by the current state.
                    if (frame >= EnemyPool.frameSets[actionIds[actionTable[type][0]]][frameTable[type][state]].length) {
                        frame = 0;
                    }
                break;
                case 4:
                    // follows the hero and keeps it held until the timer runs out
                    posX = GameCanvas.hero.posX - 21;
                    posY = GameCanvas.hero.posY - 33;
                    // timer is static, so all type-4 effects count down one shared 80 ticks and
                    // reset it together.
                    timer--;
                    // Hero pause and skillActive are set again every tick while the effect lives
                    // and cleared together at expiry.
                    GameCanvas.hero.paused = true;
                    Player.skillActive = true;
                    if (timer <= 0) {
                        state = 0;
                        Player.skillActive = false;
                        GameCanvas.hero.paused = false;
                        timer = 80;
                    }
                    frame++;
                    // Frame set 0 is used whatever the state.
                    if (frame >= EnemyPool.frameSets[actionIds[actionTable[type][0]]][0].length) {
                        frame = 0;
                    }
                break;
                case 7:
                    sequenceIndex = state;
                    // Type 7 plays only in state 2, once, then holds on its last frame.
                    if (state == 2) {
                        frame++;
                        if (frame >= EnemyPool.frameSets[actionIds[actionTable[type][0]]][frameTable[type][state]].length) {
                            frame = EnemyPool.frameSets[actionIds[actionTable[type][0]]][frameTable[type][state]].length - 1;
                        }
                    }
                break;
                case 6:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    frame++;
                    if (frame >= EnemyPool.frameSets[actionIds[actionTable[type][0]]][frameTable[type][state]].length) {
                        frame = 0;
                    }
                break;
                case 10:
                case 12:
                    switch (state) {
                        case 1:
                        break;
                        // For types 10, 11 and 12, state 2 lasts one tick before dropping to 0,
                        // while state 1 is held until start or reset changes it.
                        case 2:
                        	state = 0;
                        break;
                    }
                break;
                case 11:
                    switch (state) {
                        case 1:
                        break;
                        case 2:
                        	state = 0;
                        break;
                    }
                break;
            }
        }catch(Exception ex){
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+ex);
        }
    }

    public final void start() {
        state = 2;
    }

    public final void draw(Graphics graphics) {
        // Type 12 is drawn as lines and bars 60 pixels wide at fixed world rows 368 to 383, not
        // from frames.
        if (type == 12) {
            graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
            graphics.setColor(0x101029);
            graphics.drawLine(posX - GameCanvas.cameraX, 368 - GameCanvas.cameraY, posX - GameCanvas.cameraX + 60, 368 - GameCanvas.cameraY);
            graphics.drawLine(posX - GameCanvas.cameraX, 372 - GameCanvas.cameraY, posX - GameCanvas.cameraX + 60, 372 - GameCanvas.cameraY);
            graphics.fillRect(posX - GameCanvas.cameraX, 374 - GameCanvas.cameraY, 60, 10);
            graphics.setColor(0x392931);
            graphics.drawLine(posX - GameCanvas.cameraX, 369 - GameCanvas.cameraY, posX - GameCanvas.cameraX + 60, 369 - GameCanvas.cameraY);
            graphics.setColor(0x211831);
            graphics.fillRect(posX - GameCanvas.cameraX, 370 - GameCanvas.cameraY, 60, 2);
            graphics.drawLine(posX - GameCanvas.cameraX, 373 - GameCanvas.cameraY, posX - GameCanvas.cameraX + 60, 373 - GameCanvas.cameraY);
        } else {
            drawFrame(graphics);
        }
    }
}
