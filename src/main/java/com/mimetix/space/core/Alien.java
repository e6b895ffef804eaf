/*
 * Enemy sprites fall from above the screen, follow a movement pattern picked by their type, fire
 * one bullet at a time at the spaceship, and respawn when shot or after leaving the bottom. WIDTH,
 * HEIGHT, atlas and game are static and must be set before the first Alien is built, because the
 * constructor reads the atlas. Every alien shares the static count and dead tallies. Each respawn
 * through reset raises count, and once count passes MAX times the type, that alien moves up to the
 * next type; past type 11 it asks the game for the level's boss. The per-frame calls are move,
 * fire and moveBullet.
 */
package com.mimetix.space.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

public class Alien extends Sprite {
	static float WIDTH;
	static float HEIGHT;

	static TextureAtlas atlas;
	static SpaceWar game;
	/**
	 * Per-type promotion threshold: at 100, an alien of type 3 advances only after the shared
	 * count exceeds 300.
	 */
	static final int MAX = SpaceWar.DEBUG ? 10 : 100;
	/**
	 * Bullet tint, indexed by type - 2, so firing types 2 to 11 map onto these ten entries.
	 */
	static final Color[] COLORS = { Color.GREEN, Color.CYAN, Color.ORANGE, Color.GREEN, Color.RED, Color.CYAN, Color.WHITE, Color.YELLOW, Color.GREEN, Color.MAGENTA };
	static int count = 0;
	static int dead = 0;

	int type = 0;
	float health = 0;
	float fullHealth = 0;
	float size = 0;
	float center = 0;
	float rotate = 0;
	float speedX = 0, speedY = 0;
	boolean attack = false;
	Circle boundingCircle = new Circle();
	Bullet bullet;

	public Alien(int type) {
		super(getTexture(type));
		size = getWidth();
		center = size * 0.5f;
		bullet = new Bullet(atlas.findRegion("abullet"));
		setup(type);
	}

	public void setup(int type) {
		this.type = type;
		// Speeds scale with difficulty and factor; for example, dlevel 1, factor 1 and type 5 give
		// speedX from 2 up to 4 and speedY from 6 up to 8.
		speedX = (2f + MathUtils.random(SpaceWar.dlevel + 1f)) * SpaceWar.factor;
		speedY = (4f + SpaceWar.dlevel + type / 5f + MathUtils.random(SpaceWar.dlevel + 1f)) * SpaceWar.factor;
		rotate = MathUtils.random(-1f, 1f);
		attack = false;
		// Spawns between one and two screen heights above the top, so aliens enter staggered.
		float x = (float) Math.random() * (WIDTH - size);
		float y = HEIGHT;
		setPosition(x, y + MathUtils.random() * y);
		boundingCircle.set(getX() + center, getY() + center, center);
		if (MathUtils.randomBoolean()) speedX = -speedX;
		// Clears the shared tallies for every alien, not only this one.
		count = 0;
		dead = 0;
		setRegion(getTexture(type));
		bullet.hide();
		if (SpaceWar.stage == SpaceWar.GameStage.LEVEL2) {
			health = 2f;
			fullHealth = 2f;
		} else {
			health = 1f;
			fullHealth = 1f;
		}
	}

	public void move(Spaceship spaceship) {
		float x = getX(), y = getY();
		float half = WIDTH * 0.5f, halfy = HEIGHT * 0.5f;

		// While still above the screen, every type only descends straight down; patterns start
		// once it is visible.
		if (y > HEIGHT) {
			setPosition(x, y - speedY);
		} else {
			switch (type) {
				case 0:
					y -= speedY;
					break;
				case 1:
					x += speedX / 3;
					y -= speedY;
					break;
				case 2:
					y -= speedY;
					break;
				case 3:
					y -= speedY;

					// After reaching mid-screen or three sizes above the ship, it speeds up by 10%
					// toward the nearer side edge.
					if (attack) {
						x += speedX;
					} else {
						x += speedX / 2;
						if (y < halfy || y < spaceship.getY() + size * 3) {
							attack = true;
							if (x < half) {
								speedX = -Math.abs(speedX * 1.1f);
							} else {
								speedX = Math.abs(speedX * 1.1f);
							}
						}
					}

					break;
				case 4:
					// Slows to half fall speed below the top tenth and drops a full size each time
					// it passes a side edge.
					y -= y > HEIGHT * 0.9f ? speedY : speedY / 2;
					x += speedX * 1.1f;
					if (x < -size || x > WIDTH) {
						speedX = -speedX;
						y -= size;
					}
					break;
				case 5:
					if (attack) {
						x += speedX / 2f;
						y -= speedY;
					} else {
						x += 1.2f * speedX;
						y -= speedY / 2f;
						if (y < halfy && Math.abs(x - spaceship.getX()) < size) attack = true;
					}

					// Wraps around the side edges, jumping down twenty steps of fall each time.
					if (x < -size) {
						x = WIDTH;
						y -= speedY * 20;
					} else if (x > WIDTH) {
						x = -size;
						y -= speedY * 20;
					}
					break;
				case 6:
					x += speedX / 2;
					y -= speedY;
					if (x < 0 || x > WIDTH - size) speedX = -speedX;
					break;
				case 7:
					y -= speedY;

					// Once attacking, it heads toward the ship's side at half speed and wraps
					// around the edges.
					if (attack) {
						x += speedX;
						if (x < -size) {
							x = WIDTH;
						} else if (x > WIDTH) {
							x = -size;
						}
					} else if (y < halfy || y < spaceship.getY() + size * 3) {
						attack = true;
						if (x < spaceship.getX()) {
							speedX = Math.abs(speedX / 2);
						} else {
							speedX = -Math.abs(speedX / 2);
						}
					}
					break;
				case 8:
					x += speedX * 1.5f;
					// Creeps at a fifth of its fall speed in the band between the top and
					// mid-screen.
					y -= y > HEIGHT - size || y < halfy ? speedY : speedY / 5;
					if (x < size || x > WIDTH - size * 2) {
						y -= speedY / 2;
						if (x < 0 || x > WIDTH - size) speedX = -speedX;
					}
					break;
				case 9:
					// Zigzags between the edges in the upper half, then falls straight.
					if (y > halfy) {
						x += speedX;
						y -= speedY / 2;
						if (x < 0 || x > WIDTH - size) {
							speedX = -speedX;
							x += speedX;
						}
					} else {
						y -= speedY;
					}
					break;
				case 10:
					x += speedX;
					y -= speedY;
					if (x < -size) {
						x = WIDTH + speedX;
						y -= speedY * 4;
					} else if (x > WIDTH) {
						x = -size + speedX;
						y -= speedY * 4;
					}
					break;
				default:
					x += 2 * speedX;
					y -= speedY;

					if (x < 0 || x > WIDTH - size) {
						speedX = -speedX;
						x += speedX;
					} else {
						if (x < size || x > WIDTH - size * 2) {
							x -= speedX;
						} else {
							y += speedY * 0.3f;
						}
					}
					break;
			}

			// Once fully below the bottom, it respawns through reset instead of moving.
			if (y > -size) {
				setPosition(x, y);
			} else {
				reset();
			}
		}

		// Refreshed on every call so that collide follows the sprite, including during the
		// above-screen descent.
		boundingCircle.set(getX() + center, getY() + center, center);
	}

	public boolean collide(Sprite sprite) {
		return Intersector.overlaps(boundingCircle, sprite.getBoundingRectangle());
	}

	/**
	 * Knocks the alien up by power times factor and out toward its nearer side edge.
	 */
	public void moveAway(float power) {
		float x = getX(), y = getY();
		float offset = power * SpaceWar.factor;
		setPosition(x < WIDTH * 0.5f ? x - offset : x + offset, y + offset);
	}

	public void fire(Spaceship spaceship) {
		// Types 2 and up fire when on screen, above the ship, with no bullet out, and either
		// aligned within dlevel / 2 or by chance; dlevel 1 and type 5 gives random(100), which is
		// 1 in 101 per call.
		if (type > 1 && !bullet.isShown() && getY() < HEIGHT - size && getY() > spaceship.getY()
			&& (Math.abs(getX() - spaceship.getX()) < SpaceWar.dlevel / 2f
			|| MathUtils.random(200 - SpaceWar.dlevel * 50 - type * 10) == 0)
		) {
			bullet.show(getX() + (size - bullet.getWidth()) / 2, getY() - bullet.getHeight() / 2);
			// The bullet drifts toward the ship's side at 30% of the alien's horizontal speed and
			// falls 1.3 times faster than the alien.
			bullet.speedX = (getX() - spaceship.getX() > 0 ? -Math.abs(speedX) : Math.abs(speedX)) * 0.3f;
			bullet.speedY = -speedY * 1.3f;
			bullet.setColor(COLORS[type - 2]);
		}
	}

	public void moveBullet(float dt) {
		if (bullet.isShown()) {
			bullet.move(dt);
			// Hidden once fully below the bottom so the next fire can reuse it.
			if (bullet.getY() < -bullet.getHeight()) bullet.hide();
		}
	}

	public void reset() {
		// In boss stages aliens respawn as random types without promotion: alien types in BOSS1,
		// rocks in BOSS2.
		switch (SpaceWar.stage) {
			case BOSS1:
				type = MathUtils.random(2, 11);
				setRegion(getTexture(type));
				setRotation(0);
				float x = (float) Math.random() * (WIDTH - size);
				setPosition(x, HEIGHT + MathUtils.random(HEIGHT));
				break;
			case BOSS2:
				type = MathUtils.random(0, 1);
				setRegion(getTexture(type));
				x = (float) Math.random() * (WIDTH - size);
				setPosition(x, HEIGHT + MathUtils.random(HEIGHT));
				break;
			default:
				count++;
				attack = false;

				// Only PLAY mode promotes by the shared count; otherwise the alien simply
				// reappears just above the top.
				if (SpaceWar.gameMode == SpaceWar.GameMode.PLAY && count > MAX * type) {
					if (type < 11) {
						type++;
						setRegion(getTexture(type));
						setRotation(0);
						setPosition(MathUtils.random(0, WIDTH - size), HEIGHT * 2f);
					} else {
						if (SpaceWar.stage == SpaceWar.GameStage.LEVEL1) {
							game.enterBoss1();
						} else if (SpaceWar.stage == SpaceWar.GameStage.LEVEL2) {
							game.enterBoss2();
						}
						setPosition(MathUtils.random(0, WIDTH - size), HEIGHT + MathUtils.random(HEIGHT * 0.5f));
					}
				} else {
					setPosition(MathUtils.random(0, WIDTH - size), HEIGHT + MathUtils.random(HEIGHT * 0.2f));
				}
		}

		speedX = (2f + MathUtils.random(SpaceWar.dlevel + 1f)) * SpaceWar.factor;
		speedY = (4f + SpaceWar.dlevel + (float) type / 5 + MathUtils.random(SpaceWar.dlevel + 1f)) * SpaceWar.factor;
		if (MathUtils.randomBoolean()) speedX = -speedX;

		boundingCircle.set(getX() + center, getY() + center, center);
		if (SpaceWar.stage == SpaceWar.GameStage.LEVEL2) health = 2f;
		else health = 1f;
	}

	public void hit() {
		health -= 1f;
		// An exact comparison works because health starts at 1 or 2 and drops by whole units; a
		// kill bumps dead and respawns the alien.
		if (health == 0) {
			dead++;
			reset();
		}
	}

	/**
	 * Types 0 and 1 get one of two rock regions at random; type n from 2 uses "alien" + (n - 1),
	 * so type 11 is alien10.
	 */
	private static TextureRegion getTexture(int index) {
		return atlas.findRegion(index < 2 ? "rock" + MathUtils.random(1, 2) : "alien" + (index - 1));
	}
}
