import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The mini game (screen 4, MiniGame). Each direction key puts its dancer back in step; dancers in step long
 * enough win it, and the time running out ends it with the progress made; either way the race (event 8193) follows.
 */
public class MiniGameTest {
	private Phone phone;

	@Before
	public void boot() throws Exception {
		phone = new Phone();
		phone.mainMenu();
	}

	@After
	public void close() throws Exception {
		phone.close();
	}

	/** Row of a level in the level table: 15 ticks to play, 16 ticks in step for 100 %, 17 dancers. */
	private int[] level(int level) throws Exception {
		return ((int[][]) phone.get("LevelData", "levelParams"))[level];
	}

	/** Enters the mini game of a career level as the garage does (event 8197) and starts it (left soft). */
	private void play(int level) throws Exception {
		// The returned row is the game's own array, so these writes change the level it plays.
		level(level)[20] = level(level)[21] = 100000; // ticks between the game's own knock-outs: none in a test
		phone.call("DifficultyMode", "setMode", 1);
		phone.set("GameScene", "levelNumber", level);
		// Three levels per driver.
		phone.set("GameScene", "driverIndex", level / 3);
		phone.call("HG", "postEvent", 8197);
		phone.waitFor("the mini game", () -> !phone.loading() && phone.screen() == 4);
		phone.paint();
		phone.press(Phone.LEFT_SOFT);
		assertTrue("playing", (Boolean) phone.get("MiniGame", "running"));
	}

	@Test
	public void eachKeyPutsItsDancerBackInStep() throws Exception {
		play(9); // four dancers
		int[][] cells = (int[][]) phone.get("MiniGame", "cells");
		int[] keys = {Phone.UP, Phone.LEFT, Phone.RIGHT, Phone.DOWN};
		for (int d = 0; d < 4; d++) {
			// Flips the step bit of one dancer only, which clears allSame.
			cells[d][2] ^= 1; // knocked out of step, as MiniGame.update does it
			phone.waitFor("dancer " + d + " out of step", () -> !(Boolean) phone.get("MiniGame", "allSame"));
			// A tap is seen for one frame, so the key does not repeat and flip the dancer back.
			phone.tap(keys[d]);
			for (int[] cell : cells) {
				// After the key, every dancer shares the step of dancer 0.
				assertEquals("after the key of dancer " + d, cells[0][2], cell[2]);
			}
		}
		phone.paint();
	}

	@Test
	public void dancersInStepLongEnoughWinAndTheRaceFollows() throws Exception {
		// Lowers the ticks in step needed so the win comes quickly.
		level(0)[16] = 10;
		play(0);
		phone.waitFor("the mini game won", () -> (Boolean) phone.get("MiniGame", "won"));
		assertEquals(100, phone.get("MiniGame", "progress"));
		assertEquals("the dance grade", 100, phone.get("GameScene", "danceGrade"));
		assertTrue("won before the time ran out", (Integer) phone.get("MiniGame", "timeLeft") > 0);
		assertEquals("Well done! All the dancers are in step.", phone.message());
		phone.paint();
		phone.press(Phone.LEFT_SOFT);
		phone.waitFor("the race", () -> !phone.loading() && phone.screen() == 0);
		assertEquals("the career goes on at the race", 0, phone.get("GameSaver", "careerStage"));
	}

	@Test
	public void timeRunningOutEndsItWithTheProgressMade() throws Exception {
		// Only 10 ticks to play, so the time runs out before a win.
		level(0)[15] = 10;
		play(0);
		// Fire must not close or end anything while the game runs.
		phone.press(Phone.FIRE); // nothing to close while playing
		phone.waitFor("the time out", () -> (Boolean) phone.get("MiniGame", "won"));
		assertEquals(0, phone.get("MiniGame", "timeLeft"));
		int progress = (Integer) phone.get("MiniGame", "progress");
		assertTrue("10 of the 180 ticks in step needed", progress < 100);
		assertEquals("the dance grade", progress, phone.get("GameScene", "danceGrade"));
		assertEquals("Time is up!", phone.message());
		// Fire before the fade-in ends would not be the closing press.
		phone.waitFor("the message shown", () -> !(Boolean) phone.get("MiniGame", "fadingIn"));
		phone.press(Phone.FIRE); // a second Fire closes it
		phone.waitFor("the race", () -> !phone.loading() && phone.screen() == 0);
	}
}
