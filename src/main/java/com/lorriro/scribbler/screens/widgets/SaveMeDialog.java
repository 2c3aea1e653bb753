/*
 * Shows a full-screen dimmed overlay after a failed run that lets the player continue by paying
 * coins or, when offered, by watching a video, or skip to game over. The rescue count lives in the
 * game screen's mSaveMeCounter: this class reads it to price a rescue (count times
 * Shop.SAVEME_COSTS), raises it on each rescue and resets it to 1 on skip. show() fills in the
 * embedded SaveMeButton and fades the overlay in, and update() must be called each frame to run
 * the button's countdown. saveMe() or cancel() ends the offer, and a NeedMoreCoinsDialog handles
 * the case of too few coins.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.GameScreen;

public class SaveMeDialog extends Table implements SimpleDialog.SimpleDialogCallback {
    private boolean mVisible = false;

    Vector2 mOutsidePosition = new Vector2();
    Vector2 mInsidePosition = new Vector2();

    /**
     * True from show() until hide(); it gates the countdown, cancel and drawing.
     */
    private boolean mActive = false;
    /**
     * Set when the player leaves for the coin screen so the countdown stays frozen; the next
     * show() clears it.
     */
    private boolean mTimerStopped = false;

    private Game mGame;
    private AssetManager mAssetManager;
    private GameScreen mGameScreen;

    private SaveMeButton mSaveMeButton;
    private TextButton mSkipBtn;

    NeedMoreCoinsDialog mNeedMoreCoinsDialog;
    private SoundWrapper buttonSound;


    public SaveMeDialog(Stage stage, Skin skin, AssetManager assetManager, GameScreen gameScreen, Game game, IRequestHandler requestHandler) {
        setBackground(skin.getDrawable("greyalpha"));
        setFillParent(true);
        // Starts untouchable and fully transparent, so the overlay neither blocks input nor draws
        // until show() fades it in.
        setTouchable(Touchable.disabled);
        setColor(1, 1, 1, 0);

        mGame = game;
        mAssetManager = assetManager;
        mGameScreen = gameScreen;

        Table contentTable = new Table();

        mSaveMeButton = new SaveMeButton(skin, mAssetManager, this, mGame);

        contentTable.add(mSaveMeButton).expandX().fillX();

        add(contentTable).expandY().bottom();

        final TextButton.TextButtonStyle styleSkipButton = new TextButton.TextButtonStyle();
        styleSkipButton.up = skin.getDrawable("frameblue");
        styleSkipButton.down = skin.getDrawable("framegreen");
        styleSkipButton.over = skin.getDrawable("framegreen");
        styleSkipButton.font = (BitmapFont) assetManager.get("cabinsketch.fnt");
        styleSkipButton.fontColor = new Color(0, 0, 0, 1);

        mSkipBtn = new TextButton(mGame.getLanguagesManager().getString("skip"), styleSkipButton);

        mSkipBtn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                cancel();
            }
        });

        row();
        add(mSkipBtn).expandY().bottom();

        stage.addActor(this);

        // The coins dialog gets its own callback, and only its cancel event is acted on.
        mNeedMoreCoinsDialog = new NeedMoreCoinsDialog(stage, skin, assetManager, game, requestHandler, new SimpleDialog.SimpleDialogCallback() {
                            @Override
                            public void dialogCheckboxClicked(SimpleDialog dialog, int buttonId, boolean isChecked){

                            }

                            @Override
                            public void dialogButtonClicked(SimpleDialog dialog, int buttonId){

                            }

                            // Re-checks the balance with the same price formula that saveMe
                            // charges; with a count of 2, for example, at least twice SAVEME_COSTS
                            // is needed.
                            @Override
                            public void dialogCanceled(SimpleDialog dialog){
                                // Buy the rescue directly if the player now has enough coins
                                if (Shop.getInstance().getCoins() >= mGameScreen.mSaveMeCounter * Shop.SAVEME_COSTS)
                                    saveMe(true);
                                else {
                                    mSaveMeButton.reset();
                                }
                            }
                        });

        buttonSound = new SoundWrapper(mAssetManager.get("sounds/button.wav", Sound.class));
    }

    /**
     * Ends the offer with a rescue; pass false when no coins should be taken.
     */
    public void saveMe(boolean subtractCoins) {
        if (subtractCoins)
            Shop.getInstance().subtractCoins(mGameScreen.mSaveMeCounter * Shop.SAVEME_COSTS);

        hide();

        // Incremented after the charge, so this rescue is billed at the old count and the next one
        // costs one more SAVEME_COSTS.
        mGameScreen.mSaveMeCounter++;
        mGameScreen.setWaitToResumeTime(0.5f);

        mGameScreen.onPause();
        mGameScreen.onResume();
    }

    /**
     * Call once per frame. The countdown only runs while the offer is open, not frozen by the coin
     * screen and not covered by the coins dialog; while the coins dialog is open, its coin display
     * is refreshed instead.
     */
    public void update(float deltaTime) {

        if (mActive && !mTimerStopped && !mNeedMoreCoinsDialog.isActive())
            mSaveMeButton.update(deltaTime);

        if (mNeedMoreCoinsDialog.isActive())
            mNeedMoreCoinsDialog.updateCoins();
    }

    public void show() {
        if (!mActive) {
            // The video option appears only while the count is at most 3 and an ad is available,
            // so a count of 4 offers coins alone.
            if (mGameScreen.mSaveMeCounter <= 3 && mGame.getVideoAdManager().isAvailable())
                mSaveMeButton.setWatchVideoVisibility(true);
            else
                mSaveMeButton.setWatchVideoVisibility(false);

            mActive = true;
            mTimerStopped = false;

            // Price and counter are pushed to the button on every show, since the count may have
            // changed since the last offer.
            mSaveMeButton.setCosts(mGameScreen.mSaveMeCounter * Shop.SAVEME_COSTS);
            mSaveMeButton.setCounter(mGameScreen.mSaveMeCounter);

            mSaveMeButton.reset();

            // A fade-out still running from hide() would clear mActive after this show.
            clearActions();
            addAction(Actions.alpha(1, 0.25f));
            setTouchable(Touchable.enabled);
        }
    }

    public void hide() {
        // The guard keeps a repeated hide from restarting the fade.
        if (mActive)
        {
            mActive = false;

            addAction(Actions.sequence(Actions.alpha(0, 0.25f), Actions.run(new Runnable() {
                public void run() {
                    mActive = false;
                }
            })));

            setTouchable(Touchable.disabled);
        }
    }

    /**
     * If the coins dialog is open, this only closes that dialog and keeps the offer running;
     * otherwise the run ends as a loss and the rescue count starts over at 1. Returns false when
     * the dialog was not active.
     */
    public boolean cancel(boolean playSound) {
        if (mActive)
        {
            if (mNeedMoreCoinsDialog.isActive())
            {
                mSaveMeButton.reset();
                mNeedMoreCoinsDialog.cancel();
            }
            else
            {
                hide();

                if ( playSound )
                    mGame.getSoundManager().playSound(buttonSound);

                mGameScreen.gameOver(false, "SaveMe cancel");

                mGameScreen.mSaveMeCounter = 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Overrides the table's reset without calling super, so the layout is left as it is and only
     * the rescue count returns to 1.
     */
    @Override
    public void reset() {
        mGameScreen.mSaveMeCounter = 1;
    }

    public boolean cancel() {
        return cancel(true);
    }

    @Override
    public void dialogCheckboxClicked(SimpleDialog dialog, int buttonId, boolean isChecked){

    }

    /**
     * Button 1 sends the player to the coin screen with the countdown frozen and sets mGetCoins on
     * the game screen; button 0 just resets the save button.
     */
    @Override
    public void dialogButtonClicked(SimpleDialog dialog, int buttonId)    {
        if (buttonId == 1)
        {
            mGame.buttonClicked("saveme_getcoins", false);

            mTimerStopped = true;
            mGame.getScreenManager().showScreen(mGame.mCoinsMenuScreen, true);

            mGameScreen.mGetCoins = true;
        }

        if (buttonId == 0)
            mSaveMeButton.reset();
    }

    @Override
    public void dialogCanceled(SimpleDialog dialog)    {

    }

    public boolean isActive()
    {
        return mActive;
    }

    public void showFacebookLikePrompt() {
        mNeedMoreCoinsDialog.showFacebookLikePrompt();
    }

    public void updateCoins()
    {
        mNeedMoreCoinsDialog.updateCoins();
    }

    public void noAdColonyAvailable() {
        mGameScreen.noAdColonyAvailable();
    }

    public int getSaveMeCount() {
        return mGameScreen.mSaveMeCounter;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Skips drawing once inactive and fully faded out.
        if (mActive || getColor().a > 0)
            super.draw(batch, parentAlpha);
    }
}
