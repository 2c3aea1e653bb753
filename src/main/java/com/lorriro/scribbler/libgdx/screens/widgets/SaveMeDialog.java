/*
 * A full-screen overlay that offers the player a paid continue after a loss. Each use in a run
 * costs more: the price is mSaveMeCounter × 100 coins. show sets the SaveMeButton to the current
 * price and fades the overlay in. update passes frame time to the button only while the overlay is
 * active, the player has not gone to the coins screen, and the nested not-enough-coins dialog is
 * closed. Paying runs saveMe, while skip or back runs cancel, which ends the game. The nested
 * SimpleDialog reports back through dialogButtonClicked.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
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
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.libgdxcommon.SoundManager;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.Shop;
import com.lorriro.scribbler.libgdx.screens.GameScreen;

/**
 * Implements the dialog callback so the not-enough-coins dialog can report its button presses
 * here.
 */
public class SaveMeDialog extends Table implements SimpleDialog.SimpleDialogCallback
{
	private boolean mVisible = false;

	private SaveMeButton mSaveMeButton;
	Vector2 mOutsidePosition = new Vector2();
	Vector2 mInsidePosition = new Vector2();
	/**
	 * Guards show and hide, so repeated calls neither restart the fades nor reset the button.
	 */
	private boolean mActive = false;
	/**
	 * Set when the player leaves for the coins screen and cleared only by the next show, which
	 * freezes button updates meanwhile.
	 */
	private boolean mTimerStopped = false;

	private Game mGame;
	private AssetManager mAssetManager;
	private GameScreen mGameScreen;
	private TextButton mSkipBtn;

	SimpleDialog mNotEnoughCoinsDialog;

	public SaveMeDialog(final Stage stage, Skin skin, AssetManager assetManager, GameScreen gameScreen, Game game)
	{
		setBackground(skin.getDrawable("greyalpha"));

		setFillParent(true);
		// The overlay starts invisible and ignores touches until show is called.
		setTouchable(Touchable.disabled);
		setColor(1.0f,1.0f,1.0f,0.0f);

		mGame = game;
		mAssetManager = assetManager;

		mGameScreen = gameScreen;
		mSaveMeButton = new SaveMeButton(skin, assetManager, this);
		mSaveMeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {

				// Having exactly the price counts as enough; for example, with the counter at 2
				// the player needs at least 200 coins.
				if(Shop.getInstance().getCoins()>=mGameScreen.mSaveMeCounter*100){
					mGame.buttonClicked("saveme");
					saveMe();
				}
				else{
					mGame.buttonClicked("saveme_notenoughcoins");
					// The listener can only fire after the constructor has finished, by which time
					// this dialog has been assigned.
					mNotEnoughCoinsDialog.show();
				}
			}
		});
		add(mSaveMeButton).expandY().bottom();

		TextButton.TextButtonStyle textBtnStyle = new TextButton.TextButtonStyle();
		textBtnStyle.up = skin.getDrawable("frameblue");
		textBtnStyle.down = skin.getDrawable("framegreen");
		textBtnStyle.over = skin.getDrawable("framegreen");
		textBtnStyle.font = (BitmapFont) assetManager.get("cabinsketch.fnt");
		textBtnStyle.fontColor = new Color(0,0,0,1);

		mSkipBtn = new TextButton(LanguagesManager.getInstance().getString("skip"),textBtnStyle);
		mSkipBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				cancel();
			}
		});
		row();
		add(mSkipBtn).expandY().bottom();

		// The overlay is added to the stage before the nested dialog is created, so that dialog is
		// drawn above it and receives touches first.
		stage.addActor(this);

		mNotEnoughCoinsDialog = new SimpleDialog(LanguagesManager.getInstance().getString("not_enough_coins_title"),LanguagesManager.getInstance().getString("not_enough_coins_message"),this,stage, skin, mAssetManager);
		mNotEnoughCoinsDialog.addButton(LanguagesManager.getInstance().getString("not_enough_coins_no"));
		// Button indexes follow the order of adding: "no" is 0 and "yes" is 1, which is what
		// dialogButtonClicked tests for.
		mNotEnoughCoinsDialog.addButton(LanguagesManager.getInstance().getString("not_enough_coins_yes"));
	}

	public void saveMe()
	{
		// The charge uses the counter before it is incremented, so the first save costs 100 and
		// the next one 200.
		Shop.getInstance().subtractCoins(mGameScreen.mSaveMeCounter * 100);

		hide();
		mGameScreen.mSaveMeCounter++;
		// The wait time is set before onPause and onResume run, so it is already in place when
		// they are called.
		mGameScreen.setWaitToResumeTime(0.5f);
		mGameScreen.onPause();
		mGameScreen.onResume();
	}

	public void update(float dt){
		if(mActive && !mTimerStopped && !mNotEnoughCoinsDialog.isActive()){
			mSaveMeButton.update(dt);
		}
	}

	public void show()
	{
		if (!mActive)
		{
			mActive = true;
			mTimerStopped = false;
			// Price and counter are read only here, so a counter change while the overlay is
			// showing does not reach the button.
			mSaveMeButton.setCosts(mGameScreen.mSaveMeCounter * 100);
			mSaveMeButton.setCounter(mGameScreen.mSaveMeCounter);
			mSaveMeButton.reset();

			addAction(Actions.alpha(1.0f, 0.25f));
			setTouchable(Touchable.enabled);
		}
	}

	public void hide()
	{
		if (mActive)
		{
			mActive = false;

			addAction(Actions.alpha(0.0f, 0.25f));
			setTouchable(Touchable.disabled);
		}
	}

	public boolean cancel(boolean playsound)
	{
		boolean consumed = false;

		if (mActive)
		{
			// While the coins dialog is open, back closes only that dialog and restarts the
			// button, leaving this overlay up.
			if(mNotEnoughCoinsDialog.isActive()){
				mSaveMeButton.reset();
				mNotEnoughCoinsDialog.cancel();
			}
			else{
				hide();
				if(playsound) SoundManager.getInstance().playSound(mAssetManager.get("sounds/button.wav", Sound.class));
				mGameScreen.gameOver(false);
				// The counter is reset after the game ends, so the next run's first save costs 100
				// again.
				mGameScreen.mSaveMeCounter = 1;
			}
			// Returns true whenever the overlay was active, so the caller treats the back press as
			// handled.
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Only puts the price counter back to 1; super.reset() is not called.
	 */
	@Override
	public void reset(){
		mGameScreen.mSaveMeCounter = 1;
	}

	public boolean cancel()
	{
		return cancel(true);
	}

	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int button) {
		// "Yes" stops the button updates so nothing advances while the player is on the coins
		// screen, then flags mGetCoins on the game screen.
		if(button==1){
			mGame.buttonClicked("saveme_getcoins",false);
			mTimerStopped = true;
			mGame.showScreen(mGame.mCoinsMenuScreen);
			mGameScreen.mGetCoins = true;
		}
		if(button==0){
			// "No" restarts the button; the SimpleDialog then hides itself after this callback
			// returns.
			mSaveMeButton.reset();
		}
	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int checkbox, boolean checked) {

	}

	/**
	 * Nothing is needed here because cancel already resets the button before it cancels the nested
	 * dialog.
	 */
	@Override
	public void dialogCanceled(SimpleDialog dialog) {

	}

	public boolean isActive() {
		return mActive;
	}
}
