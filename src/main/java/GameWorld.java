public final class GameWorld {
	private static int itemCount = 0, enemyCount = 0, bulletCount = 0, gateCount = 0, obstacleCount = 0;
	public static int eventCount, itemTypeCount = 2, jointsIndex = 1;

	// event queue table - element and enemy
	public static short[] eventQueue;

	// prealloc item tables
	public static short[][] itemData, enemyData, bulletData, obstacleData;
	private static short[][] gateData;

	public static void initQueue() {
		eventCount = 0;
		eventQueue = new short[6667];
	}
	public static void initTables() {
		itemData = new short[3][1666];
		enemyData = new short[3][200];
		bulletData = new short[10][500];
		gateData = new short[2][3];
		obstacleData = new short[100][6];
		itemCount = 0;
		enemyCount = 0;
		bulletCount = 0;
		gateCount = 0;
		obstacleCount = 0;
		itemTypeCount = 1;
	}

	public static int getEventTime(int e) {
		int z = -1;

		if (e == 1) z = GameScene.playerX - RaceRenderer.rowDepths[4]; // event 1: player (position)
		if (e == 9) z = 0 - RaceRenderer.rowDepths[2]; // event 9 (position)

		if (e >= 10 && e <= 12) z = gateData[e - 10][2];	// event 10+n: track gate (3rd value as position)
		if (e >= 100 && e < 11000) z = itemData[2][e - 100]; // event 100+n: item Z- (row 2 as position)
		if (e >= 11000 && e < 14000) z = enemyData[2][e - 11000]; // event 11000+n: enemy Z- (row 2 as position)
		if (e >= 14000 && e < 16000) z = bulletData[2][e - 14000]; // event 14000+n: bullet Z- (row 2 as position)
		if (e >= 16000 && e < 21000) z = ((short[]) null)[e - 16000]; // event 16000+n: no table
		if (e >= 21000 && e < 25000) z = obstacleData[e - 21000][3]; // event 21000+n: obstacle Z- (4th value as position)
		if (e >= 25000 && e < 26000) z = ((short[]) null)[2]; // event 25000+n: no table
		return z;
	}
	private static void enqueue(int e) {
		eventQueue[eventCount] = (short) e;
		eventCount++;
	}

	public static int moveEvent(int startPos, int event, boolean backward) {
		int b;
		int ret = -1, lo = 0, hi = 0;

		hi = eventCount - 1;
		lo = 0;
		b = hi / 2;
		// binary search by event time
		while (ret == -1 && hi - lo > 2) {
			if (eventQueue[b] == event) {
				ret = b;
			} else if (getEventTime(eventQueue[b]) < startPos) {
				lo = b;
				b = (b + hi) / 2;
			} else {
				hi = b;
				b = (lo + hi) / 2;
			}
		}

		// search outward from the last probe
		if (ret == -1) {
			for (int q = 0; ret == -1; q++) {
				if (b + q < eventCount && eventQueue[b + q] == event)
					ret = b + q;
				if (b - q >= 0 && eventQueue[b - q] == event)
					ret = b - q;
			}
		}
		b = ret;

		ret = getEventTime((short) event);

		if (backward && b > 0) {
			int r = b;
			while (r > 0) {
				if (ret < getEventTime(eventQueue[r - 1])) {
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
			int r = b;
			while (r < eventCount - 1) {
				if (ret > getEventTime(eventQueue[r + 1])) {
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
	public static void sortEvents(short[] a, int i, int j) {
		int x = i; int y = j;
		int z = getEventTime(a[(i + j) / 2]);
		while (x <= y) {
			while (getEventTime(a[x]) < z) x++;
			while (getEventTime(a[y]) > z) y--;
			if (x <= y) {
				int temp = a[x]; a[x] = a[y]; a[y] = (short) temp;
				x++; y--;
			}
		}
		if (i < x - 1) sortEvents(a, i, x - 1);
		if (x < j) sortEvents(a, x, j);
	}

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
	public static void addObstacle(int tp, int pos, int p1, int p2, int rampLength, int launchPower) {
		int center = Terrain.terrainProfile[1][pos] & 8191;
		int width = Terrain.terrainProfile[2][pos] & 8191;
		int y1 = center - width / 2, y2 = y1;
		y1 += width * p1 / 100;
		y2 += width * p2 / 100;
		obstacleData[obstacleCount][0] = 401;
		obstacleData[obstacleCount][1] = (short) y1;
		obstacleData[obstacleCount][2] = (short) y2;
		obstacleData[obstacleCount][3] = (short) pos;
		obstacleData[obstacleCount][4] = (short) rampLength;
		obstacleData[obstacleCount][5] = (short) launchPower;
		enqueue(21000 + obstacleCount);
		obstacleCount++;
	}

	public static void addBullet(int tp, int x, int z, int height) {
		// left road edge + x percent of the road width
		int y = Terrain.terrainProfile[1][z] & 8191;
		int width = Terrain.terrainProfile[2][z] & 8191;
		y = y - width / 2 + width * x / 100;
		bulletData[0][bulletCount] = (short) tp;
		bulletData[1][bulletCount] = (short) y;
		bulletData[2][bulletCount] = (short) z;
		bulletData[3][bulletCount] = (short) ((-height << 2) / 4);
		bulletData[4][bulletCount] = 0;
		bulletData[5][bulletCount] = 0;
		bulletData[6][bulletCount] = 0;
		bulletData[7][bulletCount] = 0;
		bulletData[8][bulletCount] = 0;
		bulletData[9][bulletCount] = 0;
		enqueue(14000 + bulletCount);
		bulletCount++;
	}

	public static void scheduleUpdate() {
		enqueue(1);
	}

	public static void updateEntities(int playerIndex, int lookAhead, int frontSpread, int d) {
		int k = playerIndex + 1;
		int halfWidth = (frontSpread << 2) / 4;
		boolean scanning = true;
		boolean touch = false;
		int tx = 0, ty = 0, liftFactor = 0, liftMinSpeed = 0, pushFactor = 100;
		GameScene.wallHitBits = 0;
		GameScene.collided = false;
		GameScene.hitWall = false;
		if (lookAhead > 0) {
			while (scanning) {
				if (k < eventCount) {
					short e = eventQueue[k];
					int z = getEventTime(e);
					k++;
					int y = -1;
					if (e == 1) y = GameScene.playerY;
					if (e == 9) y = 0;
					if (e >= 10 && e <= 12) y = 0;
					if (e >= 100 && e < 11000) y += itemData[1][e - 100];
					if (e >= 11000 && e < 14000) y += enemyData[1][e - 11000];
					if (e >= 14000 && e < 16000) y += bulletData[1][e - 14000];
					if (e >= 16000 && e < 21000) y += ((short[]) null)[e - 16000];
					if (e >= 21000 && e < 25000) y += (obstacleData[e - 21000][2] + obstacleData[e - 21000][1]) / 2;
					if (e >= 25000 && e < 26000) y += ((short[]) null)[1];
					int height = 0;
					int extraHeight = 0;
					if (e >= 14000 && e < 16000) {
						final int type = bulletData[0][e - 14000];
						height = bulletData[3][e - 14000];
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
							extraHeight = bulletData[9][e - 14000] == 0 ? 990 : 0;
							liftFactor = 45;
							pushFactor = 100;
							liftMinSpeed = 0;
							GameScene.bounceFactor = 10;
						}
						if (type == 521) {
							tx = 20;
							ty = 35;
							extraHeight = bulletData[9][e - 14000] == 0 ? 990 : 0;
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
						final int w = obstacleData[e - 21000][2] - obstacleData[e - 21000][1];
						tx = w / 2 - halfWidth;
						ty = 20;
						height = 0;
					}

					ty = (ty << 2) / 4;

					// hit test: lateral range, height window and distance ahead
					if (GameScene.playerY > y - halfWidth - tx && GameScene.playerY < y + halfWidth + tx) {
						if (GameScene.carLift > height - ty && GameScene.carLift - 50 - extraHeight < height) {
							if (z < GameScene.playerX + lookAhead) {
								if (e >= 21000 && e < 25000) {
									touch = true;
									GameScene.rampIndex = e - 21000;
								}
								if (e >= 100 && e < 14000) {
									GameScene.collided = true;
									GameScene.bounceFactor = 200;
								}
								if (e >= 14000 && e < 16000) {
									if (bulletData[0][e - 14000] == 551) {
										DifficultyMode.collectBonus();
										bulletData[0][e - 14000] = 608;
										bulletData[9][e - 14000] = -3000;
									} else if (bulletData[0][e - 14000] == 571) {
										DifficultyMode.applyPrimaryBoost();
										bulletData[0][e - 14000] = 608;
										bulletData[9][e - 14000] = -3000;
									} else if (bulletData[0][e - 14000] == 581) {
										DifficultyMode.applySecondaryBoost();
										bulletData[0][e - 14000] = 608;
										bulletData[9][e - 14000] = -3000;
									} else if (bulletData[0][e - 14000] == 561) {
										// trigger reward
										int rGain = 1000 * LevelData3.levelGrid[GameScene.levelNumber][13];
										GameScene.condition += rGain;
										GameScene.excessWear = 0;
										if (GameScene.condition > 100000) GameScene.condition = 100000;

										GameScene.leftWheelHealth = 100000;
										GameScene.leftWheelDamage = 0;
										GameScene.rightWheelHealth = 100000;
										GameScene.rightWheelDamage = 0;
										GameScene.wheelBroken = false;
										SoundBank.startChannel(29);
										bulletData[0][e - 14000] = 608;
										bulletData[9][e - 14000] = -3000;
									} else if (bulletData[0][e - 14000] != 999 && (bulletData[0][e - 14000] < 601 || bulletData[0][e - 14000] > 608)) {
										GameScene.collided = true;
										final int dy = GameScene.playerY - y;
										bulletData[8][e - 14000] = (short) ((GameScene.speed / 10) * pushFactor / 3);
										bulletData[7][e - 14000] = (short) (-(dy * bulletData[8][e - 14000]) / halfWidth);

										if (bulletData[3][e - 14000] < 0) {
											bulletData[7][e - 14000] = (short) (bulletData[7][e - 14000] * (1000 + bulletData[3][e - 14000]) / 1000);
											bulletData[8][e - 14000] = (short) (bulletData[8][e - 14000] * (1000 + bulletData[3][e - 14000]) / 1000);

											if (bulletData[9][e - 14000] == 0) {
												DifficultyMode.applyDrop(bulletData[3][e - 14000]);

												GameScene.flashing = true;
												if (bulletData[7][e - 14000] < 10 && bulletData[7][e - 14000] > -10) {
													bulletData[7][e - 14000] = (short) (-10 + MathUtil.random(20));
												}
											}
										}
										bulletData[9][e - 14000] = (short) (-((GameScene.speed / 10) - liftMinSpeed) * liftFactor);
										if (bulletData[9][e - 14000] > 0) bulletData[9][e - 14000] = 0;

										if (bulletData[0][e - 14000] == 531) {
											DifficultyMode.applyImpact(GameScene.speed / 10);
										}

										if (bulletData[0][e - 14000] >= 501 && bulletData[0][e - 14000] <= 503) {
											GameScene.hitWall = true;
											if (bulletData[7][e - 14000] <= 10 && bulletData[7][e - 14000] >= -10) GameScene.wallHitBits |= 7;
											if (bulletData[7][e - 14000] > 10) {
												GameScene.wallHitBits |= 2;
											}
											if (bulletData[7][e - 14000] < -10) {
												GameScene.wallHitBits |= 1;
											}
											if (bulletData[9][e - 14000] != 0) {
												GameScene.wallHitBits |= 4;
											}
										}
									}
								}
							}
						}
					}
					if (z > GameScene.playerX + lookAhead) scanning = false;
				} else {
					scanning = false;
				}
			}
		}
		if (touch) {
			GameScene.onRamp = true;
		} else if (!touch && GameScene.onRamp) {
			GameScene.onRamp = false;
			GameScene.leftRamp = true;
		}
	}
	public static void updateBullets() {
		for (int k = 0; k < bulletCount; k++) {
			if (bulletData[7][k] != 0 || bulletData[8][k] != 0 || (bulletData[9][k] != 0 && bulletData[0][k] != 999)) {
				short oldPos = bulletData[2][k];
				// rows 7-9 are velocities, rows 4-6 keep the fractional remainder
				bulletData[4][k] += bulletData[7][k] << 1;
				bulletData[5][k] += bulletData[8][k] << 1;
				bulletData[6][k] += bulletData[9][k] << 1;
				bulletData[1][k] += bulletData[4][k] / 100;
				bulletData[2][k] += bulletData[5][k] / 100;
				bulletData[3][k] += bulletData[6][k] / 100;
				bulletData[4][k] = (short) (bulletData[4][k] % 100);
				bulletData[5][k] = (short) (bulletData[5][k] % 100);
				bulletData[6][k] = (short) (bulletData[6][k] % 100);

				if (bulletData[3][k] > 0) {
					bulletData[3][k] = 0;
					bulletData[9][k] = (short) -bulletData[9][k];
					int r = bulletData[0][k];
					r = r == 531 ? 75 : 60;
					bulletData[9][k] = (short) (bulletData[9][k] * r / 100);
				}

				if (bulletData[8][k] > 0) moveEvent(oldPos, k + 14000, false);
				if (bulletData[8][k] < 0) moveEvent(oldPos, k + 14000, true);

				bulletData[7][k] = (short) (bulletData[7][k] * 90 / 100);
				bulletData[8][k] = (short) (bulletData[8][k] * 90 / 100);

				if (bulletData[9][k] != 0) {
					bulletData[9][k] += 400;
					if (bulletData[9][k] == 0) bulletData[9][k] = -1;
					if (bulletData[0][k] >= 601 && bulletData[0][k] <= 608) {
						bulletData[0][k]--;
						if (bulletData[0][k] < 601) bulletData[0][k] = 999;
					}
				}
			}
		}
	}
	public static void fireBulletsInRange(int from, int to) {
		for (int k = 0; k < bulletCount; k++) {
			if (bulletData[7][k] == 0 && bulletData[8][k] == 0 && bulletData[9][k] == 0 && bulletData[0][k] != 999) {
				final int pos = bulletData[2][k];
				if (pos >= from && pos < to) {
					final int type = bulletData[0][k];
					bulletData[9][k] = -4000;
					bulletData[7][k] = (short) ((3000 + MathUtil.random(4000)) * ((MathUtil.random(2) << 1) - 1));
					if (type == 551 || type == 531) {
						bulletData[9][k] /= 2;
						bulletData[7][k] /= 8;
					}

					if (type == 561) {
						bulletData[9][k] /= 2;
						bulletData[7][k] /= 8;
					}

					if (type == 571) {
						bulletData[9][k] /= 2;
						bulletData[7][k] /= 8;
					}
				}
			}
		}
	}
}
