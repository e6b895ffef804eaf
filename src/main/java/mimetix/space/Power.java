/*
 * Describes a power-up pickup by type, position and falling speed, drawn with the shared images at
 * a shared size.
 */
package mimetix.space;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Power {
	final static int RFIRE = 0;
	final static int SFIRE = 1;
	final static int TFIRE = 2;
	final static int LASER = 3;
	final static int SHIELD = 4;
	final static int HEALTH = 5;
	final static int MINE = 6;
	static int size;
	static Drawable[] images = new Drawable[7];		
	
	int x = -1, y = -1, type = RFIRE, speed;
	boolean shown = false;
	
	public void show(int type, int x, int y, int speed) {
		// A call made while the pickup is still visible is ignored. A negative x is clamped to 0.
		if (!shown) {
			this.type = type;
			this.x = (x < 0) ? 0 : x;
			this.y = y;
			this.speed = speed;
			shown = true;
		}
	}
	
	public void draw(Canvas canvas) {				
		if (y > -size) {
			Drawable image = images[type];
			image.setBounds(x, y, x + size, y + size);
			image.draw(canvas);	
		}
	}

	public void move() {
		y += speed;		
		// Past the bottom edge the pickup hides, which lets show() reuse it.
		if (y > SpaceView.HEIGHT) {
			shown = false;
		}
	}
}
