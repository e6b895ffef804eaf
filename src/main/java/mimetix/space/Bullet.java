/*
 * Holds one projectile's position, colour and per-step velocity; show() launches it.
 */
package mimetix.space;

public class Bullet {
	 boolean shown = false;
	 int x, y, color;
	 private int speedX, speedY;
	
	public void show(int x, int y, int sx, int sy) {		
		this.x = x;
		this.y = y;
		speedX = sx;		
		speedY = sy;
		shown = true;
	}	
	
	public void move() {
		x += speedX;
		y += speedY;
	}	
}
