/*
 * Draws a swinging monkey made of three sprites (back limb, body, front limb) that all pivot on
 * one shared anchor, and tests points against a mask image. The caller places the anchor with
 * setAnchorPosition and then calls update each frame. update advances a sine swing, lowers the
 * anchor by the scroll offset, may play a swing sound and repositions the sprites. draw then
 * renders the sprites back to front, and dispose releases the mask.
 */
package com.lorriro.scribbler.themes.jungle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;

public class Monkey {

	/**
	 * Anchor offsets are in unscaled sprite pixels; each one becomes its sprite's origin, so
	 * rotation and scaling pivot on the shared anchor.
	 */
	private Vector2 mMonkeyAnchorOffset = new Vector2(86, 436);
	private Vector2 mLimbBackAnchorOffset = new Vector2(41, 94);
	private Vector2 mLimbFrontAnchorOffset = new Vector2(10, 94);
	private Vector2 mAnchor;
	/**
	 * Anchor without the extra vertical offset; hit testing and getAnchorPos use this one rather
	 * than mAnchor.
	 */
	private Vector2 mAnchorRelative;
	private float mAccTime;
	private Sprite mMonkeySprite;
	private Sprite mLimbSpriteBack;
	private Sprite mLimbSpriteFront;
	private final double SWING_SPEED = 3;
	private final int PLAY_SOUND_ANGLE = 25;
	/**
	 * Arms the swing sound; a play clears it, and it is set again once the angle passes the
	 * threshold.
	 */
	private boolean mPlaySound = true;
	private boolean mSwingDirection;
	private SoundWrapper monkeySwingSound;
	private Game game;
	private int mTrackHeight;
	private AssetManager mAssetManager;
	private float mScaleFactor = 1;
    
    private Pixmap mMask;
    private Vector2 mMaskAnchorOffset = new Vector2();
    private Vector2 mMaskLookup = new Vector2();
    private Matrix3 mMaskMatrix;

	public Monkey(Game game, TextureAtlas atlas, float scaleFactor, int trackHeight, AssetManager assetManager) {
		this.game = game;
		mScaleFactor = scaleFactor;
		mAssetManager = assetManager;
		mTrackHeight = trackHeight;
		mAnchor = new Vector2(642 * mScaleFactor, 1123 * mScaleFactor);
		mAnchorRelative = new Vector2(642 * mScaleFactor, 1123 * mScaleFactor);
		
		mMonkeySprite = atlas.createSprite("monkey");
		mMonkeySprite.setScale(mScaleFactor);
		mMonkeySprite.setOrigin(mMonkeyAnchorOffset.x, mMonkeyAnchorOffset.y);
		
		mLimbSpriteBack = atlas.createSprite("limbback");
		mLimbSpriteBack.setScale(mScaleFactor);
		mLimbSpriteBack.setOrigin(mLimbBackAnchorOffset.x, mLimbBackAnchorOffset.y);
		
		mLimbSpriteFront = atlas.createSprite("limbfront");
		mLimbSpriteFront.setScale(mScaleFactor);
		mLimbSpriteFront.setOrigin(mLimbFrontAnchorOffset.x, mLimbFrontAnchorOffset.y);
		
		mMask = new Pixmap(Gdx.files.internal("monkeymask.png"));
		mMaskMatrix = new Matrix3();
		// Converts the body's anchor offset into mask pixels, flipping y because Pixmap rows count
		// from the top while sprite coordinates count from the bottom.
		mMaskAnchorOffset.set((mMask.getWidth()/ mMonkeySprite.getWidth()) * mMonkeyAnchorOffset.x, mMask.getHeight() - (mMask.getHeight()/ mMonkeySprite.getHeight()) * mMonkeyAnchorOffset.y);
		
		monkeySwingSound = new SoundWrapper(mAssetManager.get("sounds/monkeyswing.wav", Sound.class));
	}
	
	public void setAnchorPosition(float x, float y, float extraOffset) {
		mAnchorRelative.set(x, y);
		mAnchor.set(x, y + extraOffset);
	}
	
	private void updatePositions() {
		// Placing each sprite at the anchor minus its origin puts every origin on the anchor, so
		// setScale and setRotation keep the pieces joined at any scale.
		mMonkeySprite.setPosition(mAnchor.x - mMonkeyAnchorOffset.x, mAnchor.y - mMonkeyAnchorOffset.y);
		mLimbSpriteBack.setPosition(mAnchor.x - mLimbBackAnchorOffset.x, mAnchor.y - mLimbBackAnchorOffset.y);
		mLimbSpriteFront.setPosition(mAnchor.x - mLimbFrontAnchorOffset.x, mAnchor.y - mLimbFrontAnchorOffset.y);
	}
	
	public void update(float dt, float extraOffsetY) {
		mAccTime += dt;
		// The angle is sin(t*3) times 0.3π radians, so it stays within ±54 degrees; at t≈0.524 s
		// the sine is 1 and the angle is 54.
		float alpha = (float) Math.sin(mAccTime * SWING_SPEED);
		float angle = alpha * (float) Math.PI * 0.3f;
		angle = (float) Math.toDegrees(angle);
		// This compares against the previous frame's rotation before that rotation is overwritten,
		// so it is true while the angle is increasing.
		mSwingDirection = angle - mMonkeySprite.getRotation() > 0;
		mMonkeySprite.setRotation(angle);
		// The shift accumulates each frame until setAnchorPosition resets the anchor.
		mAnchor.y -= extraOffsetY;
		playSound(angle);
		updatePositions();
	}
	
	private void playSound(float angle) {
		// The sound only plays while the anchor is above zero and the lowered anchor point is
		// below the track height.
		boolean onTrack = mAnchor.y - (mMonkeyAnchorOffset.y * mScaleFactor) < mTrackHeight && mAnchor.y > 0;
		if (mSwingDirection) {
			// Negating a rising angle lets one test cover both directions. Falling from 54, the
			// sound plays on crossing 25; rising from -54, it plays on crossing -25. Passing
			// either extreme rearms it, so it plays once per half swing.
			angle = -angle;
		}
		if (angle < PLAY_SOUND_ANGLE) {
			if (mPlaySound && onTrack) {
				game.getSoundManager().playSound(monkeySwingSound);
			}
			mPlaySound = false;
		} else {
			mPlaySound = true;
		}
	}
	
	public void draw(SpriteBatch sb) {
		mLimbSpriteBack.draw(sb);
		mMonkeySprite.draw(sb);
		mLimbSpriteFront.draw(sb);
	}
	
	public void dispose() {
		// Sprites use the atlas texture, so only the mask is released here.
		mMask.dispose();
	}
	
	public boolean isPositionOnMonkey(float x, float y) {
		// Maps the point into unrotated mask pixels, measured from the scaled sprite's bottom-left
		// corner, then flips y to Pixmap row order.
		mMaskLookup.x = ((x - mAnchorRelative.x + mMonkeyAnchorOffset.x * mScaleFactor) / (mMonkeySprite.getWidth() * mScaleFactor)) * mMask.getWidth();
		mMaskLookup.y = mMask.getHeight() - ((y - mAnchorRelative.y + mMonkeyAnchorOffset.y * mScaleFactor) / (mMonkeySprite.getHeight() * mScaleFactor)) * mMask.getHeight();
		// Rotates the lookup about the mask anchor by the body's rotation, so the mask follows the
		// swing.
		mMaskMatrix.idt();
		mMaskMatrix.translate(mMaskAnchorOffset.x, mMaskAnchorOffset.y);
		mMaskMatrix.rotate(mMonkeySprite.getRotation());
		mMaskMatrix.translate(-mMaskAnchorOffset.x, -mMaskAnchorOffset.y);
		mMaskLookup.mul(mMaskMatrix);
        
		// A hit needs a point strictly inside the mask and an opaque black pixel at that point.
		return mMaskLookup.x > 0 && mMaskLookup.x < mMask.getWidth() && mMaskLookup.y > 0 && mMaskLookup.y < mMask.getHeight() && mMask.getPixel((int)mMaskLookup.x, (int)mMaskLookup.y) == Color.rgba8888(Color.BLACK);
	}

	public Vector2 getAnchorPos() {
		// Returns the live vector, so any change the caller makes moves the hit-test reference.
		return mAnchorRelative;
	}

}
