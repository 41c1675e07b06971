/*
 * Drives the real game on an emulated phone through its menus by key presses, and checks the
 * results through reflection on the game's statics. The tests cover the options slider and its
 * survival across a restart, closing a page with the right soft key, and the More games row. They
 * also check that this row is absent when its properties are hidden, and that Exit ends the main
 * loop. Each test boots its own Phone through boot, which also reaches the main menu, and close
 * shuts that Phone afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/**
 * The menus (MenuCommand, ScrollScene, HG's commands). The first menu and play -> career are in StartTest.
 */
public class MenusTest {
	/**
	 * Command codes found at index 4 of each menu row, as commands() reads them.
	 */
	private static final int PLAY = 0x5001, OPTIONS = 0x5003, HELP = 0x500A, ABOUT = 0x500F, EXIT = 0x1004;
	private static final int MORE_GAMES_LIST = 0x6002;

	private Phone phone;

	private void boot(Phone p) throws Exception {
		phone = p;
		phone.mainMenu();
	}

	@After
	public void close() throws Exception {
		phone.close();
	}

	@Test
	public void optionsSliderSetsTheMusicVolumeAndItIsKept() throws Exception {
		boot(new Phone());
		phone.press(Phone.DOWN); // More games
		phone.press(Phone.DOWN); // Options
		phone.press(Phone.FIRE);
		phone.waitFor("the options menu", () -> phone.menu() == 3);
		// A new Phone starts with an empty in-memory record store, so the volume is at its
		// starting value.
		assertEquals(100, phone.option(4));
		phone.press(Phone.LEFT); // the first row: the music volume slider, steps of 10
		assertEquals(90, phone.option(4));
		phone.paint();
		// restart keeps the Phone and its record store but reloads the game's classes, so reading
		// 90 after the reboot shows the value was stored rather than held in a static.
		phone.restart();
		phone.waitFor("the sound menu after loading", () -> phone.menu() == 7);
		assertEquals(90, phone.option(4));
	}

	@Test
	public void backKeyClosesTheMenu() throws Exception {
		boot(new Phone());
		phone.press(Phone.UP); // wraps to Exit
		phone.press(Phone.UP); // About
		phone.press(Phone.FIRE);
		phone.waitFor("the about page", () -> phone.menu() == 15);
		phone.paint();
		phone.press(Phone.RIGHT_SOFT);
		phone.waitFor("the main menu again", () -> phone.menu() == 0);
		// Only the main menu is left on the stack, so the right soft key closed the page rather
		// than opening another menu.
		assertEquals("the page is gone, not a menu opened", 1, phone.get("HG", "menuCount"));
	}

	@Test
	public void moreGamesRowOpensTheGameList() throws Exception {
		boot(new Phone());
		assertArrayEquals(new int[] {PLAY, MORE_GAMES_LIST, OPTIONS, HELP, ABOUT, EXIT}, commands());
		phone.press(Phone.DOWN); // More games: no MoreGames-URL in the JAD, so the list of the properties
		phone.press(Phone.FIRE);
		phone.waitFor("the More games page", () -> (Boolean) phone.call("MoreGamesController", "isActive"));
		Object page = phone.get("MoreGamesController", "controller");
		Field lines = page.getClass().getDeclaredField("lines");
		lines.setAccessible(true);
		assertEquals("the first game of /moregames.properties", "Garage Racer 2", ((String[]) lines.get(page))[0]);
		phone.paint();
		phone.press(Phone.RIGHT_SOFT);
		phone.waitFor("the main menu again", () -> !(Boolean) phone.call("MoreGamesController", "isActive"));
		assertEquals(0, phone.menu());
	}

	@Test
	public void noMoreGamesRowWithoutItsProperties() throws Exception {
		// With the resource hidden the list has no More games row, and the rows below it move up.
		boot(new Phone("moregames.properties")); // the game cannot read the resource: ac.load fails, state -1
		assertArrayEquals(new int[] {PLAY, OPTIONS, HELP, ABOUT, EXIT}, commands());
	}

	@Test
	public void exitClosesTheGame() throws Exception {
		boot(new Phone());
		phone.press(Phone.UP); // wraps to Exit: command 4100
		phone.press(Phone.FIRE);
		phone.waitFor("the game to leave the phone", () -> phone.exited());
		Object midlet = phone.get("HG", "midlet");
		Field running = midlet.getClass().getDeclaredField("running");
		running.setAccessible(true);
		assertFalse("the main loop ends", running.getBoolean(midlet));
	}

	/** Commands of the rows of the menu on top. */
	private int[] commands() throws Exception {
		// The top menu is the last filled slot of HG.menus; getRow gives a row's int array, whose
		// index 4 holds its command.
		Object top = ((Object[]) phone.get("HG", "menus"))[(Integer) phone.get("HG", "menuCount") - 1];
		int n = (Integer) top.getClass().getMethod("getRowCount").invoke(top);
		int[] commands = new int[n];
		for (int i = 0; i < n; i++) {
			commands[i] = ((int[]) top.getClass().getMethod("getRow", int.class).invoke(top, i))[4];
		}
		return commands;
	}
}
