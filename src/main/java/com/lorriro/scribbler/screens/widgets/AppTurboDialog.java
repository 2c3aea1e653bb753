/*
 * Shows a notice dialog with a single button when the "appturbo" flag in the "SETTINGS"
 * preferences is true. maybeShow opens the dialog only if that flag is set and
 * "showedAppTurboDialog" has not yet been recorded. Pressing the button writes
 * "showedAppTurboDialog" as true and flushes, so later maybeShow calls stay silent. Cancelling
 * writes nothing, so the notice can appear again on a later call.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.handlers.IRequestHandler;

public class AppTurboDialog implements SimpleDialog.SimpleDialogCallback {

    private SimpleDialog mDialog;
    private IRequestHandler mRequestHandler;
    private Game mGame;
    private Preferences mPreferences;

    public AppTurboDialog(Stage stage, Skin skin, AssetManager aManager, IRequestHandler aRequestHandler, Game aGame) {
        mRequestHandler = aRequestHandler;
        mGame = aGame;
        // The title and body are fixed English strings; only the button label is looked up through
        // the language manager.
        mDialog  = new SimpleDialog(mGame, "Thanks to App of the Day!", "Thanks to App of the Day, Scribble Racer now comes without ads and you have 3 additional levels for free.\n\nWarning: if you later decide to uninstall the app, to reset your phone or delete the data from this application, you will no longer have free access to the additional levels.", this, stage, skin, aManager);
        mDialog.addButton(mGame.getLanguagesManager().getString("Ok"));
        mPreferences = Gdx.app.getPreferences("SETTINGS");
    }

    public void maybeShow() {
        boolean showedAppTurboDialog = mPreferences.getBoolean("showedAppTurboDialog", false);
        boolean appTurbo = mPreferences.getBoolean("appturbo", false);
        mPreferences.flush();
        if(!showedAppTurboDialog && appTurbo) {
            mDialog.show();
        }
    }

    @Override
    public void dialogButtonClicked(SimpleDialog dialog, int which) {
        mPreferences.putBoolean("showedAppTurboDialog", true);
        mPreferences.flush();
    }

    @Override
    public void dialogCanceled(SimpleDialog dialog) {

    }

    @Override
    public void dialogCheckboxClicked(SimpleDialog dialog, int which, boolean isChecked) {

    }

    /**
     * Returns whatever the wrapped dialog's cancel reports.
     */
    public boolean cancel() {
        return mDialog.cancel();
    }
}
