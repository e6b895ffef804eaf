/*
 * Plays the libGDX desktop edition end to end through the Desktop helpers. Each test starts the
 * game with stored preferences, steers it with scripted taps and keys, and reads or changes its
 * private state on the game's thread between frames. Taps are given in the 648 by 1152 world, with
 * y counted up from the bottom, so y 300 is near the bottom and HEIGHT - 50 near the top. Each
 * test leaves its game running until stopGame closes it.
 */
package com.mimetix.space.core;

import static com.mimetix.space.core.Desktop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.mimetix.space.core.SpaceWar.GameMode;
import com.mimetix.space.core.SpaceWar.GameStage;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;

public class SpaceWarTest {
	/**
	 * Stopping joins the launcher's thread, so the next test's start opens a new window and waits
	 * for a new Gdx.app.
	 */
	@After
	public void stopGame() throws InterruptedException {
		Desktop.stop();
	}

	/**
	 * Read on the game's thread; -1 comes back only for a key that was never stored.
	 */
	private static int pref(String key) {
		return get(() -> Gdx.app.getPreferences("spacewar").getInteger(key, -1));
	}

	/**
	 * The title is ready only after titleAlpha has faded to zero; the title test shows that a tap
	 * before then is ignored.
	 */
	private static void title() {
		until(() -> SpaceWar.gameMode == GameMode.TITLE && (float) field("titleAlpha") <= 0);
	}

	/** Starts a game from the title with a tap on the bottom left (easy) or right (hard) and waits for level 1. */
	private static Spaceship play(float x) throws Exception {
		start(0, 0, 0);
		title();
		tap(x, 300);
		until(() -> SpaceWar.stage == GameStage.LEVEL1);
		return field("ship");
	}

	/** Puts a sprite's bounding circle where the sprite is now, as its own move() does. */
	private static void place(Alien alien, float x, float y) {
		// The circle is offset by center on both axes. An alien placed at (100, 700) has its
		// circle at (100 + center, 700 + center), which is where the tests aim a bullet.
		alien.setPosition(x, y);
		alien.boundingCircle.setPosition(x + alien.center, y + alien.center);
	}

	@Test
	public void theLogoFadesIntoTheTitleWithTheHighScoreAndTheSong() throws Exception {
		// The stored preferences written by start come back as the high score and the song once
		// the logo has reached full alpha and handed over to the title.
		start(1234, 0, 1);
		assertEquals(GameMode.LOGO, get(() -> SpaceWar.gameMode));
		until(() -> SpaceWar.gameMode == GameMode.TITLE);
		assertEquals(255f, (float) field("logoAlpha"), 0);
		assertEquals(1234, (int) field("hiscore"));
		assertEquals(1, SpaceWar.song);
	}

	@Test
	public void titleTapsPickTheLevelAndTheSongAndOtherTapsAreIgnored() throws Exception {
		start(0, 0, 0);
		until(() -> SpaceWar.gameMode == GameMode.TITLE);
		// The title is shown but still fading, so this bottom-left tap is ignored.
		tap(100, 300);
		assertEquals(GameMode.TITLE, get(() -> SpaceWar.gameMode));
		title();
		// Two taps near the top, at the left and the middle, keep the title on screen; after both,
		// the song is 1 in memory and in the preferences, where start wrote 0.
		tap(50, HEIGHT - 50);
		tap(WIDTH / 2, HEIGHT - 50);
		assertEquals(GameMode.TITLE, get(() -> SpaceWar.gameMode));
		assertEquals(1, SpaceWar.song);
		assertEquals(1, pref("song"));

		// A bottom-right tap starts the hard level 1, stores it, and plays music1 at full volume.
		tap(WIDTH - 100, 300);
		assertEquals(GameMode.PLAY, get(() -> SpaceWar.gameMode));
		assertEquals(1, SpaceWar.dlevel);
		assertEquals(1, pref("level"));
		assertEquals(1f, get(() -> ((Music) field("music1")).getVolume()), 0);

		// Called on the game's thread, setupScene brings the game back to the title for the next
		// case.
		run(() -> call("setupScene"));
		title();
		// A tap near the top-right corner also starts a game, and afterwards music1 plays at half
		// volume.
		tap(WIDTH - 20, HEIGHT - 40);
		assertEquals(GameMode.PLAY, get(() -> SpaceWar.gameMode));
		assertEquals(0.5f, get(() -> ((Music) field("music1")).getVolume()), 0);

		run(() -> call("setupScene"));
		title();
		tap(100, 300);
		assertEquals(GameMode.PLAY, get(() -> SpaceWar.gameMode));
		assertEquals(0, SpaceWar.dlevel);
		assertEquals(0, pref("level"));
	}

	@Test
	public void playRisesTheShipThenTouchAndKeysSteerAliensMoveFireScoreAndHurtAndPauseHoldsAll() throws Exception {
		start(0, 0, 0);
		title();
		// Right after the start the ship is below the screen; it rises to at least a fifth of the
		// height by the time level 1 begins.
		tap(WIDTH - 100, 300);
		Spaceship ship = field("ship");
		assertTrue(get(ship::getY) < 0);
		until(() -> SpaceWar.stage == GameStage.LEVEL1);
		assertTrue(get(ship::getY) >= HEIGHT / 5);

		float x = get(ship::getX), y = get(ship::getY);
		// The finger is held for one frame, 50 to the right of the ship's centre and one ship size
		// below it. The ship moves about 50 to the right, within 2 units, and its first bullet is
		// fired.
		oneFrame(() -> {
			touchX = x + ship.center + 50;
			touchY = y - ship.size;
			touched = true;
		}, () -> touched = false);
		assertEquals(x + 50, get(ship::getX), 2);
		assertTrue(get(() -> ship.bullets[0].isShown()));
		// One frame of the LEFT key moves the ship back by about 5, to x + 45.
		oneFrame(() -> keys.add(Keys.LEFT), keys::clear);
		assertEquals(x + 45, get(ship::getX), 2);

		Alien[] aliens = field("aliens");
		Alien shooter = aliens[0], target = aliens[1];
		float before = get(target::getY);
		// Waiting for the target to move shows that the aliens are already under way before the
		// test places them.
		until(() -> target.getY() != before);
		// The shooter is set up as type 2 straight above the ship. The target is placed at (100,
		// 700) with the ship's second bullet already on its centre, so it is hit on the next
		// frame.
		run(() -> {
			shooter.setup(2);
			place(shooter, ship.getX(), 800);
			place(target, 100, 700);
			ship.bullets[1].show(100 + target.center, 700 + target.center);
		});
		assertTrue(get(shooter.bullet::isShown));
		assertEquals(1 + 1 + 1, (int) field("score"));

		run(() -> {
			// The shooter is sent out of reach, and its bullet is frozen on the ship's centre, so
			// the only hit is this shot.
			place(shooter, 0, HEIGHT * 2);
			shooter.bullet.show(ship.getX() + ship.center, ship.getY() + ship.center);
			shooter.bullet.speedX = shooter.bullet.speedY = 0;
		});
		assertEquals(Spaceship.HEALTH - 1, (int) get(() -> ship.health));

		// Pausing freezes the aliens for five frames, and resuming sets them moving again.
		run(game::pause);
		float paused = get(target::getY);
		frames(5);
		assertEquals(paused, get(target::getY), 0);
		run(game::resume);
		until(() -> target.getY() != paused);
	}

	@Test
	public void eachPickupTakesEffectAndTheMineHurts() throws Exception {
		Spaceship ship = play(100);
		Power power = field("power");
		Power mine = field("mine");
		Alien[] aliens = field("aliens");
		for (Power.Type type : new Power.Type[] {Power.Type.HEALTH, Power.Type.SHIELD, Power.Type.RAPID_FIRE,
				Power.Type.TWIN_FIRE, Power.Type.SPREAD_FIRE, Power.Type.LASER}) {
			// All aliens are moved off the top so that no other pickup scores. laserScore adds
			// type + 1 for each alien, which is the score the laser should reach by destroying
			// them all.
			int[] before = get(() -> {
				int laserScore = field("score");
				for (Alien alien : aliens) {
					place(alien, alien.getX(), HEIGHT * 2);
					laserScore += alien.type + 1;
				}
				// The pickup is shown on the ship, so it is taken on the next frame.
				power.show(type, ship.getX(), ship.getY());
				return new int[] {ship.health, ship.shield, laserScore};
			});
			until(() -> !power.isShown());
			switch (type) {
			case HEALTH:
				assertEquals(before[0] + 1, ship.health);
				break;
			case SHIELD:
				assertEquals(before[1] + 1, ship.shield);
				break;
			case RAPID_FIRE:
				assertEquals(14, ship.timerMax, 0);
				break;
			case LASER:
				assertEquals(before[2], (int) field("score"));
				break;
			default:
				assertEquals(type, ship.firePower);
			}
		}
		int health = get(() -> {
			// With the shield at zero, the mine's hit falls on health.
			ship.shield = 0;
			mine.show(Power.Type.MINE, ship.getX(), ship.getY());
			return ship.health;
		});
		until(() -> !mine.isShown());
		assertEquals(health - 1, ship.health);
	}

	/** Brings the boss into reach with one hit left and puts a shot on it. */
	private static void finishBoss(Spaceship ship) {
		Boss boss = field("boss");
		run(() -> {
			boss.setPosition(200, 600);
			boss.health = 1;
			// A zero vertical speed keeps the shot on the boss's centre until it hits.
			ship.bullets[0].show(200 + boss.center, 600 + boss.center);
			ship.bullets[0].speedY = 0;
		});
	}

	/** The last alien type passes its count, which hands over to the level's boss. */
	private static void passTheLastAlien() {
		Alien[] aliens = field("aliens");
		run(() -> {
			Alien.count = Alien.MAX * 12;
			aliens[0].type = 11;
			aliens[0].reset();
		});
	}

	@Test
	public void bossOneHyperspaceLevelTwoBossTwoAndTheFlyOffWinTheGame() throws Exception {
		Spaceship ship = play(WIDTH - 100);
		// A large shield keeps the ship alive through both bosses.
		run(() -> ship.shield = 1000);
		passTheLastAlien();
		assertEquals(GameStage.BOSS1, get(() -> SpaceWar.stage));
		finishBoss(ship);
		// Hyperspace comes first, and level 2 then starts with the ship back at full health.
		until(() -> SpaceWar.stage == GameStage.HYPERSPACE);
		until(() -> SpaceWar.stage == GameStage.LEVEL2);
		assertEquals(Spaceship.HEALTH, (int) get(() -> ship.health));

		passTheLastAlien();
		assertEquals(GameStage.BOSS2, get(() -> SpaceWar.stage));
		finishBoss(ship);
		until(() -> SpaceWar.stage == GameStage.FLYOFF);
		until(() -> SpaceWar.gameMode == GameMode.WIN);
		assertTrue(get(ship::getY) >= HEIGHT);
		int score = field("score");
		assertEquals(score, pref("hiscore"));
		assertEquals("TRY AGAIN", field("commentText"));
		// The win screen takes a tap only once overAlpha has faded.
		until(() -> (float) field("overAlpha") <= 0);
		tap(100, 100);
		assertEquals(GameMode.TITLE, get(() -> SpaceWar.gameMode));
	}

	@Test
	public void gameOverSavesTheHighScoreCommentsOnItAndATapAsksForAnAdAndReturnsToTheTitle() throws Exception {
		Spaceship ship = play(100);
		Alien[] aliens = field("aliens");
		// A score of 24999 plus one kill passes 25000, and the comment then reads AWESOME rather
		// than the TRY AGAIN seen after the win.
		run(() -> {
			set("score", 24999);
			place(aliens[1], 100, 700);
			ship.bullets[1].show(100 + aliens[1].center, 700 + aliens[1].center);
		});
		int score = get(() -> Desktop.<Integer>field("score"));
		assertTrue(score > 24999);
		// With health 1 and no shield, the mine ends the game.
		run(() -> {
			ship.health = 1;
			((Power) field("mine")).show(Power.Type.MINE, ship.getX(), ship.getY());
		});
		until(() -> SpaceWar.gameMode == GameMode.OVER);
		assertEquals(score, pref("hiscore"));
		assertEquals("AWESOME", field("commentText"));
		// This tap comes before overAlpha has faded, so it neither leaves the game-over screen nor
		// asks for an ad.
		tap(100, 100);
		assertEquals(GameMode.OVER, get(() -> SpaceWar.gameMode));
		assertFalse(log.contains("interstitial asked for"));
		until(() -> (float) field("overAlpha") <= 0);
		tap(100, 100);
		assertTrue(log.contains("interstitial asked for"));
		assertEquals(GameMode.TITLE, get(() -> SpaceWar.gameMode));
		assertEquals(0, (int) field("score"));
	}

	@Test
	public void aChineseLocalePicksItsImagesAndFont() throws Exception {
		Locale locale = Locale.getDefault();
		try {
			// Each row gives the language and country, the suffix expected on the title, over and
			// win regions, and the font file.
			String[][] cases = {{"zh", "CN", "-cn", "sc.fnt"}, {"zh", "TW", "-tw", "tc.fnt"}, {"en", "US", "", "bitwise.fnt"}};
			for (String[] c : cases) {
				// The default locale must be set before start, because the game chooses its images
				// and font from it while starting; the finally block restores it for the other
				// tests.
				Locale.setDefault(new Locale(c[0], c[1]));
				start(0, 0, 0);
				assertEquals("title" + c[2], get(() -> ((AtlasRegion) field("title")).name));
				assertEquals("over" + c[2], get(() -> ((AtlasRegion) field("overText")).name));
				assertEquals("win" + c[2], get(() -> ((AtlasRegion) field("winText")).name));
				assertEquals(c[3], get(() -> ((BitmapFont) field("textFont")).getData().getFontFile().name()));
				Desktop.stop();
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theShipStaysOnScreenAndAShieldTakesAHitBeforeHealthAndFirePower() throws Exception {
		Spaceship ship = play(100);
		run(() -> {
			// The move is clamped to the screen: x stops at 0 and y at HEIGHT minus the ship's
			// size.
			ship.move(-WIDTH, HEIGHT);
			assertEquals(0, ship.getX(), 0);
			assertEquals(HEIGHT - ship.size, ship.getY(), 0);

			ship.shield = 1;
			ship.firePower = Power.Type.TWIN_FIRE;
			ship.timerMax = 14;
			// The shield takes the whole first hit, so health and fire power are untouched.
			ship.hit();
			assertEquals(0, ship.shield);
			assertEquals(Spaceship.HEALTH, ship.health);
			assertEquals(Power.Type.TWIN_FIRE, ship.firePower);
			// The second hit costs one health and drops twin fire to rapid fire while keeping the
			// rapid-fire timer at 14; the third hit sets that timer back to TIMER_MAX.
			ship.hit();
			assertEquals(Spaceship.HEALTH - 1, ship.health);
			assertEquals(Power.Type.RAPID_FIRE, ship.firePower);
			assertEquals(14, ship.timerMax, 0);
			ship.hit();
			assertEquals(Spaceship.TIMER_MAX, ship.timerMax, 0);
		});
	}
}
