import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet on MicroEmulator's headless device and plays it through GameScreen's key
 * handlers, as the emulator sends keys.
 */
class GameRunner {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final MIDlet midlet;
	final GameScreen screen;
	private final Thread loop;

	GameRunner() {
		Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		screen = (GameScreen) field(midlet, "mainScreen");
		loop = (Thread) field(screen, "gameThread");
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void call(Object o, String name) {
		try {
			Method m = o.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			m.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			sleep(10);
		}
	}

	int state() {
		return (Integer) field(screen, "state");
	}

	int screenInt(String name) {
		return (Integer) field(screen, name);
	}

	GameScreen2 world() {
		return screen.world;
	}

	boolean destroyed() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** Presses a key that its handler takes once, releases it once taken, and lets that pass end. */
	void tap(int key) {
		screen.keyPressed(key);
		waitFor("key " + key + " to be taken", 3000, () -> !(Boolean) field(screen, "keyHeld"));
		screen.keyReleased(key);
		sleep(150);
	}

	void hold(int key, long ms) {
		screen.keyPressed(key);
		sleep(ms);
		screen.keyReleased(key);
		sleep(100);
	}

	void toMenu() {
		waitFor("the main menu", 15000, () -> state() == 6);
	}

	/** From the main menu's first entry: starts a game, skips the story with 6, waits for stage 1. */
	void newGame() {
		toMenu();
		tap(LEFT_SOFT);
		waitFor("the story", 3000, () -> state() == 2);
		tap(Canvas.KEY_NUM6);
		waitFor("the stage", 3000, () -> state() == 3 && world() != null && !world().blackout);
	}

	/** Runs a fixture while the stage is suspended through hideNotify, then resumes it. */
	void frozen(Runnable fixture) {
		screen.hideNotify();
		sleep(200);
		fixture.run();
		screen.showNotify();
	}

	/** Has the next update load stage index n, as it loads the next stage after an outro. */
	void loadStage(int n) {
		GameScreen2 w = world();
		frozen(() -> {
			w.stage = n;
			w.blackout = true;
		});
		waitFor("stage index " + n, 3000, () -> w.stage == n && !w.blackout);
	}

	/** Kills every enemy of the current wave through its health. */
	void killAll() {
		frozen(() -> {
			for (BattleController e : world().enemies)
				e.health = 0;
		});
	}

	/**
	 * Ends the game loop; it then quits the MIDlet, which an ended MIDlet can no longer do, so that
	 * failure is not reported.
	 */
	void stop() {
		if (destroyed())
			loop.setUncaughtExceptionHandler((thread, e) -> { });
		setField(screen, "stopped", true);
		try {
			loop.join(3000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
