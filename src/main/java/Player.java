/*
 * Controls the hero unit: spawn sets it up from the Unit tables, and update runs once per frame.
 * Each update advances the animation, handles aiming, items and emitter fire, runs the state
 * machine (walk, idle, attack, death), then applies shake, bounds clamping, text zones, NPCs,
 * remora pickups and trap contacts, in that order. The act and checkHit pair is a separate camera
 * pan that moves GameCanvas.cameraX and cameraY toward a point one step per call and switches mode
 * when it arrives. Many fields are static, so combo counters, shake, hurt state and firstSpawn are
 * shared by every Player and survive respawns. spawn has to run before update with autoFire set,
 * because it allocates the per-emitter counters that updateFire indexes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Static fields hold state that lasts across spawns and runs, and instance fields hold per-unit
 * state.
 */
public final class Player extends Unit {

    /**
     * Indexed by terrainSlot and passed as the third argument of GameCanvas.checkHeroHit while
     * aiming.
     */
    private static byte[] fireOffsets = {0, 32, 120};
    /**
     * Only the first entry is read, and spawn uses it as the unit type.
     */
    private byte[][] actionSeq = {
        {0, 0, 0, 0, 0}
    };
    int cameraLead = 5;
    /**
     * One counter per combo remora: index 0 for type 16, 1 for type 13, 2 for type 15 and 3 for
     * type 17. Index 3 starts at -1 because case 17 increments before it tests, so the first
     * pickup sees 0.
     */
    public static int[] comboCounts = {0, 0, 0, -1};
    /**
     * The base emitter row for the current combo: 0, 3, 6 or 18. The combo count is added to it
     * before the result goes to setAmmo.
     */
    private static byte weaponOffset;
    static byte specialCharges = 5;
    static boolean skillActive = false;
    static byte unlockCount = 0;
    /**
     * Cleared after the first spawn, so energy and ammo counters are initialised only once.
     */
    static boolean firstSpawn = true;
    /**
     * Set on every attack-state frame while weapon slot 2 is active and the cooldown has run out.
     */
    static boolean wentAgain;
    /**
     * Counts down while hurtFlag is set, and hurtFlag clears when the timer reaches 0.
     */
    int invulnerableTimer;
    /**
     * Set by addEnergy on damage. While it is set, most trap damage in update is skipped, which
     * gives an invulnerability window.
     */
    static boolean hurtFlag;
    /**
     * Reset to 0 only on the first spawn.
     */
    static int frameIndex2;
    /**
     * Recreated empty, 30 bytes long, by resetRun.
     */
    byte[] inventory = new byte[30];
    /**
     * The only row becomes sequence in setWeapon. update indexes it with state * 8 plus facing, or
     * with state * 8 plus getFrameOffset plus variant, and the entry found selects a frameMap
     * animation.
     */
    private static byte[][] sequences = {
        {2, -1, 1, -1, 3, -1, 0, -1, 6, -1, 4, -1, 5, -1, 7, -1, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1, 1, -1, 3, -1, 0, -1, 2, -1, 10, -1, 2, -1, 16, -1, 6, -1, 11, -1, 6, -1, 17, -1, 2, -1, 10, -1, 2, -1, 16, -1, 2, -1, 10, -1, 2, -1, 16, -1, 2, -1, 10, -1, 2, -1, 16, -1, 22, -1, 1, -1, 28, -1, 1, -1, 23, -1, 4, -1, 29, -1, 4, -1, 22, -1, 1, -1, 28, -1, 1, -1, 22, -1, 1, -1, 28, -1, 1, -1, 22, -1, 1, -1, 28, -1, 1, -1, 3, -1, 12, -1, 3, -1, 18, -1, 5, -1, 13, -1, 5, -1, 19, -1, 3, -1, 12, -1, 3, -1, 18, -1, 3, -1, 12, -1, 3, -1, 18, -1, 3, -1, 12, -1, 3, -1, 18, -1, 24, -1, 0, -1, 30, -1, 0, -1, 25, -1, 7, -1, 31, -1, 7, -1, 24, -1, 0, -1, 30, -1, 0, -1, 25, -1, 0, -1, 30, -1, 0, -1, 25, -1, 0, -1, 30, -1, 0, -1
        }
    };
    /**
     * The camera pan state. In act, mode 1 pans toward the hitbox point, mode 2 holds, mode 3 pans
     * using the tile at the origin minus that point, and any other value does nothing.
     */
    int mode = 0;
    /**
     * Decides where mode 1 goes on arrival: phase 2 leads to mode 3, and anything else leads to
     * mode 2 with phase set to 1.
     */
    int phase = 0;
    private int lastX = 0, lastY = 0;
    /**
     * Set and cleared inside the same checkHit call, so it never carries over between calls.
     */
    private boolean hitLanded = false;
    /**
     * The per-call camera delta that setTarget writes and act adds to the camera.
     */
    private int offsetX2 = 0, offsetY2 = 0;
    /**
     * A single point filled in by the static initialiser. It is the pan target in mode 1 and is
     * subtracted in getDirection in mode 3.
     */
    private static short[][][] hitbox;
    /**
     * Set from column 2 of the emitter row by setAmmo and decremented once for each bullet
     * updateFire fires.
     */
    private short emitterAmmo;
    /**
     * When true, update animates the player with getFrameOffset and variant instead of facing.
     */
    static boolean locked = false;
    static boolean[] flags;
    static int[] values;
    static int[] counts;
    // groups of five: text id, left, top, width, height
    private int[][] hitZones = {{0, 4, 690, 160, 37, 1, 96, 520, 70, 30, 2, 50, 288, 158, 30}, {3, 636, 295, 142, 44},
            new int[0], new int[0], new int[0], new int[0]};
    /**
     * A scratch rectangle (left, top, width, height) rebuilt each walking frame for the next
     * position. Its left is posX minus half the width and its top is posY minus the height, so
     * posX is the horizontal centre and posY the bottom.
     */
    private int[] attackBox = new int[4];
    /**
     * While shaking, update adds shakeY to posY for shakeMode 1 or 3 and shakeX to posX for 2 or
     * 4. When not shaking, both offsets are zeroed so the bounds clamp uses no offset.
     */
    static boolean shaking;
    static int shakeX;
    static int shakeY;
    static int shakeMode;
    /**
     * Lets the player board a ferry on levels 1 and 4, where boarding is otherwise refused.
     */
    static boolean ignoreBlocks;
    /**
     * Enables updateFire each frame in update.
     */
    public boolean autoFire;

    /**
     * Reads the tile at the point and rounds its value to a multiple of 5 to get a direction.
     * Values with remainder 3 or 4 round up, and 40 wraps to 0. For example, 13 gives 15, then 3;
     * 38 gives 40, which wraps to 0, giving 0; 12 gives 2. In a mode other than 1 or 3 the tile at
     * (0, 0) is read.
     */
    private int getDirection(int m, int n) {
        int i = 0, j = 0;

        if (mode == 1) {
            i = m;
            j = n;
        } else if (mode == 3) {
            i = m - hitbox[0][0][0];
            j = n - hitbox[0][0][1];
        }

        byte dir;
        int base;
        if (((dir = (byte) EnemyPool.tileAt(i, j)) % 5) > 2) {
            if ((base = (dir - dir % 5) + 5) >= 40) {
                base -= 40;
            }

            return base / 5;
        } else {
            return dir / 5;
        }
    }

    /**
     * n is a direction times 5, the same scale update uses with variant * 5, and the step length
     * is the current moveStep.
     */
    private void setTarget(int n) {
        offsetX2 = EnemyPool.getDeltaX(moveStep, n);
        offsetY2 = EnemyPool.getDeltaY(moveStep, n);
    }

    /**
     * Call once per frame to move the camera one step. Mode 2 returns without checkHit, so it
     * stays in mode 2 until other code changes mode.
     */
    final void act() {
        switch (mode) {
            case 1:
                // Pans toward the hitbox point in the direction of the tile found there.
                setTarget(getDirection(hitbox[0][0][0], hitbox[0][0][1]) * 5);

                GameCanvas.cameraX += offsetX2;
                GameCanvas.cameraY += offsetY2;
                checkHit();
                return;

            case 2:
                return;

            case 3:
                // Here getDirection reads the tile at the origin minus the hitbox point.
                setTarget(getDirection(0, 0) * 5);

                GameCanvas.cameraX += offsetX2;
                GameCanvas.cameraY += offsetY2;
                checkHit();
                break;
        }
    }

    /**
     * Works out the current target, tests with the direction getDirection returns whether the
     * camera has reached it, and advances the mode when it has.
     */
    private void checkHit() {
        int m = 0, n = 0;

        if (mode == 1) {
            m = hitbox[0][0][0];
            n = hitbox[0][0][1];
        } else if (mode == 3) {
            m = 0;
            n = 0;
        }

        // Each direction checks whether the camera has reached or passed the target point on the
        // axes that direction moves along.
        switch (getDirection(m, n)) {
            case 0:
                if (m <= GameCanvas.cameraX) {
                    hitLanded = true;
                }
                break;

            case 1:
                if (m <= GameCanvas.cameraX && n >= GameCanvas.cameraY) {
                    hitLanded = true;
                }
                break;

            case 2:
                if (n >= GameCanvas.cameraY) {
                    hitLanded = true;
                }
                break;

            case 3:
                if (m >= GameCanvas.cameraX && n >= GameCanvas.cameraY) {
                    hitLanded = true;
                }
                break;

            case 4:
                if (m >= GameCanvas.cameraX) {
                    hitLanded = true;
                }
                break;

            case 5:
                if (m >= GameCanvas.cameraX && n <= GameCanvas.cameraY) {
                    hitLanded = true;
                }
                break;

            case 6:
                if (n <= GameCanvas.cameraY) {
                    hitLanded = true;
                }
                break;

            case 7:
                if (m <= GameCanvas.cameraX && n <= GameCanvas.cameraY) {
                    hitLanded = true;
                }
                break;

            default:
                break;
        }

        // On arrival, mode 3 goes back to 0 and clears phase. Mode 1 goes to 3 if phase is 2;
        // otherwise it goes to 2 with phase 1, so mode 1 with phase 0 becomes mode 2 with phase 1.
        if (hitLanded) {
            if (mode == 3) {
                mode = 0;
                phase = 0;
            } else {
                if (phase == 2) {
                    mode = 3;
                } else {
                    mode = 2;
                    phase = 1;
                }
            }

            hitLanded = false;
        }
    }

    /**
     * Resets animation, size, speed, weapon and emitters for a new life. Energy and ammo counters
     * are reset only on the first spawn.
     */
    public final void spawn(byte sourceSlot, byte frameSlot, int spawnX, int spawnY, byte facingDir, int variant) {
        isPlayer = true;
        spawnIndex = 0;
        type = actionSeq[0][0];
        posX = spawnX;
        posY = spawnY;

        // Frame size comes from the type, and the hitbox in attackBox and the bounds checks depend
        // on it.
        width = Unit.frameW[type];
        height = Unit.frameH[type];
        setState(2);
        frame = 0;
        lastState = 2;
        this.variant = variant;
        moveStep = Unit.moveStepTable[type];

        // terrainSlot and hitPoints still hold their values from before this call. Slot 4 or 5
        // drops back to weapon 0; otherwise the previous weapon index is applied again.
        if (terrainSlot == 4 || terrainSlot == 5) {
            setWeapon(0);
        } else {
            setWeapon(hitPoints);
        }

        actionId = Unit.actionTable[type];

        // frameMap depends on actionId, so actionId has to be set first.
        frameMap = EnemyPool.frameSets[actionId];

        bulletCount = 0;

        // Energy and the per-weapon counters in Unit.ammoLeft are set up only on the first
        // spawn; later respawns keep the energy and counters that are already there.
        if (firstSpawn) {
            frameIndex2 = 0;
            energy = Unit.maxEnergyTable[type];
            // The counters are copied from Unit.startAmmo, not shared with it, because case 3 of
            // update decrements ammoLeft and startAmmo stays unchanged as the reference.
            Unit.ammoLeft[type] = new byte[Unit.startAmmo[type].length];
            System.arraycopy(Unit.startAmmo[type], 0, Unit.ammoLeft[type], 0, Unit.startAmmo[type].length);
            firstSpawn = false;
        }

        moveMode = 2;
        // Gives the fresh unit 30 frames on the invulnerability counter.
        invulnerableTimer = 30;

        setEmitters((byte) 18);

        // This overrides the moveStep set from moveStepTable above; the walking branch of update
        // sets it again every frame.
        moveStep = 3;
        this.variant = variant;
        // facing and direction come from variant. direction uses the times-5 scale that the
        // EnemyPool delta lookups take.
        facing = (byte) this.variant;
        direction = (byte) (this.variant * 5);

        // These per-emitter counters must be as long as emitterRows, because updateFire indexes all
        // three arrays with the same i.
        emitterTicks = new byte[emitterRows.length];
        emitterSteps = new byte[emitterRows.length];

        isPlayer = true;
    }

    private void setAmmo(int spawnIndex) {
        // Every emitter is set to the same spawn row, and emitterAmmo ends up holding column 2 of
        // that row.
        for (int loop = 0; loop < emitterRows.length; ++loop) {
            emitterRows[loop] = (byte) spawnIndex;
            emitterAmmo = (short) Unit.emitters[emitterRows[loop]][2];
        }
    }

    /**
     * For each emitter, steps through a tick list chosen by bulletSpec[emitters[row][1]][1]. It
     * waits that many ticks at each step, then fires and moves to the next step. The last step
     * only waits, and on the next call the step counter wraps to 0. With a three-entry list, steps
     * 0 and 1 each fire once and step 2 is a pause. An exception is logged and ends the pass for
     * the remaining emitters that frame.
     */
    private void updateFire() {
        try {
            for (byte i = 0; i < emitterRows.length; ++i) {
                byte
                        row = emitterRows[i];

                if (emitterSteps[i] >= Unit.stepTicks[Unit.bulletSpec[Unit.emitters[row][1]][1]].length) {
                    emitterTicks[i] = 0;
                    emitterSteps[i] = 0;
                }

                // emitterTicks counts ticks inside the current step; the step's entry in stepTicks
                // is how many ticks it waits before firing.
                if (emitterTicks[i] < Unit.stepTicks[Unit.bulletSpec[Unit.emitters[row][1]][1]][emitterSteps[i]]) {
                    ++emitterTicks[i];

                } else {
                    if (emitterSteps[i] < Unit.stepTicks[Unit.bulletSpec[Unit.emitters[row][1]][1]].length - 1) {
                        --emitterAmmo;
                        fireBullet((byte) actionId, i, Unit.emitters[row][1], 0);
                        // The blast appears at a muzzle offset picked by facing: the x offset is
                        // at index facing * 2 and the y offset at the index after it.
                        Sprite.canvas.spawnBlast(-1, facing + 2, posX + Unit.muzzleOffsets[0][0][facing << 1], posY + Unit.muzzleOffsets[0][0][(facing << 1) + 1]);
                    }

                    emitterTicks[i] = 0;
                    ++emitterSteps[i];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("player FunFireUpdate1 " + ex + " frame= " + frame + " act_id= " + actionId);
        }
    }

    /**
     * Adds a weapon id to EnemyPool.unlockedWeapons unless it is already listed, so duplicates are
     * ignored.
     */
    public static void unlockWeapon(int weaponId) {
        for (int i = 0; i < EnemyPool.unlockedWeapons.length; ++i) {
            if (EnemyPool.unlockedWeapons[i] == weaponId) {
                return;
            }
        }

        // The count is bumped before the store, so slot 0 is never written here and the first
        // unlock goes to slot 1.
        ++unlockCount;
        EnemyPool.unlockedWeapons[unlockCount] = weaponId;
    }

    /**
     * Ids 3 and 4 trigger a screen-wide action and leave the current weapon alone. Ids 0 to 2
     * select a weapon: they set hitPoints, look up terrainSlot and attach the animation table.
     * Other ids change nothing but the cooldown.
     */
    public final void setWeapon(int spawnIndex) {
        System.out.println("   <setWeapon>");
        switch (spawnIndex) {
            case 3:
                EnemyPool.clearEnemies();
                break;

            case 4:
                // The target is the player's position relative to the camera.
                EnemyPool.fireAt(posX - GameCanvas.cameraX, posY - GameCanvas.cameraY);
                break;

            case 0:
            case 1:
            case 2:
                hitPoints = spawnIndex;
                // terrainSlot indexes fireOffsets and Unit.cooldownTable, so the weaponSlots
                // entries must stay within those arrays, which means 0 to 2 for fireOffsets.
                terrainSlot = Unit.weaponSlots[type][hitPoints];
                sequence = sequences[0];
        }

        // Clearing the cooldown lets the next attack start at once.
        bulletCount = 0;
    }

    /**
     * For a unit that isn't the player, or a locked player, maps facing 0, 2, 4 and 6 to 40, 80,
     * 120 and 160. Every other case gives 0. update adds the result to state * 8 and variant to
     * pick the animation.
     */
    private int getFrameOffset() {
        if (!isPlayer || locked) {
            switch (facing) {
                case 0:
                    return 40;
                case 2:
                    return 80;
                case 4:
                    return 120;
                case 6:
                    return 160;
            }
        }

        return 0;
    }

    /**
     * Used only while both text offsets are 0. It scans the current level's zones in order, and
     * the first zone holding the position (edges included) sets GameCanvas.textIndex. On level 0
     * the first zone covers posX 4 to 164 and posY 690 to 727. Levels 2 to 5 have empty lists, so
     * it returns false there.
     */
    private boolean isInHitZone() {
        if (GameCanvas.textOffsetX == 0 && GameCanvas.textOffsetY == 0) {
            for (int i = 0; i < hitZones[GameCanvas.level].length / 5; ++i) {
                int textId = hitZones[GameCanvas.level][0 + i * 5];
                int left = hitZones[GameCanvas.level][1 + i * 5];
                int top = hitZones[GameCanvas.level][2 + i * 5];
                int width = hitZones[GameCanvas.level][3 + i * 5];
                int height = hitZones[GameCanvas.level][4 + i * 5];
                if (posX >= left && posX <= left + width && posY >= top && posY <= top + height) {
                    GameCanvas.textIndex = textId;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs one frame of the player. step and shotStep only record how far a block got, for the log
     * line if it throws. Each try block ends its own work but lets later blocks run.
     */
    public final void update() {
        int step = 0;

        try {
            step = 1;
            // A controlled player animates on state * 8 plus facing. Otherwise the animation comes
            // from getFrameOffset and variant.
            if (isPlayer && !locked) {
                sequenceIndex = (state << 3) + facing;
                advanceFrame(frameMap[sequence[(state << 3) + facing]].length);
            } else {
                sequenceIndex = (state << 3) + getFrameOffset() + variant;
                advanceFrame(frameMap[sequence[(state << 3) + getFrameOffset() + variant]].length);
            }

            step = 2;
            updateStatus();

            // bulletCount is the attack cooldown in frames, and the attack state waits until it
            // reaches 0.
            if (bulletCount > 0) {
                --bulletCount;
            }

            // moveMode 1 forces the walking state unless the unit is dying (state 4).
            if (state != 4 && moveMode == 1) {
                setState(1);
            }

            if (aiming) {
                step = 3;
                int shotStep = 0;
                try {
                    shotStep = 1;
                    // Shifting by 4 turns pixel coordinates into 16-pixel tile coordinates. A
                    // blocked target cancels the aim, except with weapon slot 1.
                    if (isBlocked(GameCanvas.targetX >> 4, GameCanvas.targetY >> 4) && terrainSlot != 1) {
                        moveMode = 2;
                        aiming = false;
                    } else {
                        shotStep = 2;
                        // When the target is in reach, the player stops, enters the attack state
                        // and turns toward the target. For example, at (100, 100) aiming at (60,
                        // 90), dx is 40 and dy is 10, so the x axis wins and variant becomes 0.
                        if (GameCanvas.checkHeroHit(posX, posY, fireOffsets[terrainSlot])) {
                            shotStep = 3;
                            moveMode = 0;
                            shotStep = 4;
                            setState(3);
                            if (state != 3) {
                                frame = 0;
                            }

                            shotStep = 5;
                            int midX = GameCanvas.targetX;
                            int midY = GameCanvas.targetY;
                            // face the target along the dominant axis
                            if (Math.abs(posX - midX) >= Math.abs(posY - midY)) {
                                if (posX > midX) {
                                    variant = 0;
                                } else {
                                    variant = 4;
                                }
                            } else if (posY > midY) {
                                variant = 2;
                            } else {
                                variant = 6;
                            }

                            aiming = false;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(" Shot ex  = " + ex + "c = " + shotStep);
                }
            }

            step = 4;
            if (GameCanvas.tryUseItem()) {
                // The blast is placed a random distance of up to 40 pixels above the player.
                int y = posY - EnemyPool.randomChance(40);
                addEnergy(GameCanvas.getFirstActiveType());
                int roll = EnemyPool.randomChance(3);
                // The blast shows only when the roll is 0 or 1, about two times in three, because
                // roll / 2 is 0 for those values.
                if (roll / 2 == 0 && maxAmmo != -1) {
                    Sprite.canvas.spawnBlast(-1, 1, posX, y);
                }
            }

            step = 5;
            if (autoFire) {
                updateFire();
            }
        } catch (Exception ex) {
            System.out.println("player update \u3000ex1 = " + ex + "b = " + step);
        }

        try {
            // State 1 walks, 2 idles, 3 attacks and 4 dies.
            switch (state) {
                case 1:
                    moveStep = Unit.moveStepTable[0];
                    // The move is tried only if the next position, relative to the camera, passes
                    // isInBounds.
                    if (isInBounds(posX - GameCanvas.cameraX + (velocityX = EnemyPool.getDeltaX(moveStep, variant * 5)), posY + (velocityY = EnemyPool.getDeltaY(moveStep, variant * 5)) - GameCanvas.cameraY)) {
                        int nextX = posX + velocityX;
                        // The solid-tile probe goes half this distance ahead: 15 pixels back for
                        // variant 0 and 10 forward for variant 4.
                        int probeX = switch (variant) {
                            case 0 ->
                                -30;
                            case 4 ->
                                20;
                            default ->
                                0;
                        };

                        // If the tile ahead is solid, the player moves only by boarding a ferry
                        // found just ahead; variant 2 probes 17 pixels up instead of 5.
                        if (Sprite.assets.isSolid(nextX + probeX / 2 >> 4, posY + velocityY + (switch (variant) {
                            case 2 ->
                                -30;
                            case 6 ->
                                0;
                            default ->
                                0;
                        }) >> 4)) {
                            if (variant == 2) {
                                Enemy2 ferry;

                                if ((ferry = GameCanvas.findFerryAt(posX + velocityX + 4, posY + velocityY - 17)) != null && (ignoreBlocks || GameCanvas.level != 1 && GameCanvas.level != 4)) {
                                    ferry.prepare();
                                    move();
                                }
                            } else {
                                Enemy2 ferry;

                                if ((ferry = GameCanvas.findFerryAt(posX + velocityX + 4, posY + velocityY - 5)) != null && (ignoreBlocks || GameCanvas.level != 1 && GameCanvas.level != 4)) {
                                    ferry.prepare();
                                    move();
                                }
                            }
                        } else {
                            // An open tile still needs the next-frame box to be clear of blocking
                            // remoras.
                            Sprite remora;
                            attackBox[0] = posX - (width >> 1) + velocityX;
                            attackBox[1] = posY - height + velocityY;
                            attackBox[2] = width;
                            attackBox[3] = height;

                            if ((remora = GameCanvas.findRemoraAt(attackBox)) != null) {
                                // Remoras of types 0, 1 and 2 block movement; any other
                                // remora type lets the player pass.
                                if (remora.type != 1 && remora.type != 0 && remora.type != 2) {
                                    move();
                                }
                            } else {
                                move();
                            }
                        }
                    }
                    break;

                case 2:
                    // Idle clears any pending aim and the dirty flag, and stops all velocity.
                    aiming = false;
                    dirty = false;

                    velocityX =
                            velocityY = 0;
                    break;

                case 3:
                    try {
                        // The attack animation advances but resolves only after the cooldown is
                        // spent.
                        if (bulletCount <= 0) {
                            if (terrainSlot == 2) {
                                if (frame == 3) {
                                    EnemyPool.triggerAction();
                                }

                                Player.wentAgain = true;
                            }

                            // On the last frame, one ammo is spent from
                            // ammoLeft[type][terrainSlot]. When that counter is empty, the player
                            // falls back to weapon 0 unless startAmmo holds -1 for the weapon.
                            // After that the cooldown rearms from cooldownTable and the player
                            // goes idle.
                            if (frame >= frameMap[sequence[(state << 3) + getFrameOffset() + variant]].length - 1) {
                                if (Unit.ammoLeft[type][terrainSlot] > 0) {
                                    --Unit.ammoLeft[type][terrainSlot];
                                } else if (Unit.startAmmo[type][hitPoints] != -1) {
                                    GameCanvas.hero.setWeapon(0);
                                }
                                frame = 0;
                                bulletCount = Unit.cooldownTable[terrainSlot];

                                setState(2);
                                dirty = true;
                            }
                        }
                    } catch (Exception ex) {
                        System.out.println("player fire err--------" + ex);
                    }
                    break;

                case 4:
                    // Dying resets the unit and drops back to weapon 0.
                    reset();
                    setWeapon(0);
                    break;
            }
        } catch (Exception ex) {
            System.out.println("AT_update:   " + ex + "   id:   " + spawnIndex + "  State" + state);
        }

        if (shaking) {
            switch (shakeMode) {
                case 1:
                    posY += shakeY;
                    break;
                case 2:
                    posX += shakeX;
                    break;
                case 3:
                    posY += shakeY;
                    break;
                case 4:
                    posX += shakeX;
                    break;
            }
        } else {
            shakeX = 0;
            shakeY = 0;
        }

        int[] pos;
        // Clamps the position into the box the special position returns: index 0 is left, 1 top, 2
        // right and 3 bottom, each moved by the current shake offset.
        if ((pos = GameCanvas.getSpecialPosition()) != null) {
            if (posY >= pos[3] + shakeY) {
                posY = pos[3] + shakeY;
            }
            if (posX <= pos[0] + shakeX) {
                posX = pos[0] + shakeX;
            }
            if (posY <= pos[1] + shakeY) {
                posY = pos[1] + shakeY;
            }
            if (posX >= pos[2] + shakeX) {
                posX = pos[2] + shakeX;
            }
        }

        // Invulnerability lasts 31 frames from 30: the timer falls from 30 to 0, and on the next
        // frame the flag clears and the timer is set back to 30.
        if (hurtFlag) {
            if (invulnerableTimer <= 0) {
                hurtFlag = false;
                invulnerableTimer = 30;
            } else {
                --invulnerableTimer;
            }
        }
        if (isInHitZone()) {
            Sprite.canvas.showText = true;
        }
        // Enemies spawn when the canvas reports that the player entered a zone.
        if (Sprite.canvas.checkEnterZone()) {
            System.out.println("her here bornid = " + GameCanvas.stageSlot);
            GameCanvas.createBornEnemy();
        }
        Npc npc;
        if ((npc = GameCanvas.findNpcAt(posX, posY)) != null) {
            // With the flashing flag set, touching an NPC of a non-zero type sets it attacking,
            // shows effect 7 unless the type is 2, and clears the flags so this happens once.
            if (npc.type != 0 && Unit.flashing) {
                System.out.println(" here is  end_break_flag................");
                npc.setAttacking();

                if (npc.type != 2) {
                    spawnEffect(7, posX, posY - 60);
                }

                Unit.flashing = false;
                skipFlag = false;
                GameCanvas.lastTrigger = -1;
            }

            // Saves on every frame the player overlaps a type 3 NPC.
            if (npc.type == 3) {
                System.out.println("<collide with SAVE>");
                EnemyPool.saveGame();
                Sprite.canvas.autoSaveTick();
            }

            // A mission event fires once per NPC until lastTrigger changes; ids of 100 plus the level
            // are skipped.
            if (GameCanvas.lastTrigger != npc.spawnIndex && npc.spawnIndex != 100 + GameCanvas.level) {
                Sprite.canvas.onMissionEvent(npc.spawnIndex);
            }
        } else {
            // Leaving every NPC clears lastTrigger, so the same NPC's event can fire again on the
            // next contact.
            GameCanvas.lastTrigger = -1;
        }
        GameCanvas.findTrapAtPoint(posX, posY);

        SkillEffect remora;
        // Remora pickups of types 13 to 17 are consumed, stop movement and set damageShown.
        if ((remora = GameCanvas.findRemoraAt(getBounds())) != null) {
            if (remora.type != 4 && (remora.type == 13 || remora.type == 14 || remora.type == 15
                    || remora.type == 16 || remora.type == 17)) {
                remora.reset();
            }

            damageShown = remora.getTarget();
            moveMode = 2;
            // For types 13, 15 and 16, each pickup resets the other counters and, while its own
            // count is 2 or less, sets the emitter row to weaponOffset plus count. For example,
            // the third type 15 pickup selects row 8, and a fourth changes nothing. Type 17
            // increments first, so its first pickup selects row 18; the other cases set its count
            // back to -1.
            switch (remora.type) {
                case 13:
                    weaponOffset = 3;
                    if (comboCounts[1] <= 2) {
                        comboCounts[0] = 0;
                        comboCounts[2] = 0;
                        comboCounts[3] = -1;
                        setAmmo((byte) (comboCounts[1] + Player.weaponOffset));
                    }
                    ++comboCounts[1];
                    break;
                case 15: {
                    weaponOffset = 6;
                    if (comboCounts[2] <= 2) {
                        comboCounts[0] = 0;
                        comboCounts[1] = 0;
                        comboCounts[3] = -1;
                        setAmmo((byte) (comboCounts[2] + Player.weaponOffset));
                    }
                    ++comboCounts[2];
                    break;
                }
                case 16: {
                    weaponOffset = 0;
                    if (comboCounts[0] <= 2) {
                        comboCounts[1] = 0;
                        comboCounts[2] = 0;
                        comboCounts[3] = -1;
                        setAmmo((byte) (comboCounts[0] + Player.weaponOffset));
                    }
                    ++comboCounts[0];
                    break;
                }
                case 17: {
                    weaponOffset = 18;
                    ++comboCounts[3];
                    if (comboCounts[3] <= 2) {
                        comboCounts[0] = 0;
                        comboCounts[1] = 0;
                        comboCounts[2] = 0;
                        setAmmo((byte) (comboCounts[3] + Player.weaponOffset));
                    }
                    break;
                }
                case 14: {
                    // Heals by the remora's value, capped at the type's maximum energy.
                    energy += remora.getTarget();

                    if (energy >= Unit.maxEnergyTable[type]) {
                        energy = Unit.maxEnergyTable[type];
                    }
                    spawnEffect(8, posX, posY - 50);
                    break;
                }
            }
        }

        try {
            Enemy2
                    sprite;
            // Applies the trap under the player's bounds. Trap types 16 and 17 and the push-back
            // of type 14 ignore hurtFlag; the other trap damage needs it clear.
            if ((sprite = GameCanvas.findTrapAt(getBounds())) != null) {
                if (sprite.getType() == 14) {
                    // A type 14 trap pushes the player back 30 pixels horizontally or 25/35
                    // vertically, whether or not damage is taken.
                    if (!hurtFlag) {
                        addEnergy(sprite.getEnergyChange());
                        if (variant == 0) {
                            GameCanvas.hero.posX = sprite.posX + 30;
                        } else if (variant == 4) {
                            GameCanvas.hero.posX = sprite.posX - 30;
                        } else if (variant == 2) {
                            GameCanvas.hero.posY = sprite.posY + 25;
                        } else if (variant == 6) {
                            GameCanvas.hero.posY = sprite.posY - 35;
                        }
                    } else if (variant == 0) {
                        GameCanvas.hero.posX = sprite.posX + 30;
                    } else if (variant == 4) {
                        GameCanvas.hero.posX = sprite.posX - 30;
                    } else if (variant == 2) {
                        GameCanvas.hero.posY = sprite.posY + 25;
                    } else if (variant == 6) {
                        GameCanvas.hero.posY = sprite.posY - 35;
                    }

                }

                if (!hurtFlag) {
                    // A type 8 trap hurts the player, then calls startAttack once for each trap in
                    // state 1.
                    if (sprite.getType() == 8) {
                        addEnergy(sprite.getEnergyChange());
                        int i2 = 0;

                        while (i2 < GameCanvas.traps.length) {
                            if (GameCanvas.traps[i2].state == 1) {
                                sprite.startAttack();
                            }
                            ++i2;
                        }
                    } else if (sprite.getType() == 3 && sprite.visible) {
                        addEnergy(sprite.getEnergyChange());
                    } else if (sprite.getType() == 1 || sprite.getType() == 4 || sprite.getType() == 5 || sprite.getType() == 0) {
                        // These trap types hurt only on frames 11 to 14 of their animation.
                        if (sprite.frame == 11 || sprite.frame == 12 || sprite.frame == 13 || sprite.frame == 14) {
                            addEnergy(sprite.getEnergyChange());
                        }
                    } else if (sprite.getType() == 12) {
                        addEnergy(sprite.getEnergyChange());
                    } else if (sprite.getType() == 2) {
                        if (sprite.state == 1) {
                            addEnergy(sprite.getEnergyChange());
                        }
                    } else if (sprite.getType() == 9) {
                        // A type 9 trap starts every trap of type 10, 11 or 14 that is in state 1,
                        // then itself. In scene 59 it also sets Enemy2.triggered.
                        int i2 = 0;

                        while (i2 < GameCanvas.traps.length) {
                            if (GameCanvas.traps[i2].state == 1) {
                                if (GameCanvas.traps[i2].type == 10
                                        || GameCanvas.traps[i2].type == 11 || GameCanvas.traps[i2].type == 14) {
                                    if (GameCanvas.sceneId == 59) {
                                        Enemy2.triggered = true;
                                    }

                                    GameCanvas.traps[i2].startAttack();
                                }
                            }

                            ++i2;
                        }

                        sprite.startAttack();
                    } else if (sprite.getType() == 10 || sprite.getType() == 11 || sprite.getType() == 19) {
                        System.out.println(" here trap speard ............ ");
                        addEnergy(sprite.getEnergyChange());
                    } else if (sprite.type == 13) {
                        SkillEffect activeRemora;
                        if ((activeRemora = GameCanvas.findActiveRemora()) != null) {
                            // When this trap and the active remora are both in state 1, it starts
                            // remoras of types 10 and 11, clears their walk tiles and starts every
                            // type 13 trap. Otherwise it starts only the active remora and this
                            // trap.
                            if (sprite.state == 1 && activeRemora.state == 1) {
                                int i2 = 0;
                                while (i2 < GameCanvas.remoras.length) {
                                    if (GameCanvas.remoras[i2].type == 10) {
                                        GameCanvas.remoras[i2].start();
                                        GameCanvas.clearWalkTiles(GameCanvas.remoras[i2].type);
                                    } else if (GameCanvas.remoras[i2].type == 11) {
                                        GameCanvas.remoras[i2].start();
                                        GameCanvas.clearWalkTiles(GameCanvas.remoras[i2].type);
                                    }
                                    ++i2;
                                }

                                i2 = 0;
                                while (i2 < GameCanvas.traps.length) {
                                    if (GameCanvas.traps[i2].type == 13) {
                                        GameCanvas.traps[i2].startAttack();
                                    }
                                    ++i2;
                                }

                            } else {
                                activeRemora.start();
                                sprite.startAttack();
                            }
                        }
                    }
                }

                if (sprite.type == 16 || sprite.type == 17) {
                    addEnergy(sprite.getEnergyChange());
                }

            }
        } catch (Exception ex) {
            System.out.println("$$$$$$ , ,ex = " + ex);
        }

    }

    /**
     * Restores the per-run flags, timers, shake and inventory. Combo counters, firstSpawn and
     * energy are left as they are.
     */
    public final void resetRun() {
        inventory = null;
        inventory = new byte[30];
        invulnerableTimer = 30;
        hurtFlag = false;
        skillActive = false;
        GameCanvas.hero.paused = false;
        SkillEffect.timer = 0;
        shakeY = 0;
        shakeX = 0;
        shaking = false;
    }

    /**
     * Moves nothing. It returns whether the unit's box, shifted by minus m and minus n, stays
     * inside the map. posX is the box's centre and posY its bottom, so with width 20, posX 15 and
     * m 0, the left edge is at 5 and passes.
     */
    public final boolean stepToward(int m, int n) {
        return (posX - m - (width >> 1) >= 0)
                && (posX - m + (width >> 1) <= EnemyPool.mapWidth)
                && (posY - n - height >= 0)
                && (posY - n <= EnemyPool.mapHeight);
    }

    /**
     * Positive amounts heal with no cap here. Negative amounts hurt and set hurtFlag unless the
     * hero is paused, in which case they do nothing but clear hurtFlag.
     */
    public final void addEnergy(int dmg) {
        if (dmg < 0) {
            if (paused) {
                hurtFlag = false;
            } else {
                hurtFlag = true;
                energy += dmg;
            }
        } else {
            energy += dmg;
        }

        if (energy <= 0) {
            hurtFlag = false;
            moveMode = 2;
            // state becomes 0 after setState(4), so later calls with energy at or below zero skip
            // this block and the fail image is loaded once per death.
            if (state != 0) {
                setState(4);
                state = 0;

                try {
                    EnemyPool.failImage = null;
                    if (EnemyPool.failImage == null) {
                        EnemyPool.failImage = Image.createImage(EnemyPool.resourcePath("fail"));
                    }
                } catch (IOException ex) {
                    System.out.println("create fail image error");
                }
            }
        }
    }

    static {
        // The single pan target point that act uses in modes 1 and 3.
        hitbox = new short[][][]{
            {{72, 62}}
        };
        // Ferry boarding on levels 1 and 4 is off until other code sets this flag.
        ignoreBlocks = false;
    }
}
