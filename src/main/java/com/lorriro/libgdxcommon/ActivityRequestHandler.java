/*
 * Declares the requests shared game code sends to its host platform: start an activity, write
 * pixels as PNG, show more apps, send analytics.
 */
package com.lorriro.libgdxcommon;

import java.io.OutputStream;

public interface ActivityRequestHandler {
	
	public void startActivity(int activityID);

	public void savePNG(int[] pixels, int width, int height, OutputStream out);
	
	public void showMoreApps();
	
	public void sendGAEvent(String category, String action, String label);
	public void sendGAView(String view);

}
