/*
 * Models the player's ship: its position, health, a pulsing shield, a pool of twelve reusable
 * bullets and an explosion countdown. show resets the per-life state and must run before the first
 * draw, since it derives midSize and the fire offsets from the static size. Each frame, draw
 * renders shield, ship, flame and explosion, moveBullet draws and advances shots, and the collide
 * methods test aliens, bosses and power-ups, with hits routed through damage. The static fields
 * hold the images and dimensions shared by every ship.
 */
package mimetix.space;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class Spaceship {

	final static int HEALTH = 10;
	final static int WIDTH = SpaceView.WIDTH;

	static Drawable shipImage;
	static Drawable[] fireImages = new Drawable[2];
	static Drawable bulletImage;
	static int bulletSpeed;
	static int size;
	static int midSize;
	static int shieldSize1;
	static int shieldSize2;
	static int fireSize;
	static int sfireOffset;
	static int tfireOffset;
	static int speed;
	static Random rnd = new Random();

	int x, y;
	int health;
	int shield, shieldSize, shieldDir;
	int firePower;

	int laser;

	boolean alive;
	boolean fire;

	Bullet bullets[] = new Bullet[12];

	private Paint paint = new Paint();
	private Paint shieldPaint = new Paint();
	private int explode;

	public Spaceship() {
		for (int i = 0; i < bullets.length; i++)
			bullets[i] = new Bullet();
	}

	public void show(int x, int y) {
		this.x = x;
		this.y = y;
		// With a size of 80, midSize becomes 40, sfireOffset 20 and tfireOffset 26 (integer
		// division).
		midSize = size / 2;
		explode = 0;
		health = HEALTH;
		fire = false;
		alive = true;
		shield = 0;
		shieldDir = 1;
		shieldSize = shieldSize1;
		laser = 0;
		firePower = Power.RFIRE;
		sfireOffset = size / 4;
		tfireOffset = size / 3;
		for (Bullet b : bullets)
			b.shown = false;
	}

	public void draw(Canvas canvas) {
		if (alive) {
			if (shield > 0) {
				int cx = x + midSize;
				int cy = y + midSize;
				shieldSize += shieldDir;
				// The radius steps by one per frame and reverses only after crossing a bound, so
				// it overshoots each limit by one before heading back.
				if (shieldSize < shieldSize1 || shieldSize > shieldSize2)
					shieldDir = -shieldDir;
				shieldPaint
						.setShader(new RadialGradient(cx, cy, shieldSize,
								0xFF00FFFF, 0, Shader.TileMode.CLAMP));
				canvas.drawCircle(cx, cy, shieldSize, shieldPaint);
			}
			int dx = x;
			Drawable d = shipImage;
			d.setBounds(dx, y, dx + size, y + size);
			d.draw(canvas);
			// The exhaust flame appears only in stage 0 or on COMPLETE.
			if (SpaceView.stage == 0 || SpaceView.stage == SpaceView.COMPLETE) {
				dx += fireSize / 2;
				int dy = y + size;
				d = fireImages[rnd.nextInt(2)];
				d.setBounds(dx, dy, dx + fireSize, dy + fireSize);
				d.draw(canvas);
			}
		}

		if (explode > 0) {
			// Starting from 17, alpha falls from 255 to 15 while the radius grows from 1 to 241
			// over 17 frames.
			paint.setARGB(explode * 15, rnd.nextInt(256), rnd.nextInt(256),
					rnd.nextInt(256));
			canvas.drawCircle(x + midSize, y + midSize, (17 - explode)
					* 15 + 1, paint);
			explode--;
		}
	}

	public boolean collideAlien(Alien alien) {
		if (alien.alive && alien.x > x - Alien.size && alien.x < x + size
				&& alien.y > y - Alien.size && alien.y < y + size) {
			alien.explode();
			damage(2);
			return true;
		}
		Bullet b = alien.bullet;
		// Only the point 20 below the alien bullet's origin is tested, and it must lie strictly
		// inside the ship's box.
		if (b.shown && b.x > x && b.x < x + size && b.y + 20 > y
				&& b.y + 20 < y + size) {
			b.shown = false;
			damage(1);
			return true;
		}
		return false;
	}

	public boolean collideBoss(Boss boss) {
		if (boss.alive && boss.x > x - Boss.size && boss.x < x + size
				&& boss.y > y - Boss.size && boss.y < y + size) {
			boss.explode();
			damage(1);
			return true;
		}
		for (Bullet b : boss.bullets) {
			// Boss bullets count as a 20 by 20 box around their position.
			if (b.shown && b.x + 10 > x && b.x - 10 < x + size && b.y + 10 > y
					&& b.y - 10 < y + size) {
				b.shown = false;
				damage(2);
				return true;
			}
		}
		return false;
	}

	public boolean collidePower(Power power) {
		return power.x > x - Power.size && power.x + Power.size < x + Power.size
				* 2 && power.y > y - Power.size && power.y + Power.size < y + Power.size
				* 2;
	}

	public void fire() {
		switch (firePower) {
		// Any firePower other than SFIRE or TFIRE falls through to the single centred shot.
		default:
		case Power.RFIRE:
			fireBullet(x + midSize, y - midSize, 0);
			break;
		case Power.SFIRE:
			fireBullet(x + midSize - sfireOffset, y - 10, -3);
			fireBullet(x + midSize + sfireOffset, y - 10, 3);
			break;
		case Power.TFIRE:
			fireBullet(x + midSize - tfireOffset, y, 0);
			fireBullet(x + midSize + tfireOffset, y, 0);
			break;
		}
	}

	private void fireBullet(int x, int y, int v) {
		for (Bullet b : bullets) {
			if (!b.shown) {
				// If every slot is in use, the shot is dropped.
				b.show(x + v * 2, y, v, -bulletSpeed);
				break;
			}
		}
	}

	public void moveBullet(Canvas canvas) {
		for (Bullet b : bullets) {
			if (b.shown) {
				Drawable d = bulletImage;
				d.setBounds(b.x - 10, b.y, b.x + 10, b.y + 40);
				d.draw(canvas);
				b.move();
				// Bullets leaving the top or either side are freed for reuse; nothing checks the
				// bottom edge.
				if (b.y < 0 || b.x < 0 || b.x > WIDTH) {
					b.shown = false;
				}
			}
		}
	}

	public void damage(int v) {
		if (alive) {
			// A shielded hit drains only the shield, clamped at zero, so surplus damage never
			// reaches health; only unshielded hits reset timerMax and the fire mode.
			if (shield > 0) {
				shield -= v;
				if (shield < 0)
					shield = 0;
			} else {
				health -= v;
				SpaceView.timerMax = SpaceView.TIMER_MAX;
				firePower = Power.RFIRE;
			}
			// Setting explode to 17 starts draw's countdown, and clearing alive stops the ship
			// being drawn and damaged.
			if (health <= 0) {
				explode = 17;
				alive = false;
			}
		}
	}

	public boolean isExploding() {
		return explode > 0;
	}
}
