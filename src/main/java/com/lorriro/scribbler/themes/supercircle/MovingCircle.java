/*
 * Moves a circle sprite back and forth between two points on a sine curve and tests points against
 * a black mask. Until setActive(true) is called, it does not move, does not draw and reports no
 * hits. update accumulates a vertical scroll offset from extraOffsetY, and setOffsetY resets that
 * offset.
 */
package com.lorriro.scribbler.themes.supercircle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class MovingCircle {
	
	private Sprite sprite;
	private Pixmap mMask;
	private Vector2 position = new Vector2();
	private Vector2 positionRelative = new Vector2();
	private Vector2 position1;
	private Vector2 position2;
	private float speed = 1;
	private float offsetY;
	private float accTime;
	private float scaleFactor;
	private boolean active = false;
	
	
	public MovingCircle(TextureAtlas atlas, float scaleFactor, int type, Vector2 position1, Vector2 position2, float speed) {
		sprite = atlas.createSprite("circle" + type);
		sprite.setScale(scaleFactor);
		
		this.speed = speed;
		
		mMask = new Pixmap(Gdx.files.internal("circlemask.png"));
		
		this.position1 = position1;
		this.position2 = position2;
		this.scaleFactor = scaleFactor;
	}
	
	public void update(float dt, float extraOffsetY) {
		if (isActive()) {
			// Time and offset only advance while the circle is active, so a reactivated circle
			// resumes from where it stopped.
			offsetY -= extraOffsetY;
			accTime += dt;
			// Maps the sine to the range 0..1: at accTime*speed = π/2, alpha is 1 and the circle
			// sits on position2; at 3π/2 it sits on position1.
			float alpha = (1 + MathUtils.sin(accTime * speed)) * 0.5f;
			// Subtracting half the unscaled size centres the sprite on the interpolated point.
			position.set(position1.x * (1 - alpha) + position2.x * alpha - sprite.getWidth() * 0.5f, position1.y * (1 - alpha) + position2.y * alpha - sprite.getHeight() * 0.5f + offsetY);
			sprite.setPosition(position.x, position.y);
		}
	}
	
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
	
	public void draw(SpriteBatch sb) {
		if (isActive()) {
			sprite.draw(sb);
		}
	}
	
	public void dispose() {
		mMask.dispose();
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	private boolean isActive() {
		return active;
	}

	public boolean hit(float x, float y) {
		if (isActive()) {
			float spriteScaledWidth = sprite.getWidth() * scaleFactor;
			float spriteScaledHeight = sprite.getHeight() * scaleFactor;
			// The sprite scales about its centre, so its scaled left edge lies (scaledWidth -
			// width)/2 left of position. u is the fraction of the way across that scaled width,
			// later scaled to mask pixels.
			float u = (x - position.x + (spriteScaledWidth - sprite.getWidth()) * 0.5f) / spriteScaledWidth;
			float v = (y - position.y + (spriteScaledHeight - sprite.getHeight()) * 0.5f + offsetY) / spriteScaledHeight;
	        u *= mMask.getWidth();
	        // Flips v because Pixmap rows count from the top.
	        v = mMask.getHeight() - v * mMask.getHeight();
			return (u > 0 && u < mMask.getWidth() && v > 0 && v < mMask.getHeight() && mMask.getPixel((int)u, (int)v) == Color.rgba8888(Color.BLACK));
		} else {
			return false;
		}
	}

}
