import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The results (screen 2, ResultScreen and ResultView) grade a level's runs; an average of 70 or more wins a
 * medal (70 bronze, 80 silver, 90 gold) and passes the level: the career goes on at the next level, the third pass
 * of a world opens the next world, and the last world ends the career with the finale.
 */
public class ResultsTest {
	private Phone phone;

	@Before
	public void boot() throws Exception {
		phone = new Phone();
		phone.mainMenu();
		phone.call("DifficultyMode", "setMode", 1); // career
	}

	@After
	public void close() throws Exception {
		phone.close();
	}

	/**
	 * Opens the results of a level as the end of its races does (event 8195), from what they leave: per run
	 * {ticks, % of the track driven, stunts %}, the car's style rating and the mini game's grade.
	 */
	private void results(int level, int[][] runs, int style, int dance) throws Exception {
		phone.set("GameScene", "levelNumber", level);
		// Three levels to a world, so level 20 gives driver 6, the same for all three levels of a
		// world.
		phone.set("GameScene", "driverIndex", level / 3);
		phone.set("GameScene", "styleRating", style);
		phone.set("GameScene", "danceGrade", dance);
		// Only the first runs.length entries are written; the rest keep what they held.
		for (int i = 0; i < runs.length; i++) {
			((int[]) phone.get("GameScene", "runTimes"))[i] = runs[i][0];
			((int[]) phone.get("GameScene", "runProgress"))[i] = runs[i][1];
			((int[]) phone.get("GameScene", "runStunts"))[i] = runs[i][2];
		}
		// Posted only after the fields are set, because the results read them when they load.
		phone.call("HG", "postEvent", 8195);
		phone.waitFor("the results", () -> !phone.loading() && phone.screen() == 2);
		phone.paint();
	}

	/** Skips the counting, then the rating, then goes on to the next screen (left soft each), which loads once. */
	private void leave(int screen) throws Exception {
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		phone.paint();
		phone.tap(Phone.LEFT_SOFT);
		// A one-element array, since the lambda can only change the contents of an effectively
		// final local.
		int[] waiting = {0};
		phone.waitFor("screen " + screen, () -> {
			if (phone.loading()) {
				// An event still queued while loading would start another load after this one.
				waiting[0] = Math.max(waiting[0], (Integer) phone.get("HG", "eventCount"));
			}
			return !phone.loading() && phone.screen() == screen;
		});
		assertEquals("no second load waiting", 0, waiting[0]);
	}

	/** Best average of each level, kept in the saved career. */
	private int[] averages() throws Exception {
		// The live array: tests write into it to mark earlier levels as passed.
		return (int[]) phone.get("ValueStore", "stateValuesB");
	}

	@Test
	public void gradesTheBestRunAndAMedalOpensTheNextLevel() throws Exception {
		// level 0: 520 ticks grade 100 %, 650 ticks 60 %; style 75 is 100 %
		results(0, new int[][] {{617, 100, 70}, {400, 80, 100}, {700, 100, 60}}, 60, 60);
		// car 60/75, dance, then stunts and time of run 1: run 2 did not reach the finish, run 3 is slower
		assertArrayEquals(new int[] {80, 60, 70, 70}, (int[]) phone.get("ResultScreen", "stageScores"));
		// (80 + 60 + 70 + 70) / 4 = 70, exactly the bronze threshold.
		assertEquals(70, phone.get("ResultScreen", "averageScore"));
		assertEquals("bronze", 0, phone.get("ResultScreen", "tier"));
		assertEquals("Well done! Bronze medal. Pass all three levels to open the next world.", phone.message());
		leave(3);
		assertEquals(70, averages()[0]);
		assertEquals("world", 0, phone.get("LevelSelect", "selectedRow"));
		assertEquals("level", 1, phone.get("LevelSelect", "selectedCol"));
	}

	@Test
	public void belowSeventyTheLevelIsPlayedAgain() throws Exception {
		results(0, new int[][] {{617, 100, 70}}, 60, 56);
		// Car 80, dance 56, stunts 70, time 70: 276 / 4 gives 69, one short of a medal.
		assertEquals(69, phone.get("ResultScreen", "averageScore"));
		assertEquals("no medal", -1, phone.get("ResultScreen", "tier"));
		assertEquals("Not good enough to pass. Keep the dancers in step. Pass all three levels to open the next world.",
				phone.message());
		leave(3);
		assertEquals(69, averages()[0]);
		assertEquals("world", 0, phone.get("LevelSelect", "selectedRow"));
		assertEquals("level", 0, phone.get("LevelSelect", "selectedCol"));
	}

	@Test
	public void medalOnTheThirdLevelOfAWorldOpensTheNextWorld() throws Exception {
		// Levels 0 and 1 already pass, so a medal on level 2 is the third pass of world 0.
		averages()[0] = 75;
		averages()[1] = 70;
		results(2, new int[][] {{500, 100, 100}}, 80, 100);
		assertEquals("gold", 2, phone.get("ResultScreen", "tier"));
		assertEquals("Brilliant! Gold medal. The next world is open!", phone.message());
		leave(3);
		assertEquals("open worlds", 1, phone.get("GameScene", "openWorlds"));
		assertEquals("world", 1, phone.get("LevelSelect", "selectedRow"));
		assertEquals("level", 0, phone.get("LevelSelect", "selectedCol"));
	}

	@Test
	public void medalOnTheLastLevelEndsTheCareer() throws Exception {
		// Levels 18 and 19 pass; level 20 is the third level of the last world.
		averages()[18] = 90;
		averages()[19] = 90;
		results(20, new int[][] {{500, 100, 100}}, 200, 100);
		assertEquals("Brilliant! Gold medal. You have cleared the last world!", phone.message());
		leave(5); // the finale
		assertEquals("no career to continue", -1, phone.get("GameSaver", "careerStage"));
	}
}
