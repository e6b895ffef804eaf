/*
 * A falling power-up reuses one sprite: show sets its texture, speeds and spin for a type and
 * places it, move fades it in and drops it, and collide tests its circle against another sprite.
 * WIDTH and atlas are static and must be set before construction.
 */
package com.mimetix.space.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

public class Power extends Sprite {

	enum Type {
		HEALTH,
		RAPID_FIRE,
		TWIN_FIRE,
		SPREAD_FIRE,
		LASER,
		SHIELD,
		MINE
	}

	static float WIDTH;

	static TextureAtlas atlas;

	Type type;
	private float speedX = 0, speedY = 0, center = 0, alpha = 0;
	float rotate = 0;
	Circle boundingCircle = new Circle();

	public Power(Type type) {
		// Built with the mine region; center comes from that width and is kept for every type.
		super(atlas.findRegion("pmine"));
		this.type = type;
		center = getWidth() / 2;
		hide();
	}

	public void show(Type type, float x, float y) {
		setRegion(getTexture(type));
		setPosition(x, y);
		setRotation(0);
		setAlpha(0);

		this.type = type;

		// Items placed past a side edge drift back inward; the rest wander slowly.
		if (x < 0) {
			speedX = 0.2f;
		} else if (x > WIDTH - getWidth()) {
			speedX = -0.2f;
		} else {
			speedX = MathUtils.random(-0.1f, 0.1f);
		}

		// A positive speedY means falling, because move subtracts it.
		speedY = 3;
		alpha = 0;

		switch (type) {
			case SHIELD:
				rotate = 0;
				break;
			case LASER:
				rotate = MathUtils.randomBoolean() ? -25f : 25f;
				break;
			case MINE:
				// Mines drift toward the other half of the screen and fall slower.
				speedX = x < WIDTH / 2 ? 0.5f : -0.5f;
				speedY = 2;
				rotate = MathUtils.randomBoolean() ? -0.05f : 0.05f;
				break;
			default:
				rotate = MathUtils.randomBoolean() ? -0.1f : 0.1f;
		}

	}

	public void move(float dt) {
		float factor = SpaceWar.factor;
		// Fades in by 0.05 per call and is fully opaque after 20 calls, regardless of dt.
		alpha += 0.05f;
		setAlpha(alpha > 1.0f ? 1.0f : alpha);
		setPosition(
			getX() + speedX * dt * factor,
			getY() - speedY * dt * factor
		);

		boundingCircle.set(getX() + center, getY() + center, center);
	}

	public boolean collide(Sprite sprite) {
		return Intersector.overlaps(boundingCircle, sprite.getBoundingRectangle());
	}

	public boolean isShown() {
		// Counts as shown until it falls fully below the bottom.
		return getY() > -getHeight();
	}

	public void hide() {
		setPosition(-999, -999);
	}

	public TextureRegion getTexture(Type type) {
		switch (type) {
			case SHIELD:
				return atlas.findRegion("pshield");
			case LASER:
				return atlas.findRegion("plaser");
			case RAPID_FIRE:
				return atlas.findRegion("prfire");
			case TWIN_FIRE:
				return atlas.findRegion("ptfire");
			case SPREAD_FIRE:
				return atlas.findRegion("psfire");
			case HEALTH:
				return atlas.findRegion("phealth");
			default:
				return atlas.findRegion("pmine");
		}
	}

}
