/*
 * Runs a level's non-player units on top of Unit. init maps a kind through kindTable to a type and
 * animation, then update and draw act by type. A type-2 npc is freed when a player stays in
 * contact long enough to empty a shared bar. A type-1 npc chases a nearby player along a planned
 * path and is caught on contact. Either outcome marks a slot in the hero's inventory and bumps a
 * counter in EnemyPool, which on level 4 or level 1 can set Player.ignoreBlocks. It may also load
 * a dialog and put the hero in state 2. Types 0 and 3 are neither updated nor drawn here.
 */
import javax.microedition.lcdui.Graphics;

public final class Npc extends Unit {

    /**
     * Index into actionIds and sequences; -1 means the kind has no animation.
     */
    private int npcType;
    byte layer;
    int radius;
    /**
     * Row per kind: column 0 is the type, column 1 the npc type (its look), -1 meaning no animation.
     */
    private int[][] kindTable = {{0, -1}, {1, 0}, {2, 1}, {3, 1}};
    private int[] actionIds = {8, 14};
    /**
     * One row per npc type, indexed by state * 8 + variant. With 40 entries per row this covers
     * states 0 to 4; each value picks an entry of frameMap.
     */
    private static byte[][] sequences = {
        {9, 9, 10, 11, 12, 13, 14, 15, 0, 1, 2, 3, 4, 5, 6, 7, 9, 9, 10, 11, 12, 13, 14, 15, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1, 1, -1, 3, -1, 0, -1},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    /**
     * Width and height by type. Types 0 and 3 get zero size.
     */
    private int[] rangeX = {0, 10, 15, 0};
    private int[] rangeY = {0, 10, 21, 0};
    /**
     * Six records of five ints each, and every record has 3 as its second value.
     */
    public static int[] spawnData = {100, 3, 384, 650, 85, 101, 3, 80, 740, 75, 102, 3, 188, 790, 150, 103, 3, 450, 640, 80,
            104, 3, 620, 700, 80, 105, 3, 500, 700, 80};
    /**
     * phase, barWidth and counter are static, so all type-2 npcs share one freeing progress.
     */
    static int phase = -1;
    private static int barWidth = 40;
    private static int counter = 0;

    private void selectFrame() {
        // Example: state 2 with variant 3 gives index 19, and row 0 holds 11 there, so the frame
        // count comes from frameMap[11].
        this.sequenceIndex = (this.state << 3) + this.variant;
        // Needs frameMap and sequence set in init; a kind with npc type -1 leaves them unset.
        setFrameCount(this.frameMap[this.sequence[(this.state << 3) + this.variant]].length);
    }

    /**
     * An out-of-range kind throws in the table lookup and is only printed, leaving the fields
     * partly set.
     */
    public final void init(int spawnIndex, int kind, int posX, int posY, int radius, int layer) {
        try {
            this.layer = (byte) layer;
            this.spawnIndex = spawnIndex;
            this.type = this.kindTable[kind][0];
            this.npcType = this.kindTable[kind][1];
            if (this.npcType != -1 && this.type != 3) {
                this.actionId = this.actionIds[this.npcType];
                this.sequence = sequences[this.npcType];
                this.frameMap = EnemyPool.frameSets[this.actionId];
            }
            this.posX = posX;
            this.posY = posY;
            this.width = this.rangeX[this.type];
            this.height = this.rangeY[this.type];
            this.radius = radius;
            this.frame = 0;
            // Every npc starts in state 2 with a move step of 2; setIdle and setAttacking later
            // switch it to 0 or 1.
            this.state = 2;
            this.moveStep = 2;
        } catch (Exception ex) {
            System.out.println("init npc error , type = " + this.type + " ,npc_type = " + this.npcType);
        }
    }

    public final void setIdle() {
        this.state = 0;
    }

    public final void setAttacking() {
        this.state = 1;
    }

    public final void draw(Graphics graphics) {
        // Only types 1 and 2 draw anything.
        switch (this.type) {
            case 2:
                try {
                    drawFrame(graphics);
                    graphics.setClip(0, 0, EnemyPool.screenWidth, EnemyPool.screenHeight);
                    if (phase == 2) {
                        graphics.setColor(0xFFFF);
                        // The bar sits 7 pixels left of and 30 above the npc's screen position, 4
                        // pixels high and barWidth long.
                        graphics.fillRect(this.posX - GameCanvas.cameraX - 7, this.posY - GameCanvas.cameraY - 30, barWidth, 4);
                    }
                } catch (Exception ex) {
                    System.out.println("drawNpc ex = " + ex + "bug= " + 0);
                }
            break;
            case 1:
                drawFrame(graphics);
            break;
        }
    }

    public final int getType() {
        return this.type;
    }

    public final void update() {
        switch (this.type) {
            case 2:
                Player hero;
                // A player within radius only raises phase to 1; contact is what sets phase 2.
                if (GameCanvas.getPlayerNear(posX, this.posY, this.radius) != null) {
                    phase = 1;
                }
                // while the player stays in contact the bar shrinks; when empty the npc is done
                if ((hero = GameCanvas.getPlayerAt(this.getBounds())) != null) {
                    phase = 2;
                    // counter climbs to 21 before the first shrink and is then pinned at 19, so
                    // the bar loses one pixel every second contact tick. That gives 21 + 39 * 2 =
                    // 99 ticks to empty 40 pixels. Ticks without contact neither reset nor advance
                    // it.
                    counter++;
                    if (counter > 20) {
                        counter = 19;
                        barWidth--;
                        if (barWidth <= 0) {
                            this.state = 0;
                            EnemyPool.freedCount++;
                            if (GameCanvas.level == 4 && EnemyPool.freedCount == 4) {
                                Player.ignoreBlocks = true;
                            }
                            phase = 3;
                        }
                    }
                }
                if (phase == 3) {
                    // Reached only in the tick that set phase 3, when hero is the player still
                    // in contact. The inventory slot is lastEndMission minus the first event index
                    // of the level.
                    hero.inventory[GameCanvas.lastEndMission - EnemyPool.missionIds[GameCanvas.level][0]] = 1;
                    if (EnemyPool.missionInfo[GameCanvas.lastEndMission][6] != -1) {
                        GameCanvas.loadDialogSet(EnemyPool.missionInfo[GameCanvas.lastEndMission][6]);
                        GameCanvas.setMode(1);
                        hero.setState(2);
                        hero.moveMode = 0;
                    }
                    // Resetting the statics gives the next type-2 npc a full 40-pixel bar.
                    phase = -1;
                    barWidth = 40;
                    counter = 0;
                }
                // Phase 3 is cleared above, so frames are chosen only while phase is 2.
                if (phase == 2 || phase == 3) {
                    this.selectFrame();
                }
            break;
            case 1:
                if (this.npcType == -1) {
                    return;
                }
                // Any nearby player becomes the goal, held in targetX and targetY.
                if ((hero = GameCanvas.getPlayerNear(posX, posY, radius)) != null) {
                    targetX = hero.posX;
                    targetY = hero.posY;
                    setState(1);
                }
                // Contact writes 2 into the same inventory slot that freeing writes 1 into, and
                // may start the same event dialog.
                if ((hero = GameCanvas.getPlayerAt(getBounds())) != null) {
                    state = 0;
                    EnemyPool.caughtCount++;
                    if (GameCanvas.level == 1 && EnemyPool.caughtCount == 4) {
                       Player.ignoreBlocks = true;
                    }
                    hero.inventory[GameCanvas.lastEndMission - EnemyPool.missionIds[GameCanvas.level][0]] = 2;
                    if (EnemyPool.missionInfo[GameCanvas.lastEndMission][6] != -1) {
                        GameCanvas.loadDialogSet(EnemyPool.missionInfo[GameCanvas.lastEndMission][6]);
                        GameCanvas.setMode(1);
                        hero.setState(2);
                        hero.moveMode = 0;
                    }
                }
                selectFrame();
                switch (state) {
                    case 1:
                        // A new path is planned only when the npc is off the target and either
                        // moveMode is 0 or pathIndex has reached 3. goalX and goalY keep the point
                        // the path was planned for, while targetX and targetY follow the player
                        // each tick.
                        if ((posX != targetX || posY != targetY) && (moveMode == 0 || pathIndex == 3)) {
                            moveMode =  findPath(posX, posY, targetX, targetY);
                            goalX = targetX;
                            goalY = targetY;
                        }   
                        if (moveMode == 1) {
                            followPath(goalX, goalY);
                        }
                    break;
                }   
            break;
        }
    }
}
