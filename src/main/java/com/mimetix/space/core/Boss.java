/*
 * A single boss sprite stays parked off-screen until show starts one of two kinds. BOSS1 descends
 * from above and BOSS2 rises from below; both then bounce between the side edges and between the
 * top band and the lower third. It owns a pool of 30 bullets: fire launches volleys of up to three
 * hidden ones on a countdown, and moveBullets advances and recycles them. Static WIDTH, HEIGHT and
 * atlas must be set before construction.
 */
package com.mimetix.space.core;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

public class Boss extends Sprite {
	static final int BOSS1_HEALTH = SpaceWar.DEBUG ? 50 : 250;
	static final int BOSS2_HEALTH = SpaceWar.DEBUG ? 50 : BOSS1_HEALTH * 3;
	static final int BOSS_DISTANCE = SpaceWar.DEBUG ? 1 : 3;
	static float WIDTH;
	static float HEIGHT;

	static TextureAtlas atlas;

	enum Type {BOSS1, BOSS2}

	Type type;
	float health = 0, fullHealth = 0, alpha = 255;
	float size, center;
	float speedX, speedY;
	float animationTime;
	Animation<TextureRegion> animation;
	Circle boundingCircle = new Circle();
	/**
	 * Fixed bullet pool, filled once in the constructor and reused by every volley.
	 */
	Bullet[] bullets = new Bullet[30];
	int fireTime;

	public Boss() {
		super(atlas.findRegion("boss1a"));
		hide();
		size = getWidth();
		center = size * 0.5f;
		for (int i = 0; i < bullets.length; i++) bullets[i] = new Bullet(atlas.findRegion("fireball"));
	}

	public void show(Type type) {
		this.type = type;
		alpha = 255f;
		fireTime = 0;
		animationTime = 0f;

		if (type == Type.BOSS1) {
			fullHealth = BOSS1_HEALTH;
			health = fullHealth;
			speedX = MathUtils.random(-2f, 2f);
			speedY = -2;
			TextureAtlas.AtlasRegion texture1 = atlas.findRegion("boss1a");
			TextureAtlas.AtlasRegion texture2 = atlas.findRegion("boss1b");
			setPosition((float) Math.random() * (WIDTH - getWidth()), HEIGHT * BOSS_DISTANCE);
			animation = new Animation<>(1f, texture1, texture2);

		} else {
			fullHealth = BOSS2_HEALTH;
			health = fullHealth;
			speedX = MathUtils.random(-2f, 2f);
			speedY = 1;
			TextureAtlas.AtlasRegion texture1 = atlas.findRegion("boss2a");
			TextureAtlas.AtlasRegion texture2 = atlas.findRegion("boss2b");
			setPosition((float) Math.random() * (WIDTH - getWidth()), -HEIGHT * BOSS_DISTANCE);
			animation = new Animation<>(2f, texture1, texture2);
		}
	}

	public void hide() {
		setPosition(-999, -999);
	}

	public boolean isShown() {
		// True only while the boss lies within the screen's height, so parked and approaching
		// bosses count as hidden.
		return getY() > -getHeight() && getY() < HEIGHT;
	}

	public boolean collide(Sprite sprite) {
		return Intersector.overlaps(boundingCircle, sprite.getBoundingRectangle());
	}

	public void move() {
		float factor = SpaceWar.factor;
		float x = getX(), y = getY() + speedY * factor;

		// Reaching the top band switches to a slow descent; x stays unchanged on that call.
		if (y > HEIGHT - getHeight()) {
			speedY = -1;
		} else {
			x += speedX * factor;
			if (x < 0 || x > WIDTH - getWidth()) {
				// The edge bounce picks a fresh speed of 1 to 3 away from the wall.
				speedX = speedX < 0 ? MathUtils.random(1f, 3f) : -MathUtils.random(1f, 3f);
				x += speedX * factor;
			}
			// Below a third of the height it turns upward at 2, keeping its horizontal direction
			// at a speed of 1 to 2.
			if (y < HEIGHT / 3) {
				speedX = speedX > 0 ? MathUtils.random(1f, 2f) : -MathUtils.random(1f, 2f);
				speedY = 2;
			}
		}

		setPosition(x, y);

		animationTime += SpaceWar.deltaTime;
		TextureRegion region = animation.getKeyFrame(animationTime, true);
		setRegion(region);
		setSize(region.getRegionWidth(), region.getRegionHeight());

		boundingCircle.set(x + center, y + center, center);
	}

	public void fire(Spaceship spaceship) {
		float x = getX(), y = getY();
		float dist;
		float speed;

		if (type == Type.BOSS1) {
			dist = 8 + SpaceWar.dlevel;
			speed = -6 - SpaceWar.dlevel;
		} else {
			dist = 10 + SpaceWar.dlevel;
			speed = -8 - SpaceWar.dlevel;
		}

		if (fireTime == 0) {
			// From 0 the countdown reloads, and the shot comes when it ticks back to 0, so BOSS1
			// at dlevel 1 fires every 51 calls.
			fireTime = (type == Type.BOSS1 ? 60 : 40) - SpaceWar.dlevel * 10;
		} else {
			fireTime--;
		}

		if (y < HEIGHT && y > HEIGHT / 3 && fireTime == 0) {
			// For example, BOSS1 at dlevel 1 picks a spread between 1 and 9.
			dist = MathUtils.random(1, dist);

			int i = 0;
			for (Bullet bullet : bullets) {
				if (!bullet.isShown()) {
					bullet.show(x + (getWidth() - bullet.getWidth()) / 2, y + 80f);

					// The first bullet goes straight down, the second left and the third right;
					// the spread is halved while the boss overlaps the ship horizontally, and side
					// bullets fall one unit slower.
					if (x > spaceship.getX() + spaceship.size || x + size < spaceship.getX()) {
						bullet.speedX = i == 0 ? 0 : i == 1 ? -dist : dist;
					} else {
						bullet.speedX = i == 0 ? 0 : i == 1 ? -dist / 2 : dist / 2;
					}

					bullet.speedY = speed + (i == 0 ? 0 : 1);
					if (++i == 3) break;
				}
			}
		}
	}

	public void moveBullets(float dt) {
		for (Bullet bullet : bullets) {
			if (bullet.isShown()) {
				bullet.move(dt);
				if (bullet.getY() < -bullet.getHeight()) bullet.hide();
			}
		}
	}

	public void hit() {
		health -= 1f;
	}
}
