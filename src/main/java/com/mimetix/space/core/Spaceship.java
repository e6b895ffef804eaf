/*
 * The player ship sprite keeps a circle for collision tests, clamps its movement to the WIDTH by
 * HEIGHT area, and fires from a fixed pool of twelve bullets. The static WIDTH, HEIGHT and atlas
 * must be set before the constructor runs, because it reads the ship and bullet regions from
 * atlas. setup resets health and fire mode and hides every pooled bullet. fire counts fireTimer
 * down by SpaceWar.factor on each call and places bullets through fireBullet when it runs out.
 * moveBullets advances the shown bullets and returns those past HEIGHT to the pool.
 */
package com.mimetix.space.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;

public class Spaceship extends Sprite
{
    static float WIDTH;
    static float HEIGHT;
    static TextureAtlas atlas;

    static final int BULLET_MAX = 12;
    static final float TIMER_MAX = 28;
    /**
     * In debug mode the ship starts with 15 health instead of 10.
     */
    static final int HEALTH = SpaceWar.DEBUG ? 15 : 10;

    int health = HEALTH;
    int shield = 0;
    float size = 0;
    float center = 0;
    float fireTimer = 0;
    float timerMax = TIMER_MAX;
    Power.Type firePower;

    Bullet[] bullets = new Bullet[BULLET_MAX];

    public Circle boundingCircle = new Circle();

    public Spaceship()
    {
        super(atlas.findRegion("ship"));

        size = this.getWidth();
        center = size * 0.5f;

        for (int i = 0; i < BULLET_MAX; i++)
        {
            bullets[i] = new Bullet(atlas.findRegion("bullet"));
        }

        // The circle is centred on the sprite and its radius is half the sprite width; the width
        // is used for both axes.
        boundingCircle.set(getX() + size / 2, getY() + size / 2, size / 2);
    }

    public void setup()
    {
        health = HEALTH;
        firePower = Power.Type.RAPID_FIRE;

        for (Bullet bullet : bullets) {
            bullet.hide();
        }
    }

    public boolean collide(Sprite other)
    {
        return Intersector.overlaps(boundingCircle, other.getBoundingRectangle());
    }

    public boolean collide(Alien alien)
    {
        return Intersector.overlaps(boundingCircle, alien.boundingCircle);
    }

    public boolean collide(Power power)
    {
        return Intersector.overlaps(boundingCircle, power.boundingCircle);
    }

    public boolean collide(Boss boss)
    {
        return Intersector.overlaps(boundingCircle, boss.boundingCircle);
    }

    public void moveTo(float x, float y)
    {
        setPosition(x, y);
        boundingCircle.set(x + size / 2, y + size / 2, size / 2);
    }

    public void move(float speedX, float speedY)
    {
        float x = getX() + speedX;
        float y = getY() + speedY;

        // Clamps the ship so it stays fully inside the area, e.g. with WIDTH 480, size 64 and x
        // 500, x becomes 416.
        if (x < 0) x = 0;
        else if (x > WIDTH - size) x = WIDTH - size;

        if (y < 0) y = 0;
        else if (y > HEIGHT - size) y = HEIGHT - size;

        setPosition(x, y);
        boundingCircle.set(x + size / 2, y + size / 2, size / 2);
    }

    public void hit()
    {
        // A shield point absorbs the whole hit, so health and fire mode are untouched.
        if (shield > 0)
        {
            shield--;
        }
        else
        {
            // timerMax is reset only when the ship is already on rapid fire; losing another power
            // keeps the current timerMax.
            if (firePower == Power.Type.RAPID_FIRE) timerMax = TIMER_MAX;
            firePower = Power.Type.RAPID_FIRE;
            if (!SpaceWar.DEBUG) health--;
        }
    }

    public void fire()
    {
        fireTimer -= SpaceWar.factor;

        if (fireTimer <= 0)
        {
            fireTimer = timerMax;

            switch (firePower)
            {
                // Rapid fire and any other type fire a single bullet.
                default:
                    fireBullet(getX(), getY(), 0);
                    break;
                case TWIN_FIRE:
                    fireBullet(getX() - getWidth() * 0.4f, getY() - getHeight() * 0.6f, 0);
                    fireBullet(getX() + getWidth() * 0.4f, getY() - getHeight() * 0.6f, 0);
                    break;
                case SPREAD_FIRE:
                    fireBullet(getX(), getY() - getHeight() * 0.6f, -size * 0.2f);
                    fireBullet(getX(), getY() - getHeight() * 0.6f, size * 0.2f);
                    break;
            }
        }
    }

    public void fireBullet(float x, float y, float speedX)
    {
        for (Bullet bullet : bullets)
        {
            // The first hidden bullet is reused; if all twelve are shown, nothing fires.
            if (!bullet.isShown())
            {
                // Centres the bullet on the ship and shifts it by twice its sideways speed, so
                // spread shots start apart.
                bullet.show(x + (size - bullet.getWidth()) / 2 + speedX * 2, y + center);
                bullet.speedX = speedX;
                bullet.speedY = bullet.getHeight() / 6;
                break;
            }
        }
    }

    public void moveBullets()
    {
        for (Bullet bullet : bullets)
        {
            if (bullet.isShown())
            {
                bullet.move();
                // A bullet is hidden once its y passes HEIGHT, which frees it for fireBullet.
                if (bullet.getY() > HEIGHT) bullet.hide();
            }
        }
    }
}
