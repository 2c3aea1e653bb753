/*
 * Shows the end-of-round result as a full-screen modal layer. It holds a framed panel with the
 * score, difficulty, stored personal best, earned coins and the menu, leaderboard, play-again and
 * share buttons, plus a separate new-highscore badge added straight to the stage. The constructor
 * lays everything out once, records where layout puts the panel and badge, then parks both above
 * the stage. setResult fills the labels from the round and the theme's stored best and recomputes
 * those positions; show then slides them in with a sound, and hide slides them back out. show
 * depends on setResult for mIsHighscore and the badge position, and mVisible decides whether the
 * layer swallows input.
 */
package com.lorriro.scribbler.libgdx.screens.widgets;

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
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.libgdxcommon.SoundManager;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.Shop;
import com.lorriro.scribbler.libgdx.screens.GameScreen;
import com.lorriro.scribbler.libgdx.themes.Theme;

import java.text.DecimalFormat;

public class GameOverWidget extends Table {
	/**
	 * Inside positions are where layout places the panel and badge; outside positions sit above
	 * the stage top, and show and hide animate between the two.
	 */
	Vector2 mContentOutsidePosition = new Vector2();
	Vector2 mContentInsidePosition = new Vector2();
	Vector2 mHighscoreOutsidePosition = new Vector2();
	Vector2 mHighscoreInsidePosition = new Vector2();

	private Game mGame;
	private AssetManager mAssetManager;
	private Table mContent;
	private Label mCoinsLabel;
	private Label mDifficultyLabel;
	private Label mPersonalBestLabel;
	private Label mScoreLabel;
	private TextButton mPlayAgainBtn;
	private TextButton mMenuBtn;
	private TextButton mLeaderboardBtn;
	private Image mNewHighScore;

	/**
	 * True between show and hide; the input listener and hit read it at event time to decide
	 * whether this layer takes input.
	 */
	private boolean mVisible = false;
	private Stage mStage;
	private boolean mIsHighscore;
	private Table mStarsTable;
	private Image mStars0;
	private Image mStars1;
	private Image mStars2;
	private Image mStars3;
	private Label mThreeStarsLabel1;
	private ImageButton mShareBtn;

	private Preferences mPrefs;

	public GameOverWidget(final Stage stage, final Skin skin,
			final AssetManager assetManager, final GameScreen gameScreen,
			Game game) {
		super();
		setFillParent(true);

		// The listener reads mVisible only when events arrive, so registering it before the fields
		// are assigned is fine.
		makeModal();
		
		mGame = game;
		mStage = stage;
		mAssetManager = assetManager;

		addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x,
					final float y) {
				super.clicked(event, x, y);
			}
		});

		mContent = new Table();
		mContent.setBackground(skin.getDrawable("frameblue"));

		Label.LabelStyle verySmallLabelStyle = new Label.LabelStyle();
		verySmallLabelStyle.font = (BitmapFont) assetManager
				.get("cabinsketch20.fnt");

		Label.LabelStyle smallLabelStyle = new Label.LabelStyle();
		smallLabelStyle.font = (BitmapFont) assetManager
				.get("cabinsketch32.fnt");

		Label.LabelStyle mediumLabelStyle = new Label.LabelStyle();
		mediumLabelStyle.font = (BitmapFont) assetManager
				.get("cabinsketch55.fnt");

		Label.LabelStyle bigLabelStyle = new Label.LabelStyle();
		bigLabelStyle.font = (BitmapFont) assetManager.get("cabinsketch80.fnt");

		TextButton.TextButtonStyle textBtnStyle = new TextButton.TextButtonStyle();
		textBtnStyle.up = skin.getDrawable("frame");
		textBtnStyle.down = skin.getDrawable("framegreen");
		textBtnStyle.over = skin.getDrawable("framegreen");
		textBtnStyle.font = (BitmapFont) assetManager.get("cabinsketch.fnt");
		textBtnStyle.fontColor = new Color(0, 0, 0, 1);

		Label yourScore = new Label(LanguagesManager.getInstance().getString(
				"yourscore"), mediumLabelStyle);
		mContent.add(yourScore);
		mContent.row();
		// - 3 Mode: *SMALL*
		mDifficultyLabel = new Label(LanguagesManager.getInstance().getString(
				"difficulty"), smallLabelStyle);
		mContent.add(mDifficultyLabel);
		mContent.row();

		Table scoreTable = new Table();
		mScoreLabel = new Label("99999999", bigLabelStyle);
		scoreTable.add().expandX();
		scoreTable.add(mScoreLabel).padRight(10);
		mShareBtn = new ImageButton(skin.getDrawable("facebooktwitter"));
		scoreTable.add(mShareBtn).expandX();

		mContent.add(scoreTable);
		mContent.row();

		// - 4 Personal best: *SMALL*
		mPersonalBestLabel = new Label(LanguagesManager.getInstance()
				.getString("personalbest") + "99999999", smallLabelStyle);
		mContent.add(mPersonalBestLabel);
		mContent.row();

		Table coinsTable = new Table();
		mCoinsLabel = new Label("23", mediumLabelStyle);
		Image coinImg = new Image(skin.getDrawable("coin40"));
		coinsTable.add(mCoinsLabel).padRight(10);
		coinsTable.add(coinImg);
		mContent.add(coinsTable).center();
		mContent.row();

		Table btnTable = new Table();
		mMenuBtn = new TextButton(LanguagesManager.getInstance().getString(
				"menu"), textBtnStyle);
		mLeaderboardBtn = new TextButton(LanguagesManager.getInstance()
				.getString("highscore"), textBtnStyle);
		mPlayAgainBtn = new TextButton(LanguagesManager.getInstance()
				.getString("playagain"), textBtnStyle);

		// Menu and play-again hand control to the screen and then hide the widget; leaderboard and
		// share leave it shown, so the result stays on screen.
		mMenuBtn.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("menu");
				gameScreen.backToMenu();
				hide();
			}
		});
		mPlayAgainBtn.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("playagain");
				gameScreen.reset();
				hide();
			}
		});
		mLeaderboardBtn.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("leaderboard_ingame");
				gameScreen.showLeaderBoard();
			}
		});
		mShareBtn.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("share_result");
				gameScreen.shareScore();
			}
		});

		btnTable.add(mMenuBtn).padRight(10).expandX().fillX();
		btnTable.add(mLeaderboardBtn).expandX().fillX();
		btnTable.row();
		btnTable.add(mPlayAgainBtn).colspan(2).fillX().padTop(10);

		mContent.add(btnTable).padTop(10).expandX().fillX();

		this.add(mContent);

		// The badge is a stage actor rather than a cell of this table, so it can sit over the
		// panel's corner and be animated on its own.
		mNewHighScore = new Image(skin.getDrawable("highscore"));

		stage.addActor(this);
		stage.addActor(mNewHighScore);

		// Table layout is lazy; without validating here, the panel's position and size would not
		// yet be computed when read below.
		validate();
		mContent.validate();

		// Centers the badge on the panel's top-right corner: with panel x 100, width 400 and a
		// badge 120 wide, x is 440, so the badge spans 440 to 560 around the corner at 500.
		mNewHighScore.setPosition(
				mContent.getX() + mContent.getWidth() - mNewHighScore.getWidth()
						* 0.5f,
				mContent.getY() + mContent.getHeight() - mNewHighScore.getHeight()
						* 0.5f);

		mContentInsidePosition.set(mContent.getX(), mContent.getY());
		mContentOutsidePosition.set(mContent.getX(), stage.getHeight());
		mHighscoreInsidePosition.set(mNewHighScore.getX(), mNewHighScore.getY());
		// Keeps the badge's offset from the panel while parked: stage height 800, panel y 200 and
		// badge y 500 give a parked badge y of 1100, still 300 above the parked panel at 800.
		mHighscoreOutsidePosition.set(mNewHighScore.getX(), stage.getHeight()
				+ mHighscoreInsidePosition.y - mContentInsidePosition.y);

		mContent.setPosition(mContentOutsidePosition.x,
				mContentOutsidePosition.y);
		mNewHighScore.setPosition(mHighscoreOutsidePosition.x,
				mHighscoreOutsidePosition.y);
	}

	/**
	 * Each handler returns mVisible, so while shown the listener handles every touch, mouse-move,
	 * scroll and key event that reaches this table, and while hidden it declines them all.
	 */
	private void makeModal() {
		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(final InputEvent event, final float x,
					final float y, final int pointer, final int button) {
				return mVisible;
			}

			@Override
			public boolean mouseMoved(final InputEvent event, final float x,
					final float y) {
				return mVisible;
			}

			@Override
			public boolean scrolled(final InputEvent event, final float x,
					final float y, final int amount) {
				return mVisible;
			}

			@Override
			public boolean keyDown(final InputEvent event, final int keycode) {
				return mVisible;
			}

			@Override
			public boolean keyUp(final InputEvent event, final int keycode) {
				return mVisible;
			}

			@Override
			public boolean keyTyped(final InputEvent event, final char character) {
				return mVisible;
			}
		});
	}

	/**
	 * Table defaults to children-only touch, so an empty area of this full-screen table yields no
	 * hit. While visible, such points return this table instead, which keeps touches from reaching
	 * actors behind it. The touchable test follows the same rule Actor.hit uses.
	 */
	@Override
	public Actor hit(final float x, final float y, final boolean touchable) {
		Actor hit = super.hit(x, y, touchable);

		if (hit == null && mVisible
				&& (!touchable || getTouchable() == Touchable.enabled)) {
			return this;
		}

		return hit;
	}

	/**
	 * Must run before show: it decides mIsHighscore and re-measures the panel, whose size changes
	 * with the new texts.
	 */
	public void setResult(int score, int coins, int mode, Theme theme) {
		// Bests are kept in a separate preferences file per leaderboard mode; within one file the
		// theme with id 00 uses the plain key, and every other theme adds its id.
		mPrefs = Gdx.app.getPreferences("HIGHSCORE_"+theme.getLeaderboardMode(mode));
		// Default-locale formatting with grouping, so 12345 shows as 12,345 in an English locale.
		DecimalFormat nf = new DecimalFormat();
		mScoreLabel.setText(nf.format(score));

		// With the doubler bought, a positive count shows the doubling, e.g. 5 becomes "5 x2 =
		// 10"; zero or less shows just the number.
		if (Shop.getInstance().isCoinDoubleMachineBought()) {
			if (coins > 0) {
				mCoinsLabel.setText(Integer.toString(coins) + " x2 = "
						+ Integer.toString(coins * 2));
			} else {
				mCoinsLabel.setText(Integer.toString(coins));
			}
		} else {
			mCoinsLabel.setText(Integer.toString(coins));
		}

		String md = "";
		// Modes outside 0 to 2 leave md empty, so the label shows only the difficulty prefix.
		switch (mode) {
		case 0:
			md = LanguagesManager.getInstance().getString("easy");
			break;
		case 1:
			md = LanguagesManager.getInstance().getString("normal");
			break;
		case 2:
			md = LanguagesManager.getInstance().getString("hard");
			break;
		}
		mDifficultyLabel.setText(LanguagesManager.getInstance().getString(
				"difficulty")
				+ md);
		int highscore= 0;
		if(theme.getId().equals("00")) {
			highscore = mPrefs.getInteger("highscore", 0);
		}else {
			highscore = mPrefs.getInteger("highscore_"+theme.getId(), 0);
		}
		mPersonalBestLabel.setText(LanguagesManager.getInstance().getString(
				"personalbest")
				+ nf.format(highscore));

		// Re-layout before reading positions, since the new texts can change the panel's size and
		// so where it is centered.
		validate();
		mContent.validate();

		// A tie counts: score 500 against a stored 500 is a highscore, and with nothing stored the
		// best reads 0, so any non-negative score qualifies.
		if (score >= highscore) {
			mIsHighscore = true;
			// Only the badge's x follows the new panel width; its y values stay as measured in the
			// constructor.
			mHighscoreInsidePosition.set(
					mContent.getX() + mContent.getWidth() - mNewHighScore.getWidth()
							* 0.5f, mHighscoreInsidePosition.y);
			mHighscoreOutsidePosition.set(
					mContent.getX() + mContent.getWidth() - mNewHighScore.getWidth()
							* 0.5f, mHighscoreOutsidePosition.y);
		} else {
			mIsHighscore = false;
		}

		// Re-measured and parked above the stage again, so show slides the panel in to the freshly
		// laid-out spot.
		mContentInsidePosition.set(mContent.getX(), mContent.getY());
		mContentOutsidePosition.set(mContent.getX(), mStage.getHeight());
		mContent.setPosition(mContentOutsidePosition.x,
				mContentOutsidePosition.y);
	}

	public void show() {
		// Touch is enabled on every call, but the slide and sound start only on a
		// hidden-to-visible change, so repeated calls don't replay them.
		setTouchable(Touchable.enabled);
		if (!mVisible) {
			mVisible = true;
			// Clearing pending moves stops a half-finished hide slide from fighting the new one.
			mContent.clearActions();
			mNewHighScore.clearActions();
			mContent.addAction(Actions.moveTo(mContentInsidePosition.x,
					mContentInsidePosition.y, 0.25f, Interpolation.swingOut));
			if (mIsHighscore) {
				SoundManager.getInstance()
						.playSound(
								mAssetManager.get("sounds/highscore.mp3",
										Sound.class));
				// The badge starts moving 0.5 s after the panel, by which time the 0.25 s panel
				// slide has ended.
				mNewHighScore.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.moveTo(mHighscoreInsidePosition.x,
								mHighscoreInsidePosition.y, 0.25f,
								Interpolation.swingOut)));
			} else {
				SoundManager.getInstance()
						.playSound(
								mAssetManager
										.get("sounds/gameover.mp3", Sound.class));
			}
		}
	}

	public void hide() {
		// Disabling touch stops hits on this layer at once, even while the panel is still sliding
		// out; the slide itself runs only on a visible-to-hidden change.
		setTouchable(Touchable.disabled);
		if (mVisible) {
			mVisible = false;
			mContent.clearActions();
			mNewHighScore.clearActions();
			mContent.addAction(Actions.moveTo(mContentOutsidePosition.x,
					mContentOutsidePosition.y, 0.25f, Interpolation.circleIn));
			mNewHighScore.addAction(Actions.moveTo(mHighscoreOutsidePosition.x,
					mHighscoreOutsidePosition.y, 0.25f, Interpolation.circleIn));
		}
	}
}
