/*
 * Full-screen modal game-over panel that shows the final score, difficulty, personal best, coins
 * earned and a friends leaderboard, with buttons to replay or open the leaderboard. The
 * constructor builds the content table, lays it out once to read its on-screen position, and parks
 * it above the stage. setResult then fills the labels, decides whether the score is a high score
 * and recomputes those positions, so it is meant to run before show. show and hide slide the
 * content and the high-score badge between the stored inside and outside positions, and mVisible,
 * set only by them, decides whether the widget swallows input.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.lorriro.scribbler.Configuration;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.crosspromo.CrossPromoAd;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.social.PlayingEntity;
import com.lorriro.scribbler.themes.Theme;

import java.text.DecimalFormat;
import java.util.List;

public class GameOverWidget extends Table {

	private Stage mStage;
	private Skin mSkin;
	private AssetManager mAssetManager;
	private Table mContent;

	private Label.LabelStyle verySmallLabelStyle;
	private Label.LabelStyle smallLabelStyle;

	private Label mDifficultyLabel;
	private Game mGame;
	private Table mScoreTable;
	private Label mScoreLabel;

	private Label mPersonalBestLabel;

	private Label mCoinsLabel;
	private Image mStars1;
	private Image mStars2;
	private Image mStars3;
	private Image mStars0;
	private Table mStarsTable;
	private Label mThreeStarsLabel1;
	private TextButton mLeaderboardBtn;
	private TextButton mPlayAgainBtn;
	private Table mLeaderboard;

	/**
	 * Set by setResult and read by show to pick the sound and to decide whether the badge slides
	 * in.
	 */
	private boolean mIsHighscore;

	private Image mNewHighScore;
	/**
	 * True between show and hide; the modal listener and hit read it, and show and hide check it
	 * so repeated calls do nothing.
	 */
	private boolean mVisible = false;

	/**
	 * Inside values are where a piece rests when shown; outside values sit at the stage's top
	 * edge, so pieces start and end just above view.
	 */
	Vector2 mContentOutsidePosition = new Vector2();
	Vector2 mContentInsidePosition = new Vector2();

	Vector2 mHighscoreOutsidePosition = new Vector2();
	Vector2 mHighscoreInsidePosition = new Vector2();

	Vector2 mCoins4ShareHintOutsidePosition = new Vector2();
	Vector2 mCoins4ShareHintInsidePosition = new Vector2();

	/**
	 * Cap on leaderboard rows, and also the rank at which updateLeaderboard forces the player into
	 * the list.
	 */
	private final int maxLeaderboardEntries = 5;
	private GameScreen gameScreen;
	private Preferences mPrefs;

    private CrossPromoAd crossPromoAd;

    private SoundWrapper highScoreSound, gameOverSound;



    public GameOverWidget(Stage stage, Skin skin, AssetManager assetManager, GameScreen gameScreen, Game game) {
		Gdx.app.log("Debug", "GameOverWidget constructor");

		// Filling the parent lets the widget cover the whole stage, so its modal listener sees
		// input anywhere.
		setFillParent(true);
		makeModal();
		this.gameScreen = gameScreen;
		this.mGame = game;
		this.mSkin = skin;
		this.mStage = stage;
		this.mAssetManager = assetManager;

		addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});

		mContent = new Table();
		mContent.setBackground(skin.getDrawable("frameblue"));

		verySmallLabelStyle = new Label.LabelStyle();
		verySmallLabelStyle.font = (BitmapFont) assetManager.get("cabinsketch20.fnt");

		smallLabelStyle = new Label.LabelStyle();
		smallLabelStyle.font = (BitmapFont) assetManager.get("cabinsketch32.fnt");

		Label.LabelStyle middleLabelStyle = new Label.LabelStyle();
		middleLabelStyle.font = (BitmapFont) assetManager.get("cabinsketch55.fnt");

		Label.LabelStyle bigLabelStyle = new Label.LabelStyle();
		bigLabelStyle.font = (BitmapFont) assetManager.get("cabinsketch80.fnt");

		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.up = skin.getDrawable("frame");
		textButtonStyle.down = skin.getDrawable("framegreen");
		textButtonStyle.over = skin.getDrawable("framegreen");
		textButtonStyle.font = (BitmapFont) assetManager.get("cabinsketch.fnt");
		textButtonStyle.fontColor = new Color(0, 0, 0, 1);

		Label label = new Label(this.mGame.getLanguagesManager().getString("yourscore"), middleLabelStyle);
		mContent.add(label);
		mContent.row();

		mDifficultyLabel = new Label(this.mGame.getLanguagesManager().getString("difficulty"), smallLabelStyle);
		mContent.add(mDifficultyLabel);
		mContent.row();

		mScoreTable = new Table();
		// The placeholder text only sizes the label for the first layout; setResult replaces it.
		mScoreLabel = new Label("99999999", bigLabelStyle);

		// an empty expanding cell on the left makes the score look centered with this font
		mScoreTable.add().expandX();
		mScoreTable.add(mScoreLabel);
		mContent.add(mScoreTable);
		mContent.row();

		mPersonalBestLabel = new Label(this.mGame.getLanguagesManager().getString("personalbest")+"99999999", smallLabelStyle);
		mContent.add(mPersonalBestLabel);
		mContent.row();

		Table table = new Table();
		mCoinsLabel = new Label("23", middleLabelStyle);

		Image coinImage = new Image(skin.getDrawable("coin40"));
		table.add(mCoinsLabel).padRight(10);
		table.add(coinImage);
		mContent.add(table).center();

		mContent.row();

		// Button table
		Table buttonTable = new Table();

		mLeaderboardBtn = new TextButton(this.mGame.getLanguagesManager().getString("highscore"), textButtonStyle);
		mPlayAgainBtn = new TextButton(this.mGame.getLanguagesManager().getString("playagain"), textButtonStyle);

		mLeaderboard = new Table();
		Table fillerTable = new Table();
		// TextButton is itself a Table, so the filler cell and the leaderboard table are laid out
		// inside the button below its caption, and a tap on the leaderboard rows counts as a tap
		// on the button.
		mLeaderboardBtn.add(fillerTable);
		mLeaderboardBtn.row();
		mLeaderboardBtn.add(mLeaderboard).fillX().expandX();

        mPlayAgainBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameOverWidget.this.mGame.buttonClicked("playagain");
				// The game screen is reset before the panel slides away, so the next round is
				// ready as soon as input returns.
				gameScreen.reset();
				hide();
			}
		});

		mLeaderboardBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameOverWidget.this.mGame.buttonClicked("leaderboard_ingame");
				gameScreen.showLeaderBoard();
			}
		});

		buttonTable.add(mLeaderboardBtn).expandX().fillX();
		buttonTable.row();
		buttonTable.add(mPlayAgainBtn).fillX().padTop(10);
		mContent.add(buttonTable).padTop(10).expandX().fillX();

		// padTop 650 pushes the panel down from the top of this full-screen table, and expandY
		// with top keeps it anchored at that offset.
		add(mContent).minWidth(500).expandY().top().padTop(650);

		// new highscore
		mNewHighScore = new Image(skin.getDrawable("highscore"));

		// The badge goes straight onto the stage rather than into this table, so its position is
		// in stage coordinates and it moves independently of the content.
		mStage.addActor(this);
		mStage.addActor(mNewHighScore);

        crossPromoAd = new CrossPromoAd(mGame, mSkin);
        crossPromoAd.setVisible(false);
        crossPromoAd.setPosition(200, Configuration.FULL_GAME_HEIGHT - 550);
        crossPromoAd.setTransform(true);
        crossPromoAd.setScale(0.8f);
        crossPromoAd.setRotation(5);
        // As a child of this widget the promo ad is toggled by show and hide alongside the panel.
        addActor(crossPromoAd);

		// Table layout is lazy; validating here gives mContent its real x, y, width and height,
		// otherwise the reads below would all be zero.
		validate();

		mContent.validate();

		// set positions of the table
		mNewHighScore.setPosition(
				mContent.getX() + mContent.getWidth() - mNewHighScore.getWidth() * 0.5f,
				mContent.getY() + mContent.getHeight() - mNewHighScore.getHeight() * 0.5f
		);

		mContentInsidePosition.set(mContent.getX(), mContent.getY());
		mContentOutsidePosition.set(mContent.getX(), mStage.getHeight());

		mHighscoreInsidePosition.set(mNewHighScore.getX(), mNewHighScore.getY());
		// Keeps the badge's vertical offset from the panel while both are parked: a badge resting
		// 300 above the panel's bottom gets an outside y of stage height plus 300.
		mHighscoreOutsidePosition.set(mNewHighScore.getX(), mStage.getHeight() + mHighscoreInsidePosition.y - mContentInsidePosition.y);

		// Both pieces start parked above the stage until show moves them in.
		mContent.setPosition(mContentOutsidePosition.x, mContentOutsidePosition.y);
		mNewHighScore.setPosition(mHighscoreOutsidePosition.x, mHighscoreOutsidePosition.y);

		highScoreSound = new SoundWrapper(mAssetManager.get("sounds/highscore.mp3",
                Sound.class));
        gameOverSound = new SoundWrapper(mAssetManager.get("sounds/gameover.mp3",
                Sound.class));
	}

	/**
	 * This method is used to make the widget modal.
	 */
	private void makeModal() {
		// Each handler returns mVisible, so while shown the widget reports touch, mouse, scroll
		// and key events as handled and they stop here; while hidden it lets them pass on.
		addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return mVisible;
			}

			@Override
			public boolean mouseMoved(InputEvent event, float x, float y) {
				return mVisible;
			}

			public boolean scrolled(InputEvent event, float x, float y, int amount) {
				return mVisible;
			}

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				return mVisible;
			}

			@Override
			public boolean keyUp(InputEvent event, int keycode) {
				return mVisible;
			}

			@Override
			public boolean keyTyped(InputEvent event, char character) {
				return mVisible;
			}
		});
	}

	/**
	 * This method is inheritance from the Actor to specify
	 * the hit area of the dialog.
	 *
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Because && binds tighter than ||, this returns null when nothing was hit, or when the
		// hit landed on the widget's own background while it is visible; hits on any child, or on
		// the widget while hidden, are returned unchanged.
		Actor actor = super.hit(x, y, touchable);
		if (actor == null || actor == this && mVisible && (!touchable || this.getTouchable() == Touchable.enabled)) {
			return null;
		} else {
			return actor;
		}
	}

	public boolean setResult(int score, int coins, int difficulty, Theme theme) {

		DecimalFormat formatter = new DecimalFormat();
		// DecimalFormat with no pattern uses the default locale's grouping, e.g. 12345 prints as
		// "12,345" in an English locale.
		mScoreLabel.setText(formatter.format(score));
		mScoreLabel.invalidateHierarchy();

		// With the doubling upgrade owned, 7 coins show as "7 x2 = 14"; zero coins never show the
		// multiplier.
		if (Shop.getInstance().isCoinDoubleMachineBought() && coins > 0) {
			mCoinsLabel.setText(Integer.toString(coins) + " x2 = " + Integer.toString(coins * 2));
		} else {
			mCoinsLabel.setText(Integer.toString(coins));
		}

		// An unrecognised difficulty leaves this empty, so the label shows the "difficulty" text
		// alone.
		String difficultyText = "";
		switch (difficulty) {
			case GameScreen.MODE_EASY:
				difficultyText = this.mGame.getLanguagesManager().getString("easy");
				break;
			case GameScreen.MODE_NORMAL:
				difficultyText = this.mGame.getLanguagesManager().getString("normal");
				break;
			case GameScreen.MODE_HARD:
				difficultyText = this.mGame.getLanguagesManager().getString("hard");
				break;
		}

		mDifficultyLabel.setText(this.mGame.getLanguagesManager().getString("difficulty") + difficultyText);

		mPrefs = Gdx.app.getPreferences("HIGHSCORE");
		// Personal bests are kept per theme and mode, keyed as the theme's leaderboard name, an
		// underscore and the mode name; a missing key reads as 0.
		String saveName = theme.getLeaderboardName()+"_"+mGame.getModeName(difficulty);
		int personalbest = mPrefs.getInteger(saveName, 0);

		mPersonalBestLabel.setText(this.mGame.getLanguagesManager().getString("personalbest") + formatter.format(personalbest));

		// Re-layout after the label texts change, since longer text can resize the panel and shift
		// its position.
		validate();
		mContent.validate();

		// An equal score counts as a high score, and with no stored best (0) any non-negative
		// score does; this method only reads the stored best, never writes it.
		if (score >= personalbest) {
			mIsHighscore = true;

			// For a high score the badge is recentred on the panel's left edge instead of the
			// top-right corner, keeping the y values from the constructor.
			mHighscoreInsidePosition.set(mContent.getX() - mNewHighScore.getWidth() * 0.5f, mHighscoreInsidePosition.y);
			mHighscoreOutsidePosition.set(mContent.getX() - mNewHighScore.getWidth() * 0.5f, mHighscoreOutsidePosition.y);

			mNewHighScore.setPosition(mHighscoreOutsidePosition.x, mHighscoreOutsidePosition.y);
		} else {
			mIsHighscore = false;
		}

		// Recaptures the panel's resting position after re-layout and parks it above the stage
		// again, ready for show.
		mContentInsidePosition.set(mContent.getX(), mContent.getY());
		mContentOutsidePosition.set(mContent.getX(), mStage.getHeight());
		mContent.setPosition(mContentOutsidePosition.x, mContentOutsidePosition.y);

		return mIsHighscore;
	}

	/**
	 * show an animation of the dialog
	 */
	public void show() {
		Gdx.app.log("Debug", "show GameOverWidget");
		// Touchable is restored on every call, but the animation starts only on the
		// hidden-to-shown change.
		this.setTouchable(Touchable.enabled);

		if (!mVisible) {
			mVisible = true;

			// Clearing pending actions stops an unfinished hide slide from fighting the new
			// slide-in.
			mContent.clearActions();
			mNewHighScore.clearActions();

			mContent.addAction(Actions.moveTo(mContentInsidePosition.x, mContentInsidePosition.y, 0.25f, Interpolation.swingOut));

            crossPromoAd.show();

			if (mIsHighscore) {
				mGame.getSoundManager().playSound(highScoreSound);
				// The half-second delay lets the badge drop in after the panel's 0.25 s slide has
				// finished.
				mNewHighScore.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.moveTo(mHighscoreInsidePosition.x, mHighscoreInsidePosition.y, 0.25f, Interpolation.swingOut)
				));
			}
			else {
				mGame.getSoundManager().playSound(gameOverSound);
			}
		}
	}

	/**
	 * hide an animation of the dialog
	 */
	public void hide() {

		// Input is disabled at once, before the 0.25 s slide out ends.
		this.setTouchable(Touchable.disabled);

		if (mVisible) {
			mVisible = false;

			mContent.clearActions();
			mNewHighScore.clearActions();
            crossPromoAd.hide();

			mContent.addAction(Actions.moveTo(mContentOutsidePosition.x, mContentOutsidePosition.y, 0.25f, Interpolation.circleIn));
			// Without a high score the badge never left its outside position, so this move leaves
			// it where it is.
			mNewHighScore.addAction(Actions.moveTo(mHighscoreOutsidePosition.x, mHighscoreOutsidePosition.y, 0.25f, Interpolation.circleIn));
		}
	}

	/**
	 * Rebuilds the rows inside the leaderboard button from the signed-in player and up to five
	 * friends, or shows a sign-in hint when not signed in.
	 */
	private void updateLeaderboard() {
		mLeaderboard.clear();

		String leaderboardId = gameScreen.getCurrentGPLeaderboardId();

		// update player & friends entries

		List<PlayingEntity> playingFriends = null;
		PlayingEntity player = null;

		boolean signedIn = mGame.getLeaderboardsAchievementsManager().isSignedIn();

		if (signedIn) {

			// get and sort playing friends
			if (mGame.getLeaderboardsAchievementsManager().getPlayingFriends() != null && mGame.getLeaderboardsAchievementsManager().getPlayingFriends().size() > 0) {
				// The loop below inserts the player before the first friend scoring lower, which
				// ranks correctly when this list comes highest score first.
				playingFriends = mGame.getLeaderboardsAchievementsManager().getSortedPlayingFriends(leaderboardId, maxLeaderboardEntries);
			}
			else {
				playingFriends = null;
			}

			// get player
			player = mGame.getLeaderboardsAchievementsManager().getPlayer();
		}
		else {
			playingFriends = null;
			player = null;
		}

		if (playingFriends != null || player != null) {

			// The weekly caption is left out on iOS.
			if (Gdx.app.getType() != Application.ApplicationType.iOS) {

				Label leaderboardInfo = new Label(this.mGame.getLanguagesManager().getString("thisweek"), verySmallLabelStyle);
				mLeaderboard.add(leaderboardInfo);
				mLeaderboard.row();
			}
		}

		if (playingFriends != null) {

			boolean addedPlayer = false;

			int counter = 1;
			// counter is the rank of the next row. With friends 900, 800, 700, 600, 500 and a
			// player on 650, friends take ranks 1 to 3, the player takes rank 4 ahead of 600, 600
			// takes rank 5, and 500 is dropped because counter has passed the cap.
			for (int i = 0; i < playingFriends.size() && i < maxLeaderboardEntries; i++) {

				PlayingEntity playingEntity = playingFriends.get(i);

				if (!addedPlayer &&
						(counter == maxLeaderboardEntries ||
								playingEntity.getScore(leaderboardId) < player.getScore(leaderboardId))) {

					// When the player reaches the last slot without outscoring the friend there,
					// the remaining friends scoring at least as much are counted to give the real
					// rank: with five friends above a player on 100, the player shows as rank 6 in
					// the fifth row.
					if (counter == maxLeaderboardEntries) {
						for (int j = i; j < playingFriends.size(); j++) {

							PlayingEntity entityLeft = playingFriends.get(j);

							if (entityLeft.getScore(leaderboardId) >= player.getScore(leaderboardId)) {
								counter++;
							}
						}
					}

					addLeaderboardEntry(counter++, player, true);
					addedPlayer = true;
				}

				// Once the player has taken the last slot, counter exceeds the cap and the friend
				// at this index is not shown.
				if (counter <= maxLeaderboardEntries) {
					addLeaderboardEntry(counter, playingEntity, false);
				}

				counter++;
			}

			// With fewer than five friends all outscoring the player, the player is appended after
			// them, e.g. as rank 3 after two friends.
			if (!addedPlayer) {
				addLeaderboardEntry(counter, player, true);
			}
		}
		else if (player != null) {
			// Signed in without friends, the list holds only the player at rank 1 plus a prompt to
			// invite friends.
			addLeaderboardEntry(1, player, true);
			Label leaderboardInfo = new Label(this.mGame.getLanguagesManager().getString("invitefriends"), smallLabelStyle);
			mLeaderboard.add(leaderboardInfo);
		}
		else {

			Label signinInfo;

			// The sign-in prompt uses one string on iOS and another on every other platform.
			if (Gdx.app.getType() == Application.ApplicationType.iOS) {
				signinInfo = new Label(this.mGame.getLanguagesManager().getString("sign_in_gc_to_compete"), smallLabelStyle);
			}
			else {
				signinInfo = new Label(this.mGame.getLanguagesManager().getString("sign_in_gp_to_compete"), smallLabelStyle);
			}
			signinInfo.setWrap(true);
			signinInfo.setAlignment(Align.center);
			mLeaderboard.add(signinInfo).width(430);
		}

		// Anchors the panel's top edge at y 1030 whatever height the leaderboard gives it, e.g. a
		// preferred height of 600 rests it at y 430.
		this.mContentInsidePosition.y = 1030 - this.mContent.getPrefHeight();
	}

	private void addLeaderboardEntry(int rank, PlayingEntity entity, boolean highlight) {

		// One row holds rank, a 40x40 picture, name and score; highlight gives it a yellow
		// background and is passed only for the player.
		Table entryTable = new Table();

		if (highlight)
			entryTable.setBackground(mSkin.getDrawable("yellow"));

		Label rankLabel = new Label(Integer.toString(rank), smallLabelStyle);
		Label nameLabel = new Label(entity.getName(), smallLabelStyle);
		nameLabel.setEllipsis(true);
		Label scoreLabel = new Label(Integer.toString(entity.getScore(gameScreen.getCurrentGPLeaderboardId())), smallLabelStyle);

		final float spacing = 10;

		Image profileImage;
		// Without a texture the skin's placeholder picture is used, scaled to fit.
		if (entity.getTexture() != null) {
			profileImage = new Image(entity.getTexture());
		}
		else {
			profileImage = new Image(mSkin.getDrawable("profileimage"));
			profileImage.setScaling(Scaling.fit);
		}

		// The name gets what is left of a 430-wide row after rank, picture, score and three
		// 10-unit gaps, e.g. a 20-wide rank and 60-wide score leave 430 - 150 = 280, and longer
		// names are cut with an ellipsis.
		float newWidth = 430f - (rankLabel.getWidth() + spacing + 40 + spacing + spacing + scoreLabel.getWidth());

		entryTable.add(rankLabel).left().padRight(spacing);
		entryTable.add(profileImage).size(40, 40).left().padRight(spacing);
		entryTable.add(nameLabel).left().padRight(spacing).width(newWidth);
		entryTable.add(scoreLabel).right();

		mLeaderboard.add(entryTable);
		mLeaderboard.row();
	}
}
