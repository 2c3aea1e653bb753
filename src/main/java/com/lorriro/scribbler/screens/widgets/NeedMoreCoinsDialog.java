/*
 * A full-screen overlay offered when the player lacks coins: it shows the current balance, a video
 * reward entry and four coin pack widgets, each built with the request handler and this dialog.
 * show() refreshes the balance and fades in, and cancel() fades out and then notifies the optional
 * cancel callback. A separate stage-level notice table shows a timed "no videos" message, and
 * becomeFacebookFan probes connectivity before opening the fan page, falling back to a no-internet
 * SimpleDialog.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.handlers.IRequestHandler;

import java.text.DecimalFormat;

public class NeedMoreCoinsDialog extends Table implements SimpleDialog.SimpleDialogCallback {

	private Game game;
	private Skin mSkin;
	private AssetManager assetManager;
	private SimpleDialog.SimpleDialogCallback mCancelCallback;

	private IRequestHandler mRequestHandler;
	private SoundWrapper buttonSound;
	private SoundWrapper errorSound;

	private Stage mStage;
	private boolean mActive = false;
	private Table content;
	private Label mCoinsValue;
	/**
	 * A DecimalFormat with the default locale pattern groups thousands, e.g. 1234567 becomes
	 * "1,234,567" under a US locale.
	 */
	private DecimalFormat mNf = new DecimalFormat();
	private SimpleDialog mFacebookDialog;
	private boolean mFacebookWidgetVisible = false;
	private SimpleDialog mNoInternetDialog;
	private Table noAdColonyAvailableTable;
	private Label noAdColonyAvailable;

	public NeedMoreCoinsDialog(Stage stage, Skin mSkin, AssetManager assetManager, Game game, IRequestHandler requestHandler, SimpleDialog.SimpleDialogCallback cancelCallback) {
		this.assetManager = assetManager;
		this.mSkin = mSkin;
		this.game = game;
		// May be null; cancel() checks for that before calling it.
		mCancelCallback = cancelCallback;
		mStage = stage;
		mRequestHandler = requestHandler;

		setBackground(mSkin.getDrawable("greyalpha"));
        setFillParent(true);
		setTouchable(Touchable.disabled);
		setColor(1f, 1f, 1f, 0f);

		content = new Table();
		content.setBackground(mSkin.getDrawable("frameblue"));
		stage.addActor(this);

		// Coins
		setupLayout();

		add(content).pad(10f);

		// This dialog is the no-internet dialog's callback, so its button presses arrive in
		// dialogButtonClicked below.
		mNoInternetDialog = new SimpleDialog(game, game.getLanguagesManager().getString("no_internet_dialog_title"), game.getLanguagesManager().getString("no_internet_dialog_message"), this, stage, mSkin, assetManager);
		mNoInternetDialog.addButton(game.getLanguagesManager().getString("no_internet_dialog_ok"));

		buttonSound = new SoundWrapper(assetManager.get("sounds/button.wav", Sound.class));
		errorSound = new SoundWrapper(assetManager.get("sounds/error.wav", Sound.class));
	}

	private void setupLayout() {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = assetManager.get("cabinsketch64.fnt");
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.font = assetManager.get("cabinsketch.fnt");
		labelStyle2.fontColor = new Color(0f, 0f, 0f, 1f);

		Label titleLabel = new Label(game.getLanguagesManager().getString("not_enough_coins_title"), labelStyle);
		titleLabel.setAlignment(Align.center);
		content.add(titleLabel).pad(10f).center();
		content.row();

		Table coins = new Table();
		coins.add(new Label(game.getLanguagesManager().getString("you_have"), labelStyle2)).left().padLeft(10f);
		// The label is kept in mCoinsValue, and its initial text is overwritten by updateCoins()
		// on every show().
		coins.add(mCoinsValue = new Label("123343", labelStyle)).right().spaceRight(10f).expand();

		Image coinImage = new Image();
		coinImage.setDrawable(mSkin.getDrawable("coin64"));

		coins.add(coinImage).left().padRight(10f);

		Table coinsWrapper = new Table();
		coinsWrapper.add(coins).expandX().fillX();
		coinsWrapper.setTransform(true);
		// As in the games list, the wrapper's origin is the centre of the row's preferred size,
		// fixed when the layout is built.
		coinsWrapper.setOrigin(coins.getPrefWidth()*0.5f, coins.getPrefHeight()*0.5f);

		content.add(coinsWrapper).spaceTop(10f).expandX().fillX().spaceBottom(10f);

		content.row();

		// Video!
		CompactCoinPackWidget compactVideoWidget = new CompactCoinPackWidget(mSkin.getDrawable("adcolony"), game.getLanguagesManager().getString("adcolony_title_break"), game.getLanguagesManager().getString("adcolony_costs"), "adcolony", mRequestHandler, assetManager, mSkin, game, this);
		content.add(compactVideoWidget).expandX().fillX().spaceBottom(10f);

		Label.LabelStyle labelStyleInfo = new Label.LabelStyle();
		labelStyleInfo.font = assetManager.get("cabinsketch.fnt");
		labelStyleInfo.fontColor = new Color(0f, 0f, 0f, 1f);
		labelStyleInfo.background = mSkin.getDrawable("framered");
		noAdColonyAvailable = new Label(game.getLanguagesManager().getString("No videos available.\nTry again later!"), labelStyleInfo);
		noAdColonyAvailable.setWrap(true);
		noAdColonyAvailable.setAlignment(Align.center);

		noAdColonyAvailableTable = new Table();
		// The notice is bottom-aligned inside a stage-filling table with 50 padding on the sides
		// and top and 200 at the bottom.
		noAdColonyAvailableTable.add(noAdColonyAvailable).fillX().bottom().expandX().expandY().pad(50f).padBottom(200f);

		noAdColonyAvailableTable.setFillParent(true);
		noAdColonyAvailableTable.setVisible(false);
		// The notice table goes straight onto the stage, after this dialog was added in the
		// constructor, so it draws above the overlay and is not gated by this dialog's draw() or
		// mActive.
		mStage.addActor(noAdColonyAvailableTable);

		content.row();
		CompactCoinPackWidget coinBooster = new CompactCoinPackWidget(mSkin.getDrawable("coinbooster"), game.getLanguagesManager().getString("coinbooster_title_break"), game.getLanguagesManager().getString("coinbooster_costs"), "coin_booster", mRequestHandler, assetManager, mSkin, game, this);
		content.add(coinBooster).expandX().fillX().spaceBottom(10f);

		content.row();
		CompactCoinPackWidget superCoins = new CompactCoinPackWidget(mSkin.getDrawable("coinsuper"), game.getLanguagesManager().getString("coinsuper_title_break"), game.getLanguagesManager().getString("coinsuper_costs"), "coin_super_v2", mRequestHandler, assetManager, mSkin, game, this);
		content.add(superCoins).expandX().fillX().spaceBottom(10f);

		content.row();
		CompactCoinPackWidget megaCoins = new CompactCoinPackWidget(mSkin.getDrawable("coinmega"), game.getLanguagesManager().getString("coinmega_title_break"), game.getLanguagesManager().getString("coinmega_costs"), "coin_mega_v2", mRequestHandler, assetManager, mSkin, game, this);
		content.add(megaCoins).expandX().fillX().spaceBottom(10f);

		content.row();
		CompactCoinPackWidget ultimateCoins = new CompactCoinPackWidget(mSkin.getDrawable("coinultimate"), game.getLanguagesManager().getString("coinultimate_title_break"), game.getLanguagesManager().getString("coinultimate_costs"), "coin_ultimate_v2", mRequestHandler, assetManager, mSkin, game, this);
		content.add(ultimateCoins).expandX().fillX();

		// Cancel button
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.up = mSkin.getDrawable("frame");
		textButtonStyle.down = mSkin.getDrawable("framegreen");
		textButtonStyle.over = mSkin.getDrawable("framegreen");
		textButtonStyle.font = assetManager.get("cabinsketch.fnt");
		textButtonStyle.fontColor = new Color(0f, 0f, 0f, 1f);

		TextButton cancelButton = new TextButton(game.getLanguagesManager().getString("later"), textButtonStyle);

		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				cancel();
			}
		});
		content.row();
		content.add(cancelButton).expandX().fillX().spaceTop(20f);
	}

	public void show() {
		mActive = true;
		// A fade-out still running from hide() would clear mActive after this show.
		clearActions();
		// Refreshing before the fade-in means the balance is already current when the dialog
		// becomes visible.
		updateCoins();

		addAction(Actions.alpha(1f, 0.25f));
		setTouchable(Touchable.enabled);
	}

	public void hide() {
        addAction(Actions.sequence(Actions.alpha(0f, 0.25f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mActive = false;
                    }
                })));
		// Touch is cut at once while mActive stays true until the 0.25 s fade ends, so the dialog
		// keeps drawing but takes no taps during the fade.
		setTouchable(Touchable.disabled);
	}

	public boolean cancel() {
		if (mActive) {
			hide();
			game.getSoundManager().playSound(buttonSound);

			if (mCancelCallback != null) {
				// The callback is passed null instead of a SimpleDialog, so implementers must not
				// dereference the dialog argument here.
				mCancelCallback.dialogCanceled(null);
			}

			return true;
		}

		return false;
	}

	public boolean isActive() {
		return mActive;
	}

	public void updateCoins() {
		// Rebuild the layout once the player has become a Facebook fan
		if (Shop.getInstance().isFacebookFan() && mFacebookWidgetVisible == true) {
			mFacebookWidgetVisible = false;
			content.clear();
			mFacebookDialog = null;
			setupLayout();
		}

		// Runs on every call, so the balance label matches Shop's coin count after any rebuild.
		mCoinsValue.setText(mNf.format(Shop.getInstance().getCoins()));
	}

	public void becomeFacebookFan() {
		Gdx.app.log ("Debug", "becomeFacebookFan()");
		// A GET to a fixed URL with a 2500 ms timeout serves as a connectivity check: any
		// response, whatever its status code, counts as online.
		Net.HttpRequest httpGet = new Net.HttpRequest("GET");
		httpGet.setUrl("https://www.google.com");
		httpGet.setTimeOut(2500);

		Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				// ok, let's ask Facebook!
				Gdx.app.log ("Debug", "showFacebookFanpage()");
				game.getFacebook().showFacebookFanpage();
			}

			@Override
			public void failed(Throwable t) {
				// no Internet! The failure comes on the network thread; the stage is the render
				// thread's.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						mNoInternetDialog.show();
					}
				});
			}

			@Override
			public void cancelled() {
			}
		});
	}

	@Override
	public void dialogCanceled(SimpleDialog dialog) {
	}

	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int button) {
		// Button index 1 logs the retry, reopens the fan page and refreshes the balance; other
		// indices are ignored.
		if (button == 1) {
			game.buttonClicked("buy_facebook_again", false);
			game.getFacebook().showFacebookFanpage();
			updateCoins();
		}
	}

	public void noAdColonyAvailable() {
		// The visibility check stops a second call from restarting the sequence while the notice
		// is up. The sequence runs 0.25 s fade in, 3 s hold and 0.25 s fade out, so the notice
		// shows for 3.5 s in all.
		if (!noAdColonyAvailableTable.isVisible()) {
			noAdColonyAvailableTable.addAction(Actions.sequence(
					Actions.alpha(0f),
					Actions.visible(true),
					Actions.fadeIn(0.25f),
					Actions.delay(3f),
					Actions.fadeOut(0.25f),
					Actions.visible(false)));
		}

		// The error sound plays on every call, even when the notice was already showing.
		game.getSoundManager().playSound(errorSound);
	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int which, boolean isChecked) {

	}

	public void showFacebookLikePrompt() {
		// Does nothing but return when no fan dialog exists; updateCoins() sets mFacebookDialog to
		// null when it rebuilds.
		if (mFacebookDialog != null) {
			game.getSoundManager().playSound(errorSound);
			mFacebookDialog.show();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// As in the games list, nothing is drawn while inactive, which also hides the pack widgets
		// inside the content table.
		if (mActive) {
			super.draw(batch, parentAlpha);
		}
	}
}
