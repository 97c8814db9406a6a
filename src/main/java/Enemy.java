/**
 * Controls one computer-driven unit from its spawn record through death and respawn. setup loads
 * the per-kind and per-type tables and must run before update. Each tick, update advances the
 * animation, then, unless the unit is dying, runs sight checks that raise an alert, chase or fire,
 * and counts down the chase and cooldown timers; it then acts on the action state: walking
 * waypoints or toward a target, waiting, firing through updateFire, or dying. updateState picks
 * the next action when no alert is raised, with tempState as the behaviour mode and state as the
 * action. Dying units respawn through reborn until spawnDelay runs out, and grouped units respawn
 * together once the group's death count reaches groupLimit.
 */
public final class Enemy extends Unit
{

    /**
     * Number of updates to wait at a stop, set to waitTime * 10 in setup; with waitTime 3 the wait
     * ends once waitCounter has counted past 30.
     */
    private int timer;
    /**
     * Spawn position; updateState uses it as the target to walk back to once a chase and its
     * cooldown are over.
     */
    private int spawnX;
    private int spawnY;
    /**
     * Behaviour mode and facing given at setup; updateState restores both when the unit is back at
     * rest.
     */
    private byte defaultState;
    private int defaultDirection;
    /**
     * Row index into the per-kind tables attackRanges, stunDurations, alertCooldowns, kindTypes
     * and sequences, and into EnemyPool.killCounts.
     */
    private byte kind;
    byte layer;
    /**
     * Counts down while chasing; reaching zero clears chasing, starts the cooldown and returns to
     * waiting. The sighting branches of update refill it from stunDurations on each update that
     * the hero is seen while chasing.
     */
    private int stunTimer;
    /**
     * While above zero after a chase ends, updateState holds the unit in state 2 instead of
     * sending it home.
     */
    private int cooldown;
    /**
     * Even offset of the next x,y pair in the current waypoints row; it starts at 2, so the first
     * target is the second pair.
     */
    private int waypointIndex;
    /**
     * Updates spent waiting in state 2, compared with timer.
     */
    private byte waitCounter;
    private int team;
    /**
     * Set by startAlert; it turns off waypoint patrol in state 1 and, in the general branch of
     * update, forces tempState to 0.
     */
    private boolean attacking;
    /**
     * True from an alert until stunTimer expires; it blocks a second alert and makes updateState
     * target the hero.
     */
    private boolean chasing;
    /**
     * Sight box sizes: index 1 is the depth of a box along an axis, index 0 its width across, and
     * index 2 the side of the square used for diagonal facings.
     */
    private static final short sightSize[] = {
        128, 144, 128
    };
    /**
     * Reused by every computeBounds call as x, y, width, height, so a returned box is overwritten
     * by the next call.
     */
    private int bounds[];
    /**
     * Indexed by kind; the distance at which the hero counts as in range to fire, read through
     * getAttackRange().
     */
    private static final short attackRanges[] = {
        160, 160, 320
    };
    /**
     * Per kind, the chase length in updates that is assigned to stunTimer.
     */
    private static final int stunDurations[] = {
        50, 70, 30
    };
    /**
     * Per kind, the cooldown set when an alert starts and again when a chase ends.
     */
    private static final int alertCooldowns[] = {
        20, 10, 20
    };
    /**
     * Per kind; setup reads only column 0, as the unit type that selects rows of the inherited
     * per-type tables.
     */
    private static final byte kindTypes[][] = {
        {
            1, 1
        }, {
            2, 2
        }, {
            3, 3
        }
    };
    /**
     * Patrol paths, one row per pathId, as x,y pairs visited in order and wrapping back to the
     * first pair; on row 0 the unit alternates between (232, 37) and (232, 98).
     */
    private static final short waypoints[][] = {
        {
            232, 98, 232, 37
        }, {
            112, 229, 170, 229
        }, {
            348, 234, 290, 234
        }, {
            348, 319, 225, 319
        }, {
            123, 355, 123, 405
        }, {
            147, 355, 147, 405
        }, {
            434, 588, 434, 670, 504, 670
        }, {
            353, 706, 426, 706
        }, {
            353, 771, 426, 771
        }, {
            700, 272, 700, 464
        }, {
            700, 310, 700, 502
        }, {
            700, 347, 700, 540
        }, {
            269, 939, 54, 939, 54, 829, 269, 829
        }, {
            1, 468, 71, 468, 127, 468
        }, {
            18, 22, 204, 188
        }, {
            156, 126, 204, 126
        }, {
            656, 226, 656, 283
        }, {
            703, 226, 703, 283
        }, {
            747, 226, 747, 283
        }, {
            767, 141, 914, 141
        }, {
            951, 231, 900, 231
        }, {
            951, 178, 900, 178
        }, {
            394, 103, 585, 103
        }, {
            585, 140, 394, 140
        }, {
            801, 111, 745, 111
        }, {
            801, 156, 745, 156
        }, {
            561, 749, 622, 749
        }, {
            655, 800, 655, 730
        }, {
            717, 800, 717, 730
        }, {
            112, 634, 210, 634, 210, 527, 66, 527, 66, 634
        }, {
            66, 634, 210, 634, 210, 527, 66, 527
        }, {
            171, 527, 66, 527, 66, 634, 210, 634, 210, 527
        }, {
            210, 527, 66, 527, 66, 634, 210, 634
        }, {
            141, 33, 141, 95
        }, {
            21, 197, 70, 197
        }, {
            144, 332, 144, 259
        }, {
            166, 377, 101, 379
        }, {
            761, 820, 472, 820, 832, 820
        }, {
            798, 820, 472, 820, 832, 820
        }, {
            832, 820, 472, 820
        }, {
            19, 865, 486, 865
        }, {
            52, 865, 486, 865, 19, 865
        }, {
            87, 865, 486, 865, 19, 865
        }, {
            190, 817, 86, 817, 86, 923, 190, 923
        }, {
            86, 923, 190, 923, 190, 817, 86, 923
        }, {
            431, 95, 612, 95
        }, {
            431, 133, 612, 133
        }, {
            400, 391, 400, 464
        }, {
            437, 391, 437, 464
        }, {
            411, 660, 557, 660
        }, {
            560, 369, 560, 315
        }, {
            598, 369, 598, 315
        }, {
            636, 369, 636, 315
        }, {
            708, 680, 855, 680
        }, {
            739, 680, 894, 680
        }, {
            770, 680, 929, 680
        }, {
            832, 36, 832, 142
        }, {
            832, 69, 832, 179
        }, {
            832, 97, 832, 208
        }, {
            257, 81, 205, 81
        }, {
            257, 114, 205, 114
        }, {
            257, 154, 205, 154
        }, {
            56, 289, 56, 316
        }, {
            94, 289, 94, 316
        }, {
            330, 614, 330, 645
        }, {
            376, 614, 376, 645
        }, {
            203, 501, 82, 501
        }, {
            68, 546, 205, 501
        }, {
            475, 501, 353, 501
        }, {
            341, 547, 470, 547
        }, {
            842, 95, 749, 95
        }, {
            842, 136, 749, 136
        }, {
            665, 548, 806, 548
        }, {
            806, 608, 665, 608
        }, {
            654, 724, 812, 724, 812, 863, 654, 863
        }, {
            812, 724, 812, 863, 654, 863, 654, 724
        }, {
            812, 863, 654, 863, 654, 724, 812, 724
        }, {
            654, 863, 654, 724, 812, 724, 812, 863
        }, {
            503, 272, 461, 272
        }, {
            503, 314, 461, 314
        }, {
            729, 402, 729, 340
        }, {
            781, 402, 781, 340
        }, {
            837, 402, 837, 340
        }
    };
    /**
     * Per kind, 48 animation entries: 8 facings for each of states 0 to 5. update reads entry
     * state * 8 + variant and uses its value as an index into frameMap.
     */
    private static final byte sequences[][] = {
        {
            0, 0, 4, 4, 2, 2, 6, 6, 1, 1, 5, 5, 3, 3, 7, 7, 0, 0, 
            4, 4, 2, 2, 7, 7, 0, 0, 4, 4, 2, 2, 7, 7, 0, 0, 
            4, 4, 2, 2, 7, 7, 0, 0, 4, 4, 2, 2, 7, 7
        }, {
            4, 4, 0, 0, 6, 6, 2, 2, 5, 5, 1, 1, 7, 7, 3, 3, 4, 4, 
            0, 0, 6, 6, 2, 2, 4, 4, 0, 0, 6, 6, 2, 2, 4, 4, 
            0, 0, 6, 6, 2, 2, 4, 4, 0, 0, 6, 6, 2, 2
        }, {
            2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 
            4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 
            4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1
        }
    };
    private int counter;

    /**
     * Creates a blank unit with no team in state 0; setup fills in everything update needs,
     * including sequence and frameMap.
     */
    public Enemy()
    {
        bounds = new int[4];
        waypointIndex = 2;
        waitCounter = 0;
        team = -1;
        state = 0;
    }

    /**
     * Binds this unit to a spawn slot and resets it for a fresh life. The tables are read from
     * kind to type to per-type values, so kindId must be 0 to 2. pathId is stored in ammo and
     * selects a waypoints row, and -1 means no patrol path. The starting facing is copied to
     * variant and facing, and direction is variant * 5, for example 15 for facing 3.
     */
    public final void setup(int spawnSlot, byte kindId, byte teamId, int startX, int startY, byte startState, int startDirection, 
            byte pathId, int waitTime, int layerId, int delay, int group, int limit)
    {
        layer = (byte)layerId;
        spawnDelay = delay;
        groupId = group;
        groupLimit = limit;
        setEmitters((byte)12);
        // Both counters are sized from emitterRows, so updateFire can index them with the same
        // slot number.
        emitterTicks = new byte[emitterRows.length];
        emitterSteps = new byte[emitterRows.length];
        isPlayer = true;
        spawnIndex = spawnSlot;
        team = teamId;
        kind = kindId;
        type = kindTypes[kind][0];
        posX = startX;
        posY = startY;
        variant = startDirection;
        facing = (byte)variant;
        direction = (byte)(variant * 5);
        spawnX = startX;
        spawnY = startY;
        defaultDirection = startDirection;
        width = frameW[type];
        height = frameH[type];
        tempState = startState;
        defaultState = tempState;
        moveStep = moveStepTable[type];
        terrainSlot = weaponSlots[type][0];
        actionId = actionTable[type];
        sequence = sequences[kind];
        frameMap = EnemyPool.frameSets[actionId];
        if(timer != -1)
            timer = waitTime * 10;
        energy = maxEnergyTable[type];
        // Copy the start ammo so this per-type table can be changed without touching startAmmo.
        ammoLeft[type] = new byte[startAmmo[type].length];
        for(int index = 0; index < startAmmo[type].length; index++)
            ammoLeft[type][index] = startAmmo[type][index];

        ammo = pathId;
        // Every life starts in state 2 with the chase, alert, wait and path state cleared, so a
        // reused unit carries nothing over.
        state = 2;
        lastState = 2;
        stunTimer = 0;
        cooldown = 0;
        waypointIndex = 2;
        waitCounter = 0;
        attacking = false;
        chasing = false;
        moveMode = 0;
    }

    private short getAttackRange()
    {
        return attackRanges[kind];
    }

    /**
     * Builds the rectangle the unit can see in front of itself for the current facing. Even
     * facings give a 144-deep, 128-wide box centred on the facing axis, and odd facings give a 128
     * square at a corner. Facing 0 reaches toward smaller x, 2 toward smaller y, 4 toward larger x
     * and 6 toward larger y. For posX 200, posY 300 and facing 0 the box is x 56, y 236, width
     * 144, height 128. A facing outside 0 to 7 yields null.
     */
    private int[] computeBounds()
    {
        switch(variant)
        {
        case 0:
            bounds[0] = posX - sightSize[1];
            bounds[1] = posY - (sightSize[0] >> 1);
            bounds[2] = sightSize[1];
            bounds[3] = sightSize[0];
            return bounds;

        case 1:
            bounds[0] = posX - sightSize[2];
            bounds[1] = posY - sightSize[2];
            bounds[2] = bounds[3] = sightSize[2];
            return bounds;

        case 2:
            bounds[0] = posX - (sightSize[0] >> 1);
            bounds[1] = posY - sightSize[1];
            bounds[2] = sightSize[0];
            bounds[3] = sightSize[1];
            return bounds;

        case 3:
            bounds[0] = posX;
            bounds[1] = posY - sightSize[2];
            bounds[2] = bounds[3] = sightSize[2];
            return bounds;

        case 4:
            bounds[0] = posX;
            bounds[1] = posY - (sightSize[0] >> 1);
            bounds[2] = sightSize[1];
            bounds[3] = sightSize[0];
            return bounds;

        case 5:
            bounds[0] = posX;
            bounds[1] = posY;
            bounds[2] = bounds[3] = sightSize[2];
            return bounds;

        case 6:
            bounds[0] = posX - (sightSize[0] >> 1);
            bounds[1] = posY;
            bounds[2] = sightSize[0];
            bounds[3] = sightSize[1];
            return bounds;

        case 7:
            bounds[0] = posX - sightSize[2];
            bounds[1] = posY;
            bounds[2] = bounds[3] = sightSize[2];
            return bounds;
        }
        return null;
    }

    /**
     * Chooses the next action when no fresh sighting has raised an alert, keyed on tempState. Mode
     * 0 chases the hero while chasing is set, waits out the cooldown, then walks back to spawn
     * and, once moveMode is no longer 1, restores the default facing and mode. Mode 1 moves once
     * arrived is set and waits otherwise. Mode 2 waits until arrived is set, then turns.
     */
    private void updateState()
    {
      switch (tempState)
        {
        case 0:
            if (chasing)
            {
                targetX = GameCanvas.hero.posX;
                // Aims 5 below the hero's y, the same offset update uses when it starts a chase.
                targetY = GameCanvas.hero.posY + 5;
                setState(1);
            }
            else if (cooldown > 0)
            {
                setState(2);
            }
            else
            {
                targetX = spawnX;
                targetY = spawnY;
                // moveMode 1 means a path is still being followed, so the unit keeps walking home
                // until that changes.
                if (moveMode == 1)
                    setState(1);
                else
                {
                    attacking = false;
                    variant = defaultDirection;
                    tempState = defaultState;
                }
            }
            break;
        case 1:
            if(arrived)
            {
                setState(1);
            } else {
                setState(2);
            }
            break;
        case 2:
            if(!arrived)
            {
                setState(2);
            } else {
                // turn a quarter and wrap the direction into 0..7
                variant +=2;
                if(variant >=8)
                    variant = Math.abs(8-variant);

                // Clearing arrived makes the following calls wait in state 2 until update's wait
                // counter sets it again.
                arrived =false;
            }

            break;
        }
    }

    /**
     * Adds a positive or negative amount and clamps the result at the type's maximum. At zero or
     * below the unit enters state 4, where update handles death and respawn; update calls this for
     * traps of type 0.
     */
    public final void addEnergy(int amount)
    {
        energy += amount;
        if(energy > maxEnergyTable[type])
            energy = maxEnergyTable[type];
        if(energy <= 0)
        {
            setState(2);
            moveMode =2;
            setState(4);
        }
    }

    /**
     * Runs one tick. The local i records how far the tick got and is printed by the outer catch,
     * as moveBug and trackBug are for movement; an error is logged and the rest of the tick is
     * dropped rather than rethrown.
     */
    public final void update()
    {
        int i = 0;
        try
        {
            i = 1;
            if(state != 6)
            {
                // Sequences hold 8 entries per state only for states 0 to 5, so state 6 is kept on
                // frame 0 instead of being indexed past the end; for example, state 2 with facing
                // 3 reads entry 19.
                sequenceIndex = (state << 3) + variant;
                advanceFrame(frameMap[sequence[sequenceIndex]].length);
            } else
            {
                frame = 0;
            }
            i = 2;
            updateStatus();

            i = 999;

                // The AI, the timers and the alert reactions are all skipped while dying in state
                // 4.
                if(state !=4)
                {

                  i = 3;
                    try {

                    // Patrol mode: a sighting inside the computeBounds box, with reach
                    // sightSize[1] + 16 (160) passed to isTargetSearched, raises an alert unless
                    // the hero's tile is blocked.
                    if (tempState== 2)
                    {

                        if (GameCanvas.isTargetSearched(computeBounds(), posX, posY, sightSize[1] + 16))
                        {

                        // Type 3 never raises an alert here; it only fires when the hero is within
                        // attack range.
                        if (type == 3)
                        {
                            if (GameCanvas.isPlayerAt(posX, posY, getAttackRange()))
                            {
                                effectIcon.state= 0;
                                setState(3);
                            }
                        }
                        else
                        {
                            // Shifting positions by 4 gives 16-pixel tile coordinates, so x 200
                            // becomes tile 12.
                            if (isBlocked(GameCanvas.hero.posX >> 4, GameCanvas.hero.posY >> 4))
                                updateState();
                             else
                            {
                                startAlert(0);
                                System.out.println("type  " + type);
                                if (GameCanvas.isPlayerAt(posX, posY, getAttackRange()))
                                {
                                    effectIcon.state = 0;
                                    setState(3);
                                }
                                // Refilling on every sighted update means the chase only runs out
                                // once the hero has stayed unseen for stunDurations updates.
                                if (chasing)
                                {
                                    stunTimer = stunDurations[kind];
                                }
                            }
                           }
                        } else
                        {
                            updateState();
                        }
                    } else if (tempState== 3)
                    {
                        // Mode 3 moves the unit 3 pixels per update along the direction at offset
                        // 5 of its 12-entry spawn record until it crosses the stageSpawnB limit,
                        // then switches to state 3. Direction values other than 0, 2, 4 and 6
                        // leave it standing.
                        try {
                            if (state != 6) {

                                // walk out of the spawn point until the stage boundary is reached
                                switch(GameCanvas.stageSpawnA[GameCanvas.level][spawnIndex*12+5])
                                {
                                    case 0:
                                        if(posX + width /2>GameCanvas.stageSpawnB[GameCanvas.level][spawnIndex])
                                        {
                                            posX -= 3;
                                        }else
                                            setState(3);
                                    break;
                                    case 2:
                                        if(posY>GameCanvas.stageSpawnB[GameCanvas.level][spawnIndex])
                                        {
                                            posY -= 3;
                                        }else
                                            setState(3);
                                    break;
                                    case 4:
                                        if(posX - width /2<GameCanvas.stageSpawnB[GameCanvas.level][spawnIndex])
                                        {
                                            posX+=3;
                                        }else
                                            setState(3);
                                    break;
                                    case 6:
                                        if(posY - height<GameCanvas.stageSpawnB[GameCanvas.level][spawnIndex])
                                        {
                                            posY +=3;
                                        }else
                                            setState(3);
                                    break;
                                }

                            }

                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            System.out.println("AI_MOREBORN " + e);
                        }
                    }
                    else
                    {
                 try
                    {
                    // General mode: a sighting raises an alert. In mode 0 the unit then fires and
                    // turns to the hero when the hero is in range, or else heads for a point 5
                    // below the hero.
                    if (GameCanvas.isTargetSearched(computeBounds(), posX, posY, sightSize[1] + 16))
                    {
                        if (isBlocked(GameCanvas.hero.posX >> 4, GameCanvas.hero.posY >> 4))
                        {

                            updateState();
                        } else
                        {
                            startAlert(0);
                            if (tempState == 0)
                            {
                                if (GameCanvas.isPlayerAt(posX, posY, getAttackRange()))
                                {
                                    effectIcon.state = 0;
                                    setState(3);
                                    // Resetting moveMode to 0 makes the movement code plan a fresh
                                    // path when the unit next moves.
                                    moveMode = 0;
                                    setDirectionIndex(getDirectionTo(GameCanvas.hero.posX, GameCanvas.hero.posY));
                                } else
                                {
                                    targetX = GameCanvas.hero.posX;
                                    targetY = GameCanvas.hero.posY + 5;
                                    setState(1);
                                }
                                if (chasing)
                                {
                                    stunTimer = stunDurations[kind];

                                }

                            }
                        }

                    } else
                    {
                        updateState();
                    }
                }     catch(Exception e){
                System.out.println((new StringBuffer()).append("AI_Basic ").append(e).toString());
            }

                // startAlert sets attacking, so a unit alerted from mode 1 switches to chase mode
                // 0 in the same update.
                if (attacking)
                    tempState= 0;
            }
            }catch(Exception exception)
            {
                System.out.println((new StringBuffer()).append("Thinking  ").append(exception).toString());
            }
            i = 13;
            // When the chase time runs out, chasing ends and the cooldown starts, which makes
            // updateState hold the unit in place before it walks home.
            if(stunTimer > 0)
            {
                stunTimer--;
                if(stunTimer <= 0)
                {
                    chasing = false;
                    cooldown = alertCooldowns[kind];
                    setState(2);
                    // The alert icon is shown again only when it is not already showing.
                    if(!effectIcon.isActive())
                        spawnEffect(0, posX, posY - 60);
                }
            }
            i = 14;
            // bulletCount counts down by one per update, and dirty stays cleared until it reaches
            // zero.
            if(bulletCount > 0)
            {
                dirty = false;
                bulletCount--;
            }
            if(cooldown > 0)
                cooldown--;
            i = 15;
            // The flag is cleared by the first enemy that reacts to it, so only one enemy reacts
            // to each event.
            if(Player.wentAgain)
            {
                // Only a unit within 100 of the hero that is not already chasing reacts.
                if(isWithinRadius(GameCanvas.hero.posX, GameCanvas.hero.posY, 100) && !chasing)
                {
                    Player.wentAgain = false;
                    spawnEffect(0, posX, posY - 60);
                    moveMode = 0;
                    startAlert(0);
                }
            }
            i = 16;
                }
            i = 1999;

            Enemy2 enemy2;
            // A type 0 trap under the unit changes its energy, which can kill it through
            // addEnergy; this check runs even while dying.
            if((enemy2 = GameCanvas.findTrapAtPoint(posX, posY)) != null && enemy2.type == 0)
                addEnergy(enemy2.getEnergyChange());
            i = 996;
            // State 4 counts a group's deaths in Player.enemyIds. When the count reaches
            // groupLimit, it sets enemyAlive and resets the count to 0, which this check then
            // sees, so group members call reborn. reborn counts those respawns in enemyTimers and
            // clears enemyAlive after groupLimit of them. With groupLimit 3, the third death opens
            // the window and the third respawn closes it.
            if(groupId != -1 && Player.enemyAlive[groupId] && Player.enemyIds[groupId] == 0)
            {
                reborn();
                i = 998;
            }
        switch(state)
        {

        // Moving. With a patrol path and no alert, a new waypoint is planned only when moveMode is
        // 0; findPath's result becomes moveMode, and followPath runs while it is 1. Otherwise the
        // unit plans toward targetX, targetY when it is away from that point and moveMode is 0 or
        // pathIndex is 3.
        case 1:
            i = 949;
            int moveBug = 0;
            try
            {
                if(ammo != -1 && !attacking)
                {
                    moveBug = 1;
                    int trackBug = 0;
                    try
                    {
                        if(moveMode == 0)
                        {
                            trackBug = 1;
                            targetX = waypoints[ammo][waypointIndex];
                            trackBug = 2;
                            targetY = waypoints[ammo][waypointIndex + 1];
                            trackBug = 3;
                            moveMode = findPath(posX, posY, targetX, targetY);
                            // goalX and goalY keep the planned destination for followPath while
                            // targetX and targetY may change.
                            goalX = targetX;
                            goalY = targetY;
                            trackBug = 4;
                            // Steps to the next pair and wraps to 0 after the last one; for a
                            // 4-entry row the index goes 2, 0, 2.
                            if(waypointIndex < waypoints[ammo].length - 2)
                                waypointIndex += 2;
                            else
                                waypointIndex = 0;
                        }
                        if(moveMode == 1)
                        {
                            trackBug = 5;
                            followPath(goalX, goalY);
                        }
                    }
                    catch(Exception trackError)
                    {
                        System.out.println((new StringBuffer()).append(" TrackUpdatee ex == ").append(trackError).append("bug = ").append(trackBug).toString());
                    }
                    moveBug = 2;
                } else
                {
                    if((posX != targetX || posY != targetY) && (moveMode == 0 || pathIndex == 3))
                    {
                        moveBug = 3;
                        moveMode = findPath(posX, posY, targetX, targetY);
                        moveBug = 4;
                        goalX = targetX;
                        goalY = targetY;
                    }
                    moveBug = 5;
                    if(moveMode == 1)
                    {
                        moveBug = 6;
                        followPath(goalX, goalY);
                    }
                }
            }
            catch(Exception moveError)
            {
                System.out.println((new StringBuffer()).append(" moveUPdate ex = ").append(moveError).append("bug = ").append(moveBug).toString());
            }
            break;

        // Waiting. Because of short-circuit order, the counter only advances in modes 1 and 2
        // before arrival; arrived is set once the counter has passed timer.
        case 2:
            i = 979;
            i = 5;
            dirty = false;
            if((tempState == 1 || tempState == 2) && !arrived && waitCounter++ >= timer)
            {
                arrived = true;
                waitCounter = 0;
            }
            break;

        // Firing: the unit turns to face the hero on every update, then runs the emitter timers.
        case 3:
            i = 9889;
            setDirectionIndex(getDirectionTo(GameCanvas.hero.posX, GameCanvas.hero.posY));
            updateFire();
            i = 6;
            break;

        // Dying. spawnDelay is the number of respawns left, except for 100, which is never
        // decremented and so respawns forever. With spawnDelay 2 the first two deaths respawn (1,
        // then 0), and the third drops it to -1, where the unit is reset and may drop loot.
        case 4:
            i = 929;
            dirty = false;
            i = 930;
            if(spawnDelay != 100)
                spawnDelay--;
            if(spawnDelay >= 0)
            {
                // Both branches park the unit at x -500 in state 6 with full energy. An ungrouped
                // unit respawns at once through reborn; a grouped one waits for the group check
                // earlier in update.
                if(groupId == -1)
                {
                    i = 931;
                    setState(6);
                    Sprite.canvas.spawnBlast(-1, 0, posX, posY);
                    posX = -500;
                    i = 932;
                    i = 933;
                    energy = maxEnergyTable[type];
                    i = 934;
                    frame = 0;
                    reborn();
                } else
                {
                    setState(6);
                    Sprite.canvas.spawnBlast(-1, 0, posX, posY);
                    posX = -500;
                    i = 935;
                    Player.enemyIds[groupId]++;
                    energy = maxEnergyTable[type];
                    frame = 0;
                    if(Player.enemyIds[groupId] == groupLimit)
                    {
                        Player.enemyAlive[groupId] = true;
                        Player.enemyIds[groupId] = 0;
                        i = 937;
                    }
                }
            } else
            {
                reset();
                if(type != 3)
                    dropLoot();
                Sprite.canvas.spawnBlast(-1, 0, posX, posY);
            }
            i = 899;
            // Counted per kind on each update spent in this case.
            EnemyPool.killCounts[kind]++;
            break;
        }
        } catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("enemy update err---------").append(exception).append(",,enemy.x=").append(posX).append(" TEAM = ").append(groupId).append("bug  = ").append(i).toString());
        }
    }

    /**
     * Picks an entry from the first loot row using EnemyPool.randomChance; an entry of -1 means
     * nothing drops, otherwise that item is spawned at the unit's position.
     */
    private void dropLoot()
    {
        counter = 0;
        int index = EnemyPool.randomChance(EnemyPool.lootTypes[0].length);

        if(EnemyPool.lootTypes[0][index] != -1)
        {
            GameCanvas.spawnRemora(EnemyPool.lootTypes[0][index], posX, posY, -1);
        }
    }

    /**
     * Moves the unit to the spawn coordinates at offsets 2 and 3 of its 12-entry record and enters
     * state 2 with the given facing; the parameter shadows the field, hence this.variant.
     */
    private void respawn(int variant)
    {
        try
        {
            posX = GameCanvas.stageSpawnA[GameCanvas.level][spawnIndex * 12 + 2];
            posY = GameCanvas.stageSpawnA[GameCanvas.level][spawnIndex * 12 + 3];
            this.variant = variant;
            setState(2);
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("bornxy = ").append(exception).toString());
        }
    }

    /**
     * Respawns while spawnDelay is 100 or not negative, counting grouped respawns toward
     * groupLimit in enemyTimers. A negative spawnDelay sets state 0 instead and drops loot unless
     * the type is 3.
     */
    private void reborn()
    {
        try {
            if (spawnDelay == 100) {
                if(groupId == -1)
                {
                    respawn(GameCanvas.stageSpawnA[GameCanvas.level][spawnIndex * 12 + 5]);
                } else
                {
                    respawn(GameCanvas.stageSpawnA[GameCanvas.level][spawnIndex * 12 + 5]);
                    Player.enemyTimers[groupId]++;
                    if(Player.enemyTimers[groupId] == groupLimit)
                    {
                        Player.enemyAlive[groupId] = false;
                        Player.enemyTimers[groupId] = 0;
                    }
                }
            } else if(spawnDelay >= 0)
            {
                if(groupId == -1)
                {
                    respawn(GameCanvas.stageSpawnA[GameCanvas.level][spawnIndex * 12 + 5]);
                } else
                {
                    respawn(GameCanvas.stageSpawnA[GameCanvas.level][spawnIndex * 12 + 5]);
                    Player.enemyTimers[groupId]++;
                    if(Player.enemyTimers[groupId] == groupLimit)
                    {
                        Player.enemyAlive[groupId] = false;
                        Player.enemyTimers[groupId] = 0;
                    }
                }
            } else
            {
                setState(0);
                if(type != 3)
                    dropLoot();
            }
        } catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("bornagin ").append(exception).toString());
        }
    }

    /**
     * Fire timing per slot: emitterTicks counts frames within a step and emitterSteps counts
     * steps; a bullet fires at the end of each step except the last, then the cycle restarts.
     */
    private void updateFire()
    {
        int i = 0;
        try
        {
            for(byte slot =0; slot < emitterRows.length; slot++)
            {
                i = 1;
                byte row = emitterRows[slot];
                i = 2;
                // A finished cycle resets both counters before the tick check, which keeps the
                // step index read below within the step table.
                if(emitterSteps[slot] >= Unit.stepTicks[Unit.bulletSpec[Unit.emitters[row][1]][1]].length)
                {
                    emitterTicks[slot] = 0;
                    emitterSteps[slot] = 0;
                }
                i = 3;
                // If the step table were {2, 4}: two updates count ticks up to 2, the third fires
                // and moves to step 1, four more count up to 4, the next ends step 1 without
                // firing, and the one after that restarts the cycle.
                if(emitterTicks[slot] < Unit.stepTicks[Unit.bulletSpec[Unit.emitters[row][1]][1]][emitterSteps[slot]])
                {
                    emitterTicks[slot]++;
                    continue;
                }
                i = 4;
                if(emitterSteps[slot] < Unit.stepTicks[Unit.bulletSpec[Unit.emitters[row][1]][1]].length - 1)
                {
                    i = 5;
                    fireBullet((byte)actionId, slot, Unit.emitters[row][1], 1);
                    i = 6;
                    // The blast is placed at the muzzle offset for the current facing, stored as
                    // x,y pairs, so facing 3 reads entries 6 and 7.
                    Sprite.canvas.spawnBlast(-1, variant + 2, posX + Unit.muzzleOffsets[actionId][0][variant * 2], posY + Unit.muzzleOffsets[actionId][0][variant * 2 + 1]);
                    i = 7;
                }
                emitterTicks[slot] = 0;
                i = 8;
                emitterSteps[slot]++;
                i = 9;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println((new StringBuffer()).append("enemy FunFireUpdate ").append(exception).append("bug = ").append(i).append("direction = ").append(variant).append("act_id = ").append(actionId).append("data = ").append(Unit.muzzleOffsets[actionId][0][variant * 2]).toString());
        }
    }

    /**
     * Reports the inherited dirty flag, which update clears in states 2 and 4 and while
     * bulletCount counts down.
     */
    public final boolean isDying()
    {
        if(dirty)
            return true;
        return false;
    }

    /**
     * The reward is looked up by the slot that setup took from weaponSlots for this type.
     */
    public final int getReward()
    {
        return rewardTable[terrainSlot];
    }

    /**
     * Raises an alert once per chase: it shows the effect above the unit, sets attacking and
     * chasing, and starts the cooldown. It does nothing while the effect is still showing or a
     * chase is under way.
     */
    private void startAlert(int effect)
    {
        if(!effectIcon.isActive() && !chasing)
        {
            spawnEffect(effect, posX, posY - 60);
            attacking = true;
            chasing = true;
            cooldown = alertCooldowns[kind];
        }
    }
}
