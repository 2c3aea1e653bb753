package com.lorriro.libgdxcommon;

import com.lorriro.scribbler.handlers.ActivityRequestHandler;

import java.io.OutputStream;

/**
 * Desktop implementation: every request does nothing, and savePNG writes nothing to out.
 */
public class DesktopActivityRequestHandler implements
		ActivityRequestHandler {

	@Override
	public void startActivity(int activityID) {
	}

	@Override
	public void showMoreApps() {
	}

	@Override
	public void sendGAEvent(String category, String action, String label) {
	}

	@Override
	public void sendGAView(String view) {
	}

	@Override
	public void savePNG(int[] pixels, int width, int height, OutputStream out) {
	}


}
