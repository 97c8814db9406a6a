/*
 * Runs per-type behaviour for level objects: spawn loads a sprite's size, health and animation
 * from the static tables indexed by type (0–19), update advances animation, movement or a small
 * state machine each tick, and paint draws it. Types above 19 skip the tables in spawn and keep
 * their spawn point in counters. Type 18 walks pathTable steps and feeds each step to GameCanvas
 * for camera scrolling; prepare decides whether that walk may start. State follows Sprite's 0/1/2
 * meaning and is set by spawn, activate, startAttack, stopAll and some update branches. Both
 * update and paint catch any exception and print it rather than propagating.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy2 extends Sprite {
	private int screenX = 0;
	private int screenY = 0;
	byte direction;
	private int timer = 0;
	byte health;
	/**
	 * One row per type; element 0 picks the entry of animGroupIds that becomes actionId.
	 */
	private static byte[][] frameGroups;
	/**
	 * Animation group to actionId, the first index into EnemyPool.frameSets.
	 */
	private static int[] animGroupIds;
	/**
	 * One row per type, indexed by state, giving the sequence entry used to pick a frame list;
	 * types 10 and 11 hold -1 because paint draws them by region instead.
	 */
	private static byte[][] frameIndexTable;
	private static byte[] healthTable;
	private static byte[] widthTable;
	private static byte[] heightTable;
	private static int[] energyChanges;
	private static int[] pointsTable;
	/**
	 * Checkpoints keep their spawn x and y here, and getCounter reads them back; spawn zeroes both
	 * for every other type.
	 */
	private int[] counters = new int[2];
	/**
	 * Shared by all instances; once set while GameCanvas.sceneId is 59, every type 14 is forced
	 * into state 2.
	 */
	static boolean triggered;
		// path movement
	private byte pathStep = 0;
	private int velX = 0;
	private int velY = 0;
	private int pathDir;		// 1 up 2 right 3 down 4 left
	/**
	 * Row of pathTable walked by type 18; spawn sets it to the same value as routeId.
	 */
	private int pathId;
	public boolean active;
	private static int[][] pathTable;
	private boolean fading;
	/**
	 * Used by types 10 and 11 as a horizontal offset in pixels, kept between 0 and 45.
	 */
	private short progress;
		// route waypoints as x, y pairs
	private static int[][] routeTable;
	private int routeId;
	/**
	 * Index of the current waypoint's x in routeTable[routeId]; it moves in steps of 2.
	 */
	private int routeIndex;
	/**
	 * Type 3 cycle flag: false while frames climb to 2, true while they fall back to 0 and the
	 * sprite hides.
	 */
	private boolean pausing = false;
	public boolean visible = true;
	private int fadeFrame = 0;
	/**
	 * Source x and y of the 13 by 13 cell that paint draws for type 99.
	 */
	private int[][] bubbleOffset = {
		{
			0,
			0
		},
		{
			13,
			0
		},
		{
			26,
			0
		}
	};
	/**
	 * Source x of the three 40-pixel-wide cells that type 100 cycles through via offsetIndex.
	 */
	private int[] xOffsets = {
		0,
		40,
		80
	};
	private int offsetIndex = 0;
	/**
	 * Vertical draw offset for type 99, switched between -4 and 0 every 5 ticks.
	 */
	private int bobOffset = -4;
	private int bobTimer = 0;
	
	
	/**
	 * Resets every per-spawn field so a pooled instance can be reused; state becomes 1 and
	 * sequenceIndex follows it.
	 */
	public final void spawn(int spawnIndex, int type, int x, int y, int width, int height, int direction, int routeId) {
		this.pathId = routeId;
		this.pathStep = 0;
		this.active = false;
		this.pathDir = 0;
		this.direction = (byte)direction;
		this.routeId = routeId;
		this.spawnIndex = spawnIndex;
		this.type = type;
		this.posX = x;
		this.posY = y;
		this.state = 1;
		fading = false;
		pausing = false;
		visible = true;
		this.fadeFrame = 0;
		this.frame = 0;
		// Checkpoints have no table rows: they take their size from the spawn call, and their
		// counters hold the respawn point.
		if (this.type > 19)
		{
			this.width = width;
			this.height = height;
			this.counters[0] = x;
			this.counters[1] = y;
			return;
		}
		this.health = healthTable[this.type];
		if (this.type != 3 && this.type != 19)
		{
			this.width = widthTable[this.type];
			this.height = heightTable[this.type];
		}
		else
		{
			this.width = width;
			this.height = height;
		}
		// For example, type 16 has group 1, so actionId is animGroupIds[1], 11, and drawFrame then
		// reads frameMap[sequence[state]][frame].
		actionId = animGroupIds[frameGroups[this.type][0]];
		sequence = frameIndexTable[this.type];
		frameMap = EnemyPool.frameSets[actionId];
		sequenceIndex = state;
		this.timer = 0;
		this.progress = 0;
		this.frame = 0;
		this.routeIndex = 0;
		this.counters[0] = 0;
		this.counters[1] = 0;
		this.screenX = 0;
		this.screenY = 0;
	}

	public final void prepare() {
		// A row's length divided by 3 is its step count, so the walk can start only while steps
		// remain; otherwise GameCanvas is told to stop with zero direction and velocity.
		if (this.pathStep <  pathTable[this.pathId].length / 3) {
			this.active = true;
			return;
		}
		this.active = false;
		GameCanvas.setViewFlags(this.active, 0, 0, 0);
	}

	public final boolean hitTest(int i, int j) {
		// posX is the centre and posY the bottom, so the inclusive box spans half the width each
		// side and the full height above.
		if (i >= this.posX - (this.width >> 1) && i <= this.posX + (this.width >> 1) && j >= this.posY - this.height && j <= this.posY)
			return true;
		return false;
	}

	final int[] getHitBox() {
		// Unlike getBounds this returns left, top, right, bottom, shrunk 10 pixels on each side;
		// width 20 gives left and right both equal to posX.
		int[] hitBox=new int[4];
		hitBox[0] = posX - width / 2 + 10;
		hitBox[1] = posY - height + 10;
		hitBox[2] = posX + width / 2 - 10;
		hitBox[3] = posY - 10;
		return hitBox;
	}

	public final int getCounter(int index) {
		return counters[index];
	}

	public final boolean isAlive() {
		if (state != 0)
			return true;
		return false;
	}

	public final int getType() {
		return type;
	}

	public final void update() {
		try {
			switch (type)
			{
				case 0:
				case 1:
				case 4:
				case 5:
				case 12:
					moveRoute();
					break;

				case 2:
				case 7:
				case 15:
					// The attack sequence plays once and holds its last frame, except type 15,
					// which loops.
					sequenceIndex = state;
					if (state == 2)
					{
						frame++;
						if(frame >= EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length)
							if(type == 15)
							{
								frame = 0;
							}
							else
							{
								frame = EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length - 1;
							}
					}
					break;

				case 3:
					if (!pausing)
					{
						// The post-increment compares the old frame, so frame rises 0, 1, 2 and
						// then holds at 2 until timer passes 10, after which it counts back down.
						if (frame++ == 2)
						{
							frame = 2;
							if (timer++ > 10)
							{
								pausing = true;
								timer = 0;
							}
						}
					}
					if (pausing)
					{
						// At frame 0 the sprite is hidden and waits until timer passes 25 before
						// the climb starts again.
						if (frame-- == 0)
						{
							frame = 0;
							visible = false;
							if (timer++ > 25)
							{
								pausing = false;
								visible = true;
								timer = 0;
							}
						}
					}
					break;

				case 6:
					switch (state)
					{
						case 1:
							frame++;
							if (frame >= EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length)
								frame = 0;

							// In state 1 the loop shows the sprite again on its last frame; state
							// 2 deactivates it immediately.
							if (frame == EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length - 1)
							{
								visible = true;
								return;
							}

							break;

						case 2:
							frame = 0;
							state = 0;
							break;

						default:
							break;
					}
					break;

				case 8:
					sequenceIndex = state;
					switch (state)
					{
						case 1:
							frame = 0;
							break;

						case 2:
							frame++;
							if (frame >= EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length)
								frame = EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length - 1;
							break;

						default:
							break;
					}
					break;

				case 9:
					sequenceIndex = state;
					if (state == 2)
					{
						frame++;
						if (frame >= EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length)
							frame = EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length - 1;
					}
					break;

				case 10:
				case 11:
					sequenceIndex = state;
					switch (state)
					{
						case 1:
							// While idle, a random check via EnemyPool.randomChance lets the
							// sprite creep back one pixel at a time, undoing progress.
							if(EnemyPool.randomChance(5) % 5 == 0 && progress > 0)
							{
								if(type == 10)
								{
									posX += 1;
								}
								else
								{
									posX -= 1;
								}
								progress -= 1;
							}
							break;
						case 2:
							// Attacking moves 3 pixels per tick, type 10 left and type 11 right,
							// so 45 is reached after 15 ticks; from then on hero.phase is set to 2
							// and hero.mode to 3.
							if(progress < 45)
							{
								if(type == 10)
								{
									posX -= 3;
								}
								else
								{
									posX += 3;
								}
								progress += 3;
							}
							else
							{
								GameCanvas.hero.phase = 2;
							}
							if(GameCanvas.hero.phase == 2)
							{
								GameCanvas.hero.mode = 3;
							}
							break;
						default:
							break;
					}
					break;

				case 13:
					sequenceIndex = state;
					switch (state)
					{
						case 1:
							frame++;
							if (frame >= EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length)
							{
								frame = 0;
								break;
							}
							break;

						case 2:
							frame = 0;
							break;

						default:
							break;
					}
					break;

				case 14:
					// Forced state 2 adds fading, which paint turns into a blink that ends in
					// state 0; moveRoute only animates this type.
					if (triggered && GameCanvas.sceneId == 59)
					{state = 2;}

					switch (state)
					{
						default:
							break;

						case 1:
							moveRoute();
							return;

						case 2:
							moveRoute();
							fading = true;
							break;
					}
					break;

				case 16:
				case 17:
					if (type == 16)
					{
						// Only while on screen vertically: type 16 moves right 5 pixels per tick
						// and ends 50 pixels past the camera's right edge, and type 17 is its
						// mirror.
						if (posY > GameCanvas.cameraY && posY < GameCanvas.cameraY + EnemyPool.mapHeight)
						{
							if (posX > GameCanvas.hero.posX - EnemyPool.mapWidth)
							{
								posX += 5;
							}
							if (posX > GameCanvas.cameraX + EnemyPool.mapWidth + 50)
							{
								System.out.println(" end  ");
								state = 0;
							}
						}
					}
					else if (posY > GameCanvas.cameraY && posY < GameCanvas.cameraY + EnemyPool.mapHeight)
					{
						if (posX < GameCanvas.hero.posX + EnemyPool.mapWidth)
						{
							posX -= 5;
						}
						if (posX < GameCanvas.cameraX - 50)
						{
							state = 0;
						}
					}
					frame++;
					// Uses the sequence for state 0 whatever the current state is.
					if (frame >= EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][0]].length)
						frame = 0;
					break;

				case 19:
					// Sprite.advanceFrame with its delay of 2 steps the frame on every third tick.
					advanceFrame(EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length);
					break;

				case 99:
					bobTimer++;
					if (bobTimer % 5 == 0)
					{
						bobOffset = ((bobOffset == -4) ? 0 : -4);
						bobTimer = 0;
					}
					break;

				case 100:
					offsetIndex ++;
					if (offsetIndex > 2)
					{
						offsetIndex = 0;
					}
					break;

				case 18:
					if (active)
					{
						// Each step is direction, target x, target y; velocity is reset to 5 every
						// tick, flipped for up and left, and zeroed on the other axis. Row 4 moves
						// right until posX reaches 896, then up until posY reaches 869. Positions
						// are not clamped, so a target can be passed by up to 4 pixels.
						if (pathStep < pathTable[pathId].length / 3)
						{
							velY = velX = 5;
							pathDir = pathTable[pathId][pathStep * 3];
							switch (pathDir)
							{
								case 1:
									if (posY > pathTable[pathId][pathStep * 3 + 2])
									{
										velX = 0;
										velY = -velY;
										posY += velY;
										break;
									}
									pathStep++;
									break;

								case 2:
									if (posX < pathTable[pathId][pathStep * 3 + 1])
									{
										velY = 0;
										posX += velX;
										break;
									}
									pathStep++;
									break;

								case 3:
									if (posY < pathTable[pathId][pathStep * 3 + 2])
									{
										velX = 0;
										posY += velY;
										break;
									}
									pathStep++;
									break;

								case 4:
									if (posX > pathTable[pathId][pathStep * 3 + 1])
									{
										velY = 0;
										velX = -velX;
										posX += velX;
										break;
									}
									pathStep++;
									break;

								default:
									break;
							}
							// Camera scrolling follows the walk only through these calls made on
							// each tick of the path.
							GameCanvas.setViewFlags(active, pathDir, velX, velY);
							GameCanvas.scrollCamera(pathDir, posX, posY, velX, velY);
							return;
						}
						active = false;// path end
						GameCanvas.setViewFlags(active, 0, 0, 0);
					}
					break;

				default:
					break;
			}
		} catch(Exception e) {
			System.out.println("update trap error , ex = " + e);
		}
	}

	public final void activate() {
		state = 1;
	}

	public final int getPoints() {
		return pointsTable[type];
	}

	public final int getEnergyChange() {
		return energyChanges[type];
	}

	private void moveRoute() {
		// A delay of 1 advances the frame every other tick, wrapping at the current state's frame
		// count.
		if (frameTimer-- <= 0) {
			frameTimer = 1;
			frame++;
		}
		if (frame >= EnemyPool.frameSets[animGroupIds[frameGroups[type][0]]][frameIndexTable[type][state]].length) {
			frame = 0;
		}
		// Only type 12 moves; other callers only animate.
		if(type == 12)
		{
			// Waypoints are x, y pairs; each call moves 2 pixels in x toward the next waypoint
			// and, once posX matches the next waypoint's x, 2 pixels in y. Arriving snaps to the
			// waypoint and advances routeIndex by 2, so a horizontal leg ending exactly can be
			// followed by a vertical step in the same call. Route 0's first leg, 659 to 801, takes
			// 71 calls.
			if(routeIndex < routeTable[routeId].length - 2)
			{
				if(routeTable[routeId][routeIndex] > routeTable[routeId][routeIndex + 2])
				{
					posX -= 2;
					if(posX <= routeTable[routeId][routeIndex + 2])
					{
						posX = routeTable[routeId][routeIndex + 2];
						routeIndex += 2;
					}
				}
				else
				if(routeTable[routeId][routeIndex] < routeTable[routeId][routeIndex + 2])
				{
					posX += 2;
					if(posX >= routeTable[routeId][routeIndex + 2])
					{
						posX = routeTable[routeId][routeIndex + 2];
						routeIndex += 2;
					}
				}
				if(routeIndex >= routeTable[routeId].length - 2 || posX != routeTable[routeId][routeIndex + 2])
				{

					return;
				}
				if(routeTable[routeId][routeIndex + 1] > routeTable[routeId][routeIndex + 3])
				{
					posY -= 2;
					if(posY <= routeTable[routeId][routeIndex + 3])
					{
						posY = routeTable[routeId][routeIndex + 3];
						routeIndex += 2;
					}
				}
				else
				if(routeTable[routeId][routeIndex + 1] < routeTable[routeId][routeIndex + 3])
				{
					posY += 2;
					if(posY >= routeTable[routeId][routeIndex + 3])
					{
						posY = routeTable[routeId][routeIndex + 3];
						routeIndex += 2;
					}
				}
			} else {
				// Past the last waypoint the index restarts at 0 and the sprite does not move that
				// tick.
				routeIndex = 0;
			}
		}
	}

	public final void startAttack() {
		state = 2;
	}

	public final void paint(Graphics g) {
		try {
			switch(type)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 9:
				case 12:
				case 13:
				case 15:
				{
					// Uses frameMap and sequence set by spawn, with sequenceIndex tracking state
					// where update sets it.
					drawFrame(g);
					break;
				}

				case 8:
				{
					if(EnemyPool.flagVisible)
						drawFrame(g);
					break;
				}

				case 10:
				case 11:
				{
					if (type == 10)
					{
						// Type 10's posX falls by as much as progress rises, so the screen x stays
						// fixed while the drawn region starts further right and narrows.
						EnemyPool.drawRegion(g, EnemyPool.spriteData[4][196] + progress, EnemyPool.spriteData[4][197], EnemyPool.spriteData[4][198] - progress, EnemyPool.spriteData[4][199], (posX - GameCanvas.cameraX - width / 2) + progress, posY - GameCanvas.cameraY - (height << 1), EnemyPool.images[4]);
						break;
					}
					EnemyPool.drawRegionMirrored(g, EnemyPool.spriteData[4][196] + progress, EnemyPool.spriteData[4][197], EnemyPool.spriteData[4][198] - progress, EnemyPool.spriteData[4][199], posX - GameCanvas.cameraX - width / 2, posY - GameCanvas.cameraY - (height << 1), EnemyPool.images[4]);
					break;
				}

				case 14:
				{
					if (fading)
					{
						// fadeFrame increments each paint and the sprite draws only on multiples
						// of 3, so 3 through 21 give seven visible frames before state becomes 0.
						if (fadeFrame >= 21)
						{
							state = 0;
							break;
						}
						fadeFrame++;
						if (fadeFrame % 3 != 0)
						{
							return;
						}
					}
					drawFrame(g);
					break;
				}

				case 99:
				{
					// Draws image 12's first 13 by 13 cell, raised by bobOffset.
					screenX = posX - GameCanvas.cameraX - EnemyPool.images[12].getWidth() / 6;
					screenY = posY - GameCanvas.cameraY - EnemyPool.images[12].getHeight();
					EnemyPool.drawRegion(g, bubbleOffset[0][0], bubbleOffset[0][1], 13, 13, screenX, screenY + bobOffset, EnemyPool.images[12]);
					break;
				}

				case 100:
				{
					screenX = posX - GameCanvas.cameraX - EnemyPool.images[12].getWidth() + 20;
					screenY = posY - GameCanvas.cameraY - EnemyPool.images[12].getHeight() - 18;
					// Draws a 40 by 36 cell of image 4, chosen by offsetIndex, placed relative to
					// the size of image 12.
					EnemyPool.drawRegion(g, xOffsets[offsetIndex], 0, 40, 36, screenX, screenY, EnemyPool.images[4]);
					break;
				}

				default:
				{
					drawFrame(g);
					break;
				}

			}
		} catch(Exception e) {
			System.out.println("draw trap error , type = " + type + " ,ex = " + e);
		}
	}

	public final void stopAll() {
		this.state = 0;
	}
	
	static {
		// Every table below is indexed by type 0–19; types 16–18 use group 1 and type 19 uses
		// group 2.
		frameGroups = new byte[][]
		{
			{
				0,
				0
			}, {
				0,
				1
			}, {
				0,
				2
			}, {
				0,
				3
			}, {
				0,
				4
			}, {
				0,
				5
			}, {
				0,
				6
			}, {
				0,
				7
			}, {
				0,
				8
			}, {
				0,
				9
			}, {
				0,
				10
			}, {
				0,
				11
			}, {
				0,
				12
			}, {
				0,
				13
			}, {
				0,
				14
			}, {
				0,
				15
			}, {
				1,
				0
			}, {
				1,
				0
			}, {
				1,
				0
			}, {
				2,
				0
			}
		};

		animGroupIds = new int[]
		{
			2, 11, 15
		};
		
		frameIndexTable = new byte[][]
		{
			{
				0, 4, 4
			}, 
			{
				0, 10, 10
			}, {
				0, 15, 14
			}, {
				0, 9, 9
			}, {
				0, 8, 8
			}, {
				0, 7, 7
			}, {
				0, 2, 2
			}, 
			{
				0, 16, 17
			}, {
				0, 6, 5
			}, {
				0, 18, 19
			}, {
				0, -1, -1
			}, 
			{
				0, -1, -1
			}, 
			{
				0, 3, 3
			}, 
			{
				0, 0, 0
			}, 
			{
				0, 11, 11
			}, {
				0, 12, 13
			}, {
				1, 1, 1
			}, {1, 1, 1}, {
				1, 4, 4
			}, {
				1, 0, 0
			}
		};
		
		healthTable = new byte[]
		{
			70, -1, 0, 0, 20, 25, 32, 50, 20, 0, 
			0, 0, 0, 0, 0, 50, 10, 10, 0, 0
		};
		
		widthTable = new byte[]
		{
			16, 16, 7, 7, 64, 64, 19, 20, 11, 15, 
			51, 51, 14, 32, 31, 20, 20, 20, 60, 5
		};
		
		heightTable = new byte[]
		{
			60, 60, 7, 7, 10, 10, 10, 20, 13, 15, 
			7, 7, 15, 19, 29, 20, 70, 70, 70, 73
		};
		
		energyChanges = new int[]
		{
			-20, -20, -30, -30, -20, -20, 0, 0, -5, 0, 
			-5, -5, -50, 0, -5, 0, -50, -50, 0, -50
		};
		pointsTable = new int[]
		{
			0, 0, 0, 0, 0, 0, 0, 0, 0, 13, 
			0, 0, 0, 0, 0, 0, 0, 0, 100, 0
		};
		
		// Each row is a list of direction, x, y triples for type 18; only x is tested for right
		// and left, only y for up and down.
		pathTable = (new int[][]
		{
			{
				2, 825, 817
			}, {
				4, 676, 242
			}, {
				2, 785, 435
			}, {
				4, 710, 623
			}, {
				2, 896, 923, 1, 896, 869
			}, {
				2, 753, 191
			}, {
				2, 464, 774
			}, {
				4, 352, 707
			}
		});
		// Each row is a loop of x, y waypoints for type 12, mostly ending on its first point;
		// route 17 goes from x 327 to 281 and back.
		routeTable = (new int[][]
		{
			{
				659, 257, 801, 257, 801, 323, 659, 323, 659, 257
			}, 
			{
				801, 323, 659, 323, 659, 257, 801, 257, 801, 323
			}, 
			{
				350, 144, 263, 144, 263, 84, 350, 84, 350, 144
			}, 
			{
				263, 84, 350, 84, 350, 144, 263, 144, 263, 84
			}, 
			{
				129, 149, 129, 222, 287, 222, 287, 149, 287, 222, 
				129, 222, 129, 149
			}, 
			{
				287, 149, 287, 222, 129, 222, 129, 149, 129, 222, 
				287, 222, 287, 149
			}, 
			{
				168, 167, 201, 167, 201, 232, 168, 232, 168, 167
			}, 
			{
				312, 349, 312, 228, 214, 228, 214, 349, 312, 349
			}, 
			{
				120, 133, 218, 133, 218, 254, 120, 254, 120, 133
			}, 
			{
				42, 104, 42, 215, 114, 215, 114, 104, 42, 104
			}, 
			{
				114, 215, 114, 104, 42, 104, 42, 215, 114, 215
			}, 
			{
				314, 158, 314, 262, 418, 262, 418, 158, 314, 158
			}, 
			{
				314, 262, 418, 262, 418, 158, 314, 158, 314, 262
			}, 
			{
				418, 262, 418, 158, 314, 158, 314, 262, 418, 262
			}, 
			{
				418, 158, 314, 158, 314, 262, 418, 262, 418, 158
			}, 
			{
				133, 89, 264, 89, 264, 158, 133, 158, 133, 89
			}, 
			{
				264, 158, 133, 158, 133, 89, 264, 89, 264, 158
			}, 
			{
				327, 271, 281, 271, 327, 271
			}, 
			{
				501, 189, 569, 189, 569, 123, 501, 123, 501, 189
			}, 
			{
				569, 123, 501, 123, 501, 189, 569, 189, 569, 123
			}
		});
	}
}
