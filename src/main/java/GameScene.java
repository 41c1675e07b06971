/*
 * Runs a small-screen racing game's per-frame logic, input handling, menu commands, asset staging
 * and painting. Each entry point switches on the screen number from HG.currentScreen(): 0 is the
 * race simulation, and 1 to 5 hand off to Shop, ResultScreen, LevelSelect, MiniGame and Finale.
 * Nearly all state lives in public static fields shared with those classes. handleAction writes
 * steering, braking and latch values, updateFrame turns them into speed, position and wear, and
 * paint reads the result. setupScreen must run for a screen before its updateFrame, handleAction
 * or paint, because it builds the messageBox and other ScrollText objects those methods use. The
 * loading, help and splash painters at the end share drawFade and drawProgress.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

	/**
	 * Extra height added to the car by the lift; it is read elsewhere, since this class only
	 * declares it.
	 */
	public static int carLift;
	public static int playerX;
	public static int playerY;
	/**
	 * Carries the fraction of movement below one unit between frames. Each frame adds speed*2,
	 * moves playerX by the whole 30ths and keeps the remainder. For example, speed 100 adds 200,
	 * so playerX advances 6 and 20 is kept.
	 */
	private static int subPixelAccumulator;
	public static int carHeight = 0;
	public static int jumpSpeed = 0;
	public static int gravity = 0;
	public static int finishX;
	public static int stopX;
	public static int levelWidth;
	public static int viewDepth;
	public static int viewRows;
	/**
	 * Steering pose from 0 to 4. Pressing left steps 0 to 1 to 2, pressing right steps 0 to 3 to
	 * 4, and while isHolding is set updateFrame relaxes it one step per frame back toward 0.
	 */
	public static int steerPose = 0;
	public static int openWorlds = 0;
	public static int rampIndex = 0;
	public static int rampPower = 0;
	/**
	 * Percentage from 0 to 100 of the current ramp segment already covered; liftHeight is 200
	 * times this over 100.
	 */
	private static int rampProgress = 0;
	/**
	 * Height above the terrain added to carHeight while on a ramp or right after a launch.
	 */
	private static int liftHeight = 0;
	public static int speed;
	/**
	 * Terrain height difference just ahead of the car, refreshed at the start of each race frame
	 * and used in the speed change from slope.
	 */
	private static int slopeAhead;
	public static int bounceFactor;
	public static int bounceTimer;
	public static int stumbleTimer;
	public static int warningTimer = 0;
	/**
	 * playerX where the current jump began. The distance flown is handed to applyJumpBonus on
	 * landing.
	 */
	private static int lastJumpX;
	/**
	 * Index of the player's entry in the world event queue, or -1 before one is assigned. Entities
	 * are updated around it only when it is non-negative.
	 */
	public static int playerEventIndex = -1;
	public static int wheelPhase = 0;
	/**
	 * Five-entry ring of look-ahead height deltas, written at segmentIndex once per race frame.
	 */
	public static int[] trackHeights;
	public static int segmentIndex = 0;
	public static int lookAheadIndex = 0;
	public static int wallHitBits = 0;
	public static boolean airborne = false;
	public static boolean descending = false;
	public static boolean collided = false;
	public static boolean hitWall = false;
	public static boolean onRamp = false;
	public static boolean leftRamp = false;
	public static boolean raceStarted = false;
	public static boolean finished = false;
	public static boolean gotStuck = false;
	public static boolean flashing = false;
	public static boolean wheelBroken = false;
	public static boolean fixingWheel = false;
	public static boolean fixTap = false;
	public static boolean ended = false;
	public static boolean checkpointReached = false;
	public static boolean quitRequested = false;
	public static boolean jumpRequested = false;
	public static boolean launched = false;
	public static boolean landed = false;
	public static boolean warned = false;
	public static boolean bumpActive = false;
	public static int bumpHeight;
	public static int coinCount;
	public static int bumpX;
	public static int lastBumpX;
	public static int lives;
	public static int bonus;
	public static int bumpWidth;
	public static int maxDistance;
	public static boolean isHolding = false;
	public static boolean actionDone = false;
	/**
	 * Per-frame change of bounceOffset after landing; see the descending block in updateFrame for
	 * its decay.
	 */
	private static int bounceVelocity = 0;
	private static int bounceOffset = 0;
	public static int raceTicks = 0;
	public static int bonusCount = 0;
	public static int rewardPoints = 0;
	public static int timeLeft = 0;
	public static int slowTicks;
	public static int slowPercent;
	public static int boostTicks;
	public static int boostPercent;
	public static int[] runTimes;
	public static int[] runStunts;
	public static int[] runProgress;
	public static int danceGrade = 80;
	public static int frameCounter;
	public static int stuntPoints = 0;
	public static int stuntPointsMax = 0;
	public static int spawnTimer = 0;
	public static int fadeTimer = 0;
	public static int comboLevel = 0;
	public static int shownStuntPoints = 0;
	public static int rowOffset = 0;
	public static int backgroundOffset = 0;
	public static int burstTimer = 0;
	public static int flashTimer = 0;
	public static int pauseTimer = 0;
	public static int hurtTimer;
	public static int hurtCooldown = 0;
	public static int mapLeft;
	public static int bonusPoints;
	public static int impactPoints;
	public static int dropPoints;
	public static int stompPoints;
	public static int jumpPoints;
	public static int minJumpLength;
	public static int zoom;
	/**
	 * Car animation frame. It is held at 64 before the start and after the finish, falls by 2 per
	 * frame to a floor of 2 while racing, and is set from comboLevel during a burst.
	 */
	private static int spriteFrame = 1;
	/**
	 * Frame counter that wraps from 9999 back to 0. Modulus tests on it space out stuck checks,
	 * vibration pulses and repeated sounds.
	 */
	public static int frameTick = 0;
	public static int carWeight = 100;
	public static int toughness = 100;
	public static int styleRating = 100;
	public static int speedRating = 100;
	public static int handling = 100;
	public static int steerRamp;
	public static int steerHold;
	public static int steerDirection;
	public static int brakePower = 100;
	public static int brakeFactor;
	public static int topSpeed;
	public static int minSpeed;
	public static int heightBonus;
	public static int pickupSpeedPercent;
	public static int pickupSpeedTicks;
	public static int condition;
	public static int excessWear;
	public static int excessWearLimit;
	public static int leftWheelHealth;
	public static int leftWheelDamage;
	public static int rightWheelHealth;
	public static int rightWheelDamage;
	public static int fixSide;
	public static int wearRate;
	public static int targetHeight;
	public static boolean skipRequested = false;
	public static int currentMove = 0;
	public static int moveSlotCount = 0;
	public static int lastHint = 0;
	/**
	 * Per-move rows. Column 1 is set to -1 once a requested jump starts falling.
	 */
	public static int[][] moveSlots;
	/**
	 * Frames left in the current vibration cycle while a wheel is broken; -1 requests that the
	 * cycle length be recomputed on the next frame.
	 */
	public static int ticksUntilReset;
	/**
	 * Length of the current vibration cycle. Pulses happen only in its second half.
	 */
	private static int resetTick;
	public static int levelNumber = 0;
	public static int runNumber = 0;
	public static int driverIndex = 0;
	public static int courseLength = 10000;
	public static int profileLength = 0;
	/**
	 * Passed to RaceRenderer.drawTrack; setupScreen resets it to -1 for each race.
	 */
	private static int selectedSlot;
	public static int rewardFlash = 0;
	public static ScrollText messageBox;
	public static int messageLineHeight;
	public static int messageExtraHeight;
	public static ScrollText titleLine;
	public static ScrollText choiceLine;
	public static ScrollText driverLine;
	public static boolean hasSaved = false;
	/**
	 * Music variant for the race, chosen in setupScreen; the track number played is 2 plus this
	 * value.
	 */
	private static int raceMusic;

	/**
	 * Runs one game step for the current screen.
	 */
	public static void updateFrame() {
		// All per-screen work for one tick is chosen here. Case 0 carries the whole race
		// simulation, and its order matters: steering, speed, entity updates, collisions,
		// position, wear, then jumping and landing.
		switch (HG.currentScreen()) {
		case 0:
			// Taken before playerX moves this frame, so the moveEvent calls near the end
			// reposition the player's event from its pre-move spot.
			int playerEventPos = playerX - RaceRenderer.rowDepths[4];
			slopeAhead = DifficultyMode.heightDelta(playerX, 2);

			// hurtTimer is cleared on the frame the cooldown reaches zero, not when the cooldown
			// is already zero.
			if (hurtCooldown > 0) {
				if (--hurtCooldown <= 0) {
					hurtTimer = 0;
				}
			}

			if (++frameTick >= 10000) {
				frameTick = 0;
			}

			// The pickup bonus returns to 100, the neutral value in the speed cap
			// topSpeed*(heightBonus+pickupSpeedPercent)/200.
			if (pickupSpeedTicks > 0) {
				if (--pickupSpeedTicks == 0) {
					pickupSpeedPercent = 100;
				}
			}

			if (bounceTimer > 0) {
				--bounceTimer;
			}

			if (stumbleTimer > 0) {
				--stumbleTimer;
			}

			// While no steering key is pressed, the pose relaxes 2 to 1 to 0 and 4 to 3 to 0.
			// steerHold also decays by handling/10+1 per frame; handling 100 removes 11 per frame.
			// When steerHold reaches 0, steerDirection is cleared, so the lateral push below
			// becomes zero.
			if (isHolding) {
				if (steerPose == 2) {
					steerPose = 1;
				} else if (steerPose == 1) {
					steerPose = 0;
				} else if (steerPose == 3) {
					steerPose = 0;
				} else if (steerPose == 4) {
					steerPose = 3;
				}

				steerHold -= handling / 10 + 1;

				if (steerHold <= 0) {
					steerDirection = 0;
					steerHold = 0;
				}
			}

			// The stuck test runs once every 10 frames, and only after the first 10 race ticks.
			if (!finished && !ended && frameTick % 10 == 0 && raceTicks > 10) {
				gotStuck = DifficultyMode.checkStuck(playerX);
			}

			if (!finished && !ended && !gotStuck && raceTicks > 1) {
				int accel;
				// Base lateral push grows with steerHold and speed. Shifting left by 2 and then
				// dividing by 4 gives back the same non-negative value. For example, steerHold 10
				// and speed 200 give 12+5+16 = 33.
				accel = (12 + steerHold / 2 + (speed << 3) / 100) << 2;
				accel /= 4;
				// A fixed 75% of the push plus 25% scaled by the handling percentage. With
				// handling 100 the value is unchanged: (33*75 + 33*100*25/100)/100 = 33.
				accel = (accel * 75 + accel * handling * 25 / 100) / 100;

				int accelWeight;
				// The push ramps in over the first steerRamp frames of holding. With steerRamp 4
				// and steerHold 1 the weight is 2/5 of full; from steerHold 4 upward it stays at
				// 5/5.
				accelWeight = steerHold + 1;
				if (accelWeight > steerRamp + 1) {
					accelWeight = steerRamp + 1;
				}
				accel = accel * accelWeight / (steerRamp + 1);

				// Direction 1 moves playerY down, direction 2 moves it up, and any other value
				// means no lateral movement.
				if (steerDirection == 1) {
					accel = -accel;
				} else if (steerDirection != 2) {
					accel = 0;
				}

				playerY += accel << 1;
			}

			DifficultyMode.updateTrackPoints();
			DifficultyMode.updateCombo();
			DifficultyMode.update();

			// Clamps playerY to the road band at playerX, pulled in on each side by a third of the
			// chassis frame width. This runs after steering and the DifficultyMode updates, so the
			// car never ends a frame outside the band.
			if (playerY < Terrain.getRoadCenter(playerX)
					- Terrain.getRoadWidth(playerX) / 2
					+ SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0)
					/ 3) {
				playerY = Terrain.getRoadCenter(playerX)
						- Terrain.getRoadWidth(playerX) / 2
						+ SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 3;
			}

			if (playerY > Terrain.getRoadCenter(playerX)
					+ Terrain.getRoadWidth(playerX) / 2
					- SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 3) {
				playerY = Terrain.getRoadCenter(playerX)
						+ Terrain.getRoadWidth(playerX) / 2
						- SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 3;
			}

			// After the run ends, warningTimer counts up to 20 and queues sound entry 26 once, at
			// 5.
			if (ended && warningTimer < 20) {
				++warningTimer;
				if (warningTimer == 5) {
					SoundBank.queueEntry(26);
				}
			}

			// An ended run coasts down by 7% per frame. When warningTimer reaches 20 the car
			// stops, the result is stored for runNumber and the phase moves to 26. The phase test
			// below 26 makes this happen once.
			if (ended && DifficultyMode.getPhase() < 26) {
				speed = speed * 93 / 100;
				if (warningTimer == 20) {
					speed = 0;
					if (playerX > finishX) {
						// Passing finishX before the timeout counts as reaching the checkpoint.
						checkpointReached = true;
					}
					DifficultyMode.storeSlotResult(runNumber);
					DifficultyMode.setState(26);
				}
			}

			// A stuck car coasts at 7% loss per frame until it is under half of topSpeed, then the
			// result is stored and the phase moves to 26 in the same way.
			if (gotStuck && DifficultyMode.getPhase() < 26) {
				speed = speed * 93 / 100;
				if (speed < topSpeed / 2) {
					speed = 0;
					DifficultyMode.storeSlotResult(runNumber);
					DifficultyMode.setState(26);
				}
			}

			if (playerX > finishX) {
				// Sound 12 is queued only on the first frame past the finish, because finished is
				// set right after the test.
				if (!finished) {
					SoundBank.queueEntry(12);
				}
				finished = true;

				speed = speed * 93 / 100;

				spriteFrame = 64;

				// The car may roll past finishX, but it is stopped dead at stopX.
				if (playerX >= stopX) {
					speed = 0;
				}

				// While still above a third of topSpeed, sound 13 repeats every third frame.
				if (speed > topSpeed / 3) {
					if (frameTick % 3 == 0) {
						SoundBank.queueEntry(13);
					}
				}

				// In phase 20 the run is closed once the car is slow (below 150) and on the
				// ground.
				if (DifficultyMode.getPhase() == 20 && speed < 150 && !airborne) {
					if (ended) {
						checkpointReached = true;
					}

					DifficultyMode.storeSlotResult(runNumber);
					DifficultyMode.setState(26);
				}
			} else {
				if (raceTicks < 10) {
					spriteFrame = 64;
				} else {
					// At tick 10 the countdown phase 11 gives way to racing phase 20.
					if (raceTicks == 10 && DifficultyMode.getPhase() == 11) {
						DifficultyMode.setState(20);
					}
					raceStarted = true;

					// During a burst the frame is (comboLevel<<4)+1; for example, combo 2 gives
					// frame 33. Otherwise it steps down by 2 per frame and never goes below 2.
					if (burstTimer > 0) {
						spriteFrame = (comboLevel << 4) + 1;
					} else if ((spriteFrame -= 2) < 2) {
						spriteFrame = 2;
					}
				}
				// raceTicks stops counting once the phase reaches 26, so it holds the final race
				// time.
				if (DifficultyMode.getPhase() < 26) {
					raceTicks++;
				}

				if (!ended && !gotStuck) {
					if (!airborne) {
						if (raceTicks < 10) {
							// During the first 10 ticks the car gains a fixed 6 per frame,
							// whatever the terrain.
							speed += 6;
						} else if (!fixingWheel) {
							int slope;
							// Speed change from terrain, offset by targetHeight. For example,
							// slopeAhead 3 and targetHeight 60 give -(120-60)/6 = -10. A negative
							// slopeAhead makes this positive.
							slope = -(slopeAhead * 40 - targetHeight) / 6;
							speed += slope;

							// Steering while gaining speed costs (100 - handling/2) per mille each
							// frame; handling 100 keeps 950/1000, a 5% loss.
							if (steerHold > 0 && slope > 0) {
								speed = speed * (1000 - (100 - handling / 2)) / 1000;
							}
						}
					}

					// Any speed from -1 up to below minSpeed gets a +20 push after the start, so
					// the car does not stall. Faster reversing is left alone.
					if (raceTicks >= 10 && speed < minSpeed && speed >= -1) {
						speed += 20;
					}

					// Caps speed at topSpeed scaled by the mean of heightBonus and
					// pickupSpeedPercent. With both at 100 the cap is exactly topSpeed; a 140
					// pickup raises it to 120%.
					if (speed > topSpeed
							* (heightBonus + pickupSpeedPercent) / 200) {
						speed = topSpeed * (heightBonus + pickupSpeedPercent)
								/ 200;
					}
				}

				// raceTicks was 0 at the start of this frame, so it is put back to 0 with speed 0.
				// A race counts up only once raceTicks enters a frame above 0.
				if (raceTicks == 1) {
					raceTicks = 0;
					speed = 0;
				}

			}

			if (playerEventIndex >= 0) {
				// Forward speed is scaled for the entity update as (speed+60)/15, so speed 240
				// passes 20. Reversing passes 0.
				if (speed >= 0) {
					GameWorld.updateEntities(playerEventIndex, (speed + 60) / 15,
							Vehicle.nearWheelSpread, 50);
				} else {
					GameWorld.updateEntities(playerEventIndex, 0,
							Vehicle.nearWheelSpread, 50);
				}
			}

			GameWorld.updateProps();

			if (collided) {
				if (speed > 0) {
					// Impact energy for wear is |bounceFactor*speed|. Above 100 it switches to
					// 4*speed squared over 100; for example, speed 100 gives 400.
					int boost = Math.abs(bounceFactor * speed);
					if (bounceFactor > 100) {
						boost = Math.abs(speed * speed << 2) / 100;
					}

					// Only the non-tough share damages the car: toughness 100 takes no wear from
					// impacts, and toughness 60 takes 40% of the impact value.
					condition -= (100 - toughness) * boost / 100;
					if (bounceFactor > 100) {
						// A heavy hit is reduced to a 10% speed loss, and a 4-frame bounce starts
						// unless one is already running.
						bounceFactor = 10;
						if (bounceTimer < 1) {
							bounceTimer = 4;
						}
					}

					if (bounceFactor > 100) {
						bounceFactor = 10;
						if (bounceTimer < 1) {
							bounceTimer = 4;
						}
					}
					// Hitting a wall above 90% of topSpeed starts a 4-frame stumble and consumes
					// the wall flag.
					if (hitWall && speed > topSpeed * 9 / 10) {
						if (stumbleTimer < 1) {
							stumbleTimer = 4;
						}
						hitWall = false;
					}

					// Speed drops by bounceFactor percent; for example, 10 turns 200 into 180.
					speed -= speed * bounceFactor / 100;
				}

				// A pending flash plays sound 13 and clears the flag. Otherwise an impact plays
				// sound 18 only above a third of the current speed cap (the /600 against the cap's
				// /200).
				if (flashing) {
					flashing = false;
					SoundBank.queueEntry(13);
				} else if (speed > topSpeed
						* (heightBonus + pickupSpeedPercent) / 600) {
					SoundBank.queueEntry(18);
				}
			}

			// Reversing loses 30% per frame. The draw look-ahead index moves back by three times
			// speed, floored at 0.
			if (speed < 0) {
				speed = speed * 70 / 100;

				if ((lookAheadIndex += speed * 3) < 0) {
					lookAheadIndex = 0;
				}
			}

			subPixelAccumulator += speed << 1;
			playerX += subPixelAccumulator / 30;
			subPixelAccumulator %= 30;
			// Wheel rotation phase kept in 0..199. With negative speed Java's % can yield a
			// negative value, which is reset to 0 further down.
			wheelPhase = (wheelPhase + (speed << 1) / 5) % 200;

			// Per-frame wear is (100-toughness)*speed*wearRate/15000. Once condition would go
			// below zero, the overshoot moves into excessWear, condition stays at 0, and passing
			// excessWearLimit ends the run.
			if ((condition -= (100 - toughness) * speed * wearRate / 15000) < 0) {
				excessWear -= condition;
				condition = 0;
				if (excessWear > excessWearLimit) {
					ended = true;
				}
			}

			// Wheel damage and repair apply only while condition is below 75000.
			if (condition < 75000) {
				if (fixingWheel) {
					// Repair rate per frame: 6 normally, 12 on a frame with a fix tap, which is
					// consumed. A tap frame takes 24 off the wheel's damage and adds 1200
					// condition.
					int perFrame = 6;
					if (fixTap) {
						perFrame = 12;
						fixTap = false;
					}

					if (leftWheelDamage > 0 && fixSide == 1) {
						leftWheelDamage -= perFrame << 1;
						condition += perFrame * 100;

						if (leftWheelDamage <= 0) {
							leftWheelDamage = 0;
							// A repaired wheel gets fresh health of 100000 plus a random amount,
							// and fixSide is cleared so the other wheel can be chosen next.
							leftWheelHealth = 100000 + MathUtil.random(100000);
							fixSide = 0;
						}
					}

					if (rightWheelDamage > 0 && fixSide == 2) {
						rightWheelDamage -= perFrame << 1;
						condition += perFrame * 100;
						if (rightWheelDamage <= 0) {
							rightWheelDamage = 0;
							rightWheelHealth = 100000 + MathUtil.random(100000);
							fixSide = 0;
						}
					}

					// Repair mode ends only when both wheels are back to zero damage. Speed bleeds
					// 10% per frame while it lasts.
					if (leftWheelDamage == 0 && rightWheelDamage == 0) {
						fixingWheel = false;
						wheelBroken = false;
					}

					speed = speed * 90 / 100;
				} else if (speed > 0 && !finished) {
					int damageRoll;
					// One random roll per frame: 0 hits the left wheel and 1 hits the right, so at
					// most one wheel is hit per frame. The loss is scaled up as condition falls,
					// through 50000 - condition/3.
					if ((damageRoll = MathUtil.random(20)) == 0) {
						leftWheelHealth -= MathUtil.random(50000 - condition / 3) << 1;
					}

					if (damageRoll == 1) {
						rightWheelHealth -= MathUtil.random(50000 - condition / 3) << 1;
					}

					// A dead wheel gains 2 damage per frame. Reaching over 100 caps it and ends
					// the run. The first break sets ticksUntilReset to -1 so a vibration cycle is
					// scheduled.
					if (leftWheelHealth <= 0) {
						leftWheelHealth = 0;
						leftWheelDamage += 2;
						if (!wheelBroken) {
							ticksUntilReset = -1;
						}

						if (leftWheelDamage > 100) {
							leftWheelDamage = 100;
							ended = true;
						}
						wheelBroken = true;

						// The first wheel to break becomes the repair target unless one is already
						// set.
						if (fixSide == 0) {
							fixSide = 1;
						}
					}

					if (rightWheelHealth <= 0) {
						rightWheelHealth = 0;
						rightWheelDamage += 2;
						if (!wheelBroken) {
							ticksUntilReset = -1;
						}

						if (rightWheelDamage > 100) {
							rightWheelDamage = 100;
							ended = true;
						}

						wheelBroken = true;

						if (fixSide == 0) {
							fixSide = 2;
						}
					}

				}
			}

			if (wheelBroken && !finished) {
				// The more damaged wheel leads; on a tie the right wheel (side 2) is used.
				int stacks = rightWheelDamage;
				int side = 2;
				if (leftWheelDamage > stacks) {
					stacks = leftWheelDamage;
					side = 1;
				}
				if (fixSide == 0) {
					fixSide = side;
				}

				if (ticksUntilReset == -1) {
					// Cycle length is 40*(120-damage)/400 frames. Damage 20 gives 10 frames and
					// damage 100 gives 2, so pulses come faster as the wheel gets worse.
					ticksUntilReset = 40 * (120 - stacks) / 400;
					resetTick = ticksUntilReset;
				}

				if (ticksUntilReset == 0) {
					if (side == 2) {
						stacks = rightWheelDamage;
					}
					if (side == 1) {
						stacks = leftWheelDamage;
					}

					resetTick = 40 * (120 - stacks) / 400;
					ticksUntilReset = resetTick;
				}

				// The countdown is decremented on every frame because it is the first operand. The
				// vibration itself fires only in the second half of the cycle, every sixth frame,
				// and never while repairing, stuck or ended.
				if (--ticksUntilReset > 0
						&& ticksUntilReset <= resetTick / 2
						&& frameTick % 6 == 0
						&& !fixingWheel
						&& !gotStuck
						&& !ended) {
					PlatformUtil.vibrateIfEnabled(200);
				}
			}

			if (wheelPhase < 0) {
				wheelPhase = 0;
			}

			if (speed > 0) {
				playerEventIndex = GameWorld.moveEvent(playerEventPos, 1, false);
			}

			if (speed < 0) {
				playerEventIndex = GameWorld.moveEvent(playerEventPos, 1, true);
			}

			// Stores the look-ahead height delta, projected speed/30 ahead, in the current slot of
			// the five-entry ring.
			trackHeights[segmentIndex] = DifficultyMode.heightDelta(playerX + speed / 30,
					speed / 30);

			if (jumpRequested && !airborne) {
				airborne = true;

				lastJumpX = playerX;
				descending = false;
				launched = true;

				// A requested jump launches with jumpSpeed equal to -20% of speed; speed 150 gives
				// -30, which is under -20 and so queues sound 17. The car starts 200 above the
				// terrain.
				jumpSpeed = -20 * speed / 100;
				carHeight = DifficultyMode.terrainHeightAt(playerX);
				liftHeight = 200;
				carHeight += liftHeight;
				if (jumpSpeed < -20) {
					SoundBank.queueEntry(17);
				}
			}

			if (onRamp) {
				// Climbing a ramp drains rampPower/10 speed per frame.
				speed -= rampPower / 10;

				carHeight = DifficultyMode.terrainHeightAt(playerX);

				short segLen;
				segLen = GameWorld.rampData[rampIndex][4];

				// Columns 3 and 4 of the ramp row act as end x and length in this formula. With
				// length 400, end 1000 and playerX 800, progress is (400-200)*100/400 = 50, so the
				// lift is 100. Out-of-range values are clamped to 0..100.
				rampProgress = ((segLen - (GameWorld.rampData[rampIndex][3] - playerX)) * 100)
						/ segLen;

				if (rampProgress < 0) {
					rampProgress = 0;
				}

				if (rampProgress > 100) {
					rampProgress = 100;
				}

				liftHeight = 200 * rampProgress / 100;
				carHeight += liftHeight;
			}

			// On leaving a ramp the flag is consumed. Moving forward launches with jumpSpeed
			// -rampPower*speed/100 from 200 above the terrain; standing or reversing only halves
			// the lift.
			if (leftRamp) {
				leftRamp = false;
				if (speed > 0) {
					airborne = true;
					lastJumpX = playerX;
					descending = false;

					jumpSpeed = -rampPower * speed / 100;
					carHeight = DifficultyMode.terrainHeightAt(playerX);
					liftHeight = 200;
					carHeight += liftHeight;
					if (jumpSpeed < -20) {
						SoundBank.queueEntry(17);
					}
				} else {
					carHeight = DifficultyMode.terrainHeightAt(playerX);
					liftHeight /= 2;
					carHeight += liftHeight;
				}
			}

			if (!airborne) {
				if (!onRamp) {
					int crestRise;
					// A positive maxTrackHeight (a crest under the car) also launches it, with
					// jumpSpeed equal to -half the rise.
					if ((crestRise = DifficultyMode.maxTrackHeight()) > 0) {
						airborne = true;

						lastJumpX = playerX;
						descending = false;

						if ((jumpSpeed = -crestRise / 2) < -20) {
							SoundBank.queueEntry(17);
						}
					}

					carHeight = DifficultyMode.terrainHeightAt(playerX);
				}
			} else {
				// Height falls by twice jumpSpeed each frame. Landing is taken only while
				// descending (jumpSpeed > 0) and below the terrain, so a launch that starts under
				// ground level is not cut short.
				if ((carHeight -= jumpSpeed << 1) < DifficultyMode.terrainHeightAt(playerX)
						&& jumpSpeed > 0) {
					carHeight = DifficultyMode.terrainHeightAt(playerX);
					airborne = false;

					descending = true;
					// The landing bounce starts at half the fall speed. The horizontal distance
					// flown is scored, and a hard landing above 30 plays sound 19.
					bounceVelocity = jumpSpeed / 2;
					bounceOffset = 0;

					DifficultyMode.applyJumpBonus(playerX - lastJumpX);

					if (jumpSpeed > 30) {
						SoundBank.queueEntry(19);
					}
				}

				// Gravity is applied doubled. From the first falling frame, a pending player jump
				// request is closed: its move slot column 1 becomes -1 and the hint is reset.
				if ((jumpSpeed += gravity << 1) > 0) {
					if (jumpRequested && launched) {
						moveSlots[currentMove][1] = -1;
						lastHint = 0;
						jumpRequested = false;
					}
				}
			}

			if (descending) {
				// Bounce profile: the velocity halves while above 2, then drops by 2 and grows by
				// half once negative, until the offset goes below zero. From 40 the offsets run
				// 40, 60, 70, 75, 77, 77, 74, 67, 54, 32, and then the bounce ends.
				bounceOffset += bounceVelocity;
				if (bounceVelocity > 2) {
					bounceVelocity /= 2;
				} else {
					bounceVelocity -= 2;
					if (bounceVelocity < 0) {
						bounceVelocity = bounceVelocity * 3 / 2;
					}

					if (bounceOffset < 0) {
						bounceOffset = 0;
						descending = false;
					}
				}

				carHeight = DifficultyMode.terrainHeightAt(playerX) - bounceOffset;
			}

			// Advances the trackHeights ring slot through 0..4.
			segmentIndex = (segmentIndex + 1) % 5;
			break;
		case 1:
			// The shop screen only counts down its input delays and arrow highlight timers. When
			// parts changed, items are reapplied and vehicle totals recalculated before the stat
			// animation runs.
			if (++frameTick >= 10000) {
				frameTick = 0;
			}

			if (Shop.keyDelay > 0) {
				--Shop.keyDelay;
			}

			if (Shop.leftArrowTimer > 0) {
				--Shop.leftArrowTimer;
			}

			if (Shop.rightArrowTimer > 0) {
				--Shop.rightArrowTimer;
			}

			if (Shop.upArrowTimer > 0) {
				--Shop.upArrowTimer;
			}

			if (Shop.downArrowTimer > 0) {
				--Shop.downArrowTimer;
			}

			if (Shop.partsChanged) {
				Shop.applyItems();
				Vehicle.recalculateTotals();
			}

			Shop.animateStats();

			if (Shop.messageShown) {
				Shop.updateFade();
				break;
			}
			break;
		case 2:
			ResultScreen.tick();
			break;
		case 3:
			// Level select counts down its input delay and arrow highlights, and steps its message
			// fade while a message is shown.
			if (LevelSelect.keyDelay > 0) {
				--LevelSelect.keyDelay;
			}

			if (LevelSelect.leftArrowTimer > 0) {
				--LevelSelect.leftArrowTimer;
			}

			if (LevelSelect.rightArrowTimer > 0) {
				--LevelSelect.rightArrowTimer;
			}

			if (LevelSelect.messageShown) {
				LevelSelect.tickFade();
				break;
			}
			break;
		case 4:
			// Mini-game timers count down to zero. The fade steps while the intro or result
			// overlay is up, and MiniGame.update runs every frame either way.
			if (MiniGame.keyDelay > 0) {
				--MiniGame.keyDelay;
			}

			if (MiniGame.unusedA > 0) {
				--MiniGame.unusedA;
			}

			if (MiniGame.unusedB > 0) {
				--MiniGame.unusedB;
			}

			if (MiniGame.finished) {
				MiniGame.tickFade();
			}

			MiniGame.update();
			break;
		case 5:
			Finale.tick();
		}
	}

	/**
	 * Posts menu command 7.
	 */
	public static void startGame() {
		// Queues menu command 7 through HG's menu stack.
		HG.pushMenu(new MenuCommand(7));
	}

	/**
	 * Loads assets and sets sprite visibility for a loader type; types 1..6 return 12288 + the screen they load (0..5), the others -1.
	 */
	public static int loadStage(int loaderType) {
		// Sprite lock state is shared, so each stage first unlocks the flag groups of the other
		// stages and then locks its own before the screen is set up.
		switch (loaderType) {
		case 0:
			Scenery.showStageSprites(-1);
			SpriteCache.setLockedByFlag(2, false);
			SpriteCache.setLockedByFlag(4, false);
			SpriteCache.setLockedByFlag(16, false);
			SpriteCache.setLockedByFlag(32, false);
			SpriteCache.setLockedByFlag(64, false);
			SpriteCache.setLockedByFlag(128, false);

			// Case 0 is the one-time start-up path. It marks sounds for preloading, allocates the
			// level and score tables, and then restores the save and loads level data into them.
			Scenery.showMenuSprites(true);

			SoundBank.markPreload(12);
			SoundBank.markPreload(11);
			SoundBank.markPreload(2);
			SoundBank.markPreload(3);
			SoundBank.markPreload(4);
			SoundBank.markPreload(5);
			SoundBank.markPreload(6);
			SoundBank.markPreload(7);
			SoundBank.markPreload(8);
			SoundBank.markPreload(10);
			SoundBank.markPreload(9);

			LevelData.initConstants();
			// Room for 24 levels of 3 rows of 500 shorts, plus a 2-entry size pair per level.
			LevelData.data = new short[24][3][500];
			LevelData.sizes = new short[24][2];
			ValueStore.stateValuesC = new int[21];
			ValueStore.bestTimes = new int[21];
			ValueStore.stateValuesB = new int[21];

			// Every score slot starts at -1, the value any entry keeps if the restore below does
			// not overwrite it.
			for (int j = 0; j < 21; ++j) {
				ValueStore.bestTimes[j] = -1;
				ValueStore.stateValuesC[j] = -1;
				ValueStore.stateValuesB[j] = -1;
			}

			DifficultyMode.initMoveSlots();
			ShapeData.reset();
			HintFlags.init();
			runTimes = new int[3];
			runStunts = new int[3];
			runProgress = new int[3];
			GameSaver.restoreGame(true);
			LevelData.loadTrackProfiles();
			LevelData.loadLevelParams();
			break;
		case 1:
			Scenery.showStageSprites(levelNumber / 3);
			Scenery.showDriverSprites(-1);
			SpriteCache.setLockedByFlag(4, false);
			SpriteCache.setLockedByFlag(64, false);
			SpriteCache.setLockedByFlag(16, false);
			SpriteCache.setLockedByFlag(128, false);
			SpriteCache.setLockedByFlag(2, true);

			// Race stage: each car-part sprite range is unlocked first, then just the wheel,
			// chassis and turret chosen on Vehicle are locked back.
			for (int j = 0; j < 8; ++j) {
				SpriteCache.setSpriteLocked(j + 24, false);
			}

			SpriteCache.setSpriteLocked(Vehicle.wheelSprite, true);

			for (int j = 0; j < 14; ++j) {
				SpriteCache.setSpriteLocked(j + 9, false);
			}

			SpriteCache.setSpriteLocked(Vehicle.chassisSprite, true);

			for (int j = 0; j < 6; ++j) {
				SpriteCache.setSpriteLocked(j + 32, false);
			}

			SpriteCache.setSpriteLocked(Vehicle.turretSprite, true);

			// Five driver sprite groups of 7 entries each. Only the driverIndex entry of each
			// group is locked; driverIndex 2 locks 348, 355, 362, 369 and 376.
			for (int j = 0; j < 7; ++j) {
				SpriteCache.setSpriteLocked(j + 346, false);
				SpriteCache.setSpriteLocked(j + 353, false);
				SpriteCache.setSpriteLocked(j + 360, false);
				SpriteCache.setSpriteLocked(j + 367, false);
				SpriteCache.setSpriteLocked(j + 374, false);
			}

			SpriteCache.setSpriteLocked(346 + driverIndex, true);
			SpriteCache.setSpriteLocked(353 + driverIndex, true);
			SpriteCache.setSpriteLocked(360 + driverIndex, true);
			SpriteCache.setSpriteLocked(367 + driverIndex, true);
			SpriteCache.setSpriteLocked(374 + driverIndex, true);
			Scenery.showMenuSprites(false);
			return 12288;
		case 2:
			Scenery.showStageSprites(-1);
			Scenery.showDriverSprites(-1);
			SpriteCache.setLockedByFlag(2, false);
			SpriteCache.setLockedByFlag(64, false);
			SpriteCache.setLockedByFlag(16, false);
			SpriteCache.setLockedByFlag(128, false);
			SpriteCache.setLockedByFlag(4, true);
			SpriteCache.setSpriteLocked(392, true);
			Scenery.showMenuSprites(false);
			return 12289;
		case 3:
			Scenery.showStageSprites(levelNumber / 3);
			Scenery.showDriverSprites(driverIndex);
			SpriteCache.setLockedByFlag(2, false);
			SpriteCache.setLockedByFlag(64, false);
			SpriteCache.setLockedByFlag(4, false);
			SpriteCache.setLockedByFlag(16, true);
			Scenery.showMenuSprites(false);
			return 12290;
		case 4:
			Scenery.showStageSprites(-1);
			SpriteCache.setLockedByFlag(32, false);

			// Seven blocks of 14 sprites starting at 565, indexed by j; six offsets in each block
			// are locked. For j = 1 these are 579, 580, 581, 584, 589 and 592.
			for (int j = 0; j < 7; ++j) {
				SpriteCache.setSpriteLocked(565 + j * 14, true);
				SpriteCache.setSpriteLocked(566 + j * 14, true);
				SpriteCache.setSpriteLocked(567 + j * 14, true);
				SpriteCache.setSpriteLocked(570 + j * 14, true);
				SpriteCache.setSpriteLocked(575 + j * 14, true);
				SpriteCache.setSpriteLocked(578 + j * 14, true);
			}

			// Two further per-j patterns: every third sprite from 477, and four consecutive
			// sprites in steps of 4 from 497.
			for (int j = 0; j < 7; ++j) {
				SpriteCache.setSpriteLocked(477 + j * 3, true);
				SpriteCache.setSpriteLocked(497 + (j << 2), true);
				SpriteCache.setSpriteLocked(498 + (j << 2), true);
				SpriteCache.setSpriteLocked(499 + (j << 2), true);
				SpriteCache.setSpriteLocked(500 + (j << 2), true);
			}

			SpriteCache.setLockedByFlag(2, false);
			SpriteCache.setLockedByFlag(4, false);
			SpriteCache.setLockedByFlag(16, false);
			SpriteCache.setLockedByFlag(128, false);
			SpriteCache.setLockedByFlag(64, true);
			SpriteCache.setSpriteLocked(437, true);
			SpriteCache.setSpriteLocked(438, true);
			SpriteCache.setSpriteLocked(439, true);
			SpriteCache.setSpriteLocked(440, true);
			SpriteCache.setSpriteLocked(441, true);
			SpriteCache.setSpriteLocked(663, true);
			SpriteCache.setSpriteLocked(664, true);
			Scenery.showMenuSprites(false);
			return 12291;
		case 5:
			Scenery.showStageSprites(levelNumber / 3);
			Scenery.showDriverSprites(driverIndex);
			SpriteCache.setLockedByFlag(2, false);
			SpriteCache.setLockedByFlag(4, false);
			SpriteCache.setLockedByFlag(16, false);
			SpriteCache.setLockedByFlag(64, false);
			SpriteCache.setLockedByFlag(128, true);

			// Three consecutive ranges of 8 sprites, 316 to 339, plus sprite 340.
			for (int j = 0; j < 8; ++j) {
				SpriteCache.setSpriteLocked(j + 316, true);
				SpriteCache.setSpriteLocked(j + 324, true);
				SpriteCache.setSpriteLocked(j + 332, true);
			}

			SpriteCache.setSpriteLocked(340, true);
			Scenery.showMenuSprites(false);
			return 12292;
		case 6:
			Scenery.showStageSprites(levelNumber / 3);
			SpriteCache.setSpriteLocked(675, true);
			Scenery.showMenuSprites(false);
			return 12293;
		case 7:
			// Cases 7 and 8 fall through to the -1 result without loading a screen.
			MoreGamesController.onPause();
			break;
		case 8:
			Scenery.showMenuSprites(true);
		}

		return -1;
	}

	/**
	 * Initializes per-screen state and draw targets for the given screen.
	 */
	public static void setupScreen(int screen) {
		// Each case builds the message box and text lines its screen's handleAction and paint use,
		// so this must run before those for the same screen.
		switch (screen) {
		case 0:
			raceMusic = -1;
			// The loop body runs once. If level parameter 25 has the bit for the random pick set,
			// that pick becomes the music variant; otherwise raceMusic stays -1 and is forced to 0
			// below.
			int pick = MathUtil.random(1);

			for (int j = 0; j < 1; ++j) {
				int mask = 1;

				for (int i = 0; i < pick; ++i) {
					mask <<= 1;
				}

				if ((LevelData.levelParams[levelNumber][25] & mask) == mask) {
					raceMusic = pick;
					j = 1;
				} else {
					pick = 0;
				}
			}

			if (raceMusic < 0) {
				raceMusic = 0;
			}

			SoundBank.setTrack(2 + raceMusic);
			// World queues and tables are reset before the level loads, and row depths are built
			// before the terrain, in this order.
			GameWorld.initQueue();
			GameWorld.initTables();
			DifficultyMode.initState();
			DifficultyMode.loadLevel(levelNumber);
			DifficultyMode.initRunValues();
			levelWidth = 1280;
			selectedSlot = -1;
			rewardFlash = 0;
			messageLineHeight = SpriteCache.getFontHeight(2);
			messageExtraHeight = 0;
			messageBox = new ScrollText(
					(SpriteCache.screenWidth - 2 * RaceRenderer.sideMargin - 2 * SpriteCache
							.getFrameWidthOf(397, 0)),
							messageLineHeight, 0);
			messageBox.setPause(0);
			viewRows = 200;
			RaceRenderer.extraSegments = 100;
			// 200 main view rows are laid out; the far depth returned becomes viewDepth, and 100
			// extra segments are laid out separately.
			viewDepth = RaceRenderer.buildRowDepths(8, 300, viewRows);
			RaceRenderer.buildExtraRowDepths(2, 250, RaceRenderer.extraSegments);
			Terrain.buildTerrain(courseLength);
			Terrain.populateTerrain(levelNumber);
			runNumber = 1;
			// Mode 1 resumes the saved career run; other modes start at run 1. The three per-run
			// tallies are cleared only when a series starts at run 1.
			if (DifficultyMode.getMode() == 1) {
				runNumber = GameSaver.careerRun;
			}
			if (runNumber == 1) {
				for (int i = 0; i < 3; ++i) {
					runTimes[i] = 0;
					runStunts[i] = 0;
					runProgress[i] = 0;
				}
			}
			// The player is enqueued before the sort, so its event takes its place in position
			// order among entries 0..eventCount-1.
			GameWorld.enqueuePlayer();
			GameWorld.sortEvents(GameWorld.eventQueue, 0, GameWorld.eventCount - 1);
			HintFlags.hintsEnabled = false;
			DifficultyMode.setState(0);
			RaceRenderer.layoutHud();
			// The midlet's last-frame time is set after the slow setup work, so the first tick
			// does not measure setup time.
			HG.midlet.lastTime = System.currentTimeMillis();
			break;
		case 1:
			messageLineHeight = SpriteCache.getFontHeight(2);
			messageExtraHeight = 0;
			messageBox = new ScrollText(
					(SpriteCache.screenWidth - 2 * RaceRenderer.sideMargin - 2 * SpriteCache
							.getFrameWidthOf(397, 0)),
							messageLineHeight, 0);
			messageBox.setPause(0);
			Shop.keyLatched = false;
			Shop.init();
			Shop.loadItems(levelNumber, driverIndex);
			ShopView.layout();
			titleLine = new ScrollText(
					(SpriteCache.screenWidth - (ShopView.titleX + 1
							* ShopView.labelGap)), SpriteCache.getFontHeight(0), 5);
			titleLine.setPause(10);
			choiceLine = new ScrollText(
					SpriteCache.screenWidth - (ShopView.itemNameX + 1
							* ShopView.labelGap),
							SpriteCache.getFontHeight(0), 5);
			choiceLine.setPause(10);
			Shop.drawStats();
			Vehicle.recalculateTotals();
			Shop.toughnessShown = toughness;
			Shop.weightShown = carWeight;
			Shop.speedShown = speedRating;
			// Style is shown as a percentage of level parameter 14; style 150 against 120 shows
			// 125.
			Shop.styleShown = styleRating * 100
					/ LevelData.levelParams[levelNumber][14];
			// A hint message takes priority. The mode 1 new-item notice is checked only when no
			// hint is shown, because of the break.
			if (HintFlags.showHints()) {
				Shop.messageShown = true;
				Shop.fadeIn = true;
				Shop.animProgress = 0;
				break;
			}
			if (DifficultyMode.getMode() == 1 && Shop.showNewItems()) {
				Shop.messageShown = true;
				Shop.fadeIn = true;
				Shop.animProgress = 0;
			}
			break;
		case 2:
			levelWidth = 1280;
			messageLineHeight = SpriteCache.getFontHeight(2);
			messageExtraHeight = 0;
			messageBox = new ScrollText(
					(SpriteCache.screenWidth - 2 * RaceRenderer.sideMargin - 2 * SpriteCache
							.getFrameWidthOf(397, 0)),
							messageLineHeight, 0);
			messageBox.setPause(0);
			ResultScreen.initialize();
			ResultView.layout();
			titleLine = new ScrollText(
					(SpriteCache.screenWidth - (ResultView.titleX + 1 * ResultView.margin)),
					SpriteCache.getFontHeight(0), 5);
			titleLine.setPause(10);
			ResultScreen.drawLabel(titleLine, 0, 0);
			ResultScreen.computeScores();
			break;
		case 3:
			LevelSelect.loadSelection();
			LevelSelectView.layout();
			levelWidth = 1280;
			messageLineHeight = SpriteCache.getFontHeight(2);
			messageExtraHeight = 0;
			messageBox = new ScrollText(
					(SpriteCache.screenWidth - 2 * RaceRenderer.sideMargin - 2 * SpriteCache
							.getFrameWidthOf(397, 0)),
							messageLineHeight, 0);
			messageBox.setPause(0);
			titleLine = new ScrollText(LevelSelectView.titleWidth, SpriteCache.getFontHeight(0),
					5);
			titleLine.setPause(20);
			choiceLine = new ScrollText(LevelSelectView.worldNameWidth, SpriteCache.getFontHeight(0),
					5);
			choiceLine.setPause(20);
			driverLine = new ScrollText(LevelSelectView.driverNameWidth, SpriteCache.getFontHeight(0),
					5);
			driverLine.setPause(20);
			int titleId = 0;
			// Title text id by game mode. Any other mode uses id 0.
			switch (DifficultyMode.getMode()) {
			case 1:
				titleId = 65681;
				break;
			case 2:
				titleId = 65705;
				break;
			case 3:
				titleId = 90;
			}
			LevelSelect.drawCenteredText(titleLine, TextTable.getString(titleId),
					0, 16777215, 11254477);
			LevelSelect.drawSelection(true);
			break;
		case 4:
			MiniGame.setup();

			// Cell spacing is 1.5 times the width of this driver's sprite from the 14-sprite
			// blocks at 566.
			int cellSize = SpriteCache.getFrameWidth(566 + ShapeData.getDriver()
					* 14) * 3 / 2;
			MiniGameLayout.floorTop = SpriteCache.screenHeight / 2;
			MiniGameLayout.rowSpan = SpriteCache.getFrameHeight(669)
					+ 4;
			// floorTop moves down by half a row span, and rowLeft is one span above the new
			// floorTop.
			MiniGameLayout.rowLeft = (MiniGameLayout.floorTop += MiniGameLayout.rowSpan / 2) - MiniGameLayout.rowSpan;
			MiniGameLayout.marginX = SpriteCache.screenWidth / 4;

			int cellCount = MiniGame.getCellCount();

			MiniGameLayout.centerX = SpriteCache.screenWidth / 2;
			MiniGameLayout.centerRowY = (SpriteCache.screenHeight + MiniGameLayout.floorTop)
					/ 2;
			// The gap shares the space left after the cells among cellCount-1 gaps plus 6 more.
			// Width 240 with 3 cells of 30 gives (240-90)/8 = 18.
			MiniGameLayout.colGap = (SpriteCache.screenWidth - cellCount * cellSize)
					/ (cellCount - 1 + 6);

			// Three cells: one centered and raised, and two to the sides and lowered, each offset
			// by a tenth of floorTop.
			if (cellCount == 3) {
				MiniGame.cells[0][0] = MiniGameLayout.centerX;
				MiniGame.cells[0][1] = MiniGameLayout.centerRowY - MiniGameLayout.floorTop / 10;
				MiniGame.cells[1][0] = MiniGameLayout.centerX - MiniGameLayout.colGap
						- cellSize;
				MiniGame.cells[1][1] = MiniGameLayout.centerRowY + MiniGameLayout.floorTop / 10;
				MiniGame.cells[2][0] = MiniGameLayout.centerX + MiniGameLayout.colGap
						+ cellSize;
				MiniGame.cells[2][1] = MiniGameLayout.centerRowY + MiniGameLayout.floorTop / 10;
			}

			// Four cells form a staggered line from left to right, with heights from a fifth and a
			// tenth of floorTop about the middle row.
			if (cellCount == 4) {
				MiniGame.cells[0][0] = MiniGameLayout.centerX
						+ (cellSize + MiniGameLayout.colGap) / 2;
				MiniGame.cells[0][1] = MiniGameLayout.centerRowY - MiniGameLayout.floorTop / 5;
				MiniGame.cells[1][0] = MiniGameLayout.centerX - 3
						* (cellSize + MiniGameLayout.colGap) / 2;
				MiniGame.cells[1][1] = MiniGameLayout.centerRowY - MiniGameLayout.floorTop / 10;
				MiniGame.cells[2][0] = MiniGameLayout.centerX + 3
						* (cellSize + MiniGameLayout.colGap) / 2;
				MiniGame.cells[2][1] = MiniGameLayout.centerRowY + MiniGameLayout.floorTop / 10;
				MiniGame.cells[3][0] = MiniGameLayout.centerX - (cellSize + MiniGameLayout.colGap)
						/ 2;
				MiniGame.cells[3][1] = MiniGameLayout.centerRowY + MiniGameLayout.floorTop / 5;
			}

			levelWidth = 1280;
			messageLineHeight = SpriteCache.getFontHeight(2);
			messageExtraHeight = 0;
			messageBox = new ScrollText(
					(SpriteCache.screenWidth - 2 * RaceRenderer.sideMargin - 2 * SpriteCache
							.getFrameWidthOf(397, 0)),
							messageLineHeight, 0);
			messageBox.setPause(0);

			// The intro text is loaded only when no hint is shown. The finished flag is set with a
			// fade-in so the overlay appears before play and is dismissed with button 6 or 7.
			if (!HintFlags.showHints()) {
				LevelSelect.showMessage(messageBox, TextTable.getString(65680),
						-1, true);
			}

			MiniGame.finished = true;
			MiniGame.fadingIn = true;
			MiniGame.fadeAlpha = 0;
			break;
		case 5:
			levelWidth = 1280;
			messageLineHeight = SpriteCache.getFontHeight(2);
			messageExtraHeight = 0;
			// The finale box is narrower only by the side margins, without the sprite allowance
			// the other screens subtract.
			messageBox = new ScrollText(
					(SpriteCache.screenWidth - 2 * RaceRenderer.sideMargin),
					messageLineHeight, 0);
			messageBox.setPause(0);
			Finale.reset();
		}
	}

	/**
	 * Handles a menu command with its argument, updating values and triggering menu actions.
	 */
	public static void onMenuCommand(int command, int arg) {
		switch (command) {
		case 2:
			// The hundreds digit of arg picks the mode. 0 opens menu 2 when a save exists, or else
			// starts a fresh mode 1 game; 2 selects mode 2 and 1 selects mode 3.
			if (arg / 100 == 0) {
				if (hasSaved) {
					HG.openMenu(2);
				} else {
					GameSaver.resetGame();
					DifficultyMode.setMode(1);

					HG.postEvent(8196);
				}
			}

			if (arg / 100 == 2) {
				DifficultyMode.setMode(2);

				HG.postEvent(8196);
			}

			if (arg / 100 == 1) {
				DifficultyMode.setMode(3);

				HG.postEvent(8196);
			}
			break;
		case 3:
			break;
		case 5:
		case 6:
			HG.popMenu();
			HG.openMenu(0);
			break;
		case 8:
			// Sets skipRequested, which lets left and right change the selection on the level
			// select screen even in mode 1, and sets openWorlds to 7.
			skipRequested = true;
			openWorlds = 7;

			PlatformUtil.vibrateIfEnabled(200);
			break;
		case 9:
			switch (HG.currentScreen()) {
			case 0:
				// In a race this moves the finish 50 units ahead and fills the stunt score. In the
				// mini-game it marks the goal met with 1 tick left. Other screens post an event
				// instead.
				finishX = playerX + 50;
				stuntPoints = stuntPointsMax;
				shownStuntPoints = stuntPointsMax;
				break;
			case 4:
				MiniGame.solvedTicks = MiniGame.goal;
				MiniGame.progress = 100;
				MiniGame.timeLeft = 1;
				break;
			default:
				HG.postEvent(8198);
			}
			HG.popMenu();

			PlatformUtil.vibrateIfEnabled(200);
			break;
		case 10:
			switch (HG.currentScreen()) {
			case 0:
				// Ending a race goes through the normal ended path in updateFrame; the mini-game
				// is cut to its last tick.
				ended = true;
				break;
			case 4:
				MiniGame.timeLeft = 1;
			}
			HG.popMenu();

			PlatformUtil.vibrateIfEnabled(200);
			break;
		case 11:
			ended = true;
			quitRequested = true;
			HG.popMenu();
			break;
		case 12:
			GameSaver.restoreGame(false);
			DifficultyMode.setMode(1);
			levelNumber = GameSaver.careerLevel;
			runNumber = GameSaver.careerRun;
			LevelSelect.cursorLine = 1;

			// The saved career stage 0 to 4 maps to events 8193 to 8197; any other value posts
			// nothing.
			switch (GameSaver.careerStage) {
			case 0:
				HG.postEvent(8193);
				break;
			case 1:
				HG.postEvent(8194);
				break;
			case 2:
				HG.postEvent(8195);
				break;
			case 3:
				HG.postEvent(8196);
				break;
			case 4:
				HG.postEvent(8197);
			}

			break;
		case 13:
			GameSaver.resetGame();
			DifficultyMode.setMode(1);
			LevelSelect.cursorLine = 1;
			HG.postEvent(8196);
			break;
		case 14:
			HintFlags.clearFlags();
			GameSaver.saveState();
			break;
		case 15:
			// Clears the stateValuesC and bestTimes tables but keeps stateValuesB, then saves.
			for (int i = 0; i < 21; ++i) {
				ValueStore.stateValuesC[i] = -1;
				ValueStore.bestTimes[i] = -1;
			}

			GameSaver.saveState();
			break;
		case 16:
			HG.setValue(0, 0);
			// When HG options 4 and 5 are both 0, value 4 is set to 100.
			if (HG.getOption(4) == 0
					&& HG.getOption(5) == 0) {
				HG.setValue(4, 100);
			}

			HG.topMenu().refreshRows(0);
			SoundBank.stopAll();
			SoundBank.playEntry(0);
			break;
		case 17:
			HG.setValue(4, 0);
			HG.setValue(5, 0);
			HG.topMenu().refreshRows(0);
		}
	}

	/**
	 * Processes input for the current screen and updates state in place. Always returns false.
	 */
	public static boolean handleAction(int button) {
		// Button codes 2 to 8 are read per screen. Up and down (2 and 5) scroll an open message by
		// half a line and otherwise move or brake, and 8 opens a menu.
		switch (HG.currentScreen()) {
		case 0:
			if (button == 2) {
				// Phases 2, 31 and 41 show a scrollable message, so up scrolls instead of driving.
				if (DifficultyMode.getPhase() == 2 || DifficultyMode.getPhase() == 31 || DifficultyMode.getPhase() == 41) {
					messageBox.scrollBy(-messageLineHeight / 2);
				} else {
					// Up gives a +20 push only when the car is below a quarter of topSpeed, still
					// racing, and not stuck. Setting isHolding lets steering relax and clears the
					// repair target.
					if (playerX < finishX && !ended && !gotStuck
							&& speed <= topSpeed / 4) {
						speed += 20;
					}

					isHolding = true;
					fixSide = 0;
				}
			} else if (button == 5) {
				if (DifficultyMode.getPhase() == 2 || DifficultyMode.getPhase() == 31 || DifficultyMode.getPhase() == 41) {
					messageBox.scrollBy(messageLineHeight / 2);
				} else {
					// The warning sound plays at most once until resetState clears warned, and
					// only when braking above a fifth of topSpeed.
					if (!warned) {
						warned = true;

						if (speed > topSpeed / 5) {
							SoundBank.queueEntry(25);
						}
					}

					// brakeFactor is per mille; 900 keeps 90% of the speed on each brake frame.
					speed = speed * brakeFactor / 1000;
					isHolding = true;
				}
			} else if (button == 3) {
				// Left press: 0 goes to 1, 1 to 2, 3 to 0 and 4 to 3. Pose 2 is not allowed when
				// standing still.
				if (steerPose == 0) {
					steerPose = 1;
				} else if (steerPose == 1) {
					steerPose = 2;
				} else if (steerPose == 3) {
					steerPose = 0;
				} else if (steerPose == 4) {
					steerPose = 3;
				} else {
					steerPose = 2;
				}

				if (steerPose == 2 && speed == 0) {
					steerPose = 1;
				}

				isHolding = false;
				// Repeating the same direction builds steerHold; switching direction restarts it
				// at 0.
				if (steerDirection == 1) {
					++steerHold;
				} else {
					steerHold = 0;
					steerDirection = 1;
				}
			} else if (button == 4) {
				// Right press mirrors left: 0 goes to 3, 3 to 4, 1 to 0 and 2 to 1, with pose 4
				// refused at standstill.
				if (steerPose == 0) {
					steerPose = 3;
				} else if (steerPose == 3) {
					steerPose = 4;
				} else if (steerPose == 1) {
					steerPose = 0;
				} else if (steerPose == 2) {
					steerPose = 1;
				} else {
					steerPose = 4;
				}

				if (steerPose == 4 && speed == 0) {
					steerPose = 3;
				}

				isHolding = false;
				if (steerDirection == 2) {
					++steerHold;
				} else {
					steerHold = 0;
					steerDirection = 2;
				}
			} else if (button == 6) {
				// While hints are on, the first press of button 6 or 7 advances the hint state.
				// After that, or without hints, the action goes to DifficultyMode.handleAction.
				if (HintFlags.hintsEnabled && !actionDone) {
					DifficultyMode.advanceState();
				} else {
					DifficultyMode.handleAction();
				}

				actionDone = true;
			} else if (button == 7) {
				if (HintFlags.hintsEnabled && !actionDone) {
					DifficultyMode.advanceState();
				} else if (DifficultyMode.getPhase() == 31 || DifficultyMode.getPhase() == 41) {
					DifficultyMode.advanceState();
				} else {
					DifficultyMode.handleAction();
					actionDone = true;
				}
			} else if (button == 8) {
				if (DifficultyMode.getPhase() == 31) {
					DifficultyMode.exitRace();
				} else {
					HG.openMenu(5);
				}
			}
			break;
		case 1:
			if (button == 2) {
				if (Shop.messageShown) {
					messageBox.scrollBy(-messageLineHeight / 2);
				} else if (Shop.keyDelay <= 0) {
					// slotBase is the cursor row inside the visible window and slotOffset the
					// scroll. Moving above row 0 scrolls the list up, and both are clamped at 0;
					// keyDelay spaces repeats 3 frames apart.
					Shop.keyDelay = 3;
					Shop.upArrowTimer = 2;
					if (--Shop.slotBase < 0) {
						++Shop.slotBase;
						if (--Shop.slotOffset < 0) {
							++Shop.slotOffset;
						}
					}
					Shop.drawStats();
				}
			} else if (button == 5) {
				if (Shop.messageShown) {
					messageBox.scrollBy(messageLineHeight / 2);
				} else if (Shop.keyDelay <= 0) {
					Shop.drawStats();
					Shop.keyDelay = 3;
					Shop.downArrowTimer = 2;
					// Moving past the last visible row scrolls instead. The scroll stops at
					// slotCount - visibleRows; with 10 slots and 4 rows the offset tops out at 6.
					if (++Shop.slotBase >= Shop.visibleRows) {
						--Shop.slotBase;
						if (++Shop.slotOffset > Shop.slotCount - Shop.visibleRows) {
							--Shop.slotOffset;
						}
					}
					Shop.drawStats();
				}
			} else if (button == 3) {
				if (Shop.keyDelay <= 0 && !Shop.messageShown) {
					Shop.leftArrowTimer = 2;
					Shop.keyDelay = 3;
					Shop.partsChanged = true;
					// Column 2 of the selected item is its chosen option, kept in 0..column1-1 by
					// these two buttons.
					if (Shop.itemSlots[Shop.slotBase + Shop.slotOffset][2] > 0) {
						--Shop.itemSlots[Shop.slotBase + Shop.slotOffset][2];
					}
					Shop.drawStats();
				}
			} else if (button == 4) {
				if (Shop.keyDelay <= 0 && !Shop.messageShown) {
					Shop.rightArrowTimer = 2;
					Shop.keyDelay = 3;
					Shop.partsChanged = true;
					if (Shop.itemSlots[Shop.slotBase + Shop.slotOffset][2] < Shop.itemSlots[Shop.slotBase + Shop.slotOffset][1] - 1) {
						++Shop.itemSlots[Shop.slotBase + Shop.slotOffset][2];
					}
					Shop.drawStats();
				}
			} else if (button == 6) {
				// keyLatched makes one press act once until resetState clears it. An open message
				// steps through finish-fade-in, close, or start-fade-out; with no message, the
				// item's hint is opened.
				if (!Shop.keyLatched) {
					Shop.keyLatched = true;
					if (Shop.messageShown) {
						if (Shop.fadeIn) {
							Shop.fadeIn = false;
							Shop.animProgress = 1000;
						} else if (Shop.fadeOut) {
							Shop.fadeOut = false;
							Shop.messageShown = false;
							Shop.animProgress = 0;
						} else {
							Shop.fadeOut = true;
						}
					} else {
						Shop.drawHint(messageBox,
								Shop.itemSlots[Shop.slotBase + Shop.slotOffset][0],
								Shop.itemRows[Shop.slotBase + Shop.slotOffset][Shop.itemSlots[Shop.slotBase + Shop.slotOffset][2]]);
						Shop.fadeIn = true;
						Shop.messageShown = true;
						Shop.animProgress = 0;
					}
				}
			} else if (button == 7) {
				if (!Shop.keyLatched) {
					Shop.keyLatched = true;
					if (Shop.messageShown) {
						Shop.messageShown = false;
						Shop.fadeIn = false;
						Shop.fadeOut = false;
						Shop.animProgress = 0;
					} else {
						// Leaving the shop requires carWeight of at most 80. Otherwise a message
						// and sound 27 are shown instead. In mode 1, career stage 4 is saved
						// first.
						if (carWeight <= 80) {
							if (DifficultyMode.getMode() == 1) {
								GameSaver.careerStage = 4;
								GameSaver.saveState();
							}

							HG.postEvent(8197);
						} else {
							LevelSelect.showMessage(messageBox, TextTable.getString(65639), -1, true);
							Shop.fadeIn = true;
							Shop.messageShown = true;
							Shop.animProgress = 0;
							SoundBank.queueEntry(27);
						}
					}
				}
			} else if (button == 8) {
				if (!Shop.keyLatched) {
					Shop.keyLatched = true;
					if (Shop.messageShown) {
						Shop.messageShown = false;
						Shop.fadeIn = false;
						Shop.fadeOut = false;
						Shop.animProgress = 0;
					} else {
						HG.openMenu(4);
					}
				}
			}
			break;
		case 2:
			if (button == 2) {
				if (ResultScreen.messageShown) {
					messageBox.scrollBy(-messageLineHeight / 2);
				}
			} else if (button == 5) {
				if (ResultScreen.messageShown) {
					messageBox.scrollBy(messageLineHeight / 2);
				}
			} else if (button == 6) {
				if (!ResultScreen.keyLatched) {
					ResultScreen.keyLatched = true;
					ResultScreen.advanceState();
					// Advances once, and once more when the new stage's state is 1.
					if (ResultScreen.stageStates[ResultScreen.currentStage] == 1) {
						ResultScreen.advanceState();
					}
					ResultView.timer = 1000;
				}
			} else if (button == 7) {
				if (!ResultScreen.keyLatched) {
					ResultScreen.keyLatched = true;
					// Below state 99, every stage is marked 2 and the screen jumps to stage 3,
					// with both totals set to four times the average score.
					if (ResultScreen.stageStates[ResultScreen.currentStage] >= 99) {
						ResultScreen.advanceState();
						ResultScreen.advanceState();
					} else {
						for (int i = 0; i < 4; ++i) {
							ResultScreen.stageStates[i] = 2;
						}
						ResultScreen.currentStage = 3;
						ResultScreen.advanceState();
						ResultScreen.totalScore = ResultScreen.averageScore << 2;
						ResultScreen.displayScore = ResultScreen.averageScore << 2;
					}
					ResultView.timer = 1000;
				}
			} else if (button == 8) {
				HG.openMenu(4);
			}
			break;
		case 3:
			if (button == 2) {
				if (LevelSelect.messageShown) {
					messageBox.scrollBy(-messageLineHeight / 2);
				} else if (LevelSelect.keyDelay <= 0) {
					LevelSelect.keyDelay = 3;
					if (--LevelSelect.cursorLine < 0) {
						++LevelSelect.cursorLine;
					}
					if (LevelSelect.cursorLine >= 1 && LevelSelect.cursorLine <= 3) {
						LevelSelect.selectedCol = LevelSelect.cursorLine - 1;
					}
				}
			} else if (button == 5) {
				if (LevelSelect.messageShown) {
					messageBox.scrollBy(messageLineHeight / 2);
				} else if (LevelSelect.keyDelay <= 0) {
					LevelSelect.keyDelay = 3;
					if (++LevelSelect.cursorLine >= 5) {
						--LevelSelect.cursorLine;
					}
					if (LevelSelect.cursorLine >= 1 && LevelSelect.cursorLine <= 3) {
						LevelSelect.selectedCol = LevelSelect.cursorLine - 1;
					}
				}
			} else if (button == 3) {
				if (LevelSelect.keyDelay <= 0 && !LevelSelect.messageShown) {
					LevelSelect.leftArrowTimer = 2;
					LevelSelect.keyDelay = 3;
					if (LevelSelect.cursorLine == 0) {
						if (DifficultyMode.getMode() != 2) {
							if (DifficultyMode.getMode() == 1 && !skipRequested) {
								break;
							}
							LevelSelect.selectedDriver = --LevelSelect.selectedRow;
							LevelSelect.drawSelection(false);
						} else {
							--LevelSelect.selectedRow;
							LevelSelect.drawSelection(false);
						}
					}
					if (LevelSelect.cursorLine >= 1 && LevelSelect.cursorLine <= 3
							&& (DifficultyMode.getMode() != 1 || skipRequested)) {
						--LevelSelect.selectedRow;
						LevelSelect.selectedCol = LevelSelect.cursorLine - 1;
						if (DifficultyMode.getMode() != 2) {
							LevelSelect.selectedDriver = LevelSelect.selectedRow;
						}
						LevelSelect.drawSelection(false);
					}
					if (LevelSelect.cursorLine == 4) {
						if (DifficultyMode.getMode() != 2) {
							if (DifficultyMode.getMode() == 1 && !skipRequested) {
								break;
							}
							LevelSelect.selectedDriver = --LevelSelect.selectedRow;
							LevelSelect.drawSelection(false);
						} else {
							--LevelSelect.selectedDriver;
							LevelSelect.drawSelection(false);
						}
					}
				}
			} else if (button == 4) {
				if (LevelSelect.keyDelay <= 0 && !LevelSelect.messageShown) {
					LevelSelect.rightArrowTimer = 2;
					LevelSelect.keyDelay = 3;
					if (LevelSelect.cursorLine == 0) {
						if (DifficultyMode.getMode() != 2) {
							if (DifficultyMode.getMode() == 1 && !skipRequested) {
								break;
							}
							LevelSelect.selectedDriver = ++LevelSelect.selectedRow;
							LevelSelect.drawSelection(false);
						} else {
							++LevelSelect.selectedRow;
							LevelSelect.drawSelection(false);
						}
					}
					if (LevelSelect.cursorLine >= 1 && LevelSelect.cursorLine <= 3
							&& (DifficultyMode.getMode() != 1 || skipRequested)) {
						++LevelSelect.selectedRow;
						LevelSelect.selectedCol = LevelSelect.cursorLine - 1;
						if (DifficultyMode.getMode() != 2) {
							LevelSelect.selectedDriver = LevelSelect.selectedRow;
						}
						LevelSelect.drawSelection(false);
					}
					if (LevelSelect.cursorLine == 4) {
						if (DifficultyMode.getMode() != 2) {
							if (DifficultyMode.getMode() == 1 && !skipRequested) {
								break;
							}
							LevelSelect.selectedDriver = ++LevelSelect.selectedRow;
							LevelSelect.drawSelection(false);
						} else {
							++LevelSelect.selectedDriver;
							LevelSelect.drawSelection(false);
						}
					}
				}
			} else if (button == 6) {
				if (!LevelSelect.keyLatched) {
					LevelSelect.keyLatched = true;
					if (LevelSelect.messageShown) {
						if (LevelSelect.fadingIn) {
							LevelSelect.fadingIn = false;
							LevelSelect.fadeAlpha = 1000;
						} else if (LevelSelect.fadingOut) {
							LevelSelect.fadingOut = false;
							LevelSelect.messageShown = false;
							LevelSelect.fadeAlpha = 0;
						} else {
							LevelSelect.fadingOut = true;
						}
					} else {
						if (LevelSelect.cursorLine >= 1 && LevelSelect.cursorLine <= 3) {
							if (LevelSelect.selectedCol == LevelSelect.cursorLine - 1) {
								LevelSelect.confirmSelection();
							} else {
								LevelSelect.selectedCol = LevelSelect.cursorLine - 1;
							}
						}
						if (LevelSelect.cursorLine == 0) {
							LevelSelect.showMessage(messageBox, TextTable.getString(43 + LevelSelect.selectedRow), -1, true);
							LevelSelect.messageShown = true;
							LevelSelect.fadingIn = true;
						}
						if (LevelSelect.cursorLine == 4) {
							LevelSelect.showMessage(messageBox, TextTable.getString(105 + LevelSelect.selectedDriver), -1, true);
							LevelSelect.messageShown = true;
							LevelSelect.fadingIn = true;
						}
					}
				}
			} else if (button == 7) {
				if (LevelSelect.messageShown) {
					LevelSelect.messageShown = false;
					LevelSelect.fadingIn = false;
					LevelSelect.fadingOut = false;
					LevelSelect.fadeAlpha = 0;
				} else {
					LevelSelect.confirmSelection();
				}
			} else if (button == 8) {
				if (LevelSelect.messageShown) {
					LevelSelect.messageShown = false;
					LevelSelect.fadingIn = false;
					LevelSelect.fadingOut = false;
					LevelSelect.fadeAlpha = 0;
				} else {
					HG.pushMenu(new MenuCommand(0));
					HG.openMenu(1);
				}
			}
			break;
		case 4:
			if (button == 2) {
				// Directions map to cells: up toggles cell 0, left 1, right 2, and down toggles
				// cell 3 only when there are more than 3 cells.
				if (MiniGame.finished) {
					messageBox.scrollBy(-messageLineHeight / 2);
				} else if (MiniGame.keyDelay <= 0) {
					MiniGame.keyDelay = 2;
					MiniGame.toggleCell(0);
				}
			} else if (button == 5) {
				if (MiniGame.finished) {
					messageBox.scrollBy(messageLineHeight / 2);
				} else if (MiniGame.keyDelay <= 0) {
					MiniGame.keyDelay = 2;
					if (MiniGame.getCellCount() > 3) {
						MiniGame.toggleCell(3);
					}
				}
			} else if (button == 3) {
				if (MiniGame.keyDelay <= 0 && !MiniGame.finished) {
					MiniGame.keyDelay = 2;
					MiniGame.toggleCell(1);
				}
			} else if (button == 4) {
				if (MiniGame.keyDelay <= 0 && !MiniGame.finished) {
					MiniGame.keyDelay = 2;
					MiniGame.toggleCell(2);
				}
			} else if (button == 6) {
				if (!MiniGame.fireHeld) {
					MiniGame.fireHeld = true;
					// With the overlay up, presses finish the fade-in, start the fade-out, or
					// close it. Closing after a win returns to the menu; otherwise play starts.
					if (MiniGame.finished) {
						if (MiniGame.fadingIn) {
							MiniGame.fadingIn = false;
							MiniGame.fadeAlpha = 1000;
						} else if (MiniGame.fadingOut) {
							MiniGame.fadingOut = false;
							MiniGame.finished = false;
							MiniGame.fadeAlpha = 0;
							if (MiniGame.won) {
								MiniGame.returnToMenu();
							} else {
								MiniGame.startPlay();
							}
						} else {
							MiniGame.fadingOut = true;
						}
					}
				}
			} else if (button == 7) {
				// Button 7 skips the overlay straight into play when not running. A won game
				// returns to the menu.
				if (!MiniGame.running && MiniGame.finished) {
					MiniGame.finished = false;
					MiniGame.fadingIn = false;
					MiniGame.fadingOut = false;
					MiniGame.fadeAlpha = 0;
					MiniGame.startPlay();
				}
				if (MiniGame.won) {
					MiniGame.returnToMenu();
				}
			} else if (button == 8) {
				HG.openMenu(4);
			}
			break;
		case 5:
			if (button == 7) {
				HG.openMenu(0);
			} else if (button == 8) {
				HG.openMenu(4);
			}
			break;
		}
		return false;
	}

	/**
	 * Resets screen-local input state and timers. Always returns false.
	 */
	public static boolean resetState() {
		// Clears the latches and delays handleAction sets, so the next press acts again. In a race
		// it also sets isHolding so steering relaxes and re-arms the brake warning.
		switch (HG.currentScreen()) {
		case 0:
			isHolding = true;
			actionDone = false;
			warned = false;
			fixSide = 0;
			break;
		case 1:
			Shop.keyDelay = 0;
			Shop.keyLatched = false;
			break;
		case 2:
			ResultScreen.keyLatched = false;
			break;
		case 3:
			LevelSelect.keyDelay = 0;
			LevelSelect.keyLatched = false;
			break;
		case 4:
			MiniGame.fireHeld = false;
		}

		return false;
	}

	/**
	 * Processes a special input code, triggering a related action or state transition.
	 */
	public static void handleCode(long code) {
		// Only this exact code opens menu 6 and clears the busy state; any other code does
		// nothing.
		if (code == 4461367L) {
			HG.openMenu(6);
			HG.setBusy(false);
		}
	}

	/**
	 * Paints the current screen's visuals and HUD elements into the provided graphics context.
	 */
	public static void paint(Graphics gr) {
		switch (HG.currentScreen()) {
		case 0:
			SpriteCache.fillScreen(gr, 0);

			// Walks the position-sorted event queue from lookAheadIndex to the first event beyond
			// the farthest visible row, and keeps the index one before it. An end marker of -1
			// sets the index to -1, which is reset to 0 on the next paint.
			if (lookAheadIndex < 0) {
				lookAheadIndex = 0;
			}
			int eventTime = GameWorld.getEventPosition(GameWorld.eventQueue[lookAheadIndex]);
			int skipped = 0;

			while (eventTime < playerX + RaceRenderer.rowDepths[viewRows - 1] && eventTime != -1) {
				++skipped;
				eventTime = GameWorld.getEventPosition(GameWorld.eventQueue[lookAheadIndex + skipped]);
			}

			if (eventTime != -1) {
				lookAheadIndex += skipped - 1;
			} else {
				lookAheadIndex = -1;
			}

			RaceRenderer.drawTrack(gr, playerY, playerX, levelWidth,
					lookAheadIndex, selectedSlot);

			// After finishing, on a compact layout in phases 30 to 32, the clock gets 1000 as its
			// third argument; otherwise it gets 0. stuntPointsMax is the divisor of the stunt
			// percentage in all three calls.
			if (finished && RaceRenderer.compactLayout && DifficultyMode.getPhase() >= 30 && DifficultyMode
					.getPhase() <= 32) {
				if (DifficultyMode.getPhase() <= 32) {
					RaceRenderer.drawClock(gr, raceTicks,
							shownStuntPoints * 100 / stuntPointsMax,
							1000, 341);
				} else {
					RaceRenderer.drawClock(gr, raceTicks,
							shownStuntPoints * 100 / stuntPointsMax, DifficultyMode.progress, 341);
				}
			} else {
				RaceRenderer.drawClock(gr, raceTicks,
						shownStuntPoints * 100 / stuntPointsMax, 0, 341);
			}

			if (rewardFlash > 0) {
				RaceRenderer.drawFadeOverlay(gr, rewardFlash);
			}

			if (raceTicks < 10 && !ended) {
				if (!raceStarted) {
					// The countdown flag is true when a recorded run exists for the mode's slot
					// (3+levelNumber in mode 3, runNumber-2 in modes 1 and 2) or hints are on.
					if (DifficultyMode.getMode() == 3 && LevelData
							.hasRecordedRun(3
									+ levelNumber, DifficultyMode.getMode()) || (DifficultyMode
											.getMode() == 1 || DifficultyMode.getMode() == 2) && LevelData
											.hasRecordedRun(0
													+ runNumber - 2, DifficultyMode.getMode())
											|| HintFlags.hintsEnabled) {
						RaceRenderer.drawCountdown(gr, DifficultyMode.progress, true);
					} else {
						RaceRenderer.drawCountdown(gr, DifficultyMode.progress, false);
					}
				}
			} else if (DifficultyMode.getPhase() >= 30 && DifficultyMode.getPhase() <= 32) {
				RaceRenderer.drawStandings(gr, DifficultyMode.progress, RaceRenderer.hudTop, true);
			} else if (DifficultyMode.getPhase() >= 40 && DifficultyMode.getPhase() <= 42) {
				RaceRenderer.drawStandings(gr, DifficultyMode.progress, RaceRenderer.hudTop, false);
			} else if (currentMove >= 0 && currentMove < moveSlotCount) {
				RaceRenderer.drawMoveButtons(gr, 2, currentMove, currentMove);
			}
			break;
		case 1:
			SpriteCache.fillScreen(gr, 0);
			ShopView.paint(gr);

			if (Shop.messageShown) {
				RaceRenderer.drawBottomBar(gr, Shop.animProgress, false, false);
			}
			break;
		case 2:
			SpriteCache.fillScreen(gr, 0);
			ResultView.paint(gr);

			if (ResultScreen.messageShown) {
				RaceRenderer.drawBottomBar(gr, ResultScreen.fadeLevel, false, false);
			}
			break;
		case 3:
			SpriteCache.fillScreen(gr, 0);
			LevelSelectView.render(gr);

			if (LevelSelect.messageShown) {
				RaceRenderer.drawBottomBar(gr, LevelSelect.fadeAlpha, false, false);
			}
			break;
		case 4:
			SpriteCache.fillScreen(gr, 0);

			gr.setColor(0, 0, 255);
			Scenery.drawStagePanel(gr, 0,
					MiniGameLayout.floorTop + 50, 150,
					levelNumber / 3, true, true, true, false);

			int horizonY = MiniGameLayout.floorTop;
			// Below the horizon the floor darkens further toward the bottom; the range is 5 less
			// while cells differ.
			int shadeRange = 125;

			if (!MiniGame.allSame) {
				shadeRange -= 5;
			}

			for (int j = 0; j <= SpriteCache.screenHeight - MiniGameLayout
					.floorTop; ++j) {
				int baseColor;
				// Each stage's palette takes 36 entries in themeColors, with RGB triples read at
				// offsets 12, 15, 18 and 21. Every eighth row uses the plain offset-12 color; the
				// rows between blend 12 and 18 with weights 31-band and band.
				int band = j % 8;

				if (band == 0) {
					baseColor = (RaceRenderer.themeColors[12 + levelNumber / 3 * 36] << 16) + (RaceRenderer.themeColors[12
							+ levelNumber / 3 * 36 + 1] << 8) + RaceRenderer.themeColors[12 + levelNumber / 3
							* 36 + 2];
				} else {
					baseColor = RaceRenderer.blendColor(RaceRenderer.themeColors[12 + levelNumber / 3
							* 36], RaceRenderer.themeColors[12
									+ levelNumber / 3
									* 36 + 1], RaceRenderer.themeColors[12 + levelNumber / 3
									* 36 + 2], 31 - band, RaceRenderer.themeColors[18 + levelNumber / 3
									* 36], RaceRenderer.themeColors[18
											+ levelNumber / 3 * 36 + 1], RaceRenderer.themeColors[18
											+ levelNumber / 3 * 36
											+ 2], band);
				}

				// Shade rises linearly from 0 at the horizon row to shadeRange at the bottom row.
				int shaded = RaceRenderer.shadeColor(
						RaceRenderer.redOf(baseColor),
						RaceRenderer.greenOf(baseColor),
						RaceRenderer.blueOf(baseColor),
						shadeRange * j / (
								SpriteCache.screenHeight - MiniGameLayout.floorTop));
				int lineColor;
				if (band == 0) {
					lineColor = RaceRenderer.blendColor(RaceRenderer.redOf(shaded),
							RaceRenderer.greenOf(shaded),
							RaceRenderer.blueOf(shaded), j,
							RaceRenderer.themeColors[15
								+ levelNumber
								/ 3 * 36], RaceRenderer.themeColors[15 + levelNumber / 3
									* 36 + 1], RaceRenderer.themeColors[15
											+ levelNumber
											/ 3 * 36 + 2], horizonY - j);
				} else {
					int skyColor = RaceRenderer.blendColor(
							RaceRenderer.themeColors[15 + levelNumber / 3 * 36],
							RaceRenderer.themeColors[15 + levelNumber / 3 * 36 + 1],
							RaceRenderer.themeColors[15 + levelNumber / 3 * 36 + 2],
							31 - band,
							RaceRenderer.themeColors[21 + levelNumber / 3 * 36],
							RaceRenderer.themeColors[21 + levelNumber / 3 * 36 + 1],
							RaceRenderer.themeColors[21 + levelNumber / 3 * 36 + 2],
							band);
					lineColor = RaceRenderer.blendColor(RaceRenderer.redOf(shaded),
							RaceRenderer.greenOf(shaded),
							RaceRenderer.blueOf(shaded), j,
							RaceRenderer.redOf(skyColor),
							RaceRenderer.greenOf(skyColor),
							RaceRenderer.blueOf(skyColor), horizonY - j);
				}

				gr.setColor(lineColor);
				gr.drawLine(0, j + MiniGameLayout.floorTop,
						SpriteCache.screenWidth,
						j + MiniGameLayout.floorTop);
			}

			// The glow is 80% of the screen width, capped at twice rowLeft, and drawn in tenths.
			// Width 240 gives 192 and steps of 19, and level 38*10/60 = 6, clamped to 0..7.
			int glowWidth = (SpriteCache.screenWidth << 3)
					/ 10;

			if (glowWidth > MiniGameLayout.rowLeft << 1) {
				glowWidth = MiniGameLayout.rowLeft << 1;
			}

			int glowStep = glowWidth / 10;
			int glowLevel = (glowStep << 1) * 10 / 60;

			if (glowLevel < 0) {
				glowLevel = 0;
			}

			if (glowLevel > 7) {
				glowLevel = 7;
			}

			Scenery.drawGlow(gr, (
					SpriteCache.screenWidth - glowWidth) / 2, glowWidth,
					glowStep, MiniGameLayout.floorTop, glowLevel);
			gr.setColor(52, 63, 87);
			gr.drawLine(0, MiniGameLayout.floorTop,
					SpriteCache.screenWidth,
					MiniGameLayout.floorTop);
			SpriteCache.drawSpriteAnchored(gr,
					MiniGameLayout.marginX - SpriteCache
							.getFrameWidth(673),
							MiniGameLayout.floorTop - 20, 673, 512, 0);
			SpriteCache.drawSpriteAnchored(gr,
					SpriteCache.screenWidth - MiniGameLayout.marginX,
					MiniGameLayout.floorTop - 20, 673, 0, 0);

			for (int j = 0; j < MiniGame.getCellCount(); ++j) {
				int frame;

				// While cells differ and the mixed timer is still ahead of frameCounter, the
				// minority state's cells show frame 0 in alternate 2-frame spans. On a tie, cells
				// in state 1 are the minority. Other cells and other frames show 1, and frame 0 is
				// used throughout when all cells match.
				if (!MiniGame.allSame) {
					if (MiniGame.mixedTicks <= frameCounter
							|| (MiniGame.mixedTicks - frameCounter) % 4 >= 2) {
						frame = 1;
					} else {
						int zeroCount = 0;
						int oneCount = 0;

						for (int i = 0; i < MiniGame.getCellCount(); ++i) {
							if (MiniGame.cells[i][2] == 0) {
								zeroCount++;
							}

							if (MiniGame.cells[i][2] == 1) {
								oneCount++;
							}
						}

						if (zeroCount >= oneCount) {
							if (MiniGame.cells[j][2] != 1) {
								frame = 1;
							} else {
								frame = 0;
							}
						} else if (MiniGame.cells[j][2] != 0) {
							frame = 1;
						} else {
							frame = 0;
						}
					}
				} else {
					frame = 0;
				}

				SpriteCache.drawSpriteAnchored(gr, MiniGame.cells[j][0],
						MiniGame.cells[j][1], 672, frame,
						3);
				SpriteCache.drawSpriteAnchored(gr, MiniGame.cells[j][0],
						MiniGame.cells[j][1] - 2, frame + 670, j,
						3);
				SpriteCache.drawSpriteAnchored(gr, MiniGame.cells[j][0],
						MiniGame.cells[j][1] - 2, frame + 670, j,
						3);
				Scenery.drawDancer(gr, MiniGame.cells[j][0],
						MiniGame.cells[j][1], j, true);

				int level;
				// A non-negative cells[j][3] draws three sparkles of sprite 675 with frame
				// (6-level)*16, spread less as level grows. Level 6 lifts the centre one by 40 and
				// the side ones by 64, 16 to either side.
				if ((level = MiniGame.cells[j][3]) >= 0) {
					int alpha = 6 - level;
					SpriteCache.drawSpriteAnchored(gr, MiniGame.cells[j][0],
							MiniGame.cells[j][1] - ((8 - level) * 10 << 2) / 2,
							675, alpha << 4, 3);
					SpriteCache.drawSpriteAnchored(gr,
							MiniGame.cells[j][0] - ((8 - level << 2) << 2) / 2,
							MiniGame.cells[j][1] - ((8 - level << 3) << 2) / 2,
							675, alpha << 4, 3);
					SpriteCache.drawSpriteAnchored(gr,
							MiniGame.cells[j][0] + ((8 - level << 2) << 2) / 2,
							MiniGame.cells[j][1] - ((8 - level << 3) << 2) / 2,
							675, alpha << 4, 3);
				}
			}

			Scenery.drawSoftKeys(gr, -1);
			// While cells differ, the progress figure is hidden for 3 of every 6 ticks of
			// timeLeft, so it blinks.
			if (!MiniGame.allSame && MiniGame.timeLeft % 6 >= 3) {
				RaceRenderer.drawClock(gr, MiniGame.timeLeft, -1, 0, 669);
			} else {
				RaceRenderer.drawClock(gr, MiniGame.timeLeft, MiniGame.progress, 0, 669);
			}
			if (MiniGame.finished) {
				RaceRenderer.drawBottomBar(gr, MiniGame.fadeAlpha, true, false);
			}
			break;
		case 5:
			SpriteCache.fillScreen(gr, 0);

			Scenery.drawStagePanel(gr, 0, SpriteCache.screenHeight + (
					Finale.tickCount << 1) / 4,
					Finale.fadeValue, levelNumber / 3, true, true, false, true);

			// Particle rows hold x, y and depth. Only depths 0 to 6 are drawn, each as three
			// sprite-675 sparkles whose frame and spread follow the depth.
			for (int j = 0; j < 25; ++j) {
				int depth = Finale.particles[2][j];
				int alpha = 6 - depth;

				if ((Finale.particles[2][j] >= 0) && (alpha < 7) && (alpha >= 0)) {
					SpriteCache.drawSpriteAnchored(gr, Finale.particles[0][j],
							Finale.particles[1][j] - ((8 - depth << 2) << 2) / 2,
							675, alpha << 4, 3);
					SpriteCache.drawSpriteAnchored(gr,
							Finale.particles[0][j] - ((2 - depth << 1) << 2) / 2,
							Finale.particles[1][j] - ((10 - depth) * 5 << 2) / 2,
							675, alpha << 4, 3);
					SpriteCache.drawSpriteAnchored(gr,
							Finale.particles[0][j] + ((2 - depth << 1) << 2) / 2,
							Finale.particles[1][j] - ((9 - depth) * 6 << 2) / 2,
							675, alpha << 4, 3);
				}
			}

			messageBox.paint(gr, RaceRenderer.sideMargin,
					SpriteCache.screenHeight / 3, 20);
			Scenery.drawSoftKeys(gr, 1);
		}

	}

	/**
	 * Always returns 10.
	 */
	public static int getTileSize(int index) {
		// Returns 10 for any index.
		return 10;
	}

	/**
	 * Draws a progress bar with a label at a vertical offset.
	 */
	private static void drawProgress(Graphics g, int value, int yOffset) {
		// The bar is two thirds of the screen width and centered. Width 240 gives a 160-wide bar
		// at x 40, and value 50 fills 80.
		int progressWidth = (SpriteCache.screenWidth << 1) / 3;
		int progressX = (SpriteCache.screenWidth - progressWidth) / 2;

		int filledWidth = progressWidth * value / 100;

		int top = SpriteCache.getFrameHeight(0);
		int area = SpriteCache.screenHeight - top;
		int fontHeight = SpriteCache.getFontHeight(0);

		// The bar and label are centered in the area below the height of frame 0, then moved down
		// by yOffset.
		int progressY = top + (area - fontHeight / 2) / 2 - 5 + yOffset;
		int labelY = top + (area + fontHeight / 2) / 2 + yOffset;

		g.setColor(0, 0, 0);
		g.fillRect(progressX - 4, progressY - 4, progressWidth + 8, 13);
		g.fillRect(2, labelY - 2, SpriteCache.screenWidth - 4, SpriteCache.getFontHeight(0) + 4);
		g.setColor(16777215);
		g.drawRect(2, labelY - 2, SpriteCache.screenWidth - 5, SpriteCache.getFontHeight(0) + 3);
		g.setColor(14824006);
		g.drawRect(progressX - 2, progressY - 2, progressWidth + 3, 8);
		g.fillRect(progressX, progressY, filledWidth, 5);

		String label = TextTable.getString(89);
		SpriteCache.drawText(g, SpriteCache.screenWidth / 2, labelY, label, 0, 17, 1, 16777215, 14824006);
	}

	/**
	 * Renders a two-phase white/black checkerboard fade overlay for value out of max.
	 */
	private static void drawFade(Graphics g, int value, int max, int phase) {
		int fadeLevel;
		// value is scaled to 0..750 when value is between 0 and max. White grid size is that level
		// over 50 and black is the level minus 250 over 50, each capped at 10 by 10, so black
		// starts a third of the way in.
		int whiteSquares = (fadeLevel = value * 750 / max) / 50;
		int blackSquares = (fadeLevel - 250) / 50;
		int whiteLevel;

		// Phase 1 grows the white cells first and the black ones 250 later; phase 0 reverses the
		// order. Both square scales are clamped to 0..500.
		if (phase == 1) {
			whiteLevel = fadeLevel;
			fadeLevel -= 250;
		} else {
			whiteLevel = fadeLevel - 250;
		}

		if (whiteLevel > 500) {
			whiteLevel = 500;
		}

		if (fadeLevel > 500) {
			fadeLevel = 500;
		}

		if (whiteLevel < 0) {
			whiteLevel = 0;
		}

		if (fadeLevel < 0) {
			fadeLevel = 0;
		}

		if (whiteSquares > 10) {
			whiteSquares = 10;
		}

		if (blackSquares > 10) {
			blackSquares = 10;
		}

		// White cells fill even (x+z) squares and get 5 darker per step from the top-left. Black
		// cells fill odd squares and get 5 lighter, so at full value the whole screen is covered.
		if (whiteSquares > 0) {
			for (int x = 0; x < whiteSquares; ++x) {
				for (int z = 0; z < whiteSquares; ++z) {
					if ((x + z) % 2 == 0) {
						g.setColor(255 - x * 5 - z * 5,
								255 - x * 5 - z * 5, 255 - x * 5 - z * 5);
						g.fillRect(0
								+ SpriteCache.screenWidth * x / 10,
								0
								+ SpriteCache.screenHeight * z / 10,
								SpriteCache.screenWidth
								/ 10
								* whiteLevel / 500
								+ 1, SpriteCache
								.screenHeight / 10 * whiteLevel / 500 + 1);
					}
				}
			}
		}

		if (blackSquares > 0) {
			for (int x = 0; x < blackSquares; ++x) {
				for (int z = 0; z < blackSquares; ++z) {
					if ((x + z) % 2 == 1) {
						g.setColor(0 + x * 5 + z * 5,
								0 + x * 5 + z * 5, 0 + x * 5 + z * 5);
						g.fillRect(0
								+ SpriteCache.screenWidth * x / 10,
								0
								+ SpriteCache.screenHeight * z / 10,
								SpriteCache.screenWidth
								/ 10
								* fadeLevel / 500
								+ 1, SpriteCache
								.screenHeight / 10 * fadeLevel / 500 + 1);
					}
				}
			}
		}
	}

	/**
	 * Displays the loading screen: a fade for current out of max, then a progress box shifted by it.
	 */
	public static void drawLoading(Graphics g, int screen, int current,
			int max, int phase) {
		drawFade(g, current, max, phase);

		// The box slides up as loading proceeds: offset screenHeight at current 0, half at half,
		// and 0 when current equals max.
		drawProgress(g, 0, SpriteCache.screenHeight - current
				* SpriteCache.screenHeight / max);
	}

	/**
	 * Draws wrapped text lines in boxes over a full fade.
	 */
	public static void drawHelpScreen(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, SpriteCache.screenWidth, SpriteCache.screenHeight);
		// drawFade with value equal to max covers the whole screen before the text is laid over
		// it.
		drawFade(g, 750, 750, 0);

		String text = TextTable.getString(96) + "\n"
				+ TextTable.getString(97) + ' '
				+ DependencyTracker.describe(1, -1);

		String[] lines;
		lines = TextTable.wrapText(
				text,
				SpriteCache.getFont(0),
				SpriteCache.screenWidth - 10);

		int top = SpriteCache.getFrameHeight(0);
		int area = SpriteCache.screenHeight - top;
		int lineStep = SpriteCache.getFontHeight(0) + 6;
		int lineAdvance = SpriteCache.getFontHeight(0) + 6;
		// Lines are drawn bottom-up. The first y is the centre plus half the stack height, so 3
		// lines at step 20 start 20 below the centre and end 20 above it.
		int lineY = top + (area + (lines.length
				- 1) * lineStep) / 2;
		int line = lines.length;

		while (--line >= 0) {
			g.setColor(0, 0, 0);
			g.fillRect(2, lineY - 2,
					SpriteCache.screenWidth - 4,
					SpriteCache.getFontHeight(0) + 4);
			g.setColor(16777215);
			g.drawRect(2, lineY - 2,
					SpriteCache.screenWidth - 5,
					SpriteCache.getFontHeight(0) + 3);
			SpriteCache.drawText(g, SpriteCache.screenWidth / 2,
					lineY,
					lines[line], 0, 17, 1, 16777215, 14824006);
			lineY -= lineAdvance;
		}
	}

	/**
	 * Draws the splash screen or a loading overlay based on the requested mode and progress.
	 */
	public static void drawSplash(Graphics g, int mode, int progress) {
		int progressWidth = (SpriteCache.screenWidth << 1) / 3;
		int progressX = (SpriteCache.screenWidth - progressWidth) / 2;

		int progressY;
		int filledWidth = progressWidth * progress / 100;

		switch (mode) {
		case 0:
			Image image = HG.getSplashImage();

			SpriteCache.fillScreen(g, 0x00ffffff);

			g.drawImage(image, SpriteCache.screenWidth / 2, SpriteCache.screenHeight / 2, 3);

			// The bar sits 10 below the bottom of the centered splash image, and its color is
			// shaded by progress.
			progressY = (SpriteCache.screenHeight + image.getHeight()) / 2 + 10;

			g.setColor(SpriteCache.shadeColor(6916527, progress));
			g.drawRect(progressX - 2, progressY - 2, progressWidth + 3, 8);

			g.fillRect(progressX, progressY, filledWidth, 5);

			// Any exception from fetching or drawing the label is swallowed, so the image and bar
			// still show.
			try {
				String text = TextTable.getString(89);

				SpriteCache.drawText(g, SpriteCache.screenWidth / 2, progressY + 5 + 5, text, 0, 17, 0,
						6916527, 6916527);
			} catch (Exception e) {
			}

			break;
		case 7:
			break;
		default:
			// Modes other than 0 and 7 draw the full fade and then the progress bar at its normal
			// height.
			SpriteCache.fillScreen(g, 0);
			drawLoading(g, 0, 750, 750, 1);
			drawProgress(g, progress, 0);
		}
	}
}
