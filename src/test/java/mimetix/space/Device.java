package mimetix.space;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device's part of a run: media info for the sounds, and a surface that draws into a Bitmap. */
class Device {
	final ActivityController<SpaceWar> controller;
	final SpaceWar activity;
	final SpaceView view;
	final Bitmap screen;
	/** Whether the surface is there; without it lockCanvas gives null, as on a device. */
	volatile boolean surface = true;

	Device() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(SpaceWar.class).setup();
		activity = controller.get();
		view = activity.view;
		screen = Bitmap.createBitmap(SpaceWar.width, SpaceWar.height, Bitmap.Config.ARGB_8888);
		view.holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
						method.getName().equals("lockCanvas") && surface ? new Canvas(screen) : null);
		view.surfaceCreated(view.holder);
	}

	/** Runs a change between two frames of the drawing thread. */
	void change(Runnable change) {
		synchronized (view.holder) {
			change.run();
		}
	}

	/** Waits up to 20 seconds for the drawing thread to bring the condition about between two frames. */
	void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			synchronized (view.holder) {
				if (condition.getAsBoolean()) return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The device takes the surface away and the Activity is left. */
	void leave() {
		view.surfaceDestroyed(view.holder);
		try {
			Thread.sleep(3 * SpaceView.DELAY);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		controller.pause().stop().destroy();
	}
}
