/*
 * Platform callbacks the game calls for other apps, activities, PNG saving, and analytics screen
 * views and events.
 */
package com.lorriro.scribbler.handlers;

import java.io.OutputStream;

public interface ActivityRequestHandler {
    void showMoreApps();
    void startActivity(int type);
    void savePNG(int[] pixels, int width, int height, OutputStream outStream);

    void sendGAView(String screen);
    void sendGAEvent(String category, String action, String label);
}
