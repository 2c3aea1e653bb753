/*
 * Plays a list of effects in order between two screens. Each frame it updates and renders the
 * active effect, and moves to the next one when that effect reports it is finished. After the last
 * effect it sets the game's mNextScreenToShow to the next screen and renders that screen itself.
 * With an empty list this happens from the first frame.
 */
package com.lorriro.scribbler.libgdx.screens.transition;

import com.badlogic.gdx.Screen;
import com.lorriro.libgdxcommon.TransitionableScreen;
import com.lorriro.scribbler.libgdx.Game;

import java.util.ArrayList;

public class TransitionScreen implements Screen {
    TransitionableScreen current;
    TransitionableScreen next;
    ArrayList<TransitionEffect> transitionEffects;
    int currentTransitionEffect;
    Game game;

    public TransitionScreen(Game game, TransitionableScreen current, TransitionableScreen next, ArrayList<TransitionEffect> transitionEffects) {
        this.current = current;
        this.next = next;
        this.transitionEffects = transitionEffects;
        this.currentTransitionEffect = 0;
        this.game = game;
    }

    @Override
    public void render(float delta) {
        // An index past the end means every effect has run.
        if(currentTransitionEffect >= transitionEffects.size()) {
            game.mNextScreenToShow = next;
            next.render(delta);
        } else {
            // update runs before render and isFinished, so progress is current when completion is
            // checked.
            transitionEffects.get(currentTransitionEffect).update(delta);
            transitionEffects.get(currentTransitionEffect).render(current, next, delta);
            if (transitionEffects.get(currentTransitionEffect).isFinished()) {
                // At most one effect advances per frame, and the next effect starts on the
                // following frame. Effects are not reset here.
                currentTransitionEffect++;
            }
        }
    }

    @Override
    public void resize(int width, int height) { }

    @Override
    public void show() { }

    @Override
    public void hide() { }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void dispose() { }
}
