/*
 * Builds and drives the main menu: a header image, a left column of tilted text buttons, and a
 * right column of icon buttons with music and sound toggles, all placed in the inherited
 * mMainTable. init lays the widgets out, records each one's laid-out spot as its "inside" point,
 * derives an off-screen "outside" point from it, then wires listeners and reads settings. The
 * enter and leave animations move widgets between those two points with staggered delays. The
 * music and sound toggles persist to the "SETTINGS" preferences, which loadSettings reads back on
 * init and after each transition back to this screen. The remove-ads button exists only when ads
 * were active at layout time, so every use of it is null-checked.
 */
package com.lorriro.scribbler.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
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
import com.lorriro.scribbler.BitmapFontFromAtlas;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.widgets.AppTurboDialog;
import com.lorriro.scribbler.screens.widgets.GadgetsButton;
import com.lorriro.scribbler.screens.widgets.RateMe;
import com.lorriro.scribbler.screens.widgets.ThemeChooser;

public class MainMenuScreen extends CommonMenuScreen {

    Image mHeaderImage;
    TextButton mStartGameButton;
    TextButton mHelpButton;
    TextButton mRemoveAdsButton;
    TextButton mMoreAppsButton;
    GadgetsButton mGadgetsButton;
    ImageButton mLeaderboardButton;
    ImageButton mAchievementsButton;
    Button mMusicButton;
    Button mSoundButton;
    /**
     * Each widget has an inside/outside pair in its parent's coordinates, filled once during init.
     * Enter animations run outside to inside and leave animations run inside to outside.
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
    /**
     * Cached toggle states. The defaults of true match the defaults passed to getBoolean in
     * loadSettings, so a fresh install starts with both enabled.
     */
    private boolean mSoundEnabled = true;
    private boolean mMusicEnabled = true;
    /**
     * Passed to every dialog built in setupLayout and used directly by the more-apps button.
     */
    IRequestHandler mRequestHandler;
    private RateMe mRateMe;
    private AppTurboDialog mAppTurboDialog;
    private ThemeChooser mThemeChooser;

    public MainMenuScreen(Game game, IRequestHandler handler) {
        super(game);
        mRequestHandler = handler;
    }

    public String getName() {
        return "menu";
    }

    @Override
    public void load(final Game game) {
        super.load(game);
        // These three font names are unloaded in unload, so any font added or renamed here must be
        // changed there too.
        game.getAssetManager().load("cabinsketch.fnt", BitmapFontFromAtlas.class);
        game.getAssetManager().load("cabinsketch20.fnt", BitmapFontFromAtlas.class);
        game.getAssetManager().load("cabinsketch32.fnt", BitmapFontFromAtlas.class);
    }

    @Override
    public void unload() {
        super.unload();
        game.getAssetManager().unload("cabinsketch.fnt");
        game.getAssetManager().unload("cabinsketch20.fnt");
        game.getAssetManager().unload("cabinsketch32.fnt");
    }

    @Override
    public void init() {
        super.init();

        // Must run before the position and functionality steps, because those read and wire the
        // widgets created here.
        setupLayout();

        // init animations
        initDesiredWidgetInsidePositions();
        // Must follow the inside-position step: that step validates mMainTable, and the outside
        // math reads the parent tables' laid-out x values, which are not set before validation.
        initDesiredWidgetOutsidePositions();

        // init functionality
        initFunctionality();
        // Reads the toggle buttons and the gadgets button, so it must follow setupLayout.
        loadSettings();

        Shop.getInstance().getGiftManager().refresh();
        Shop.getInstance().getCoins4ShareManager().refresh();
    }

    /**
     * Per-frame hook with nothing to do for this screen.
     */
    public void update() {

    }

    public void show() {
        super.show();
        // The connect call is posted as a runnable, so it runs on a later pass of the render loop
        // rather than inside show.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                mGame.getGoogleGameServices().connectOnStart();
            }
        });
        mGame.getAdmob().show();
        mGame.playMusic(Game.MUSIC_MENU);
    }

    /**
     * Re-reads settings so that toggle, coin and gadget changes made while another screen was
     * shown appear here. Unlike show, it does not post the game services connect or show the ad.
     */
    public void showFromTransition() {
        super.showFromTransition();
        loadSettings();
        mGame.playMusic(Game.MUSIC_MENU);
    }

    /**
     * setChecked on a Button fires a ChangeEvent but no click. The toggles' ClickListeners in
     * initFunctionality therefore do not run here, and nothing is written back to preferences. The
     * final validate re-lays out the table after the gadget and coin displays change.
     */
    private void loadSettings() {
        Preferences prefs = Gdx.app.getPreferences("SETTINGS");
        mSoundEnabled = prefs.getBoolean("soundenabled", true);
        mMusicEnabled = prefs.getBoolean("musicenabled", true);
        mSoundButton.setChecked(mSoundEnabled);
        mMusicButton.setChecked(mMusicEnabled);
        updateCoins();
        updateEquipedGadgets();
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
        // colspan(2) spans both columns of the row below: the text button column and the icon
        // column.
        mMainTable.add(mHeaderImage).fill().colspan(2).top().padBottom(mBorderPadding);
        // row should always expand
        mMainTable.row().expandY();

        // Two side-by-side cells. The text buttons fill the left one; the icons hug the right
        // edge. Both keep mAdsSpaceBottom of space free at the bottom.
        final Table buttonTable = new Table();
        mMainTable.add(buttonTable).padBottom(mAdsSpaceBottom).fill();

        final Table iconTable = new Table();
        mMainTable.add(iconTable).padBottom(mAdsSpaceBottom).fillY().right();

        if (mDebugTable) {
            iconTable.debug();
            buttonTable.debug();
        }

        // startgame
        mStartGameButton = new TextButton(game.getLanguagesManager().getString("startgame"), mTextBtnStyle);
        // Each button sits in its own wrapper Table because rotation needs a transform-enabled
        // group. The animations move the button inside its wrapper. The outside-position math
        // walks up through getParent() (the wrapper) and getParent().getParent() (the column
        // table), so this nesting must be kept.
        Table wrapperTable = new Table();
        wrapperTable.add(mStartGameButton);
        wrapperTable.setTransform(true);
        wrapperTable.setRotation(-4f);
        buttonTable.add(wrapperTable).expandY().top();
        buttonTable.row();

        // help
        mHelpButton = new TextButton(game.getLanguagesManager().getString("help"), mTextBtnStyle);
        wrapperTable = new Table();
        wrapperTable.add(mHelpButton);
        wrapperTable.setTransform(true);
        wrapperTable.setRotation(3f);
        buttonTable.add(wrapperTable).expandY();

        // Decided once at layout time. If ads turn off later, removeAds takes the button out
        // instead of rebuilding the layout. This wrapper is not rotated.
        if (mGame.isAdActive()) {
            // removeads
            buttonTable.row();
            mRemoveAdsButton = new TextButton(game.getLanguagesManager().getString("removeads"), mTextBtnStyle);
            wrapperTable = new Table();
            wrapperTable.add(mRemoveAdsButton);
            buttonTable.add(wrapperTable).expandY();
        }

        // moreapps
        buttonTable.row();
        mMoreAppsButton = new TextButton(game.getLanguagesManager().getString("more"), mTextBtnStyle);
        wrapperTable = new Table();
        wrapperTable.add(mMoreAppsButton);
        wrapperTable.setTransform(true);
        wrapperTable.setRotation(-3f);
        buttonTable.add(wrapperTable).expandY();

        // gadgets
        mGadgetsButton = new GadgetsButton(game, mSkin, game.getAssetManager());
        wrapperTable = new Table();
        wrapperTable.add(mGadgetsButton);
        wrapperTable.setTransform(true);
        // Sets the origin to half the button's size at construction, so the wrapper turns around
        // that point instead of its corner. The leaderboard and achievements wrappers do the same.
        wrapperTable.setOrigin(mGadgetsButton.getWidth() * 0.5f, mGadgetsButton.getHeight() * 0.5f);
        wrapperTable.setRotation(-20f);
        // colspan(2) because the last icon row holds the music and sound buttons side by side.
        iconTable.add(wrapperTable).top().space(60).padTop(20).padRight(25).colspan(2);
        iconTable.row();

        // leadboard
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        // The image buttons reuse the text button's background drawables and only add their own
        // icon image.
        buttonStyle.up = mTextBtnStyle.up;
        buttonStyle.down = mTextBtnStyle.down;
        buttonStyle.over = mTextBtnStyle.over;
        buttonStyle.imageUp = mSkin.getDrawable("leaderboard");
        mLeaderboardButton = new ImageButton(buttonStyle);
        wrapperTable = new Table();
        wrapperTable.add(mLeaderboardButton);
        wrapperTable.setTransform(true);
        wrapperTable.setOrigin(mLeaderboardButton.getWidth() * 0.5f, mLeaderboardButton.getHeight() * 0.5f);
        wrapperTable.setRotation(15f);
        iconTable.add(wrapperTable).top().space(30).padRight(10).right().colspan(2);
        iconTable.row();

        // achievements
        buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = mTextBtnStyle.up;
        buttonStyle.down = mTextBtnStyle.down;
        buttonStyle.over = mTextBtnStyle.over;
        buttonStyle.imageUp = mSkin.getDrawable("achievements");
        mAchievementsButton = new ImageButton(buttonStyle);
        wrapperTable = new Table();
        wrapperTable.add(mAchievementsButton);
        wrapperTable.setTransform(true);
        wrapperTable.setOrigin(mAchievementsButton.getWidth() * 0.5f, mAchievementsButton.getHeight() * 0.5f);
        wrapperTable.setRotation(-5f);
        iconTable.add(wrapperTable).top().right().colspan(2);
        iconTable.row();

        // music
        Button.ButtonStyle btnStyle = new Button.ButtonStyle();
        // The unchecked state shows the "nomusic" drawable and the checked state shows "music". A
        // checked button therefore means enabled, which is how loadSettings and the click listener
        // read it. The sound button follows the same rule.
        btnStyle.up = mSkin.getDrawable("nomusic");
        btnStyle.checked = mSkin.getDrawable("music");
        btnStyle.down = mSkin.getDrawable("music_over");
        mMusicButton = new Button(btnStyle);
        iconTable.add(mMusicButton).expandY().bottom().right();

        // sound
        btnStyle = new Button.ButtonStyle();
        btnStyle.up = mSkin.getDrawable("nosound");
        btnStyle.checked = mSkin.getDrawable("sound");
        btnStyle.down = mSkin.getDrawable("sound_over");
        mSoundButton = new Button(btnStyle);
        iconTable.add(mSoundButton).expandY().bottom().right();

        // rate me dialog
        mRateMe = new RateMe(mStage, mSkin, game.getAssetManager(), mRequestHandler, mGame);
        // The dialogs are built with the stage so they can add themselves to it. A new set is
        // created on every init.
        mRateMe.maybeShow(0);

        // app turbo dialog
        mAppTurboDialog = new AppTurboDialog(mStage, mSkin, game.getAssetManager(), mRequestHandler, mGame);
        mAppTurboDialog.maybeShow();

        // theme chooser dialog
        mThemeChooser = new ThemeChooser(mSkin, game.getAssetManager(), mGame, mRequestHandler, null);
        mStage.addActor(mThemeChooser);
    }

    private void initDesiredWidgetOutsidePositions() {
        // Lifts the header by its own height. For example, inside y=400 with height 120 gives an
        // outside y of 520, so the header's bottom edge starts where its top edge was.
        mHeaderImageOutsidePosition.set(mHeaderImage.getX(), mHeaderImage.getY() + mHeaderImage.getHeight());
        // The button's x is local to its wrapper. Subtracting the wrapper's x and the column
        // table's x reaches the main table's left edge, and subtracting width + 10 more puts the
        // button's right edge 10 units beyond it. For example, wrapper x 15, column x 20 and width
        // 200 give -245. Rotation is not included.
        mStartGameButtonOutsidePosition.set(-mStartGameButton.getParent().getX() - mStartGameButton.getParent().getParent().getX() - mStartGameButton.getWidth() - 10, mStartGameButton.getY());
        mHelpButtonOutsidePosition.set(-mHelpButton.getParent().getX() - mHelpButton.getParent().getParent().getX() - mHelpButton.getWidth() - 10, mHelpButton.getY());
        if (mRemoveAdsButton != null) {
            mRemoveAdsButtonOutsidePosition.set(-mRemoveAdsButton.getParent().getX() - mRemoveAdsButton.getParent().getParent().getX() - mRemoveAdsButton.getWidth() - 10, mRemoveAdsButton.getY());
        }
        mMoreAppsButtonOutsidePosition.set(-mMoreAppsButton.getParent().getX() - mMoreAppsButton.getParent().getParent().getX() - mMoreAppsButton.getWidth() - 10, mMoreAppsButton.getY());
        // Mirror of the left-column math: adding the parent offsets plus width + 20 pushes the
        // icons right, past the main table's right edge when the main table is just wider than the
        // column's right edge.
        mGadgetsButtonOutsidePosition.set(mGadgetsButton.getParent().getX() + mGadgetsButton.getParent().getParent().getX() + mGadgetsButton.getWidth() + 20, mGadgetsButton.getY());
        mLeaderboardButtonOutsidePosition.set(mLeaderboardButton.getParent().getX() + mLeaderboardButton.getParent().getParent().getX() + mLeaderboardButton.getWidth() + 20, mLeaderboardButton.getY());
        mAchievementsButtonOutsidePosition.set(mAchievementsButton.getParent().getX() + mAchievementsButton.getParent().getParent().getX() + mAchievementsButton.getWidth() + 20, mAchievementsButton.getY());
        // The music and sound buttons sit directly in iconTable with no wrapper, so only one
        // parent's x is added.
        mSoundButtonOutsidePosition.set(mSoundButton.getParent().getX() + mSoundButton.getWidth() + 20, mSoundButton.getY());
        mMusicButtonOutsidePosition.set(mMusicButton.getParent().getX() + mMusicButton.getWidth() + 20, mMusicButton.getY());
    }

    private void initDesiredWidgetInsidePositions() {
        // Forces layout now. Without it every getX/getY below, and the parent offsets used for the
        // outside points, would still be 0.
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

        // The header starts above its slot and drops in over 1.5 times the base duration with a
        // bounce. The buttons use half the base duration.
        mHeaderImage.setPosition(mHeaderImageOutsidePosition.x, mHeaderImageOutsidePosition.y);
        mHeaderImage.addAction(Actions.sequence(
                Actions.moveTo(mHeaderImageInsidePosition.x, mHeaderImageInsidePosition.y, getAnimationDuration() * 1.5f, Interpolation.bounceOut)
        ));

        // Delays rise in 0.05 steps down each column, so the rows slide in one after another. Each
        // column starts its own sequence at 0.0.
        addButtonEnterAnimation(mStartGameButton, mStartGameButtonInsidePosition, mStartGameButtonOutsidePosition, 0.0f);
        addButtonEnterAnimation(mHelpButton, mHelpButtonInsidePosition, mHelpButtonOutsidePosition, 0.05f);
        if (mRemoveAdsButton != null) {
            addButtonEnterAnimation(mRemoveAdsButton, mRemoveAdsButtonInsidePosition, mRemoveAdsButtonOutsidePosition, 0.1f);
        }
        addButtonEnterAnimation(mMoreAppsButton, mMoreAppsButtonInsidePosition, mMoreAppsButtonOutsidePosition, 0.15f);
        addButtonEnterAnimation(mGadgetsButton, mGadgetsButtonInsidePosition, mGadgetsButtonOutsidePosition, 0.0f);
        addButtonEnterAnimation(mLeaderboardButton, mLeaderboardButtonInsidePosition, mLeaderboardButtonOutsidePosition, 0.05f);
        addButtonEnterAnimation(mAchievementsButton, mAchievementsButtonInsidePosition, mAchievementsButtonOutsidePosition, 0.1f);

        addButtonEnterAnimation(mMusicButton, mMusicButtonInsidePosition, mMusicButtonOutsidePosition, 0.15f);
        addButtonEnterAnimation(mSoundButton, mSoundButtonInsidePosition, mSoundButtonOutsidePosition, 0.2f);
    }

    @Override
    public void showLeaveAnimation() {
        super.showLeaveAnimation();

        mHeaderImage.setPosition(mHeaderImageInsidePosition.x, mHeaderImageInsidePosition.y);
        mHeaderImage.addAction(Actions.sequence(
                Actions.moveTo(mHeaderImageOutsidePosition.x, mHeaderImageOutsidePosition.y, getAnimationDuration(), Interpolation.circleIn)
        ));

        // The delays here run in reverse of the enter order, so the bottom row leaves first. For
        // example, more-apps leaves at 0.0 and start-game at 0.15.
        addButtonLeaveAnimation(mStartGameButton, mStartGameButtonInsidePosition, mStartGameButtonOutsidePosition, 0.15f);
        addButtonLeaveAnimation(mHelpButton, mHelpButtonInsidePosition, mHelpButtonOutsidePosition, 0.10f);
        if (mRemoveAdsButton != null) {
            addButtonLeaveAnimation(mRemoveAdsButton, mRemoveAdsButtonInsidePosition, mRemoveAdsButtonOutsidePosition, 0.05f);
        }
        addButtonLeaveAnimation(mMoreAppsButton, mMoreAppsButtonInsidePosition, mMoreAppsButtonOutsidePosition, 0.0f);
        addButtonLeaveAnimation(mGadgetsButton, mGadgetsButtonInsidePosition, mGadgetsButtonOutsidePosition, 0.15f);
        addButtonLeaveAnimation(mLeaderboardButton, mLeaderboardButtonInsidePosition, mLeaderboardButtonOutsidePosition, 0.1f);
        addButtonLeaveAnimation(mAchievementsButton, mAchievementsButtonInsidePosition, mAchievementsButtonOutsidePosition, 0.05f);

        addButtonLeaveAnimation(mSoundButton, mSoundButtonInsidePosition, mSoundButtonOutsidePosition, 0.0f);
        addButtonLeaveAnimation(mMusicButton, mMusicButtonInsidePosition, mMusicButtonOutsidePosition, 0.05f);
    }

    private void addButtonEnterAnimation(Button button, Vector2 insidePos, Vector2 outsidePos, float delay) {
        // Jumps to the start point before queuing the move, so the slide always covers the full
        // path from outside to inside, wherever the button was left.
        button.setPosition(outsidePos.x, outsidePos.y);
        button.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.moveTo(insidePos.x, insidePos.y, getAnimationDuration() * 0.5f, Interpolation.circleOut)
                )
        );
    }

    private void addButtonLeaveAnimation(Button button, Vector2 insidePos, Vector2 outsidePos, float delay) {
        // Jumps to the inside point before sliding out, so the leave path is the same every time.
        button.setPosition(insidePos.x, insidePos.y);
        button.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.moveTo(outsidePos.x, outsidePos.y, getAnimationDuration() * 0.5f, Interpolation.circleIn)
                )
        );
    }

    private void initFunctionality() {
        // These buttons use ChangeListener; the toggles below use ClickListener so that
        // programmatic setChecked calls do not fire them.
        mStartGameButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mGame.buttonClicked("start_game");
                // Opens the theme chooser overlay instead of switching screens; the game is
                // started from there.
                mThemeChooser.show("00");
            }
        });
        mGadgetsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mGame.buttonClicked("gadgets");
                mGame.getScreenManager().showScreen(mGame.mGadgetsMenuScreen, true);
            }
        });
        mHelpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mGame.buttonClicked("help");
                mGame.getScreenManager().showScreen(mGame.mHelpMenuScreen, true);
            }
        });
        mMusicButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A Button's own ClickListener is added in its constructor and runs before this
                // one. By now isChecked already holds the new toggled state, which is read as the
                // enabled flag.
                super.clicked(event, x, y);
                mMusicEnabled = mMusicButton.isChecked();
                Preferences prefs = Gdx.app.getPreferences("SETTINGS");
                prefs.putBoolean("musicenabled", mMusicEnabled);
                prefs.flush();
                game.getMusicManager().enableMusic(mMusicEnabled);
                mGame.buttonClicked("music");
            }
        });
        mSoundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The sound toggle only stores the flag, with no manager call. The stored value is
                // read back by loadSettings.
                mSoundEnabled = mSoundButton.isChecked();
                Preferences prefs = Gdx.app.getPreferences("SETTINGS");
                prefs.putBoolean("soundenabled", mSoundEnabled);
                prefs.flush();
                mGame.buttonClicked("sound");
            }
        });
        mLeaderboardButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mGame.buttonClicked("leaderboard");
                final Preferences prefs = Gdx.app.getPreferences("SETTINGS");
                // Posted as a runnable, so the game services call runs on a later pass of the
                // render loop. The achievements button does the same.
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // show leaderboard
                        mGame.getGoogleGameServices().showLeaderboard(null, true);
                    }
                });
            }
        });
        mAchievementsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mGame.buttonClicked("achievements");
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // Show achievements
                        mGame.getGoogleGameServices().showAchievements(true);
                    }
                });
            }
        });
        if (mRemoveAdsButton != null) {
            mRemoveAdsButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    mGame.buttonClicked("removeads");
                    // Only wired when the button was created, matching the null checks elsewhere.
                    mGame.getPurchasesManager().buy("remove_ads");
                }
            });
        }
        mMoreAppsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mGame.buttonClicked("more");
                mRequestHandler.showMoreApps();
            }
        });
    }

    /**
     * Open dialogs take the back press first, the rate dialog before the theme chooser. Only when
     * neither cancels does the base screen handle it.
     */
    public boolean handleBackButton() {
        if (mRateMe != null && mRateMe.cancel()) {
            return true;
        }
        if (mThemeChooser != null && mThemeChooser.cancel()) {
            return true;
        }

        return super.handleBackButton();
    }

    /**
     * Detaches the button from its wrapper and clears the field, so the null-guarded animation
     * code skips it from then on. The wrapper table stays in the column.
     */
    public void removeAds() {
        if (mRemoveAdsButton != null) {
            mRemoveAdsButton.remove();
        }
        mRemoveAdsButton = null;
    }

    /**
     * Null-guarded, so a call before init has built the chooser does nothing.
     */
    public void updateThemes() {
        if (mThemeChooser != null) {
            mThemeChooser.updateThemes();
        }
    }
}
