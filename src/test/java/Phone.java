import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The real game on MicroEmulator's headless phone (dev/phone/device.xml) in the test JVM, with the JAD's properties.
 * Every boot loads the game's classes afresh from target/classes, so their statics start clean; the record store
 * lives as long as the Phone. Keys go in through GameCanvas.keyPressed/keyReleased with the codes the phone sends.
 */
public class Phone {
	/**
	 * Codes as the phone sends them; KEY0 is the character code of '0'.
	 */
	public static final int FIRE = -5, RIGHT_SOFT = -22, KEY0 = 48;
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -21;

	public interface Check {
		boolean ok() throws Exception;
	}

	private final Common emulator;
	private MIDlet midlet;
	private final List<String> hidden;

	/** hiddenResources: resource names (as "moregames.properties") the game cannot read. */
	public Phone(String... hiddenResources) throws Exception {
		hidden = Arrays.asList(hiddenResources);
		// The emulator object of Headless is taken by reflection and set up here directly.
		emulator = (Common) field(Headless.class, new Headless(), "emulator");
		// An in-memory record store, so nothing is kept between Phone instances.
		emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--classpath",
				new File("dev").toURI().toString(), "--device", "phone/device.xml")), null, J2SEDevice.class);
		Method jad = Common.class.getDeclaredMethod("loadJadProperties", String.class);
		jad.setAccessible(true);
		Field f = Common.class.getDeclaredField("jad");
		f.setAccessible(true);
		// The JAD properties are loaded into the emulator's private field before the first boot.
		f.set(emulator, jad.invoke(null, new File("src/main/jad/game.jad").toURI().toString()));
		boot(null);
	}

	/** Destroys the running game (as the phone does on exit) and starts it again. */
	public void restart() throws Exception {
		boot(MIDletBridge.getMIDletAccess(midlet));
	}

	public void close() throws Exception {
		if (!exited()) {
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		}
	}

	/** True once the game has told the phone it is done (notifyDestroyed). */
	public boolean exited() {
		// The context is null once the game has called notifyDestroyed.
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	private void boot(MIDletAccess previous) throws Exception {
		// A new loader per boot gives the game classes fresh statics.
		ClassLoader game = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()},
				getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					// Names without a dot, the game's classes, are loaded here first. Anything
					// else goes to the parent, so the emulator and MIDP types stay shared with the
					// test. Delegating the game classes would carry their statics over between
					// boots.
					return c != null ? c : name.indexOf('.') < 0 ? findClass(name) : super.loadClass(name, resolve);
				}
			}

			public URL getResource(String name) {
				// Hidden resources look absent to the game.
				return hidden.contains(name) ? null : super.getResource(name);
			}
		};
		Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
		start.setAccessible(true);
		// Passing the previous access destroys the running game first; null starts the first one.
		start.invoke(emulator, game.loadClass("GameMIDlet"), previous);
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	/** Waits for the sound menu after loading, turns the sound on (FIRE) and waits for the main menu. */
	public void mainMenu() throws Exception {
		waitFor("the sound menu after loading", () -> menu() == 7);
		press(FIRE);
		waitFor("the main menu", () -> menu() == 0);
	}

	public void pause() {
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
	}

	/** Presses and releases a key, a few frames each. */
	public void press(int keyCode) throws Exception {
		key("keyPressed", keyCode);
		// Two frames down and two up, so the game sees both the press and the release.
		frames(2);
		key("keyReleased", keyCode);
		frames(2);
	}

	/** Holds a key down for some frames (it repeats as a held key does), then releases it. */
	public void hold(int keyCode, int frames) throws Exception {
		key("keyPressed", keyCode);
		frames(frames);
		key("keyReleased", keyCode);
		frames(2);
	}

	/** Presses and releases a key between two frames: the game sees it down for one frame, so it does not repeat. */
	public void tap(int keyCode) throws Exception {
		key("keyPressed", keyCode);
		// No frame passes between press and release.
		key("keyReleased", keyCode);
		frames(2);
	}

	private void key(String method, int keyCode) throws Exception {
		// Once the game has exited, there is no canvas to send keys to.
		if (exited()) {
			return;
		}
		Object canvas = Display.getDisplay(midlet).getCurrent();
		Method m = canvas.getClass().getDeclaredMethod(method, int.class);
		m.setAccessible(true);
		m.invoke(canvas, keyCode);
	}

	public void frames(int n) throws Exception {
		// A frame is 100 units of HG.currentTime, so frames(2) waits 200 units. An exit also ends
		// the wait.
		int end = (Integer) get("HG", "currentTime") + n * 100;
		waitFor(n + " frames", () -> exited() || (Integer) get("HG", "currentTime") >= end);
	}

	public void waitFor(String what, Check check) throws Exception {
		// Polls every 20 ms and fails after 20 seconds.
		for (long end = System.currentTimeMillis() + 20000; !check.ok(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("the game did not reach: " + what);
			}
		}
	}

	/** Game screen 0..5, or -1. */
	public int screen() throws Exception {
		return (Integer) call("HG", "currentScreen");
	}

	public boolean loading() throws Exception {
		return get("HG", "loader") != null;
	}

	/** Kind of the menu on top, or -1. */
	public int menu() throws Exception {
		int n = (Integer) get("HG", "menuCount");
		Object top = n == 0 ? null : ((Object[]) get("HG", "menus"))[n - 1];
		// -1 when no menu is open.
		return top == null ? -1 : (Integer) field(top.getClass(), top, "kind");
	}

	public int option(int index) throws Exception {
		return (Integer) call("HG", "getOption", index);
	}

	public boolean paused() throws Exception {
		return (Boolean) call("HG", "isPaused");
	}

	/** Paints a frame as the canvas would. */
	public void paint() throws Exception {
		// A 176 x 220 image, the size the game paints.
		Image image = Image.createImage(176, 220);
		call("HG", "paint", image.getGraphics());
	}

	/** Calls a static method of a game class. */
	public Object call(String cls, String method, Object... args) throws Exception {
		for (Method m : game(cls).getDeclaredMethods()) {
			// The first method with the same name and argument count wins, so overloads of equal
			// arity cannot be told apart. The method must be static.
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(cls + "." + method);
	}

	/** The message box of the game screens (GameScene.messageBox), its lines joined. */
	@SuppressWarnings("unchecked")
	public String message() throws Exception {
		Object box = get("GameScene", "messageBox");
		return String.join(" ", (Vector<String>) field(box.getClass(), box, "items")).replaceAll("\\s+", " ").trim();
	}

	/** Sets a static field of a game class. */
	public void set(String cls, String name, Object value) throws Exception {
		Field f = game(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Reads a static field of a game class. */
	public Object get(String cls, String name) throws Exception {
		return field(game(cls), null, name);
	}

	private Class<?> game(String cls) throws Exception {
		// Resolved through the current midlet's loader, so a restart reaches the new classes.
		return midlet.getClass().getClassLoader().loadClass(cls);
	}

	private static Object field(Class<?> cls, Object o, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
