/*
 * A libGDX Game base that holds a platform request handler, null unless passed to the constructor,
 * for callers to fetch; create does nothing.
 */
package com.lorriro.libgdxcommon;

import com.badlogic.gdx.Game;
import com.lorriro.scribbler.handlers.ActivityRequestHandler;

public class CommonGame extends Game {

    public ActivityRequestHandler mActivityRequestHandler = null;

    public CommonGame() {
    	super();
    }

    public CommonGame(ActivityRequestHandler activityRequestHandler) {
        super();
        mActivityRequestHandler = activityRequestHandler;
    }

    public ActivityRequestHandler getActivityRequestHandler() {
    	return mActivityRequestHandler;
    }
	
	@Override
	public void create() {
	}

}
