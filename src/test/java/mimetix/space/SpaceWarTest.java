/*
 * Plays the Android edition under Robolectric. Each test builds a Device, whose Activity draws
 * into a Bitmap. Touches, keys, trackball moves and menu choices are sent to the Activity, and the
 * tests watch SpaceView's static state and the sprites. Sprite changes go through device.change
 * and checks through device.until, both of which hold the surface holder's lock. The leave method
 * closes each Device after its test, and that is also when settings are written.
 */
package mimetix.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SpaceWarTest {
	/**
	 * Stays null in a test that fails before building one, which is why leave checks it.
	 */
	Device device;

	@After
	public void leave() {
		if (device != null) device.leave();
	}

	private static SharedPreferences settings() {
		// This is the preference file the Activity reads at launch and writes when it is left.
		return RuntimeEnvironment.getApplication().getSharedPreferences("space", 0);
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are zero, and the coordinates are screen pixels
		// handed straight to onTouchEvent.
		device.activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void key(int keyCode) {
		// This skips the window and calls the Activity directly; menuKey instead goes through the
		// decor view, so the Activity's own menu handling sees the key.
		device.activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** The menu key, pressed and let go, as the window hands it on. */
	private void menuKey() {
		View window = device.activity.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/** Starts a game by touch and waits for the aliens; they are kept off the ship unless a test brings them. */
	private Spaceship play() {
		device = new Device();
		// A tap down and up anywhere on the title starts a game, and stage 1 is reached when the
		// aliens arrive.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		device.until(() -> SpaceView.stage == 1);
		device.change(() -> {
			for (Alien alien : device.view.aliens) alien.alive = false;
		});
		return device.view.ship;
	}

	@Test
	public void launchShowsTheTitleWithTheStoredSettings() {
		// Each stored value must come back through its own field: music into SpaceWar.music, easy
		// into dlevel, and hiscore into both the number and its text.
		settings().edit().putInt("music", 0).putInt("hiscore", 4321).putInt("easy", 2).commit();
		device = new Device();
		assertEquals(SpaceView.TITLE, SpaceView.game);
		assertEquals(0, SpaceWar.music);
		assertEquals(2, SpaceView.dlevel);
		assertEquals(4321, SpaceView.hiscore);
		assertEquals("Hi Score: 4321", device.view.hstext);
		int x = device.view.insX;
		// A falling insX shows that the drawing thread is running on the title.
		device.until(() -> device.view.insX < x);
	}

	@Test
	public void theCentreKeyStartsAGameAndTheShipRisesBeforeTheAliensCome() {
		device = new Device();
		// The up key does nothing on the title, while the centre key starts play at stage 0 with
		// the ship at the bottom edge.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(SpaceView.TITLE, SpaceView.game);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(SpaceView.PLAY, SpaceView.game);
		assertEquals(0, SpaceView.stage);
		assertEquals(SpaceWar.height, device.view.ship.y);
		device.until(() -> SpaceView.stage == 1);
		assertTrue(device.view.ship.y <= SpaceView.shipY);
		for (Alien alien : device.view.aliens) assertTrue(alien.alive);
	}

	@Test
	public void touchDragPadAndTrackballSteerTheShipAndTouchingFires() {
		Spaceship ship = play();
		int x = ship.x, y = ship.y;
		// The touch is 100 pixels right of the ship in screen coordinates, since the screen
		// offsets are added. Even so, the ship moves only step2 for the event, not the whole 100.
		touch(MotionEvent.ACTION_MOVE, x + SpaceWar.offsetX + 100, y + SpaceWar.offsetY);
		assertEquals(x + SpaceWar.step2, ship.x);
		assertEquals(y, ship.y);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(x, ship.x);
		assertEquals(y - SpaceWar.step2, ship.y);
		// A trackball move of 1 on x moves the ship by one ship size.
		device.activity.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 0, 0));
		assertEquals(x + Spaceship.size, ship.x);

		// Touching down sets fire at once, the drawing thread then shows a bullet, and lifting the
		// finger clears fire.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertTrue(ship.fire);
		device.until(() -> ship.bullets[0].shown);
		touch(MotionEvent.ACTION_UP, 100, 100);
		assertFalse(ship.fire);
	}

	@Test
	public void aliensMoveFireAndExplodeScoringAndTheirShotsCostHealth() {
		Spaceship ship = play();
		Alien shooter = device.view.aliens[0];
		device.change(() -> {
			// At level 0 the shooter is reset as type 8 at the top-left corner. The wait passes
			// once it has both moved down and fired.
			SpaceView.dlevel = 0;
			shooter.reset();
			shooter.type = 8;
			shooter.x = 0;
			shooter.y = 0;
		});
		device.until(() -> shooter.bullet.shown && shooter.y > 0);

		Alien target = device.view.aliens[1];
		device.change(() -> {
			shooter.alive = false;
			shooter.bullet.shown = false;
			target.reset();
			target.x = 200;
			target.y = 40;
			// Zero speed keeps the bullet at (210, 50), which lies over the target placed at (200,
			// 40).
			ship.bullets[0].show(210, 50, 0, 0);
		});
		device.until(() -> SpaceView.score > 0);
		// The score text is refreshed together with the score.
		assertEquals(String.valueOf(SpaceView.score), device.view.stext);

		device.change(() -> {
			target.alive = false;
			shooter.alive = true;
			shooter.x = 0;
			// The shooter's bullet is frozen on the ship, so its hit costs exactly one health.
			shooter.bullet.show(ship.x + 5, ship.y, 0, 0);
		});
		device.until(() -> ship.health == Spaceship.HEALTH - 1);
	}

	@Test
	public void eachPickupTakesEffectAndTheMineHurts() {
		Spaceship ship = play();
		Power item = device.view.powers[1];
		int[] before = new int[3];
		// The loop walks every constant from Power.RFIRE to Power.HEALTH, and the switch checks
		// six of them.
		for (int type = Power.RFIRE; type <= Power.HEALTH; type++) {
			int t = type;
			device.change(() -> {
				before[0] = ship.health;
				before[1] = ship.shield;
				before[2] = SpaceView.score;
				if (t == Power.LASER) {
					// The laser needs a live alien on screen to destroy, so one is placed at y 40.
					device.view.aliens[0].reset();
					device.view.aliens[0].y = 40;
				}
				item.show(t, ship.x, ship.y, 0);
			});
			device.until(() -> !item.shown);
			switch (type) {
			case Power.RFIRE:
				assertEquals(5, SpaceView.timerMax);
				break;
			case Power.SFIRE:
				assertEquals(1, ship.firePower);
				break;
			case Power.TFIRE:
				assertEquals(2, ship.firePower);
				break;
			case Power.LASER:
				device.until(() -> SpaceView.score > before[2]);
				assertFalse(device.view.aliens[0].alive);
				break;
			case Power.SHIELD:
				assertEquals(before[1] + 1, ship.shield);
				break;
			case Power.HEALTH:
				// A health pickup adds 2, and the mine below takes 2 once the shield is gone.
				assertEquals(before[0] + 2, ship.health);
				break;
			}
		}

		Power mine = device.view.powers[0];
		device.change(() -> {
			ship.shield = 0;
			before[0] = ship.health;
			mine.show(Power.MINE, ship.x, ship.y, 0);
		});
		device.until(() -> !mine.shown);
		assertEquals(before[0] - 2, ship.health);
	}

	/** Puts the boss in reach with one hit left and a shot on it. */
	private void finishBoss(Spaceship ship) {
		Boss boss = device.view.boss;
		device.change(() -> {
			boss.x = 10;
			boss.y = 10;
			boss.hit = 1;
			// With hit at 1, this one shot, kept on the boss's middle by zero speed, finishes the
			// boss.
			ship.bullets[0].show(boss.x + Boss.midSize, boss.y + Boss.midSize, 0, 0);
		});
	}

	@Test
	public void bossOneThenBossTwoThenTheWinScreenAndATapBackToTheTitle() {
		Spaceship ship = play();
		Boss boss = device.view.boss;
		device.change(() -> {
			ship.shield = 1000;
			// The count is pushed past its limit and the last alien type is exploded, which brings
			// the first boss.
			Alien.count = 10000;
			Alien last = device.view.aliens[0];
			last.reset();
			last.type = 9;
			last.explode();
		});
		device.until(() -> boss.shown && boss.alive);
		assertEquals(Boss.BOSS1, boss.type);
		assertEquals(SpaceView.BOSS1, SpaceView.stage);
		assertEquals(SpaceView.PLAY, SpaceView.game);

		finishBoss(ship);
		device.until(() -> boss.shown && boss.alive && boss.type == Boss.BOSS2);
		assertEquals(SpaceView.BOSS2, SpaceView.stage);
		// The second boss must stay inside the screen's width.
		assertTrue(boss.x >= 10 && boss.x + Boss.size <= SpaceWar.width);

		finishBoss(ship);
		device.until(() -> SpaceView.game == SpaceView.WIN);
		// After the win the ship flies up until it is fully above the top, and the score is kept
		// as the high score.
		device.until(() -> ship.y <= -Spaceship.size);
		assertEquals(SpaceView.score, SpaceView.hiscore);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(SpaceView.TITLE, SpaceView.game);
	}

	@Test
	public void theGameIsOverWhenHealthRunsOutAndATapGoesBackToTheTitle() {
		Spaceship ship = play();
		Alien alien = device.view.aliens[0];
		device.change(() -> {
			// An alien placed on the ship at 1 health ends the game, and 100 points then become
			// the high score once the explosion is over.
			device.view.addScore(100);
			ship.health = 1;
			alien.reset();
			alien.x = ship.x;
			alien.y = ship.y;
		});
		device.until(() -> SpaceView.game == SpaceView.OVER);
		assertFalse(ship.alive);
		device.until(() -> !ship.isExploding() && SpaceView.hiscore == 100);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(SpaceView.TITLE, SpaceView.game);
	}

	@Test
	public void theMenuDuringPlayPausesAndResumes() throws InterruptedException {
		play();
		Alien alien = device.view.aliens[0];
		device.change(alien::reset);
		// The menu key during play pauses the game. For five frame delays the alien stays put, and
		// the same key resumes play.
		menuKey();
		assertEquals(SpaceView.PAUSE, SpaceView.game);
		int y = alien.y;
		Thread.sleep(5 * SpaceView.DELAY);
		device.change(() -> assertEquals(y, alien.y));
		menuKey();
		assertEquals(SpaceView.PLAY, SpaceView.game);
		device.until(() -> alien.y != y);
	}

	@Test
	public void theOptionsMenuSetsDifficultyAndMusicAndOpensTheStorePage() {
		device = new Device();
		RoboMenu menu = new RoboMenu(device.activity);
		assertTrue(device.activity.onCreateOptionsMenu(menu));
		assertTrue(device.activity.onPrepareOptionsMenu(menu));
		// The first three items set difficulty 0 to 2, and each item's title matches its
		// difficulty name.
		for (int i = 0; i < 3; i++) {
			device.activity.onOptionsItemSelected(menu.getItem(i));
			assertEquals(i, SpaceView.dlevel);
			assertEquals(device.view.dlevels[i], menu.getItem(i).getTitle());
		}
		// Item 3 turns music off, so a game starts with no player; item 4 turns it back on and
		// playing.
		device.activity.onOptionsItemSelected(menu.getItem(3));
		assertEquals(0, SpaceWar.music);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(device.activity.musicPlayer);
		device.activity.onOptionsItemSelected(menu.getItem(4));
		assertEquals(1, SpaceWar.music);
		assertTrue(device.activity.musicPlayer.isPlaying());

		// Item 5 opens the store page with a view intent.
		device.activity.onOptionsItemSelected(menu.getItem(5));
		Intent store = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=mimetix.spacewarhd", store.getDataString());
	}

	@Test
	public void leavingSavesTheSettingsThatTheNextLaunchReads() throws InterruptedException {
		device = new Device();
		// The surface can go while the drawing thread is still in its loop: the thread lives on.
		device.surface = false;
		Thread.sleep(3 * SpaceView.DELAY);
		device.surface = true;
		int x = device.view.insX;
		device.until(() -> device.view.insX < x);
		SpaceView.dlevel = 0;
		SpaceWar.music = 0;
		device.view.setHiScore(777);
		device.leave();
		assertEquals(777, settings().getInt("hiscore", -1));

		// The statics are changed before relaunching, so the asserts show that the saved settings
		// were read back.
		SpaceView.dlevel = 1;
		SpaceWar.music = 1;
		device = new Device();
		assertEquals(0, SpaceView.dlevel);
		assertEquals(0, SpaceWar.music);
		assertEquals(777, SpaceView.hiscore);
	}

	@Test
	public void aShieldTakesAWholeHitAndOnlyAHealthHitEndsThePowerUps() {
		device = new Device();
		Spaceship ship = new Spaceship();
		ship.show(0, 0);
		ship.shield = 1;
		ship.firePower = 2;
		SpaceView.timerMax = 5;
		// The shield takes a hit of 2 whole. HEALTH - 1 leaves the ship alive and ends its
		// power-ups, and one more point destroys it.
		ship.damage(2);
		assertEquals(0, ship.shield);
		assertEquals(Spaceship.HEALTH, ship.health);
		assertEquals(2, ship.firePower);
		assertEquals(5, SpaceView.timerMax);
		ship.damage(Spaceship.HEALTH - 1);
		assertEquals(0, ship.firePower);
		assertEquals(SpaceView.TIMER_MAX, SpaceView.timerMax);
		assertTrue(ship.alive);
		ship.damage(1);
		assertFalse(ship.alive);
		assertTrue(ship.isExploding());
	}

	@Test
	public void thePadAndTrackballKeepTheShipOnScreenAndOnlyUnknownKeysStopFiring() {
		Spaceship ship = play();
		// Enough right presses to cross the screen stop at width minus the ship's size.
		for (int i = 0; i < SpaceWar.width / SpaceWar.step2; i++) key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(SpaceWar.width - Spaceship.size, ship.x);
		// A large trackball move clamps the ship to x 0 and the bottom row.
		device.activity.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -100, 100, 0));
		assertEquals(0, ship.x);
		assertEquals(SpaceWar.height - Spaceship.size, ship.y);
		// The call key keeps firing on, while an unhandled key such as A stops it.
		key(KeyEvent.KEYCODE_CALL);
		assertTrue(ship.fire);
		key(KeyEvent.KEYCODE_A);
		assertFalse(ship.fire);
	}
}
