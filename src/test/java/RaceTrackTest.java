/*
 * Plays races on the emulated phone and checks them against the level data and the game's statics.
 * The first test reaches a time trial of level 2 and compares the built terrain profile with the
 * track points and finish of data/levels.txt, then steers. The other two tests go through
 * careerRace, which enters the garage of the first career level and posts the race event. They
 * then either drive to the finish or retire through the race menu, checking the run times and
 * progress stored in GameScene's slots. Phases come from DifficultyMode.getPhase: 10 is the start,
 * 20 the run and 31 the standings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The race builds its track from the level's profile, runs to the finish or a retirement, and stores the run. */
public class RaceTrackTest {
	private Phone phone;

	@Before
	public void boot() throws Exception {
		phone = new Phone();
		phone.mainMenu();
		phone.press(Phone.FIRE); // Play
		phone.waitFor("the play menu", () -> phone.menu() == 1);
	}

	@After
	public void close() throws Exception {
		phone.close();
	}

	@Test
	public void trackFollowsTheLevelsProfile() throws Exception {
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // Time trial
		phone.waitFor("level select", () -> !phone.loading() && phone.screen() == 3 && phone.menu() == -1);
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // world 1, level 3: the time trial's preset car goes straight to the race
		phone.waitFor("the start of the race", () -> !phone.loading() && phone.screen() == 0 && phase() == 10);
		assertEquals(2, gameInt("levelNumber"));

		List<int[]> points = new ArrayList<>(); // x, centre, width, height, as data/levels.txt gives level 2
		int finish = 0;
		for (String line : Files.readAllLines(Paths.get("data/levels.txt"))) {
			// Comments after '#' are cut before splitting, and a blank line leaves f[0] empty,
			// which matches neither kind of row.
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			if (f[0].equals("track") && f[1].equals("2")) {
				points.add(new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5])});
			} else if (f[0].equals("grid") && f[1].equals("2")) {
				finish = Integer.parseInt(f[2]);
			}
		}
		assertEquals("the finish line is the level's length", finish, gameInt("finishX"));
		short[][] profile = (short[][]) phone.get("Terrain", "terrainProfile");
		String[] row = {"height", "centre", "width"};
		int[] mask = {0x3FF, 0x1FFF, 0x1FFF}, column = {3, 1, 2}; // the bits above are way posts and stripes
		// i tracks the control point at or before x and moves on when x reaches the next point's
		// x. Between points a and b each row must lie within their two values: with heights 40 at
		// x 0 and 60 at x 32, x 16 may hold anything from 40 to 60.
		for (int x = 0, i = 0; x < profile[0].length; x++) {
			if (i + 1 < points.size() && points.get(i + 1)[0] == x) {
				i++;
			}
			int[] a = points.get(i), b = points.get(Math.min(i + 1, points.size() - 1));
			for (int r = 0; r < 3; r++) {
				// Each row is masked down to its value bits before comparing; columns 3, 1 and 2
				// of a point are its height, centre and width.
				int at = profile[r][x] & mask[r], from = a[column[r]], to = b[column[r]];
				if (x == a[0] || a == b) { // a control point, and the last one held to the end
					assertEquals(row[r] + " at " + x, from, at);
				} else {
					assertTrue(row[r] + " at " + x + " blends " + from + " into " + to, Math.min(from, to) <= at && at <= Math.max(from, to));
				}
			}
		}

		phone.press(Phone.FIRE); // start
		phone.waitFor("the run", () -> phase() == 20);
		// The road's centre and width are read at the car's x from the same profile, masked as
		// above.
		int x = gameInt("playerX"), centre = profile[1][x] & 0x1FFF, width = profile[2][x] & 0x1FFF;
		assertEquals("the car starts in the middle of the road", centre, gameInt("playerY"));
		phone.hold(Phone.LEFT, 20);
		int y = gameInt("playerY");
		x = gameInt("playerX");
		// Holding LEFT lowers playerY, which must pass a quarter road width left of centre yet
		// stay within half the width at the new x. With centre 500 and width 200 at both places,
		// this needs 400 <= y < 450.
		assertTrue("steered left to " + y, y < centre - width / 4);
		assertTrue("but not off the road (" + y + ")", y >= (profile[1][x] & 0x1FFF) - (profile[2][x] & 0x1FFF) / 2);
	}

	@Test
	public void runDrivenToTheFinishLineGetsItsStandings() throws Exception {
		careerRace();
		phone.press(Phone.FIRE); // start
		phone.press(Phone.FIRE); // boost while the gauge runs
		// a run of level 1 takes about 550 ticks, 55 seconds: the run's own clock bounds the wait
		for (int second = 0; phase() != 31; second++) {
			assertTrue("still at x " + gameInt("playerX") + " after " + gameInt("raceTicks") + " ticks, phase " + phase(),
					gameInt("raceTicks") < 1500 && second < 300);
			if ((Boolean) phone.get("GameScene", "wheelBroken")) {
				phone.press(Phone.FIRE); // a broken wheel: repair it
			}
			phone.frames(10);
		}
		assertTrue(gameInt("playerX") > gameInt("finishX"));
		// Neither the ended nor the gotStuck flag may be set, so the standings came from crossing
		// the line.
		assertFalse((Boolean) phone.get("GameScene", "ended") || (Boolean) phone.get("GameScene", "gotStuck"));
		int time = gameInt("raceTicks");
		assertEquals("time of run 1", time, slots("runTimes")[0]);
		assertEquals("the whole track", 100, slots("runProgress")[0]);

		phone.press(Phone.LEFT_SOFT); // next run
		phone.waitFor("run 2 at the start", () -> gameInt("runNumber") == 2 && phase() == 10);
		// A new run puts the car back at x 100.
		assertEquals(100, gameInt("playerX"));
		assertEquals("the career saved run 2", 2, phone.get("GameSaver", "careerRun"));
		assertEquals("run 1 stays in the standings", time, slots("runTimes")[0]);
	}

	@Test
	public void retiredRunEndsAsFailedAndGoesToTheResults() throws Exception {
		careerRace();
		phone.press(Phone.FIRE); // start
		phone.waitFor("the car on its way", () -> gameInt("playerX") > 300);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitFor("the race menu", () -> phone.menu() == 5);
		int x = gameInt("playerX");
		phone.frames(5);
		assertEquals("the race waits under its menu", x, gameInt("playerX"));
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // Retire
		phone.waitFor("the standings", () -> phone.menu() == -1 && phase() == 31);
		assertTrue("the run was retired", (Boolean) phone.get("GameScene", "quitRequested"));
		// The stored progress is the driven share of the track in whole percent: playerX 450 of
		// finishX 1500 gives 30.
		int part = gameInt("playerX") * 100 / gameInt("finishX");
		assertTrue(part < 100);
		assertEquals("the part of the track driven", part, slots("runProgress")[0]);
		assertEquals("time of run 1", gameInt("raceTicks"), slots("runTimes")[0]);
		assertFalse("no breakdown hint for a retirement", (Boolean) phone.call("HintFlags", "isFlagSet", 10));

		phone.press(Phone.RIGHT_SOFT); // to the results
		phone.waitFor("the results", () -> !phone.loading() && phone.screen() == 2);
		assertEquals("the career resumes at the results", 2, phone.get("GameSaver", "careerStage"));
	}

	/** Career, the first level: the garage opens; the event the mini game ends with then starts the race. */
	private void careerRace() throws Exception {
		phone.press(Phone.FIRE); // Career
		phone.waitFor("level select", () -> !phone.loading() && phone.screen() == 3 && phone.menu() == -1);
		phone.press(Phone.FIRE);
		phone.waitFor("the garage", () -> !phone.loading() && phone.screen() == 1);
		// Posting 8193 skips the mini game, since the mini game's end posts the same event.
		phone.call("HG", "postEvent", 8193);
		phone.waitFor("the race", () -> !phone.loading() && phone.screen() == 0 && phase() > 0);
		// The first career race shows its hints at phase 2 before the start, and FIRE closes them.
		phone.waitFor("the hints of a first race", () -> phase() == 2);
		phone.press(Phone.FIRE); // closes them
		phone.waitFor("the start", () -> phase() == 10);
	}

	private int phase() throws Exception {
		return (Integer) phone.call("DifficultyMode", "getPhase");
	}

	private int gameInt(String field) throws Exception {
		return (Integer) phone.get("GameScene", field);
	}

	private int[] slots(String field) throws Exception {
		return (int[]) phone.get("GameScene", field);
	}
}
