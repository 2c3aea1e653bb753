/*
 * Runs a theme whose tracks carry moving circle obstacles, with an audio spectrum display and a
 * jump info widget on top. The call order matters: load registers the crash sound with the asset
 * manager, init fetches that sound and builds the spectrum manager and one set of five circles per
 * canvas, and initUI creates the widget. Game flow then drives the circles through newTrackSector
 * and clearTrackSector, which turn circles on or off by segment. draw, update and dispose walk
 * every circle of every track. isPositionOnTrack treats any circle hit as an invalid landing.
 */
package com.lorriro.scribbler.themes;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.themes.supercircle.MovingCircle;
import com.lorriro.scribbler.themes.supercircle.SuperCircleJumpInfoWidget;
import com.lorriro.scribbler.themes.supercircle.spectrumbar.SpectrumManager;

import java.util.ArrayList;
import java.util.List;

public class SuperCircleTheme extends Theme {

    /**
     * One array per track, and the list index is the track index. update() reads
     * trackDeltaY[x] for each entry, so the list length must not exceed the number of
     * offsets.
     */
    private List<MovingCircle[]> circles = new ArrayList<MovingCircle[]>();
    /**
     * Created only in initUI; update, handleBack, the button methods and isUIOverlayActive all
     * dereference it, so initUI must run before any of them.
     */
    private SuperCircleJumpInfoWidget infoWidget;

    private SpectrumManager spectrumManager;

    private SoundWrapper crashSound;

    public SuperCircleTheme(Game game) {
        super(game);
    }

    @Override
    public String getId() {
        // The base class builds keys from this id, such as "theme_title_04" for the display name
        // and "theme04_show_hint" for the hint preference.
        return "04";
    }

    @Override
    public void load(AssetManager am) {
        super.load(am);
        // super.load must come first because it stores the manager in mAssetManager, which this
        // line then uses.
        mAssetManager.load("sounds/supercirclecrash.wav", Sound.class);
    }

    @Override
    public void unload() {
        super.unload();
        mAssetManager.unload("sounds/supercirclecrash.wav");
    }

    @Override
    public void init(GameScreen gameScreen, TextureAtlas atlas, Stage stage, Skin skin,
                     int trackWidth, int trackHeight, float scaleFactor) {
        super.init(gameScreen, atlas, stage, skin, trackWidth, trackHeight, scaleFactor);

        mLineColor.set(0.97f, 0.0f, 0.55f, 1f);
        mTextColor.set(1.0f, 1.0f, 0.7f, 1f);
        mStartAreaColor.set(1.0f, 0.87f, 0.0f, 1f);

        // get only succeeds once the sound queued in load has finished loading.
        crashSound = new SoundWrapper(mAssetManager.get("sounds/supercirclecrash.wav", Sound.class));

        spectrumManager = new SpectrumManager(game, atlas, gameScreen.getWidth(),
                game.getMusic(Game.MUSIC_LEVEL04), "music/level04.pcm");

        initCircles(atlas, scaleFactor);
    }

    @Override
    public void initUI(Stage stage, Skin skin) {
        infoWidget = new SuperCircleJumpInfoWidget(game, skin, mAssetManager);
        stage.addActor(infoWidget);
    }

    /**
     * Clearing first keeps a repeated init from appending a second set of arrays. Every track gets
     * the same five circles, with coordinates given in base units and multiplied by scaleFactor;
     * for example, with scaleFactor 0.5 the first circle's points become (174.5, 450) and (275.5,
     * 292.5).
     */
    private void initCircles(TextureAtlas atlas, float scaleFactor) {
        circles.clear();
        for (int x = 0; x < GameScreen.CANVAS_COUNT; x++) {
            MovingCircle[] c = new MovingCircle[5];
            c[0] = new MovingCircle(atlas, scaleFactor, 0, new Vector2(349f * scaleFactor, 900f * scaleFactor), new Vector2(551f * scaleFactor, 585f * scaleFactor), 1.1f);
            c[1] = new MovingCircle(atlas, scaleFactor, 1, new Vector2(350f * scaleFactor, 200f * scaleFactor), new Vector2(752f * scaleFactor, 417f * scaleFactor), 1.0f);
            c[2] = new MovingCircle(atlas, scaleFactor, 2, new Vector2(295f * scaleFactor, 561f * scaleFactor), new Vector2(89f * scaleFactor, 704f * scaleFactor), 1.2f);
            c[3] = new MovingCircle(atlas, scaleFactor, 3, new Vector2(544f * scaleFactor, 774f * scaleFactor), new Vector2(746f * scaleFactor, 1090f * scaleFactor), 1.1f);
            // Uses 1 as its third argument, like c[1], and both of its points share the y value
            // 1211.
            c[4] = new MovingCircle(atlas, scaleFactor, 1, new Vector2(404f * scaleFactor, 1211f * scaleFactor), new Vector2(60f * scaleFactor, 1211f * scaleFactor), 1.3f);
            circles.add(c);
        }
    }

    @Override
    public void reset() {
        super.reset();

        // Only the first circle of tracks 0 and 2 is switched on here, so circles must hold at
        // least three arrays. Track 2's circle sits two track heights up; with mTrackHeight 1280
        // its offset is 2560.
        circles.get(0)[0].setActive(true);
        circles.get(0)[0].setOffsetY(0);

        circles.get(2)[0].setActive(true);
        circles.get(2)[0].setOffsetY(mTrackHeight * 2);
    }

    @Override
    public SoundWrapper getCrashSound() {
        return crashSound;
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);

        // The circles are drawn after the base theme and before the spectrum, which draws without
        // this batch.
        for (int x = 0; x < circles.size(); x++) {
            for (int y = 0; y < circles.get(x).length; y++) {
                circles.get(x)[y].draw(batch);
            }
        }

        spectrumManager.draw();
    }

    @Override
    public void update(float delta, boolean scrolling, float[] trackOffsetY, float[] trackDeltaY) {
        super.update(delta, scrolling, trackOffsetY, trackDeltaY);

        for (int x = 0; x < circles.size(); x++) {
            for (int y = 0; y < circles.get(x).length; y++) {
                // Every circle on track x scrolls with that track's offset, so trackDeltaY
                // needs at least three entries.
                circles.get(x)[y].update(delta, trackDeltaY[x]);
            }
        }

        // The spectrum and the widget advance by delta every frame, whether or not the tracks are
        // scrolling.
        spectrumManager.update(delta);

        infoWidget.update(delta);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Frees every circle on every track after the base cleanup.
        for (int x = 0; x < circles.size(); x++) {
            for (int y = 0; y < circles.get(x).length; y++) {
                circles.get(x)[y].dispose();
            }
        }
    }

    @Override
    public void newTrackSector(int track, int trackSegment, FrameBuffer buffer, float offsetY) {
        super.newTrackSector(track, trackSegment, buffer, offsetY);

        // Segment 0 brings in circle 0, and segment 2 brings in circles 1 to 4, all placed at the
        // new sector's offsetY. Other segment numbers change nothing. clearTrackSector mirrors
        // this split.
        if(trackSegment == 0) {
            circles.get(track)[0].setActive(true);
            circles.get(track)[0].setOffsetY(offsetY);
        }

        if(trackSegment == 2) {
            circles.get(track)[1].setActive(true);
            circles.get(track)[2].setActive(true);
            circles.get(track)[3].setActive(true);
            circles.get(track)[4].setActive(true);
            circles.get(track)[1].setOffsetY(offsetY);
            circles.get(track)[2].setOffsetY(offsetY);
            circles.get(track)[3].setOffsetY(offsetY);
            circles.get(track)[4].setOffsetY(offsetY);
        }
    }

    @Override
    public void clearTrackSector(int track, int trackSegment) {
        super.clearTrackSector(track, trackSegment);

        // Only switches circles off and leaves their offsets as they were.
        if(trackSegment == 0) {
            circles.get(track)[0].setActive(false);
        }

        if(trackSegment == 2) {
            circles.get(track)[1].setActive(false);
            circles.get(track)[2].setActive(false);
            circles.get(track)[3].setActive(false);
            circles.get(track)[4].setActive(false);
        }
    }

    @Override
    public boolean isPositionOnTrack(int track, float x, float y, boolean ignoreFingerPosition) {
        // The loop does not stop at the first hit, so hit is called on all five circles. Returns
        // false as soon as any of them reports a hit at (x, y). ignoreFingerPosition is not read.
        boolean hit = false;
        for (int i = 0; i < circles.get(track).length; i++) {
            if (circles.get(track)[i].hit(x, y)) {
                hit = true;
            }
        }
        return !hit;
    }

    @Override
    public boolean handleBack() {
        // An open info widget takes the back press and reports it as handled. Otherwise the base
        // class decides through its hint dialog.
        if(infoWidget.isOpen()) {
            infoWidget.close();
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void showButtons() {
        super.showButtons();
        infoWidget.show();
    }

    @Override
    public void hideButtons() {
        super.hideButtons();
        // Passes false here, while forceHideButtons passes true.
        infoWidget.hide(false);
    }

    @Override
    public void forceHideButtons() {
        super.forceHideButtons();
        infoWidget.hide(true);
    }

    @Override
    public boolean isUIOverlayActive() {
        return infoWidget.isOpen();
    }

    @Override
    public String getLeaderboardName() {
        return "supercircle";
    }
}
