/**
 * Builds and queries a track profile with one entry per column for the current level. buildTerrain
 * interpolates LevelData control points into three short rows (height, road centre and road
 * width), scales the road rows to the level width, packs marker bits above the values and puts the
 * player at the start. populateTerrain must run afterwards: it scatters items and enemies beside
 * the road and places gates, finish stripes and a final prop. The getters mask off the marker
 * bits, and getHeight adds a bump from GameScene while one is active.
 */
public final class Terrain {
	public static short[][] terrainProfile =  null;
	public static int getHeight(int xPos) {
		// The low ten bits hold the height (0 to 1023), and the bits above hold the way-post
		// levels.
		int height = terrainProfile[0][xPos] & 0x03FF;
		int distance = 0;
		if (GameScene.bumpActive) {
			if (xPos > GameScene.bumpX - GameScene.bumpWidth/2 && xPos <= GameScene.bumpX) {
				distance = GameScene.bumpX - xPos;
				// With bumpWidth 20, bumpHeight 30 and xPos three left of bumpX, distance is 3 and
				// the height gains (10-3)*30/(10-3+2) = 23. The divisor is always at least 3, and
				// the gain peaks at bumpX with 25.
				height += (GameScene.bumpWidth/2 - distance ) * GameScene.bumpHeight / (GameScene.bumpWidth/2 - distance + 2);
			}
			if (xPos < GameScene.bumpX + GameScene.bumpWidth/2 && xPos > GameScene.bumpX) {
				distance = xPos - GameScene.bumpX;
				height += (GameScene.bumpWidth/2 - distance ) * GameScene.bumpHeight / (GameScene.bumpWidth/2 - distance + 2);
			}
			// The clamp keeps a bumped height within the ten-bit range and runs only while a bump
			// is active.
			if (height > 1023)
				height = 1023;
			if (height < 0)
				height = 0;
		}
		return height;
	}
	public static int getRoadCenter(int xPos) {
		// Bits 13 and 14 carry stripe and marker flags, so only the low thirteen bits are the
		// value.
		return terrainProfile[1][xPos] & 0x1FFF;
	}
	public static int getRoadWidth(int xPos) {
		return terrainProfile[2][xPos] & 0x1FFF;
	}
	
	public static void resetState() {
		GameScene.playerX = 100;
		GameScene.playerY = getRoadCenter(GameScene.playerX);
		GameScene.speed = 0;
		GameScene.carHeight = DifficultyMode.terrainHeightAt(GameScene.playerX);
	}

	public static void buildTerrain(int levelLength) {
		int i, j;
		int diff;
		// The profile runs three view depths past the level length, so columns beyond the finish
		// stay in range.
		GameScene.profileLength = levelLength + 3 * GameScene.viewDepth;
		int h = GameScene.levelWidth;
		terrainProfile =  new short[3][GameScene.profileLength];

		// Each control point holds x, centre, width and height at indexes 0 to 3. The list ends at
		// an x of -1, so i stops on the last real point.
		for (i=0;LevelData.trackProfiles[GameScene.levelNumber][i + 1][0] != -1;i++) {
			diff = LevelData.trackProfiles[GameScene.levelNumber][i + 1][0] - LevelData.trackProfiles[GameScene.levelNumber][i][0];	
			for (j =0;j<diff;j++) {
				// Each weight is the squared distance to the opposite end, so diff 4 and j 1 give
				// (9*a + 1*b)/10. The sum is never zero because diff-j is at least 1.
				int weightSum =( (diff-j)*(diff-j) +j*j);
				terrainProfile[0][j+LevelData.trackProfiles[GameScene.levelNumber][i][0]] = (short) (((diff-j)*(diff-j) * LevelData.trackProfiles[GameScene.levelNumber][i][3] + (j*j) * LevelData.trackProfiles[GameScene.levelNumber][i + 1][3] )/ weightSum);

				terrainProfile[1][j+LevelData.trackProfiles[GameScene.levelNumber][i][0]] = (short) (((diff-j)*(diff-j) * LevelData.trackProfiles[GameScene.levelNumber][i][1] + (j*j) * LevelData.trackProfiles[GameScene.levelNumber][i + 1][1] )/ weightSum);

				terrainProfile[2][j+LevelData.trackProfiles[GameScene.levelNumber][i][0]] = (short) (((diff-j)*(diff-j) * LevelData.trackProfiles[GameScene.levelNumber][i][2] + (j*j) * LevelData.trackProfiles[GameScene.levelNumber][i + 1][2] )/ weightSum);

			}		
		}
		// Past the last control point, its values are held flat to the end of the profile.
		diff = GameScene.profileLength - LevelData.trackProfiles[GameScene.levelNumber][i][0];			
		for (j=0;j<diff;j++) {
			terrainProfile[0][j+LevelData.trackProfiles[GameScene.levelNumber][i][0]] = (short) (LevelData.trackProfiles[GameScene.levelNumber][i][3]);
			terrainProfile[1][j+LevelData.trackProfiles[GameScene.levelNumber][i][0]] = (short) (LevelData.trackProfiles[GameScene.levelNumber][i][1]);
			terrainProfile[2][j+LevelData.trackProfiles[GameScene.levelNumber][i][0]] = (short) (LevelData.trackProfiles[GameScene.levelNumber][i][2]);

		}

		for (j=0;j<GameScene.profileLength;j++) {
			// Road values are scaled from a width of 1280 to levelWidth, so 640 with levelWidth
			// 320 becomes 160.
			terrainProfile[1][j] = (short) (terrainProfile[1][j] * h / 1280);
			terrainProfile[2][j] = (short) (terrainProfile[2][j] * h / 1280);					
		}

		GameScene.finishX = levelLength;
		GameScene.stopX = levelLength + 2 * GameScene.viewDepth;

		//mark way posts
		for (i= GameScene.viewDepth/20, diff = 0;i<(GameScene.profileLength); i+=(diff + GameScene.viewDepth/20)) {
			// Way posts are spans of viewDepth/20 columns spaced the same distance apart. Within a
			// span, the level stored from bit 10 rises from 2 to 7 and holds there. From seven
			// columns before the end it steps down, reaching 0 on the span's last column.
			diff = GameScene.viewDepth/20;
			int k;
			for (k = 0,h = 1,j = 1;k<diff; k++) {
				if (i+k < terrainProfile[0].length) {
					h+=j;
					terrainProfile[0][i+k] |= h<<10;
					if (h == 7)	j = 0;
					if (h == 0) j = 1;
					if (k == diff-7)	{
						j = -1;
						h--;
					}
				} else {
					// Setting k to diff ends the span early once it would run past the profile.
					k = diff;
				}
			}
		}
		// Bit 13 of the width row marks spans of viewDepth/24 columns, repeating every
		// viewDepth/16 + viewDepth/24 columns from viewDepth/16.
		for (i= GameScene.viewDepth/16;i<(GameScene.profileLength); i+=(GameScene.viewDepth/16 + GameScene.viewDepth/24)) {
			diff = GameScene.viewDepth/24;
			int k;
			for (k = 0;k<diff; k++) {
				if (i+k < terrainProfile[0].length) {
					terrainProfile[2][i+k] |= 1<<13;
				} else {
					k = diff;
				}
			}
		}
		// resetState reads the new road centre, so it has to follow the build.
		resetState();
	}
	
	public static void populateTerrain(int levelNumber) {
		int h;
		int i;
		int max;
		int y;
		int sep;
		int n;
		int diff;
		int rnd;
		// Item pairs scale with course length at 350 per 10000, so courseLength 20000 gives 700
		// pairs spaced profile length/701 apart.
		max = 350 * GameScene.courseLength/10000;
		i = terrainProfile[0].length;
		diff = i/(max + 1);

		for (sep = n = diff;n<(i - diff);n += sep) {
			rnd = 0;
			// This y is the road edge at centre minus half the width and takes type 21+10r. The
			// next call uses the other edge with type 1+10r.
			y=(terrainProfile[1][n] & 0x1FFF) - (terrainProfile[2][n] & 0x1FFF)/2  ;
			GameWorld.addItem(20 + MathUtil.random(GameWorld.itemTypeCount) * 10 + 1, y, n);
			
			y=(terrainProfile[1][n] & 0x1FFF) + (terrainProfile[2][n] & 0x1FFF)/2 ;
			GameWorld.addItem(0 + MathUtil.random(GameWorld.itemTypeCount) * 10 + 1, y, n);
		}

		max = 60 * GameScene.courseLength/10000;
		diff = i/(max + 1);

		for (sep = n = diff;n<(i - diff);n += sep + MathUtil.random(diff)) {
			// Each enemy sits 32 plus a random offset outside a randomly chosen edge. Its spacing
			// gains a random extra of up to diff.
			rnd = 32 + MathUtil.random(32);
			h = MathUtil.random(2);
			if (h == 0) {
				y=(terrainProfile[1][n] & 0x1FFF) - rnd - (terrainProfile[2][n] & 0x1FFF)/2;
				GameWorld.addEnemy(100 + MathUtil.random(GameWorld.enemyTypeCount) + 1, y, n);
			}
			if (h == 1) {
				y=(terrainProfile[1][n] & 0x1FFF) + rnd + (terrainProfile[2][n] & 0x1FFF)/2 ;
				GameWorld.addEnemy(100 + MathUtil.random(GameWorld.enemyTypeCount) + 1, y, n);
			}
		}
		LevelLayout.spawnLevel(levelNumber);
		GameWorld.addGate(GameScene.playerX + 40);
		for (i= GameScene.playerX + 100; i < 50; i++) {
			if (i < terrainProfile[0].length)  terrainProfile[2][i] |= 1<<14;
				else break;
		}
		
		GameWorld.addGate(GameScene.finishX);
		
		// alternating stripes of width h after the checkpoint
		for (i= 0, diff = GameScene.finishX, h = GameScene.viewDepth/20;i<(8*h); i++,diff++) {
			if (diff < terrainProfile[0].length) {
				// Within the eight bands of h columns starting at finishX, even bands set bit 13
				// of the centre row and odd bands set bit 14.
				if (((i / h) % 2) == 0) 
					terrainProfile[1][diff] |= 1<<13;
				else 
					terrainProfile[1][diff] |=  1<<14;
			} else{
				i = (8*h);
			}
		}
		// The last prop goes on the profile's final column, because profileLength is levelLength +
		// 3*viewDepth and finishX is levelLength.
		GameWorld.addProp(511,
				50,
				GameScene.finishX + 3*GameScene.viewDepth - 1, 0);
	}
}
