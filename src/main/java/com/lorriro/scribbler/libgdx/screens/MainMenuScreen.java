/*
 * Builds and runs the game's main menu: a header image, a left column of text buttons (start,
 * help, an optional remove-ads button, more apps) and a right column holding the gadgets,
 * leaderboard, achievements, music and sound buttons. init builds the tables, validates them to
 * record each widget's resting position, derives an off-screen position for each, wires the
 * listeners and applies saved settings. The enter and leave animations then slide each widget
 * between its two stored positions with staggered delays. The sound and music toggles write to the
 * "SETTINGS" preferences, and loadSettings reads them back both at init and whenever the screen
 * returns from a transition.
 */
package com.lorriro.scribbler.libgdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.libgdxcommon.MusicManager;
import com.lorriro.scribbler.libgdx.BitmapFontFromAtlas;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;
import com.lorriro.scribbler.libgdx.screens.widgets.AppTurboDialog;
import com.lorriro.scribbler.libgdx.screens.widgets.GadgetsButton;
import com.lorriro.scribbler.libgdx.screens.widgets.RateMe;
import com.lorriro.scribbler.libgdx.screens.widgets.ThemeChooser;

public class MainMenuScreen extends CommonMenuScreen {
	
	private AppTurboDialog mAppTurboDialog;
	private ThemeChooser mThemeChooser;

	/**
	 * Checked first by handleBackButton, so an open rate dialog is closed before anything else
	 * reacts to the back key.
	 */
	private RateMe mRateMe;
		
	Image mHeaderImage;
	GadgetsButton mGadgetsButton;
	TextButton mStartGameButton;
	TextButton mHelpButton;
	/**
	 * Stays null when ads were already removed at layout time, and is set to null again by
	 * removeAds; every later use checks for null first.
	 */
	TextButton mRemoveAdsButton;
	TextButton mMoreAppsButton;
	ImageButton mLeaderboardButton;
	ImageButton mAchievementsButton;
	Button mMusicButton;
	Button mSoundButton;
	
	/**
	 * Each widget has a pair of positions: "inside" is where layout put it, and "outside" is the
	 * off-screen point its slide animations start from or end at. Both are in the coordinates of
	 * the widget's direct parent.
	 */
	Vector2 mHeaderImageInsidePosition = new Vector2();
	Vector2 mHeaderImageOutsidePosition = new Vector2();
	Vector2 mStartGameButtonInsidePosition = new Vector2();
	Vector2 mStartGameButtonOutsidePosition = new Vector2();
	Vector2 mHelpButtonInsidePosition = new Vector2();
	Vector2 mHelpButtonOutsidePosition = new Vector2();
	Vector2 mRemoveAdsButtonInsidePosition = new Vector2();
	Vector2 mRemoveAdsButtonOutsidePosition = new Vector2();
	Vector2 mMoreAppsButtonInsidePosition = new Vector2();
	Vector2 mMoreAppsButtonOutsidePosition = new Vector2();
	Vector2 mGadgetsButtonInsidePosition = new Vector2();
	Vector2 mGadgetsButtonOutsidePosition = new Vector2();
	Vector2 mLeaderboardButtonInsidePosition = new Vector2();
	Vector2 mLeaderboardButtonOutsidePosition = new Vector2();
	Vector2 mAchievementsButtonInsidePosition = new Vector2();
	Vector2 mAchievementsButtonOutsidePosition = new Vector2();
	Vector2 mSoundButtonInsidePosition = new Vector2();
	Vector2 mSoundButtonOutsidePosition = new Vector2();
	Vector2 mMusicButtonInsidePosition = new Vector2();
	Vector2 mMusicButtonOutsidePosition = new Vector2();
	
	IRequestHandler mRequestHandler;
	
	/**
	 * Mirrors the stored preferences and the checked state of the toggle buttons; true is also the
	 * default when nothing is stored.
	 */
	private boolean mSoundEnabled = true;
	private boolean mMusicEnabled = true;
		
	/**
	 * Only stores the handler; no widgets exist until init runs.
	 */
	public MainMenuScreen(Game game, final IRequestHandler requestHandler) {
		super(game);
		mRequestHandler = requestHandler;
	}
	
	@Override
	public void load(AssetManager assetManager) {
		super.load(assetManager);
		// AssetManager.load only queues these fonts; they are loaded later, when the manager
		// processes its queue.
		mAssetManager.load("cabinsketch.fnt", BitmapFontFromAtlas.class);
		mAssetManager.load("cabinsketch32.fnt", BitmapFontFromAtlas.class);
	}
	
	
	@Override
	public void unload() {
		super.unload();
		// The names match the two load calls, so every font queued for this screen is released
		// again.
		mAssetManager.unload("cabinsketch.fnt");
		mAssetManager.unload("cabinsketch32.fnt");
	}
	
	@Override
	public void init() {
		super.init();
		
		// setupLayout must come first because every later step reads the widgets it creates.
		// Inside positions come before outside ones because that method validates the table, which
		// sets the parent coordinates the outside positions are built from. loadSettings touches
		// the toggle buttons, so it runs after they exist.
		setupLayout();
		initDesiredWidgetInsidePositions();
		initDesiredWidgetOutsidePositions();
		initFunctionality();
		loadSettings();
	}
	
	/**
	 * Nothing to do per frame here; widget motion comes from the actions queued by the animation
	 * methods.
	 */
	@Override
	public void update() {
		
	}
	
	@Override
	public void draw() {
		
	}
	
	@Override
	public void show() {
		super.show();
		// A plain show, unlike showFromTransition, requests an ad and does not reload settings.
		mRequestHandler.showAd();
		mGame.playMusic(0);
	}
	
	@Override
	public void showFromTransition() {
		super.showFromTransition();
		// Reloads the settings so the toggles, coins and equipped gadgets reflect anything saved
		// while another screen was showing.
		loadSettings();
		mGame.playMusic(0);
		
	}
	
	private void loadSettings() {
		Preferences prefs = Gdx.app.getPreferences("SETTINGS");
		// Missing keys default to enabled, so a first launch starts with both toggles checked.
		mSoundEnabled = prefs.getBoolean("soundenabled", true);
		mMusicEnabled = prefs.getBoolean("musicenabled", true);

		mSoundButton.setChecked(mSoundEnabled);
		mMusicButton.setChecked(mMusicEnabled);
		
		updateCoins();
		updateEquipedGadgets();
		// Re-validates after the coin and gadget updates so the table re-lays out if their content
		// changed size.
		mMainTable.validate();
	}
	
	private void updateEquipedGadgets() {
	    mGadgetsButton.updateEquiped();
	}
	
	public void updateCoins() {
		mGadgetsButton.updateCoins();
	}

	
	private void setupLayout() {
	    mHeaderImage = new Image();
	    mHeaderImage.setDrawable(mSkin.getDrawable("title"));
	    // The header spans both columns of the second row, and expandY on that row gives it all
	    // the remaining height.
	    mMainTable.add(mHeaderImage).fill().colspan(2).top().padBottom(mBorderPadding);
	    mMainTable.row().expandY();
	    
		Table mainButtonsTable = new Table();
		// The bottom padding keeps both button columns clear of the ad area.
		mMainTable.add(mainButtonsTable).padBottom(mAdsSpaceBottom).fill();
		
		Table sideButtonsTable = new Table();
		mMainTable.add(sideButtonsTable).padBottom(mAdsSpaceBottom).fillY().right();
		
		if (mDebugTable) {
			sideButtonsTable.debug();
			mainButtonsTable.debug();
		}
		
		// Each button sits in its own transform-enabled wrapper Table, so the wrapper can be
		// tilted a few degrees while the button keeps its own unrotated layout. The animations
		// later move the button inside its wrapper.
		mStartGameButton = new TextButton(LanguagesManager.getInstance().getString("startgame"), mTextBtnStyle);
		Table wrapper = new Table();
		wrapper.add(mStartGameButton);
		wrapper.setTransform(true);
		wrapper.rotate(-4);
		mainButtonsTable.add(wrapper).expandY().top();
		mainButtonsTable.row();
		
		mHelpButton = new TextButton(LanguagesManager.getInstance().getString("help"), mTextBtnStyle);
		Table wrapper2 = new Table();
		wrapper2.add(mHelpButton);
		wrapper2.setTransform(true);
		wrapper2.rotate(3);
		mainButtonsTable.add(wrapper2).expandY();
		
		
		// The remove-ads row is only built while ads are still shown, and its wrapper is the only
		// one left untilted.
		if (!mGame.mAdsRemoved) {
    		mainButtonsTable.row();
    		mRemoveAdsButton = new TextButton(LanguagesManager.getInstance().getString("removeads"), mTextBtnStyle);
			Table wrapper3 = new Table();
			wrapper3.add(mRemoveAdsButton);
    		mainButtonsTable.add(wrapper3).expandY();
		}
		mainButtonsTable.row();
		mMoreAppsButton = new TextButton(LanguagesManager.getInstance().getString("more"), mTextBtnStyle);
		Table wrapper4 = new Table();
		wrapper4.add(mMoreAppsButton);
		wrapper4.setTransform(true);
		wrapper4.rotate(-3);
		mainButtonsTable.add(wrapper4).expandY();
		
		mGadgetsButton = new GadgetsButton(mSkin, mAssetManager);
		Table wrapper5 = new Table();
		wrapper5.add(mGadgetsButton);
		wrapper5.setTransform(true);
		// The origin is set to the button's centre, so the -20 degree tilt pivots around its
		// middle; for a 200x100 button the origin is (100, 50).
		wrapper5.setOrigin(mGadgetsButton.getWidth()*0.5f, mGadgetsButton.getHeight()*0.5f);
		wrapper5.rotate(-20);
		// colspan(2) is needed because the last row of this table holds the music and sound
		// buttons side by side.
		sideButtonsTable.add(wrapper5).top().space(100).padTop(20).padRight(25).colspan(2);
		sideButtonsTable.row();
		
		
		ImageButton.ImageButtonStyle imageBtnStyle = new ImageButton.ImageButtonStyle();
		imageBtnStyle.up = mTextBtnStyle.up;
		imageBtnStyle.down = mTextBtnStyle.down;
		imageBtnStyle.over = mTextBtnStyle.over;
		imageBtnStyle.imageUp = mSkin.getDrawable("leaderboard");
		mLeaderboardButton = new ImageButton(imageBtnStyle);
		
		Table wrapper6 = new Table();
		wrapper6.add(mLeaderboardButton);
		wrapper6.setTransform(true);
		wrapper6.setOrigin(mLeaderboardButton.getWidth()*0.5f, mLeaderboardButton.getHeight()*0.5f);
		wrapper6.rotate(15);
		
		sideButtonsTable.add(wrapper6).top().space(30).padRight(10).right().colspan(2);
		sideButtonsTable.row();
		
		ImageButton.ImageButtonStyle imageBtnStyle2 = new ImageButton.ImageButtonStyle();
		imageBtnStyle2.up = mTextBtnStyle.up;
		imageBtnStyle2.down = mTextBtnStyle.down;
		imageBtnStyle2.over = mTextBtnStyle.over;
		imageBtnStyle2.imageUp = mSkin.getDrawable("achievements");
		mAchievementsButton = new ImageButton(imageBtnStyle2);
		Table wrapper7 = new Table();
		wrapper7.add(mAchievementsButton);
		wrapper7.setTransform(true);
		wrapper7.setOrigin(mAchievementsButton.getWidth()*0.5f, mAchievementsButton.getHeight()*0.5f);
		wrapper7.rotate(-5);
		
		sideButtonsTable.add(wrapper7).top().right().colspan(2);
		sideButtonsTable.row();
		
		Button.ButtonStyle musicBtnStyle = new Button.ButtonStyle();
		// The up drawable shows the muted icon and the checked drawable the active one, so
		// "checked" means enabled; loadSettings and the click listeners rely on that mapping.
		musicBtnStyle.up = mSkin.getDrawable("nomusic");
		musicBtnStyle.checked = mSkin.getDrawable("music");
		musicBtnStyle.down = mSkin.getDrawable("music_over");
		mMusicButton = new Button(musicBtnStyle);
		// expandY with bottom() pushes the two toggles to the bottom of the side column.
		sideButtonsTable.add(mMusicButton).expandY().bottom().right();
		
		Button.ButtonStyle soundBtnStyle = new Button.ButtonStyle();
		soundBtnStyle.up = mSkin.getDrawable("nosound");
		soundBtnStyle.checked = mSkin.getDrawable("sound");
		soundBtnStyle.down = mSkin.getDrawable("sound_over");
		mSoundButton = new Button(soundBtnStyle);
		sideButtonsTable.add(mSoundButton).expandY().bottom().right();

		mRateMe = new RateMe(mStage, mSkin, mAssetManager, mRequestHandler, mGame);
		// The rate and AppTurbo dialogs receive the stage and decide for themselves in maybeShow
		// whether to appear; the theme chooser is added to the stage directly but is only shown
		// when Start is pressed.
		mRateMe.maybeShow();
		
		mAppTurboDialog = new AppTurboDialog(mStage, mSkin, mAssetManager, mRequestHandler, mGame);
        mAppTurboDialog.maybeShow();

        mThemeChooser = new ThemeChooser(mSkin, mAssetManager, mGame, mRequestHandler);
        mStage.addActor(mThemeChooser);
	}
	
	// Left-column buttons slide out to the left, side buttons to the right
	private void initDesiredWidgetOutsidePositions() {
		// The header's hidden spot is one header height above its resting y; with y 600 and height
		// 120 it starts at 720.
		mHeaderImageOutsidePosition.set(mHeaderImage.getX(), mHeaderImage.getY()+mHeaderImage.getHeight());
		// The offset cancels the wrapper's x and the column table's x, then adds the button width
		// plus 10. With a wrapper x of 30, a table x of 20 and a width of 200, x becomes -260, so
		// the button's right edge ends 10 units left of the column table's parent origin.
		mStartGameButtonOutsidePosition.set(-mStartGameButton.getParent().getX()-mStartGameButton.getParent().getParent().getX()-mStartGameButton.getWidth() - 10, mStartGameButton.getY());
		mHelpButtonOutsidePosition.set(-mHelpButton.getParent().getX()-mHelpButton.getParent().getParent().getX()-mHelpButton.getWidth()-10, mHelpButton.getY());
		if (mRemoveAdsButton != null) {
			mRemoveAdsButtonOutsidePosition.set(-mRemoveAdsButton.getParent().getX()-mRemoveAdsButton.getParent().getParent().getX()-mRemoveAdsButton.getWidth()-10, mRemoveAdsButton.getY());
		}
		mMoreAppsButtonOutsidePosition.set(-mMoreAppsButton.getParent().getX()-mMoreAppsButton.getParent().getParent().getX()-mMoreAppsButton.getWidth()-10, mMoreAppsButton.getY());
	
		// Right-column widgets move the other way: their x becomes the wrapper x plus the side
		// table x plus the width plus 20. This shifts them right, past their resting spot, by more
		// than their own width.
		mGadgetsButtonOutsidePosition.set(mGadgetsButton.getParent().getX()+mGadgetsButton.getParent().getParent().getX()+mGadgetsButton.getWidth()+20, mGadgetsButton.getY());
		mLeaderboardButtonOutsidePosition.set(mLeaderboardButton.getParent().getX()+mLeaderboardButton.getParent().getParent().getX()+mLeaderboardButton.getWidth()+20, mLeaderboardButton.getY());
		mAchievementsButtonOutsidePosition.set(mAchievementsButton.getParent().getX()+mAchievementsButton.getParent().getParent().getX()+mAchievementsButton.getWidth()+20, mAchievementsButton.getY());
		// The toggles sit directly in the side table without a wrapper, so only one parent x is
		// added.
		mSoundButtonOutsidePosition.set(mSoundButton.getParent().getX()+mSoundButton.getWidth()+20, mSoundButton.getY());
		mMusicButtonOutsidePosition.set(mMusicButton.getParent().getX()+mMusicButton.getWidth()+20, mMusicButton.getY());
	}
	
	private void initDesiredWidgetInsidePositions() {
		// Forces layout now, because the coordinates read below do not reflect the table's
		// arrangement until it has been laid out.
		mMainTable.validate();
		mHeaderImageInsidePosition.set(mHeaderImage.getX(), mHeaderImage.getY());

		mStartGameButtonInsidePosition.set(mStartGameButton.getX(), mStartGameButton.getY());
		mHelpButtonInsidePosition.set(mHelpButton.getX(), mHelpButton.getY());
		if (mRemoveAdsButton != null) {
			mRemoveAdsButtonInsidePosition.set(mRemoveAdsButton.getX(), mRemoveAdsButton.getY());
		}
		mMoreAppsButtonInsidePosition.set(mMoreAppsButton.getX(), mMoreAppsButton.getY());
		
		mGadgetsButtonInsidePosition.set(mGadgetsButton.getX(), mGadgetsButton.getY());
		mLeaderboardButtonInsidePosition.set(mLeaderboardButton.getX(), mLeaderboardButton.getY());
		mAchievementsButtonInsidePosition.set(mAchievementsButton.getX(), mAchievementsButton.getY());
		mSoundButtonInsidePosition.set(mSoundButton.getX(), mSoundButton.getY());
		mMusicButtonInsidePosition.set(mMusicButton.getX(), mMusicButton.getY());
	}
	
	@Override
	public void showEnterAnimation() {
		super.showEnterAnimation();
		mHeaderImage.setPosition(mHeaderImageOutsidePosition.x, mHeaderImageOutsidePosition.y);
		// The header drops in over 1.5 times the normal duration with a bouncing finish.
		mHeaderImage.addAction(Actions.sequence(Actions.moveTo(mHeaderImageInsidePosition.x, mHeaderImageInsidePosition.y, getAnimationDuration()*1.5f, Interpolation.bounceOut)));
	
		// Delays grow in steps of 0.05 s from the top of each column, so the buttons arrive one
		// after another; the right column starts at the same moment as the left.
		addButtonEnterAnimation(mStartGameButton, mStartGameButtonInsidePosition, mStartGameButtonOutsidePosition, 0);
		addButtonEnterAnimation(mHelpButton, mHelpButtonInsidePosition, mHelpButtonOutsidePosition, 1*0.05f);
		if (mRemoveAdsButton != null) {
            addButtonEnterAnimation(mRemoveAdsButton, mRemoveAdsButtonInsidePosition, mRemoveAdsButtonOutsidePosition, 2*0.05f);
		}
		addButtonEnterAnimation(mMoreAppsButton, mMoreAppsButtonInsidePosition, mMoreAppsButtonOutsidePosition, 3*0.05f);
	
		addButtonEnterAnimation(mGadgetsButton, mGadgetsButtonInsidePosition, mGadgetsButtonOutsidePosition, 0);
		addButtonEnterAnimation(mLeaderboardButton, mLeaderboardButtonInsidePosition, mLeaderboardButtonOutsidePosition, 1*0.05f);
		addButtonEnterAnimation(mAchievementsButton, mAchievementsButtonInsidePosition, mAchievementsButtonOutsidePosition, 2*0.05f);
		addButtonEnterAnimation(mMusicButton, mMusicButtonInsidePosition, mMusicButtonOutsidePosition, 3*0.05f);
		addButtonEnterAnimation(mSoundButton, mSoundButtonInsidePosition, mSoundButtonOutsidePosition, 4*0.05f);
	}
	
	@Override
	public void showLeaveAnimation() {
		super.showLeaveAnimation();
		mHeaderImage.setPosition(mHeaderImageInsidePosition.x, mHeaderImageInsidePosition.y);
		mHeaderImage.addAction(Actions.sequence(Actions.moveTo(mHeaderImageOutsidePosition.x, mHeaderImageOutsidePosition.y, getAnimationDuration(), Interpolation.circleIn)));
	
		// Delays run in the reverse order here, so the bottom buttons leave first and Start and
		// Gadgets leave last, after 0.15 s.
		addButtonLeaveAnimation(mStartGameButton, mStartGameButtonInsidePosition, mStartGameButtonOutsidePosition, 3*0.05f);
		addButtonLeaveAnimation(mHelpButton, mHelpButtonInsidePosition, mHelpButtonOutsidePosition, 2*0.05f);
		if (mRemoveAdsButton != null) {
            addButtonLeaveAnimation(mRemoveAdsButton, mRemoveAdsButtonInsidePosition, mRemoveAdsButtonOutsidePosition, 1*0.05f);
		}
		addButtonLeaveAnimation(mMoreAppsButton, mMoreAppsButtonInsidePosition, mMoreAppsButtonOutsidePosition, 0);
		
		addButtonLeaveAnimation(mGadgetsButton, mGadgetsButtonInsidePosition, mGadgetsButtonOutsidePosition, 3*0.05f);
		addButtonLeaveAnimation(mLeaderboardButton, mLeaderboardButtonInsidePosition, mLeaderboardButtonOutsidePosition, 2*0.05f);
		addButtonLeaveAnimation(mAchievementsButton, mAchievementsButtonInsidePosition, mAchievementsButtonOutsidePosition, 1*0.05f);
		addButtonLeaveAnimation(mSoundButton, mSoundButtonInsidePosition, mSoundButtonOutsidePosition, 1*0.05f);
		addButtonLeaveAnimation(mMusicButton, mMusicButtonInsidePosition, mMusicButtonOutsidePosition, 0);
	}

	
	/**
	 * The button jumps to its off-screen point at once and only begins moving after the delay,
	 * taking half the screen's animation duration, with a fast start and a soft landing.
	 */
	private void addButtonEnterAnimation(Button b, Vector2 desired, Vector2 outside, float delay) {
		b.setPosition(outside.x, outside.y);
		b.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(desired.x, desired.y,  getAnimationDuration()*0.5f, Interpolation.circleOut)));
	}
	
	/**
	 * The mirror of the enter animation: the button is snapped home first, then accelerates out
	 * with circleIn.
	 */
	private void addButtonLeaveAnimation(Button b, Vector2 desired, Vector2 outside, float delay) {
		b.setPosition(desired.x, desired.y);
		b.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(outside.x, outside.y,  getAnimationDuration()*0.5f, Interpolation.circleIn)));
	}
	
	
	private void initFunctionality() {
		// Start opens the theme chooser overlay instead of switching screens directly.
		mStartGameButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("start_game");
				mThemeChooser.show();
			}
		});
		
		mGadgetsButton.addListener(new ChangeListener() {

			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("gadgets");
				mGame.showScreen(mGame.mGadgetsMenuScreen);
			}
		});
		
		mHelpButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("help");
				mGame.showScreen(mGame.mHelpMenuScreen);
			}
		});
	

		
		mMusicButton.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				// Reads the checked state the button's own click handling has just toggled. The
				// value is flushed immediately, so the choice is kept even if the app is closed.
				super.clicked(event, x, y);
				mMusicEnabled = mMusicButton.isChecked();
				Preferences prefs = Gdx.app.getPreferences("SETTINGS");
				prefs.putBoolean("musicenabled", mMusicEnabled);
				prefs.flush();
				// Music is switched on or off right away through MusicManager, whereas the sound
				// listener only stores its flag.
				MusicManager.getInstance().enableMusic(mMusicEnabled);
				mGame.buttonClicked("music");
			}
		});
		
		mSoundButton.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				super.clicked(event, x, y);
                mSoundEnabled = mSoundButton.isChecked();
				Preferences prefs = Gdx.app.getPreferences("SETTINGS");
				prefs.putBoolean("soundenabled", mSoundEnabled);
				prefs.flush();
				mGame.buttonClicked("sound");
			}
		});
		
		mLeaderboardButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("leaderboard");
				Preferences prefs = Gdx.app.getPreferences("SETTINGS");
				// The leaderboard mode is read fresh from preferences on every click, with 0 when
				// none is stored.
				mRequestHandler.showLeaderboard(prefs.getInteger("leaderboardmode", 0));
			}
		});
		
		
		mAchievementsButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("achievements");
				mRequestHandler.showAchievements();
			}
		});
		

		if (mRemoveAdsButton != null) {
			mRemoveAdsButton.addListener(new ChangeListener() {
				@Override
				public void changed(final ChangeEvent event, final Actor actor) {
					mGame.buttonClicked("removeads");
					mRequestHandler.buy("remove_ads");
				}
			});
		}

		mMoreAppsButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				mGame.buttonClicked("more");
				mRequestHandler.showMoreApps();
			}
		});

	}
	
	@Override
	public boolean handleBackButton() {
		// Back first closes the rate dialog, then the theme chooser; only when neither consumed it
		// does the superclass handle it.
		if (mRateMe != null && mRateMe.cancel()) {
			return true;
		}
		if (mThemeChooser != null && mThemeChooser.cancel()) {
			return true;
		} else {
			return super.handleBackButton();
		}
	}

	@Override
	public String getName() {
		return "menu";
	}

	
    /**
     * remove() detaches the button from its wrapper, and setting the field to null makes every
     * later animation and position step skip it.
     */
    public void removeAds() {
    	if (mRemoveAdsButton != null) {
    		mRemoveAdsButton.remove();
    	}
    	mRemoveAdsButton = null;
    }

	/**
	 * The chooser is null until init has run, so calls made before then do nothing.
	 */
	public void updateThemes() {
		if (mThemeChooser != null) {
			mThemeChooser.updateThemes();
		}
	}
	
}
