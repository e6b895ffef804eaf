package com.mimetix.space.core;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.mimetix.space.desktop.DesktopLauncher;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Starts the desktop edition through its launcher (under Xvfb), plays the player's part through a
 * scripted Input, and runs checks on the game's thread between two frames.
 */
class Desktop {
	static final float WIDTH = 648, HEIGHT = 1152;
	static final List<String> log = new CopyOnWriteArrayList<>();
	static volatile boolean touched, justTouched;
	static volatile float touchX, touchY;
	static final Set<Integer> keys = new HashSet<>();
	static Thread thread;
	static SpaceWar game;

	/** Starts the game with these stored preferences and waits for its first frame. */
	static void start(int hiscore, int level, int song) throws Exception {
		Properties prefs = new Properties();
		prefs.setProperty("hiscore", "" + hiscore);
		prefs.setProperty("level", "" + level);
		prefs.setProperty("song", "" + song);
		File file = new File(System.getProperty("user.home"), ".prefs/spacewar");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			prefs.storeToXML(out, null);
		}
		Gdx.app = null;
		log.clear();
		thread = new Thread(() -> DesktopLauncher.main(new String[0]));
		thread.start();
		long end = System.currentTimeMillis() + 30000;
		while (Gdx.app == null) {
			assertTrue("no start", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		run(() -> {
			game = (SpaceWar) Gdx.app.getApplicationListener();
			Gdx.input = (Input) Proxy.newProxyInstance(Desktop.class.getClassLoader(), new Class<?>[] {Input.class},
					(proxy, method, args) -> {
						switch (method.getName()) {
						case "isTouched": return touched;
						case "justTouched": return justTouched;
						case "getX": return (int) (touchX * Gdx.graphics.getWidth() / WIDTH);
						case "getY": return (int) ((HEIGHT - touchY) * Gdx.graphics.getHeight() / HEIGHT);
						case "isKeyPressed": return keys.contains(args[0]);
						case "isKeyJustPressed": return false;
						default: return null;
						}
					});
			Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
				@Override
				public void log(String tag, String message) {
					log.add(message);
				}
			});
		});
	}

	static void stop() throws InterruptedException {
		if (thread != null) {
			Gdx.app.exit();
			thread.join(30000);
			thread = null;
		}
	}

	/** Runs on the game's thread after the next frame, within a minute, and returns the result. */
	static <T> T get(Supplier<T> check) {
		FutureTask<T> task = new FutureTask<>(check::get);
		Gdx.app.postRunnable(task);
		try {
			return task.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw new AssertionError(e.getCause());
		} catch (Exception e) {
			throw new AssertionError("the game did not answer", e);
		}
	}

	static void run(Runnable change) {
		get(() -> {
			change.run();
			return null;
		});
	}

	/** Checks after each frame, up to 60 seconds, until the game brings the condition about. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!get(condition::getAsBoolean)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) run(() -> { });
	}

	/** Holds an input for exactly one frame, then lets it go. */
	static void oneFrame(Runnable press, Runnable release) {
		run(() -> {
			press.run();
			Gdx.app.postRunnable(release);
		});
		frames(1);
	}

	/** A finger on the screen at world coordinates for one frame, then lifted. */
	static void tap(float x, float y) {
		oneFrame(() -> {
			touchX = x;
			touchY = y;
			touched = justTouched = true;
		}, () -> touched = justTouched = false);
	}

	/** A private field of the game, opened for the test. */
	private static Field declared(String name) throws NoSuchFieldException {
		Field field = SpaceWar.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(String name) {
		try {
			return (T) declared(name).get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(String name, Object value) {
		try {
			declared(name).set(game, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void call(String name) {
		try {
			Method method = SpaceWar.class.getDeclaredMethod(name);
			method.setAccessible(true);
			method.invoke(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
