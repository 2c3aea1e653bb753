/*
 * Extends the libGDX Screen with an update hook, which TransitionableScreen.render calls every
 * frame.
 */
package com.lorriro.scribbler.screens.transition;

import com.badlogic.gdx.Screen;

public interface UpdateableScreen extends Screen {

    public void update();

}
