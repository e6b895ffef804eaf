/*
 * Runs one enemy alien: its spawn, its movement pattern, drawing, explosion and single bullet. The
 * static fields are shared by every alien. Size, speed and bulletWidth must be set before show(),
 * which derives midSize and width from size. The later reset() calls need that width, and they
 * also read and change SpaceView.stage. Each alien's type picks both its image and its movement
 * case in move(). In normal stages, reset() raises the type as the shared respawn count grows, and
 * it switches the game to the first boss stage after type 9.
 */
package mimetix.space;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class Alien {
	final static int MAX = 100;
	final static int WIDTH = SpaceView.WIDTH;
	final static int HEIGHT = SpaceView.HEIGHT;
	/**
	 * Horizontal bands at a quarter, a third and half of the screen height; move() switches
	 * movement patterns when y crosses them.
	 */
	final static int AREA1 = HEIGHT  / 4;
	final static int AREA2 = HEIGHT / 3;
	final static int AREA3 = HEIGHT / 2;
	final static int[] COLORS = {0xFF00FF00, 0xFFFF0000, 0xFFFFFF00, 0xFF00FFFF, 
		0xFFCCCCCC, 0xFFFF0000, 0xFF00FF00, 0xFFFF00FF};
	
	static Drawable[] images = new Drawable[10];
	static Random rnd = new Random();
	/**
	 * The width field is the largest x that keeps the whole sprite on screen (WIDTH - size), so
	 * random x values from nextInt(width) never overhang the right edge.
	 */
	static int width, speed, size;
	static int midSize, bulletWidth;
	/**
	 * The count field counts respawns in normal stages and drives the type promotion in reset();
	 * the killed field counts explode() calls across all aliens.
	 */
	static int count = 0;
	static int killed = 0;
	
	int x, y, type;
	
	boolean alive;
	private int speedX, speedY;
	private int baseSpeed;
	private int explode;
	private int explodeX, explodeY;
	Bullet bullet = new Bullet();	
	private Paint paint = new Paint();
	private Paint explosionPaint = new Paint();
	
	/**
	 * Starts the alien as type 0, falling straight down at a speed between speed and 2*speed-1,
	 * and hides any leftover bullet.
	 */
	public void show() {		
		type = 0;
		explode = 0;
		alive = true;
		midSize = size / 2;
		width = WIDTH - size;
		x = rnd.nextInt(width);
		// The alien spawns 100 to 199 pixels above the screen, so the aliens enter at staggered
		// times.
		y = -100 - rnd.nextInt(100);
		speedX = 0;		
		speedY = rnd.nextInt(speed) + speed; 
		
		// reset bullet
		bullet.shown = false;
		paint.setStrokeWidth(bulletWidth);
	}
	
	public void draw(Canvas canvas) {				
		// The sprite is skipped while fully above the screen or while exploding.
		if (alive && y > -size) {
			Drawable image = images[type];
			image.setBounds(x, y, x + size, y + size);
			image.draw(canvas);
		}
		
		if (explode > 0) {
			// The circle shrinks as explode counts down: with explode starting at 4, the radius
			// goes size-32, size-24, size-16, size-8, and then the alien respawns through reset().
			canvas.drawCircle(explodeX, explodeY, size - explode * 8, explosionPaint);
			explode--;
			if (explode == 0) {
				reset();
			}
		}
	}
	
	public void move() {
		// Above the screen, every type just drifts down 2 pixels per step, and the y > HEIGHT
		// respawn check below is skipped.
		if (y < -size) {
			// move only vertically
			y += 2;
		} else {
			switch (type) {
			case 0:
				// moving down
				y += speedY + 1;
				break;
			case 1:
				// moving sideways
				x += speedX / 2;
				y += speedY + 1;
				if (x < -size) {
					x = WIDTH;
				} else if (x > WIDTH) {
					x = -size;
				}
				break;
			case 2:
				// moving down, then forward
				if (y < AREA2) {
					y += speedY;
				} else {
					y += speedY + 1;
				}
				break;
			case 3:
				if (y < AREA1) {
					// moving diagonally and then sideways
					x += speedX;
					y += speedY;
				} else {
					x += speedX / 2;
					y += speedY + 1;
				}
				if (x < -size) {
					x = WIDTH;
				} else if (x > WIDTH) {
					x = -size;
				}
				break;
			case 4:
				// Sideways drift happens only in the upper half and away from both edges, so the
				// alien stops drifting once it nears a side and then falls straight.
				if (y < AREA3 && x > size && x < width - size) {
					// erratic move
					x += speedX / 2;
				}
				y += speedY + 1;
				if (x < -size) {
					x = WIDTH;
					y = rnd.nextInt(100);
				} else if (x > WIDTH) {
					x = -size;
					y = rnd.nextInt(100);
				}
				break;
			case 5:
				// move down, then diagonally
				if (y < AREA2) {
					y += speedY + 1;
				} else {
					x += speedX;
					y += speedY;
					if (x < -size) {
						x = WIDTH;
					} else if (x > WIDTH) {
						x = -size;
					}
				}
				break;
			case 6:	
				// large side move with slight vertical move
				x += speedX;
				// Vertical movement happens only near the top or near a side; in mid-field the
				// alien slides horizontally without descending.
				if (y < midSize || x < size || x > width - size) {
					y += speedY;
					if (x < 0 || x > width) {
						// change side
						speedX = -speedX;
					}
				}
				break;
			case 7:
				if (y < AREA1) {
					// moving diagonally and then sideways
					x += speedX;
					y += speedY / 2;
					if (x < 0 || x > width) {
						speedX = -speedX;	
						x += speedX;
					}
				} else {
					y += speedY + 1;
				}
				break;
			case 8:
				// Below the first size pixels the alien moves sideways. Between AREA1 and AREA3 it
				// drops at half speed, and beyond AREA3 it drops at full speed. Wrapping past a
				// side also pushes it 10 steps down.
				if (y < size) {
					y += speedY;
				} else {
					x += speedX;
					if (y > AREA3) {
						// slow down
						y += speedY;
					} else if (y > AREA1) {
						// slow down even more
						y += speedY / 2;
					}
					if (x < -size) {
						// goto right
						x = width + speedX;
						y += speedY * 10;
					} else if (x > width) {
						// goto left
						x = -size + speedX;
						y += speedY * 10;
					}
				}
				break;
			// Type 9 uses this branch. In mid-field the lift-up halves the descent: with speedY 5,
			// y gains 5 and loses 2, a net 3 per step.
			default:
				// move diagonally
				x += speedX;
				y += speedY;
				if (x < 0 || x > width) {
					// change side
					speedX = -speedX;
					x += speedX;
				} else if (x >= size && x <= width - size) {
					// lift up
					y -= speedY / 2;
				} else {
					x -= speedX / 2;
				}				
				break;		
			}

			// An alien that falls past the bottom respawns at once instead of being removed.
			if (y > HEIGHT) {
				reset();
			}
		}
	}
	
	/**
	 * Respawns the alien above the screen with new random speeds. Boss stages pick random types;
	 * normal stages promote the type by respawn count.
	 */
	public void reset() {
		alive = true;
		x = rnd.nextInt(width);
		y = rnd.nextInt(50) - 100;	
		switch (SpaceView.stage) {
		case SpaceView.BOSS1:
			// Stage BOSS1 uses types 2..8 and stage BOSS2 uses types 0..1, keeping images[type]
			// and COLORS[type - 2] in range.
			type = rnd.nextInt(7) + 2;
			break;
		case SpaceView.BOSS2:
			type = rnd.nextInt(2);
			break;
		default:
			count++;
			// With dlevel 1, type 0 is promoted after count passes 90 and type 1 after count
			// passes 180. The count is not cleared here, so each threshold applies to the running
			// total.
			if (count > (type + 1) * (100 - SpaceView.dlevel * 10)) {
				if (type == 9) {
					SpaceView.stage = SpaceView.BOSS1;
				} else {
					type++;
					y -= 200;
				}
			}
			break;
		}
		// Higher types fly faster, and a larger dlevel reduces the boost. For example, type 7 with
		// dlevel 1 adds 3.
		baseSpeed = type / (SpaceView.dlevel + 1);
		speedX = rnd.nextInt(speed) + speed + baseSpeed;
		speedY = rnd.nextInt(speed) + speed + baseSpeed;
		if (rnd.nextBoolean()) {
			speedX = -speedX;
		}
	}
	
	/**
	 * This is a point-in-square test with strict bounds, and it ignores aliens that are still
	 * wholly above the screen.
	 */
	public boolean collideBullet(Bullet bullet) {
		return (y > -size 
				&& bullet.x > x && bullet.x < x + size 
				&& bullet.y > y && bullet.y < y + size);
	}
	
	public void fireBullet(int sx) {
		// The firing chance is 1 in freq per call. With type 5 and dlevel 1, freq is 100 - 5*7 =
		// 65, so higher types fire more often.
		int freq = 100 - type * (10 - SpaceView.dlevel * 3);		
		if (type > 1 && y > -size && rnd.nextInt(freq) == 0 && !bullet.shown) {		
			int bx;
			// The bullet drifts one pixel per step toward the ship's x (sx) when the alien sits
			// clearly to one side, and otherwise it falls straight.
			if (x < sx - size) {
				bx = 1;
			} else if (x > sx + 40) {
				bx = -1;
			} else {
				bx = 0;
			}
			// Only types above 1 reach here, so type - 2 indexes COLORS from 0 upward.
			bullet.color = COLORS[type - 2];
			bullet.show(x + midSize, y + size, 
					bx, speed * 2 + baseSpeed + 2);
		}	
	}
	
	/**
	 * Draws the bullet as a vertical line midSize long before moving it, then hides it once it
	 * leaves the screen so fireBullet() can reuse it.
	 */
	public void moveBullet(Canvas canvas) {		
		if (bullet.shown) {
			paint.setColor(bullet.color);						
			canvas.drawLine(bullet.x, bullet.y, bullet.x, bullet.y + midSize, paint);					
			bullet.move();							
			if (bullet.y > HEIGHT || bullet.x < 0 || bullet.x > WIDTH) {
				bullet.shown = false;
			}
		}
	}
	
	/**
	 * Starts a four-frame explosion centred on the sprite; draw() then shrinks the circle and
	 * respawns the alien when it ends.
	 */
	public void explode() {
		alive = false;
		killed++;		
		explode = 4;
		explodeX = x + midSize;
		explodeY = y + midSize;		
		explosionPaint.setShader(new RadialGradient(explodeX, explodeY, 
				size, Color.YELLOW, Color.RED, Shader.TileMode.CLAMP));
	}
	
	/**
	 * The score grows with type and dlevel; for example, type 3 at dlevel 1 gives 9.
	 */
	public int getScore(int pos) {
		return type + 5 + SpaceView.dlevel;
	}
}
