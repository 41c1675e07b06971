/**
 * Keeps the track's items, enemies, props, ramps and gates in fixed-size short tables. It also
 * keeps one queue of event codes ordered by track position. Each add method fills a free slot and
 * appends a code to eventQueue: a base offset plus the slot index, such as 14000 + n for prop n.
 * getEventPosition turns a code back into its position, and sortEvents and moveEvent use that to
 * keep the queue ordered. updateEntities walks the queue ahead of the player to run hit tests and
 * set GameScene flags, and updateProps moves props and reorders their codes. initTables and
 * initQueue allocate the arrays and reset the counters, so they must run before any add call.
 */
public final class GameWorld {
	/**
	 * Each counter is the next free slot of its table and also the n in its event codes, so
	 * resetting them in initTables restarts numbering at 100, 11000, 14000 and so on.
	 */
	private static int itemCount = 0, enemyCount = 0, propCount = 0, gateCount = 0, rampCount = 0;
	/**
	 * Only eventQueue[0 .. eventCount-1] is valid; later entries are stale.
	 */
	public static int eventCount, itemTypeCount = 2, enemyTypeCount = 1;

	// event queue table - element and enemy
	public static short[] eventQueue;

	// prealloc item tables
	public static short[][] itemData, enemyData, propData, rampData;
	private static short[][] gateData;

	public static void initQueue() {
		eventCount = 0;
		// Holds 6667 codes, and enqueue does no bounds check, so adding more throws
		// ArrayIndexOutOfBoundsException.
		eventQueue = new short[6667];
	}
	public static void initTables() {
		// itemData, enemyData and propData are indexed [field][slot], with row 0 the type, row 1
		// lateral and row 2 position; rampData and gateData are indexed [slot][field].
		itemData = new short[3][1666];
		enemyData = new short[3][200];
		propData = new short[10][500];
		// Two gate slots of three fields each.
		gateData = new short[2][3];
		rampData = new short[100][6];
		itemCount = 0;
		enemyCount = 0;
		propCount = 0;
		gateCount = 0;
		rampCount = 0;
		itemTypeCount = 1;
	}

	/**
	 * Decodes a code by range: 1 is the player, 10 and up are gates, 100+ items, 11000+ enemies,
	 * 14000+ props, 21000+ ramps; for example 14005 reads propData[2][5]. Any code in no range
	 * yields -1.
	 */
	public static int getEventPosition(int e) {
		int z = -1;

		// The player's position is playerX minus rowDepths[4], so it sorts that far before its
		// actual X.
		if (e == 1) z = GameScene.playerX - RaceRenderer.rowDepths[4]; // event 1: player (position)
		if (e == 9) z = 0 - RaceRenderer.rowDepths[2]; // event 9 (position)

		if (e >= 10 && e <= 12) z = gateData[e - 10][2];	// event 10+n: track gate (3rd value as position)
		if (e >= 100 && e < 11000) z = itemData[2][e - 100]; // event 100+n: item Z- (row 2 as position)
		if (e >= 11000 && e < 14000) z = enemyData[2][e - 11000]; // event 11000+n: enemy Z- (row 2 as position)
		if (e >= 14000 && e < 16000) z = propData[2][e - 14000]; // event 14000+n: prop (row 2 as position)
		if (e >= 16000 && e < 21000) z = ((short[]) null)[e - 16000]; // event 16000+n: no table
		if (e >= 21000 && e < 25000) z = rampData[e - 21000][3]; // event 21000+n: ramp (4th value as position)
		if (e >= 25000 && e < 26000) z = ((short[]) null)[2]; // event 25000+n: no table
		return z;
	}
	/**
	 * Appends without sorting, so the queue must be sorted with sortEvents before moveEvent or
	 * updateEntities rely on its order.
	 */
	private static void enqueue(int e) {
		eventQueue[eventCount] = (short) e;
		eventCount++;
	}

	/**
	 * Finds the event's index, then bubbles it to match its new position and returns the new
	 * index. startPos must be the position before the move, because the queue is still ordered by
	 * old positions. The event must be in the queue, since the outward search loops until it finds
	 * it.
	 */
	public static int moveEvent(int startPos, int event, boolean backward) {
		int b;
		int ret = -1, lo = 0, hi = 0;

		hi = eventCount - 1;
		lo = 0;
		// For example, eventCount 9 gives hi 8 and a first probe at 4; if that probe's position is
		// below startPos, lo becomes 4 and the next probe is 6.
		b = hi / 2;
		// binary search by event time
		while (ret == -1 && hi - lo > 2) {
			if (eventQueue[b] == event) {
				ret = b;
			} else if (getEventPosition(eventQueue[b]) < startPos) {
				lo = b;
				b = (b + hi) / 2;
			} else {
				hi = b;
				b = (lo + hi) / 2;
			}
		}

		// search outward from the last probe
		if (ret == -1) {
			// The search stops once the window is three slots or fewer; q = 0 tests the last probe
			// itself, then steps one slot each way per pass.
			for (int q = 0; ret == -1; q++) {
				if (b + q < eventCount && eventQueue[b + q] == event)
					ret = b + q;
				if (b - q >= 0 && eventQueue[b - q] == event)
					ret = b - q;
			}
		}
		b = ret;

		// ret now holds the event's current position, which the swaps compare against.
		ret = getEventPosition((short) event);

		// Swaps left while the predecessor's position is greater; equal positions stop the walk,
		// so ties keep their order.
		if (backward && b > 0) {
			int r = b;
			while (r > 0) {
				if (ret < getEventPosition(eventQueue[r - 1])) {
					int v = eventQueue[r];
					eventQueue[r] = eventQueue[r - 1];
					eventQueue[r - 1] = (short)v;
					b = r - 1;
					r--;
				} else {
					r = 0;
				}
			}
		} else if (!backward && b < eventCount - 1) {
			// Mirror of the backward walk: swaps right while the successor's position is smaller.
			int r = b;
			while (r < eventCount - 1) {
				if (ret > getEventPosition(eventQueue[r + 1])) {
					int v = eventQueue[r];
					eventQueue[r] = eventQueue[r + 1];
					eventQueue[r + 1] = (short)v;
					b = r + 1;
					r++;
				} else {
					r = eventCount - 1;
				}
			}
		}
		return b;
	}
	/**
	 * Quicksort over a[i..j] inclusive by decoded position, with the middle element's position as
	 * pivot. A full sort is sortEvents(eventQueue, 0, eventCount - 1). Equal positions are not
	 * kept in order.
	 */
	public static void sortEvents(short[] a, int i, int j) {
		int x = i; int y = j;
		int z = getEventPosition(a[(i + j) / 2]);
		while (x <= y) {
			while (getEventPosition(a[x]) < z) x++;
			while (getEventPosition(a[y]) > z) y--;
			if (x <= y) {
				int temp = a[x]; a[x] = a[y]; a[y] = (short) temp;
				x++; y--;
			}
		}
		if (i < x - 1) sortEvents(a, i, x - 1);
		if (x < j) sortEvents(a, x, j);
	}

	/**
	 * Values are cast to short, so inputs outside the short range wrap.
	 */
	public static void addItem(int tp, int x, int z) {
		itemData[0][itemCount] = (short) tp;
		itemData[1][itemCount] = (short) x;
		itemData[2][itemCount] = (short) z;
		enqueue(100 + itemCount);
		itemCount++;
	}
	public static void addEnemy(int tp, int x, int z) {
		enemyData[0][enemyCount] = (short) tp;
		enemyData[1][enemyCount] = (short) x;
		enemyData[2][enemyCount] = (short) z;
		enqueue(11000 + enemyCount);
		enemyCount++;
	}
	public static void addGate(int z) {
		gateData[gateCount][0] = 201;
		gateData[gateCount][1] = 0;
		gateData[gateCount][2] = (short) z;
		enqueue(10 + gateCount);
		gateCount++;
	}
	/**
	 * Converts the percents p1 and p2 of the road width at track row pos into the ramp's two
	 * lateral edges. For example, center 1000, width 400, p1 25 and p2 75 give a base of 800, y1
	 * 900 and y2 1100. Profile values are masked to their low 13 bits.
	 */
	public static void addRamp(int tp, int pos, int p1, int p2, int rampLength, int launchPower) {
		int center = Terrain.terrainProfile[1][pos] & 8191;
		int width = Terrain.terrainProfile[2][pos] & 8191;
		int y1 = center - width / 2, y2 = y1;
		y1 += width * p1 / 100;
		y2 += width * p2 / 100;
		rampData[rampCount][0] = 401;
		rampData[rampCount][1] = (short) y1;
		rampData[rampCount][2] = (short) y2;
		rampData[rampCount][3] = (short) pos;
		rampData[rampCount][4] = (short) rampLength;
		rampData[rampCount][5] = (short) launchPower;
		enqueue(21000 + rampCount);
		rampCount++;
	}

	public static void addProp(int tp, int x, int z, int height) {
		// left road edge + x percent of the road width
		int y = Terrain.terrainProfile[1][z] & 8191;
		int width = Terrain.terrainProfile[2][z] & 8191;
		y = y - width / 2 + width * x / 100;
		propData[0][propCount] = (short) tp;
		propData[1][propCount] = (short) y;
		propData[2][propCount] = (short) z;
		// Stores the height negated, so props above ground have negative row 3; the shift and
		// divide by 4 cancel while the shift does not overflow.
		propData[3][propCount] = (short) ((-height << 2) / 4);
		// Rows 4 to 9 start at zero, so the prop rests; updateProps skips props whose rows 7 to 9
		// are all zero.
		propData[4][propCount] = 0;
		propData[5][propCount] = 0;
		propData[6][propCount] = 0;
		propData[7][propCount] = 0;
		propData[8][propCount] = 0;
		propData[9][propCount] = 0;
		enqueue(14000 + propCount);
		propCount++;
	}

	public static void enqueuePlayer() {
		enqueue(1);
	}

	/**
	 * playerIndex is the queue index of the player's code. The scan starts just after it and ends
	 * after the first event past playerX + lookAhead. With lookAhead of 0 or less, nothing is
	 * scanned, but the hit flags are still reset and onRamp can still be cleared. halfWidth equals
	 * frontSpread.
	 */
	public static void updateEntities(int playerIndex, int lookAhead, int frontSpread, int d) {
		int k = playerIndex + 1;
		int halfWidth = (frontSpread << 2) / 4;
		boolean scanning = true;
		boolean touch = false;
		// These are declared outside the loop, so an event whose type sets none of them reuses the
		// values from the previous event in the same scan.
		int tx = 0, ty = 0, liftFactor = 0, liftMinSpeed = 0, pushFactor = 100;
		GameScene.wallHitBits = 0;
		GameScene.collided = false;
		GameScene.hitWall = false;
		if (lookAhead > 0) {
			while (scanning) {
				if (k < eventCount) {
					short e = eventQueue[k];
					int z = getEventPosition(e);
					k++;
					int y = -1;
					if (e == 1) y = GameScene.playerY;
					if (e == 9) y = 0;
					if (e >= 10 && e <= 12) y = 0;
					if (e >= 100 && e < 11000) y += itemData[1][e - 100];
					if (e >= 11000 && e < 14000) y += enemyData[1][e - 11000];
					if (e >= 14000 && e < 16000) y += propData[1][e - 14000];
					if (e >= 16000 && e < 21000) y += ((short[]) null)[e - 16000];
					// A ramp's lateral position is the midpoint of its two edges.
					if (e >= 21000 && e < 25000) y += (rampData[e - 21000][2] + rampData[e - 21000][1]) / 2;
					if (e >= 25000 && e < 26000) y += ((short[]) null)[1];
					int height = 0;
					int extraHeight = 0;
					if (e >= 14000 && e < 16000) {
						final int type = propData[0][e - 14000];
						height = propData[3][e - 14000];
						if (type == 501) {
							tx = 20;
							ty = 35;
							liftFactor = 35;
							pushFactor = 100;
							liftMinSpeed = 10;
							GameScene.bounceFactor = 25;
						}
						if (type == 502) {
							tx = 40;
							ty = 35;
							// Adds 990 to the height window only while the prop's vertical speed
							// in row 9 is zero, which means it is at rest.
							extraHeight = propData[9][e - 14000] == 0 ? 990 : 0;
							liftFactor = 45;
							pushFactor = 100;
							liftMinSpeed = 0;
							GameScene.bounceFactor = 10;
						}
						if (type == 521) {
							tx = 20;
							ty = 35;
							extraHeight = propData[9][e - 14000] == 0 ? 990 : 0;
							liftFactor = 65;
							pushFactor = 100;
							liftMinSpeed = 0;
							GameScene.bounceFactor = 05;
						}
						if (type == 511) {
							tx = 20;
							ty = 35;
							liftFactor = 55;
							pushFactor = 110;
							liftMinSpeed = 5;
							GameScene.bounceFactor = 05;
						}
						if (type == 531) {
							tx = 20;
							ty = 35;
							liftFactor = 75;
							liftMinSpeed = 5;
							pushFactor = 300;
							GameScene.bounceFactor = 05;
						}
						if (type == 551 || type == 561 || type == 581 || type == 571) {
							tx = 40;
							ty = 55;
							extraHeight = 50;
						}
					}

					if (e >= 100 && e < 11000) {
						tx = 10;
						ty = 50;
						height = 0;
					}
					if (e >= 11000 && e < 14000) {
						tx = 0;
						ty = 999;
						height = 0;
					}

					tx = (tx << 2) / 4;

					if (e >= 21000 && e < 25000) {
						final int w = rampData[e - 21000][2] - rampData[e - 21000][1];
						// Makes the lateral range reduce to y ± w/2. For example, with edges 900
						// and 1100 and halfWidth 30, tx is 70, so the range is y ± 100.
						tx = w / 2 - halfWidth;
						ty = 20;
						height = 0;
					}

					ty = (ty << 2) / 4;

					// hit test: lateral range, height window and distance ahead
					if (GameScene.playerY > y - halfWidth - tx && GameScene.playerY < y + halfWidth + tx) {
						// Height window: carLift must be above height - ty, and carLift - 50 -
						// extraHeight must be below height.
						if (GameScene.carLift > height - ty && GameScene.carLift - 50 - extraHeight < height) {
							if (z < GameScene.playerX + lookAhead) {
								if (e >= 21000 && e < 25000) {
									touch = true;
									GameScene.rampIndex = e - 21000;
								}
								// Codes 100 to 13999 are items and enemies, which collide with no
								// further handling.
								if (e >= 100 && e < 14000) {
									GameScene.collided = true;
									GameScene.bounceFactor = 200;
								}
								if (e >= 14000 && e < 16000) {
									if (propData[0][e - 14000] == 551) {
										DifficultyMode.collectBonus();
										// Type 608 with row 9 at -3000 makes the pickup airborne;
										// updateProps counts 608 down while row 9 is nonzero and
										// turns it into 999 below 601, after which it is ignored.
										propData[0][e - 14000] = 608;
										propData[9][e - 14000] = -3000;
									} else if (propData[0][e - 14000] == 571) {
										DifficultyMode.applyPrimaryBoost();
										propData[0][e - 14000] = 608;
										propData[9][e - 14000] = -3000;
									} else if (propData[0][e - 14000] == 581) {
										DifficultyMode.applySecondaryBoost();
										propData[0][e - 14000] = 608;
										propData[9][e - 14000] = -3000;
									} else if (propData[0][e - 14000] == 561) {
										// trigger reward
										int rGain = 1000 * LevelData.levelParams[GameScene.levelNumber][13];
										GameScene.condition += rGain;
										GameScene.excessWear = 0;
										if (GameScene.condition > 100000) GameScene.condition = 100000;

										GameScene.leftWheelHealth = 100000;
										GameScene.leftWheelDamage = 0;
										GameScene.rightWheelHealth = 100000;
										GameScene.rightWheelDamage = 0;
										GameScene.wheelBroken = false;
										SoundBank.queueEntry(29);
										propData[0][e - 14000] = 608;
										propData[9][e - 14000] = -3000;
									} else if (propData[0][e - 14000] != 999 && (propData[0][e - 14000] < 601 || propData[0][e - 14000] > 608)) {
										GameScene.collided = true;
										final int dy = GameScene.playerY - y;
										// Forward push is speed/10 × pushFactor / 3; for example,
										// speed 1200 and pushFactor 100 give 4000. The lateral
										// push scales that by the player's offset over halfWidth:
										// dy 15 and halfWidth 30 give -2000.
										propData[8][e - 14000] = (short) ((GameScene.speed / 10) * pushFactor / 3);
										propData[7][e - 14000] = (short) (-(dy * propData[8][e - 14000]) / halfWidth);

										if (propData[3][e - 14000] < 0) {
											// Props above ground scale both pushes by (1000 +
											// height)/1000; for example, height -200 keeps 80%.
											propData[7][e - 14000] = (short) (propData[7][e - 14000] * (1000 + propData[3][e - 14000]) / 1000);
											propData[8][e - 14000] = (short) (propData[8][e - 14000] * (1000 + propData[3][e - 14000]) / 1000);

											// Only a prop at rest, with row 9 zero, triggers
											// applyDrop and the flash, and tiny lateral speeds are
											// replaced by a random one.
											if (propData[9][e - 14000] == 0) {
												DifficultyMode.applyDrop(propData[3][e - 14000]);

												GameScene.flashing = true;
												if (propData[7][e - 14000] < 10 && propData[7][e - 14000] > -10) {
													propData[7][e - 14000] = (short) (-10 + MathUtil.random(20));
												}
											}
										}
										// Lift is -(speed/10 - liftMinSpeed) × liftFactor; for
										// example, 1200, 10 and 35 give -3850. It is clamped to 0
										// or below, so a hit never pushes a prop down.
										propData[9][e - 14000] = (short) (-((GameScene.speed / 10) - liftMinSpeed) * liftFactor);
										if (propData[9][e - 14000] > 0) propData[9][e - 14000] = 0;

										if (propData[0][e - 14000] == 531) {
											DifficultyMode.applyImpact(GameScene.speed / 10);
										}

										if (propData[0][e - 14000] >= 501 && propData[0][e - 14000] <= 503) {
											GameScene.hitWall = true;
											// Sets bits 7 when the lateral push is within ±10, bit
											// 2 when it is above, bit 1 when it is below, and adds
											// bit 4 when the prop was lifted.
											if (propData[7][e - 14000] <= 10 && propData[7][e - 14000] >= -10) GameScene.wallHitBits |= 7;
											if (propData[7][e - 14000] > 10) {
												GameScene.wallHitBits |= 2;
											}
											if (propData[7][e - 14000] < -10) {
												GameScene.wallHitBits |= 1;
											}
											if (propData[9][e - 14000] != 0) {
												GameScene.wallHitBits |= 4;
											}
										}
									}
								}
							}
						}
					}
					// The first event past the look-ahead is still tested, but it fails the
					// distance check before the scan stops.
					if (z > GameScene.playerX + lookAhead) scanning = false;
				} else {
					scanning = false;
				}
			}
		}
		// onRamp stays true while any ramp is touched; leftRamp is set on the first call without a
		// touch after being on a ramp.
		if (touch) {
			GameScene.onRamp = true;
		} else if (!touch && GameScene.onRamp) {
			GameScene.onRamp = false;
			GameScene.leftRamp = true;
		}
	}
	/**
	 * Fixed-point motion: each speed is doubled into its accumulator in rows 4 to 6, whole
	 * hundreds move into rows 1 to 3, and the remainder stays. For example, forward speed 4000
	 * adds 8000 and advances the position by 80 with remainder 0.
	 */
	public static void updateProps() {
		for (int k = 0; k < propCount; k++) {
			// 999 props that have only vertical speed are skipped.
			if (propData[7][k] != 0 || propData[8][k] != 0 || (propData[9][k] != 0 && propData[0][k] != 999)) {
				short oldPos = propData[2][k];
				// rows 7-9 are velocities, rows 4-6 keep the fractional remainder
				propData[4][k] += propData[7][k] << 1;
				propData[5][k] += propData[8][k] << 1;
				propData[6][k] += propData[9][k] << 1;
				propData[1][k] += propData[4][k] / 100;
				propData[2][k] += propData[5][k] / 100;
				propData[3][k] += propData[6][k] / 100;
				propData[4][k] = (short) (propData[4][k] % 100);
				propData[5][k] = (short) (propData[5][k] % 100);
				propData[6][k] = (short) (propData[6][k] % 100);

				// Height above 0 means the prop hit the ground; vertical speed is inverted and
				// keeps 75% for type 531 and 60% for others, so 3000 becomes -1800.
				if (propData[3][k] > 0) {
					propData[3][k] = 0;
					propData[9][k] = (short) -propData[9][k];
					int r = propData[0][k];
					r = r == 531 ? 75 : 60;
					propData[9][k] = (short) (propData[9][k] * r / 100);
				}

				// Reorders the prop's code by the sign of its forward speed; oldPos guides the
				// search.
				if (propData[8][k] > 0) moveEvent(oldPos, k + 14000, false);
				if (propData[8][k] < 0) moveEvent(oldPos, k + 14000, true);

				// 10% drag per call; integer truncation brings small speeds to zero, since 1 × 90
				// / 100 is 0.
				propData[7][k] = (short) (propData[7][k] * 90 / 100);
				propData[8][k] = (short) (propData[8][k] * 90 / 100);

				// Gravity of +400 per call; an exact zero becomes -1 so an airborne prop is not
				// mistaken for one at rest.
				if (propData[9][k] != 0) {
					propData[9][k] += 400;
					if (propData[9][k] == 0) propData[9][k] = -1;
					if (propData[0][k] >= 601 && propData[0][k] <= 608) {
						propData[0][k]--;
						if (propData[0][k] < 601) propData[0][k] = 999;
					}
				}
			}
		}
	}
	/**
	 * Throws resting props whose position is in [from, to): vertical speed -4000, and a lateral
	 * speed of 3000 plus a random amount with a sign factor from MathUtil.random(2). Types 551,
	 * 531, 561 and 571 get half the lift and one eighth of the lateral speed.
	 */
	public static void launchPropsInRange(int from, int to) {
		for (int k = 0; k < propCount; k++) {
			if (propData[7][k] == 0 && propData[8][k] == 0 && propData[9][k] == 0 && propData[0][k] != 999) {
				final int pos = propData[2][k];
				if (pos >= from && pos < to) {
					final int type = propData[0][k];
					propData[9][k] = -4000;
					propData[7][k] = (short) ((3000 + MathUtil.random(4000)) * ((MathUtil.random(2) << 1) - 1));
					if (type == 551 || type == 531) {
						propData[9][k] /= 2;
						propData[7][k] /= 8;
					}

					if (type == 561) {
						propData[9][k] /= 2;
						propData[7][k] /= 8;
					}

					if (type == 571) {
						propData[9][k] /= 2;
						propData[7][k] /= 8;
					}
				}
			}
		}
	}
}
