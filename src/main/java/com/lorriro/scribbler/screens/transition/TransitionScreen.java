/*
 * Plays a list of transition effects one after another while the next screen loads, then hands
 * that screen to ScreenManager. When effect 0 finishes, the screen being left is released and, if
 * requested, unloaded. Effect 1 waits until the asset manager reports everything loaded. The next
 * screen is then initialised, sized and given its enter animation before the fade-in advances.
 * Once the index passes the last effect, the next screen is rendered here each frame until
 * ScreenManager.render swaps it in, and one instance is reused for every switch, with init
 * resetting the per-switch state.
 */
package com.lorriro.scribbler.screens.transition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.lorriro.scribbler.Configuration;
import com.lorriro.scribbler.Game;

import java.util.ArrayList;

public class TransitionScreen implements UpdateableScreen {

    public static final String TAG = TransitionScreen.class.getName();

    protected ArrayList<TransitionEffect> transitionEffects;
    /**
     * Index into transitionEffects of the running effect; it equals the list size once all effects
     * are done.
     */
    protected int currentTransitionEffect;
    protected TransitionableScreen current;
    protected TransitionableScreen next;
    protected boolean unloadPrevious;
    protected float barWidth;
    protected float barYPos;
    protected NinePatch loadingBar;
    protected Sprite background;
    protected boolean showBar;
    /**
     * Number of frames whose delta is forced to 0, so that time spent on them does not advance the
     * fade-in.
     */
    protected int framesToSkip;
    protected ShapeRenderer shapeRenderer;
    protected OrthographicCamera camera;
    protected Color color;
    protected Color fadeColor;

    private Game game;

    public TransitionScreen(Game game) {
        this.barWidth = 550;
        this.barYPos = 134;
        this.showBar = true;
        this.framesToSkip = 0;

        this.game = game;

        shapeRenderer = new ShapeRenderer();
        // Camera in fixed game units; render applies its combined matrix to the shared sprite
        // batch each frame.
        camera = new OrthographicCamera(Configuration.GAME_WIDTH, Configuration.GAME_HEIGHT);
        camera.position.set(Configuration.GAME_WIDTH / 2f, Configuration.GAME_HEIGHT / 2f, 0);
        camera.update();
        shapeRenderer.setProjectionMatrix(camera.projection);
        color = new Color(0.6328125f, 0.8046875f, 0.3671875f, 1);
        fadeColor = new Color(1,1,1, 1);
    }

    /**
     * Will be called before doing the transition from soon to be previous to soon to be current
     */
    public void init(TransitionableScreen current, TransitionableScreen next,
                     ArrayList<TransitionEffect> transitionEffects, boolean unloadPrevious) {
        this.current = current;
        this.next = next;
        this.transitionEffects = transitionEffects;
        this.unloadPrevious = unloadPrevious;

        currentTransitionEffect = 0;

        if (current != null) {
            current.showLeaveAnimation();
        }
        // Assumes at least one effect. Marking effect 0 started lets it run at once even if it is
        // an enter effect, which otherwise waits for setAnimationStarted.
        transitionEffects.get(0).setAnimationStarted(true);
    }

    public void show() {

    }

    protected void setBackground() {
        background = game.getAssetManager().get("splashScreenAtlas.atlas", TextureAtlas.class)
                .createSprite("loadingBarNoBg");
    }

    /**
     * The overlay alpha follows the running effect: t for a leaving effect and 1 - t for an
     * entering one, and it keeps its last value once the effect is finished. background must have
     * been set by setBackground first.
     */
    protected void drawScreen() {
        if (showBar) {
            drawBar();
            // fade the background overlay along with the current effect
            if (!transitionEffects.get(currentTransitionEffect).isEnterEffect() && !transitionEffects.get(currentTransitionEffect).isFinished()) {
                fadeColor.a = transitionEffects.get(currentTransitionEffect).getT();
            } else if (!transitionEffects.get(currentTransitionEffect).isFinished()) {
                fadeColor.a = 1f - transitionEffects.get(currentTransitionEffect).getT();
            }

            background.setColor(fadeColor);

            game.getSpriteBatch().begin();
            background.draw(game.getSpriteBatch());
            game.getSpriteBatch().end();
        }
    }

    protected void drawBar() {
        // Bar width is load progress times 550, centred on the game width. For example, progress
        // 0.5 draws 275 units starting at (GAME_WIDTH - 550) / 2.
        float w = game.getAssetManager().getProgress() * barWidth;
        float x = (Configuration.GAME_WIDTH - barWidth) / 2;

        loadingBar.setColor(fadeColor);

        game.getSpriteBatch().begin();
        loadingBar.draw(game.getSpriteBatch(), x, barYPos, w, loadingBar.getTotalHeight());
        game.getSpriteBatch().end();
    }

    /**
     * Must follow init, which supplies the effect list; effects get a dark tint when the bar is
     * shown and plain black otherwise.
     */
    public void setShowBar(boolean showBar) {
        this.showBar = showBar;
        for(TransitionEffect transitionEffect : transitionEffects) {
            if(showBar) {
                transitionEffect.setColor(0.21484375f, 0.1875f, 0.265625f);
            } else {
                transitionEffect.setColor(0,0,0);
            }
        }
    }

    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // All effects are done. ScreenManager.render swaps to next only once assets report loaded,
        // so until then next is drawn here.
        if (currentTransitionEffect >= transitionEffects.size()) {
            game.getScreenManager().setNextScreenToShow(next);
            next.render(deltaTime);
            return;
        }

        // Effect 1 is expected to be the fade-in, as ScreenManager orders the list. It stays
        // unstarted, and so at t = 0 with a full overlay, until loading completes.
        if (game.getAssetManager().update()) {
            boolean startTransition = currentTransitionEffect == 1
                    && !transitionEffects.get(1).isAnimationStarted();
            if (startTransition) {
                framesToSkip = 2;
                next.showFromTransition();
                next.showEnterAnimation();
                transitionEffects.get(1).setAnimationStarted(true);
            }
        }
        // The first two frames after the next screen is shown pass a zero delta, so it can draw
        // without the fade-in advancing.
        if (framesToSkip > 0) {
            framesToSkip--;
            deltaTime = 0;
        }
        transitionEffects.get(currentTransitionEffect).update(deltaTime);
        transitionEffects.get(currentTransitionEffect).render(current, next, deltaTime);
        game.getSpriteBatch().setProjectionMatrix(camera.combined);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // effect is finished
        if (transitionEffects.get(currentTransitionEffect).isFinished()) {
            // Clearing current after the fade-out makes release and the optional unload happen
            // once per switch.
            if (currentTransitionEffect == 0 && current != null) {
                current.release();
                if (unloadPrevious) {
                    current.unload();
                }
                current = null;
            }
            currentTransitionEffect++;
        }
    }

    @Override
    public void update() {
        
    }

    public void pause() {

    }

    public void resume() {

    }

    public void resize(int width, int height) {

    }

    public void hide() {

    }

    public void dispose() {
        shapeRenderer.dispose();
    }
}
