/*
 * Shared static screen and game dimensions, with the full game height fixed at 1080.
 */
package com.lorriro.scribbler;

public class Configuration {
    

    public static float SCREEN_HEIGHT;
    public static float GAME_WIDTH;
    public static float GAME_HEIGHT;
    public static final String TAG = Configuration.class.getName();
    public static float FULL_GAME_HEIGHT = 1080.0f;

}
