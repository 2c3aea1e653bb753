/*
 * Builds the game with a single DesktopActivityRequestHandler, which also serves as each of the
 * services set on it here, and opens it in a fixed 450 by 800 window through the LWJGL3 backend.
 * HeadlessGame calls the public static createGame, so tests build the same game without a window.
 */
package com.lorriro.scribbler.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lorriro.libgdxcommon.DesktopActivityRequestHandler;
import com.lorriro.scribbler.Game;

import java.util.Locale;

/**
 * Starts the game in a desktop window, with the desktop handler for every platform service.
 */
public class DesktopLauncher {

    public static Game createGame(DesktopActivityRequestHandler handler) {
        // Locale.toString gives the language and country joined by an underscore, for example
        // en_US.
        Game game = new Game(handler, Locale.getDefault().toString());
        game.setInterstitialManager(handler);
        game.setAdmob(handler);
        game.setInAppPurchases(handler);
        game.setVideoAdManager(handler);
        game.setInstallChecker(handler);
        game.setGoogleAnalytics(handler);
        game.setConsentLauncher(handler);
        game.setLeaderboardsAchievementsManager(handler);
        game.setGoogleGameServices(handler);
        game.setFacebook(handler);
        return game;
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Scribbler");
        config.setWindowedMode(450, 800);
        config.setResizable(false);
        // The Lwjgl3Application constructor runs the game loop until the window closes.
        new Lwjgl3Application(createGame(new DesktopActivityRequestHandler()), config);
    }
}
