/**
 * runs the closing celebration. reset clears 25 particle slots, shows one message and switches to
 * track 5, and tick, called each frame, counts spawnTimer down from 50. While the timer is
 * positive fadeValue follows it. Once it is negative, bursts of up to three particles spawn at
 * shrinking intervals, which widen again after -100, and below -175 each tick opens menu 0.
 */
public final class Finale {
	
	private static int spawnTimer;
	private static int spawnCooldown;
	private static int burstCounter;
	/**
	 * rows are x, y and remaining life; a life of -1 marks a free slot
	 */
	public static int[][] particles;

	public static int fadeValue;
	public static int tickCount;

	public Finale() {
	}

	public static void reset() {
		particles = new int[3][25];

		for (int i = 0; i < 25; ++i) {
			particles[2][i] = -1;
		}

		spawnTimer = 50;
		tickCount = 0;
		fadeValue = 0;
		spawnCooldown = 12;
		burstCounter = 1;
		String text = TextTable.getString(65674);
		int[] style = new int[7];
		style[0] = 17;
		style[1] = SpriteCache.stringWidth(text, SpriteCache.getFont(0)) + 32;
		style[2] = GameScene.messageLineHeight;
		style[3] = 0;
		style[4] = 1;
		style[5] = 16777215;
		style[6] = 8421631;
		GameScene.messageBox.reset(GameScene.messageBox.boxWidth,
				GameScene.messageLineHeight, GameScene.messageBox.layoutFlags);
		GameScene.messageBox.addItem(text, style);
		GameScene.messageBox.boxHeight = GameScene.messageBox.contentHeight;
		tick();
		SoundBank.setTrack(5);
	}

	public static void tick() {
		--spawnTimer;
		int i;
		int wave;
		if (spawnTimer > 0) {
			// e.g. spawnTimer 49 gives fadeValue 196, falling to 4 at 1
			fadeValue = spawnTimer << 2;
			++tickCount;
		}

		if (spawnTimer < -100) {
			tickCount += 4;
		}

		if (spawnTimer < -175) {
			HG.openMenu(0);
		}

		if (spawnTimer < 0) {
			--burstCounter;
		}

		for (i = 0; i < 25; ++i) {
			// the slot index alone fixes direction: indexes 0, 4, 8 move right, 1, 5, 9 move left,
			// and multiples of 3 also move down
			if (particles[2][i] >= 0) {
				--particles[2][i];
				if (i % 4 == 0) {
					particles[0][i] += 8;
				}

				if (i % 4 == 1) {
					particles[0][i] -= 8;
				}

				if (i % 3 == 0) {
					particles[1][i] += 8;
				}
			}
		}

		if (burstCounter <= 0) {
			if (spawnTimer > -100) {
				--spawnCooldown;
			} else {
				++spawnCooldown;
			}

			// e.g. a cooldown of 12 gives gaps of 11, then 10 ticks and so on; going negative
			// resets it to 1
			if (spawnCooldown < 0) {
				spawnCooldown = 1;
			}

			// each wave takes the first free particle slot
			for (wave = 0; wave < 3; ++wave) {
				for (i = 0; i < 25; ++i) {
					if (particles[2][i] == -1) {
						particles[0][i] = MathUtil.random(SpriteCache.screenWidth);
						particles[1][i] = MathUtil.random(SpriteCache.screenHeight * 3 / 4);
						particles[2][i] = 7 - wave;
						if (wave == 0) {
							switch (MathUtil.random(4)) {
							case 0:
								SoundBank.playEntry(12);
								break;
							case 1:
								SoundBank.playEntry(26);
								break;
							case 2:
								SoundBank.playEntry(14);
								break;
							case 3:
								SoundBank.playEntry(28);

							default:
								break;
							}
						}

						i = 25;
					}
				}
			}

			burstCounter = spawnCooldown;
		}

	}

}
