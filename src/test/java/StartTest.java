import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The MIDlet and HG start the game, route keys and events, and pause. The settings kept: MenusTest. */
public class StartTest {
	private Phone phone;

	@Before
	public void boot() throws Exception {
		phone = new Phone();
		// Loading ends at the sound menu (7), before any screen is loaded.
		phone.waitFor("the sound menu after loading", () -> phone.menu() == 7);
	}

	@After
	public void close() throws Exception {
		phone.close();
	}

	@Test
	public void bootsToTheFirstMenu() throws Exception {
		// No screen yet: the menus are drawn over none.
		assertEquals(-1, phone.screen());
		assertEquals("vibration is on by default", 1, phone.option(6));
		phone.paint();
	}

	@Test
	public void stageEventLoadsItsScreenAndKeysReachIt() throws Exception {
		// Fire on the sound menu goes on to the main menu.
		phone.press(Phone.FIRE);
		phone.waitFor("the main menu", () -> phone.menu() == 0);
		phone.press(Phone.FIRE); // Play
		phone.waitFor("the play menu", () -> phone.menu() == 1);
		phone.press(Phone.FIRE); // Career: event 8196
		phone.waitFor("the level select screen", () -> !phone.loading() && phone.screen() == 3 && phone.menu() == -1);
		phone.paint();
		phone.press(Phone.RIGHT_SOFT); // back from level select opens the main and play menus
		phone.waitFor("the play menu over level select", () -> phone.menu() == 1);
		// The menus open over level select, which stays loaded.
		assertEquals(3, phone.screen());
	}

	@Test
	public void pauseAndResume() throws Exception {
		phone.pause();
		assertTrue(phone.paused());
		phone.press(Phone.FIRE);
		assertEquals("keys wait while paused", 7, phone.menu());
		phone.paint();
		// KEY0 resumes, and the menu is still 7, so the next Fire leaves it for the main menu.
		phone.press(Phone.KEY0);
		assertFalse(phone.paused());
		phone.press(Phone.FIRE);
		phone.waitFor("the main menu", () -> phone.menu() == 0);
	}

	@Test
	public void screenLeftWithFireTakesTheFirstFireWhenBack() throws Exception {
		phone.mainMenu();
		phone.press(Phone.FIRE); // Play
		phone.waitFor("the play menu", () -> phone.menu() == 1);
		phone.press(Phone.FIRE); // Career
		phone.waitFor("the level select screen", () -> !phone.loading() && phone.screen() == 3 && phone.menu() == -1);
		phone.press(Phone.FIRE); // level 1: its stage event is handled before the key is released
		phone.waitFor("the garage", () -> !phone.loading() && phone.screen() == 1);
		phone.call("HG", "postEvent", 8196); // back to level select, as the results go on
		phone.waitFor("the level select screen again", () -> !phone.loading() && phone.screen() == 3);
		// Level select was left with Fire held, so on return this single press must still open the
		// garage.
		phone.press(Phone.FIRE);
		phone.waitFor("the garage after one Fire", () -> !phone.loading() && phone.screen() == 1);
	}
}
