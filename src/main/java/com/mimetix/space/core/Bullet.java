/*
 * A projectile sprite with a shown flag; hide parks it off-screen so pools can reuse it.
 */
package com.mimetix.space.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Bullet extends Sprite {
	private boolean shown = false;
	float speedX = 0, speedY = 0;

	public Bullet(TextureRegion region) {
		super(region);
		hide();
	}

	public void move() {
		move(1);
	}

	public void move(float dt) {
		float factor = SpaceWar.factor;
		setPosition(getX() + speedX * factor * dt, getY() + speedY * factor * dt);

		// Horizontal speed decays per call, not per dt: by 9% for upward bullets and by 1% for
		// downward ones.
		if (speedY > 0) {
			speedX *= .91f;
		} else {
			speedX *= .99f;
		}
	}

	public void show(float x, float y) {
		setPosition(x, y);
		shown = true;
	}

	public boolean collide(Sprite sprite) {
		return getBoundingRectangle().overlaps(sprite.getBoundingRectangle());
	}

	public void hide() {
		shown = false;
		setPosition(-999, -999);
	}

	public boolean isShown() {
		return shown;
	}
}
