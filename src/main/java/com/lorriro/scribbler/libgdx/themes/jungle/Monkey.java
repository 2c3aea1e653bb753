/*
 * Animates a monkey built from three sprites (back limb, body, front limb) swinging about one
 * shared anchor, plays a swing sound as it nears the vertical, and hit-tests points against a
 * pixel mask. Each update advances a sine-driven rotation, moves the drawn anchor down by the
 * given amount, checks the sound, then repositions the sprites. Hit testing uses the relative
 * anchor, which setAnchorPosition sets without the yOffset and which update never moves.
 */
package com.lorriro.scribbler.libgdx.themes.jungle;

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
import com.lorriro.libgdxcommon.SoundManager;

public class Monkey {
    /**
     * Multiplies accumulated seconds inside the sine, so one full swing cycle lasts 2π/3, about
     * 2.09 seconds.
     */
    private final double SWING_SPEED = 3.0;
    /**
     * Degrees; the sound fires as the swing moves back inside this angle from the vertical.
     */
    private final int PLAY_SOUND_ANGLE = 25;

    private Sprite            mMonkeySprite;
    private Sprite            mLimbSpriteBack;
    private Sprite            mLimbSpriteFront;
    /**
     * Pivot points in unscaled sprite pixels; they serve as both sprite origin and position
     * offset, so each sprite rotates and scales about the shared anchor.
     */
    private Vector2           mMonkeyAnchorOffset    = new Vector2(86, 436);
    private Vector2           mLimbBackAnchorOffset  = new Vector2(41, 94);
    private Vector2           mLimbFrontAnchorOffset = new Vector2(10, 94);
    private float             mAccTime;
    private boolean           mSwingDirection;
    /**
     * Latch that allows the next sound; it is re-armed only after the swing goes back outside
     * PLAY_SOUND_ANGLE.
     */
    private boolean           mPlaySound             = true;
    private float             mScaleFactor           = 1;
    private int               mTrackHeight;
    private Vector2           mAnchor;
    private Vector2           mAnchorRelative;

    private Vector2           mMaskAnchorOffset      = new Vector2();
    private Pixmap            mMask;
    private Matrix3           mMaskMatrix;
    private Vector2           mMaskLookup            = new Vector2();

    private AssetManager mAssetManager;

    public Monkey(TextureAtlas atlas,
                  float scaleFactor,
                  int trackHeight,
                  AssetManager assetManager) {
        mScaleFactor = scaleFactor;
        mAssetManager = assetManager;
        mTrackHeight = trackHeight;
        mAnchor = new Vector2(642F * scaleFactor, 1123F * scaleFactor);
        mAnchorRelative = new Vector2(642F * scaleFactor, 1123F * scaleFactor);

        mMonkeySprite = atlas.createSprite("monkey");
        mMonkeySprite.setScale(scaleFactor);
        mMonkeySprite.setOrigin(mMonkeyAnchorOffset.x, mMonkeyAnchorOffset.y);

        mLimbSpriteBack = atlas.createSprite("limbback");
        mLimbSpriteBack.setScale(scaleFactor);
        mLimbSpriteBack.setOrigin(mLimbBackAnchorOffset.x, mLimbBackAnchorOffset.y);

        mLimbSpriteFront = atlas.createSprite("limbfront");
        mLimbSpriteFront.setScale(scaleFactor);
        mLimbSpriteFront.setOrigin(mLimbFrontAnchorOffset.x, mLimbFrontAnchorOffset.y);

        mMask = new Pixmap(Gdx.files.internal("monkeymask.png"));

        mMaskMatrix = new Matrix3();

        // Converts the body pivot into mask pixels, flipping y because pixmap rows run top-down
        // while sprite coordinates run bottom-up.
        mMaskAnchorOffset.set(
                (mMask.getWidth() / mMonkeySprite.getWidth()) * mMonkeyAnchorOffset.x,
                mMask.getHeight() - (mMask.getHeight() / mMonkeySprite.getHeight()) * mMonkeyAnchorOffset.y
        );
    }

    public void setAnchorPosition(float anchorX, float anchorY, float yOffset) {
        mAnchorRelative.set(anchorX, anchorY);
        mAnchor.set(anchorX, anchorY + yOffset);
    }

    private void updatePositions() {
        mMonkeySprite.setPosition(mAnchor.x - mMonkeyAnchorOffset.x, mAnchor.y - mMonkeyAnchorOffset.y);
        mLimbSpriteBack.setPosition(mAnchor.x - mLimbBackAnchorOffset.x, mAnchor.y - mLimbBackAnchorOffset.y);
        mLimbSpriteFront.setPosition(mAnchor.x - mLimbFrontAnchorOffset.x, mAnchor.y - mLimbFrontAnchorOffset.y);
    }

    public void update(float dt, float y) {
        mAccTime += dt;

        // The sine times 0.3π radians gives ±54°; at mAccTime = π/6 the sine is 1 and the angle is
        // 54°.
        float newAngle = (float) Math.toDegrees(Math.sin(mAccTime * SWING_SPEED) * Math.PI * 0.3);
        mSwingDirection = newAngle - mMonkeySprite.getRotation() > 0;
        mMonkeySprite.setRotation(newAngle);

        // Subtracted on every call, so the drawn anchor keeps moving while mAnchorRelative stays
        // put.
        mAnchor.y -= y;

        playSound(newAngle);

        updatePositions();
    }

    private void playSound(float angle) {
        // On screen when the scaled body bottom is below the track height and the anchor is above
        // zero.
        boolean visible = ((mAnchor.y - mMonkeyAnchorOffset.y * mScaleFactor) < mTrackHeight) && mAnchor.y > 0;
        // Flipping the sign while the angle rises makes both swing halves fire once on entering
        // the ±25° band: rising past -25° or falling past 25°, so twice per cycle.
        float playAngle = mSwingDirection ? -angle : angle;
        if (playAngle < PLAY_SOUND_ANGLE) {
            if (mPlaySound && visible) {
                SoundManager.getInstance().playSound(mAssetManager.get("sounds/monkeyswing.wav", Sound.class));
            }

            mPlaySound = false;
        } else {
            mPlaySound = true;
        }
    }

    public void draw(SpriteBatch batch) {
        // Order sets the layering: back limb behind the body, front limb over it.
        mLimbSpriteBack.draw(batch);
        mMonkeySprite.draw(batch);
        mLimbSpriteFront.draw(batch);
    }

    public void dispose() {
        // Only the mask is created here; the sprites come from the atlas.
        mMask.dispose();
    }

    public boolean isPositionOnMonkey(float x, float y) {
        // Maps the point to a fraction of the scaled body, then to mask pixels, with y flipped to
        // pixmap rows.
        mMaskLookup.x = (x - mAnchorRelative.x + mMonkeyAnchorOffset.x * mScaleFactor) / (mMonkeySprite.getWidth() * mScaleFactor) * mMask.getWidth();
        mMaskLookup.y = mMask.getHeight() - (y - mAnchorRelative.y + mMonkeyAnchorOffset.y * mScaleFactor) / (mMonkeySprite.getHeight() * mScaleFactor) * mMask.getHeight();

        // Rotates the lookup about the mask pivot by the body's current rotation so the unrotated
        // mask can be sampled.
        mMaskMatrix.idt();
        mMaskMatrix.translate(mMaskAnchorOffset.x, mMaskAnchorOffset.y);
        mMaskMatrix.rotate(mMonkeySprite.getRotation());
        mMaskMatrix.translate(-mMaskAnchorOffset.x, -mMaskAnchorOffset.y);
        mMaskLookup.mul(mMaskMatrix);

        boolean isOnMonkey = false;
        // Points outside the mask return false without sampling.
        if (mMaskLookup.x > 0 && mMaskLookup.x < mMask.getWidth()
                && mMaskLookup.y > 0 && mMaskLookup.y < mMask.getHeight()) {
            int p = mMask.getPixel((int) mMaskLookup.x, (int) mMaskLookup.y);
            // Only an exact opaque black pixel counts as a hit.
            if (p == Color.rgba8888(Color.BLACK)) {
                isOnMonkey = true;
            }
        }

        return isOnMonkey;
    }

    public Vector2 getAnchorPos() {
        // Returns the internal vector itself, so changes made by the caller move the hit-test
        // anchor.
        return mAnchorRelative;
    }
}
