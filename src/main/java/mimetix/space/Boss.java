/*
 * Runs one of two bosses, chosen by show(type), through entry, bobbing movement, volleys of up to
 * six bullets, hit counting and explosion. Each step the caller is expected to move, draw, fire
 * and move the bullets. moveBullets() also counts down the fire cooldown that fireBullet() sets.
 * When the final explosion ends, draw() moves SpaceView.stage on: the first boss leads to the
 * second boss stage, and the second to the complete stage. Size, bulletSpeed and bulletSize are
 * static and shared, and show() derives midSize and width from size.
 */
package mimetix.space;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class Boss {
	final static int WIDTH = SpaceView.WIDTH;
	final static int HEIGHT = SpaceView.HEIGHT;
	final static int BOSS1 = 0;
	final static int BOSS2 = 1;
	/**
	 * This is the number of hits that destroys the first boss; the second boss takes twice as
	 * many.
	 */
	final static int HIT = 200;

	static Drawable[] images1 = new Drawable[2];
	static Drawable[] images2 = new Drawable[2];		
	static Random rnd = new Random();
	static int width, bulletSpeed, size;
	static int midSize, bulletSize;

	int x, y, type;
	
	boolean alive = false;
	boolean shown = false;
	int hit;
	Bullet[] bullets = new Bullet[6];
	
	private Paint paint = new Paint();
	private int timer;
	private int explode;
	private int explodeX, explodeY;
	private int speedX, speedY;

	public Boss() {
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = new Bullet();
		}
	}
	/**
	 * Sets the boss up for a new fight. The first boss enters from above, and the second starts at
	 * y 1600 moving up 2 pixels per step.
	 */
	public void show(int type) {		
		this.type = type;
		alive = true;
		shown = true;
		timer = 0;
		explode = 0;
		midSize = size / 2;		
		width = WIDTH - size;
		if (type == BOSS1) {
			x = rnd.nextInt(width - 20) + 10;
			y = -HEIGHT / 2;
			speedX = rnd.nextBoolean() ? 2 : -2;
			speedY = 2;
			hit = HIT;
		} else { // BOSS2
			x = rnd.nextInt(width - 20) + 10;
			y = 1600;
			speedX = rnd.nextBoolean() ? 3 : -3;
			speedY = -2;
			hit = HIT * 2;
		}
		// reset bullet
		for (Bullet bullet : bullets) { 
			bullet.shown = false;
		}
	}
	
	public void draw(Canvas canvas) {				
		if ((alive || explode > 0) && y > -size) {			
			Drawable image;
			// The image alternates every 30 pixels of vertical position, so the sprite animates as
			// the boss bobs. For example, y 45 gives frame 1 and y 75 gives frame 0.
			int shape =  Math.abs((y / 30) % 2);
			if (type == BOSS1) {
				image = images1[shape];
			} else {
				image = images2[shape];
			}
			image.setBounds(x, y, x + size, y + size);
			image.draw(canvas);	
		}
		// show explosion
		if (explode > 0) {	
			paint.setShader(new RadialGradient(explodeX, explodeY, 
					120, Color.YELLOW, Color.RED, Shader.TileMode.CLAMP));
			canvas.drawCircle(explodeX, explodeY, 120 - explode * 3, paint);
			explode--;
			// The stage changes only after the final 30-frame explosion; the one-frame hit flash,
			// with hit still above 0, does not trigger it.
			if (explode == 0 && hit <= 0) {
				switch (type) {
				case BOSS1:
					SpaceView.stage = SpaceView.BOSS2;					
					shown = false;
					break;
				case BOSS2:
					SpaceView.stage = SpaceView.COMPLETE;
					break;
				}
			}
		}
	}
	
	/**
	 * The first boss descends until y reaches 0, then bounces between the side edges while bobbing
	 * between about 0 and HEIGHT/9. The second boss rises until it is at or below HEIGHT/8, then
	 * bobs between 0 and HEIGHT/8 the same way.
	 */
	public void move() {
		y += speedY;
		switch (type) {
		case BOSS1:			
			if (y < 0) {
				speedY = 2;
			} else { 				
				x += speedX;
				if (x < 0 || x > width) {
					speedX = -speedX;
					x += speedX;
				}
				if (y > HEIGHT / 9) {
					speedY = -2;
				}
			}
			break;
		case BOSS2:
			if (y > HEIGHT / 8) {
				speedY = -2;
			} else {				
				x += speedX;
				if (x < 0 || x > width) {
					speedX = -speedX;
					x += speedX;
				}
				if (y < 0) {
					speedY = 2;
				}
			}
			break;
		}
	}
	
	public boolean collideBullet(Bullet bullet) {
		return (y > -size 
				&& bullet.x > x && bullet.x < x + size 
				&& bullet.y > y && bullet.y < y + size);
	}
	
	public void fireBullet(int sx) {
		// For the first boss (type 0) at dlevel 1, freq is 6: each ready step has a 1-in-6 chance
		// to fire, and the cooldown timer is then set to 6 steps.
		int freq = (2 - type + SpaceView.dlevel) * 2;
		if (y > -size && y < 60 && timer == 0 && rnd.nextInt(freq) == 0) {			
			for (Bullet bullet : bullets) {
				if (!bullet.shown) {
					int ss = Spaceship.size;
					int bx;
					// A ship off to one side draws a bullet with 2 to 10 pixels of sideways speed
					// toward it; otherwise the sideways speed is random from -5 to 5.
					if (x < sx - size) {
						bx = rnd.nextInt(9) + 2;
					} else if (x > sx + ss) {
						bx = -rnd.nextInt(9) - 2;
					} else {
						bx = rnd.nextInt(11) - 5;
					}
					// The bullet spawns at the bottom edge, at a random x within a ship-wide span
					// centred under the boss.
					bullet.show(x + (size - ss) / 2 + rnd.nextInt(ss), y + size, 
							bx, bulletSpeed + type - SpaceView.dlevel);
					timer = freq;
					break;
				}
			}
		}
	}

	public void moveBullets(Canvas canvas) {			
		for (Bullet bullet : bullets) {
			if (bullet.shown) {
				paint.setShader(new RadialGradient(bullet.x, bullet.y, 
						20, Color.YELLOW, Color.RED, Shader.TileMode.CLAMP));
				canvas.drawCircle(bullet.x, bullet.y, bulletSize, paint);					
				
				bullet.move();							
				if (bullet.y > HEIGHT || bullet.x < 0 || bullet.x > WIDTH) {
					bullet.shown = false;
				}
			}
		}
		// The cooldown ticks here, so firing depends on moveBullets() being called every step.
		if (timer > 0) {
			timer--;
		}
	}
	
	/**
	 * Every hit costs one point of hit. Non-fatal hits flash for one frame, and the last one
	 * starts a 30-frame explosion and plays the explosion sound.
	 */
	public void explode() {
		hit--;
		explodeX = x + midSize;
		explodeY = y + midSize;
		if (hit > 0) {
			// Show hit
			explode = 1;
		} else {
			SpaceView.play(SpaceView.explosion);
			alive = false;
			explode = 30;
		}
	}
		
	/**
	 * For example, the second boss (type 1) at dlevel 1 scores (1+3-1)*2 = 6.
	 */
	public int getScore() {
		return (type + 3 - SpaceView.dlevel) * 2;
	}
}
