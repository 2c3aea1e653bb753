/*
 * Builds and runs the coin shop menu. It shows a title that acts as a back button, a tilted panel
 * with the player's coin total, and a vertically scrolling column of CoinPackWidget entries: a
 * video offer, a double machine and four coin packs. load queues the fonts and sounds that init
 * and setupLayout later fetch, so loading must finish before init runs. After layout, init records
 * each widget's resting position and an off-screen position to its left or right, and the enter
 * and leave animations slide widgets between these pairs. Shop holds the coin count and bought
 * state, which updateCoins reads again on every update call and on showFromTransition.
 */
package com.lorriro.scribbler.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.BitmapFontFromAtlas;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.widgets.CoinPackWidget;
import com.lorriro.scribbler.screens.widgets.SimpleDialog;

import java.text.DecimalFormat;

import static com.badlogic.gdx.math.Interpolation.bounceOut;
import static com.badlogic.gdx.math.Interpolation.circleIn;
import static com.badlogic.gdx.math.Interpolation.circleOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

/**
 * Implements SimpleDialog.SimpleDialogCallback because the no-internet dialog is created with this
 * screen as its callback, so its button clicks arrive in dialogButtonClicked.
 */
public class CoinsMenuScreen extends CommonMenuScreen implements SimpleDialog.SimpleDialogCallback {
    private TextButton mTitleLabel;
    /**
     * Resting position of the title, read after layout, and a point one title height above it; the
     * enter and leave animations move the title between these two.
     */
    Vector2 mTitleLabelInsidePosition = new Vector2();
    Vector2 mTitleLabelOutsidePosition = new Vector2();
    /**
     * Inner panel with the label, the count and a coin image; it sits inside a rotated wrapper
     * table, so its x and y are local to that wrapper.
     */
    private Table mCoinsTable;
    /**
     * Checked for null before each use; updateCoins sets it back to null when it rebuilds the
     * layout.
     */
    private SimpleDialog mFacebookDialog;

    private ScrollPane mScrollPane;

    /**
     * Receives the formatted Shop total from updateCoins; the text given in the constructor lasts
     * only until the first updateCoins call.
     */
    private Label mCoinsValue;

    Vector2 mCoinsTableInsidePosition = new Vector2();
    Vector2 mCoinsTableOutsidePosition = new Vector2();

    /**
     * Content of mScrollPane, with one pack widget per row.
     */
    private Table mCoinPacksTable;
    private CoinPackWidget mCoinFacebookWidget;
    private CoinPackWidget mAdColonyWidget;
    private CoinPackWidget mDoubleMachineWidget;
    /**
     * Warning label and its full-stage holder. The holder is added straight to the stage rather
     * than to the scroll content, so it does not scroll with the packs; it stays hidden until
     * noAdColonyAvailable fades it in.
     */
    private Label noAdColonyAvailable;
    private Table noAdColonyAvailableTable;
    private CoinPackWidget mCoinMegaWidget;
    private CoinPackWidget mCoinUltimateWidget;
    private CoinPackWidget mCoinSuperWidget;
    private CoinPackWidget mCoinBoosterWidget;

    /**
     * Inside/outside pairs for each pack widget. Outside x values alternate: adcolony, booster and
     * mega leave to the left, and double machine, super and ultimate leave to the right.
     */
    Vector2 mCoinFacebookWidgetInsidePosition = new Vector2();
    Vector2 mCoinFacebookWidgetOutsidePosition = new Vector2();
    Vector2 mAdColonyWidgetInsidePosition = new Vector2();
    Vector2 mAdColonyWidgetOutsidePosition = new Vector2();
    Vector2 mDoubleMachineWidgetInsidePosition = new Vector2();
    Vector2 mDoubleMachineWidgetOutsidePosition = new Vector2();
    Vector2 mCoinBoosterWidgetInsidePosition = new Vector2();
    Vector2 mCoinBoosterWidgetOutsidePosition = new Vector2();
    Vector2 mCoinSuperWidgetInsidePosition = new Vector2();
    Vector2 mCoinSuperWidgetOutsidePosition = new Vector2();
    Vector2 mCoinMegaWidgetInsidePosition = new Vector2();
    Vector2 mCoinMegaWidgetOutsidePosition = new Vector2();
    Vector2 mCoinUltimateWidgetInsidePosition = new Vector2();
    Vector2 mCoinUltimateWidgetOutsidePosition = new Vector2();

    /**
     * One-button dialog that is shown from the HTTP failure path and closed first by
     * handleBackButton.
     */
    private SimpleDialog mNoInternetDialog;

    /**
     * Wraps the loaded error.wav; it is created in init, and showFacebookLikePrompt and
     * noAdColonyAvailable play it.
     */
    private SoundWrapper errorSound;

    /**
     * Passed unchanged to every CoinPackWidget; it stays null when the single-argument constructor
     * is used.
     */
    private IRequestHandler mRequestHandler;

    /**
     * Leaves mRequestHandler null, so the widgets built in setupLayout receive a null handler.
     */
    public CoinsMenuScreen(Game game) {
        super(game);
    }

    public CoinsMenuScreen(Game game, IRequestHandler requestHandler) {
        super(game);

        mRequestHandler = requestHandler;
    }

    /**
     * Only queues the three fonts and two sounds; AssetManager loads them later, and the get calls
     * in init and setupLayout throw if they are not loaded yet. Shop is given the same manager
     * here, before init runs.
     */
    @Override
    public void load(Game game) {
        super.load(game);
        game.getAssetManager().load("cabinsketch.fnt", BitmapFontFromAtlas.class);
        game.getAssetManager().load("cabinsketch64.fnt", BitmapFontFromAtlas.class);
        game.getAssetManager().load("cabinsketch80.fnt", BitmapFontFromAtlas.class);

        game.getAssetManager().load("sounds/coin.wav", Sound.class);
        game.getAssetManager().load("sounds/error.wav", Sound.class);

        Shop.getInstance().setAssetManager(game.getAssetManager());
    }

    /**
     * Releases exactly the five paths that load queued; the two lists must stay in step, because
     * AssetManager throws when asked to unload a path it does not hold.
     */
    @Override
    public void unload() {
        super.unload();

        //asset manager
        game.getAssetManager().unload("cabinsketch.fnt");
        game.getAssetManager().unload("cabinsketch64.fnt");
        game.getAssetManager().unload("cabinsketch80.fnt");

        game.getAssetManager().unload("sounds/coin.wav");
        game.getAssetManager().unload("sounds/error.wav");
    }

    /**
     * Order matters. setupLayout creates the widgets, the inside pass validates the layout so that
     * sizes and positions are real, and only then can the outside pass use widths. Actors read
     * before layout report zero size.
     */
    @Override
    public void init() {
        super.init();

        setupLayout();

        // The dialog's button clicks are routed back through this screen's dialogButtonClicked.
        mNoInternetDialog = new SimpleDialog(mGame, game.getLanguagesManager().getString("no_internet_dialog_title"), game.getLanguagesManager().getString("no_internet_dialog_message"), this, mStage, mSkin, game.getAssetManager());
        mNoInternetDialog.addButton(game.getLanguagesManager().getString("no_internet_dialog_ok"));

        initDesiredWidgetInsidePositions();
        initDesiredWidgetOutsidePositions();

        // load sounds
        errorSound = new SoundWrapper(game.getAssetManager().get("sounds/error.wav", Sound.class));
    }

    /**
     * Adds three rows to mMainTable (title, coin panel, scroll pane) and adds the no-videos
     * overlay directly to mStage. Every widget field is replaced on each call, which updateCoins
     * relies on when it rebuilds the screen.
     */
    private void setupLayout() {
        Label.LabelStyle headlineStyle = new Label.LabelStyle();
        headlineStyle.font = (BitmapFont) game.getAssetManager().get("cabinsketch64.fnt");

        TextButton.TextButtonStyle headlineStyle2 = new TextButton.TextButtonStyle();
        headlineStyle2.font = (BitmapFont) game.getAssetManager().get("cabinsketch80.fnt");

        mTitleLabel = new TextButton(game.getLanguagesManager().getString("get_coins_head"), headlineStyle2);
        mMainTable.add(mTitleLabel).expandX().left().top();
        // A TextButton fires ChangeListener when clicked, so tapping the title behaves like
        // pressing back.
        mTitleLabel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mGame.getScreenManager().handleBackButton();
            }
        });
        mMainTable.row();

        mCoinsTable = new Table();
        mCoinsTable.setBackground(mSkin.getDrawable("framewhite"));
        Label youHaveLabel = new Label(game.getLanguagesManager().getString("you_have"), headlineStyle);
        mCoinsTable.add(youHaveLabel).left().padLeft(10);
        mCoinsValue = new Label("123343", headlineStyle);
        mCoinsTable.add(mCoinsValue).right().spaceRight(10).expand();
        Image coinImage = new Image();
        coinImage.setDrawable(mSkin.getDrawable("coin64"));
        mCoinsTable.add(coinImage).left().padRight(10);

        // The wrapper must have transform enabled for setRotation to take effect when drawn. With
        // the origin at half the inner panel's preferred size, the 3-degree turn pivots about the
        // panel's centre rather than its lower-left corner.
        Table wrapperTable = new Table();
        wrapperTable.add(mCoinsTable)
                .expandX().fillX();
        wrapperTable.setTransform(true);
        wrapperTable.setRotation(3f);
        wrapperTable.setOrigin(
                mCoinsTable.getPrefWidth() * 0.5f,
                mCoinsTable.getPrefHeight() * 0.5f);

        mMainTable.add(wrapperTable)
                .spaceTop(60f)
                .expandX()
                .fillX();
        mMainTable.row();

        //COIN PACKS WITH PRICES OR STATUS ICONS

        mCoinPacksTable = new Table();
        mScrollPane = new ScrollPane(mCoinPacksTable);
        // The first argument disables horizontal scrolling and the second leaves vertical
        // scrolling on, so the packs move only up and down.
        mScrollPane.setScrollingDisabled(true, false);
        mMainTable.add(mScrollPane)
                .expandX()
                .fillX()
                .spaceTop(15f);
        mCoinPacksTable.row();

        //ad colony
        mAdColonyWidget = new CoinPackWidget(mSkin.getDrawable("adcolony"),
                game.getLanguagesManager().getString("adcolony_title"),
                game.getLanguagesManager().getString("adcolony_description"),
                game.getLanguagesManager().getString("adcolony_costs"),
                "adcolony",
                mRequestHandler,
                game.getAssetManager(), mSkin, mGreenTextBtnStyle, mGame, this
        );
        // Each pack gets a small tilt; from the top down the angles are 1, -0.5, 0.5, -0.5, -0.5
        // and 0.5.
        mAdColonyWidget.setAngle(1f);
        mAdColonyWidget.setButtonText(game.getLanguagesManager().getString("watch"));
        mCoinPacksTable.add(mAdColonyWidget)
                .expandX()
                .fillX()
                .padTop(30f)
                .spaceBottom(40f);

        Label.LabelStyle noVideosLabelStyle = new Label.LabelStyle();
        noVideosLabelStyle.font = (BitmapFont) game.getAssetManager().get("cabinsketch.fnt");
        noVideosLabelStyle.fontColor = new Color(0, 0, 0, 1);
        noVideosLabelStyle.background = mSkin.getDrawable("framered");

        // The whole English sentence is used as the getString lookup key.
        noAdColonyAvailable = new Label(game.getLanguagesManager().getString("No videos available.\nTry again later!"), noVideosLabelStyle);
        noAdColonyAvailable.setWrap(true);
        noAdColonyAvailable.setAlignment(Align.center);
        noAdColonyAvailableTable = new Table();
        // fillParent makes the holder span the stage. Bottom alignment with 200 bottom padding and
        // 50 on the other sides places the warning low on screen, across most of the width.
        noAdColonyAvailableTable.add(noAdColonyAvailable)
                .fillX()
                .bottom()
                .expandX()
                .expandY()
                .pad(50f)
                .padBottom(200f);
        noAdColonyAvailableTable.setFillParent(true);
        // Starts hidden; noAdColonyAvailable reads this flag so it does not restart an animation
        // that is still showing the warning.
        noAdColonyAvailableTable.setVisible(false);

        mStage.addActor(noAdColonyAvailableTable);

        mCoinPacksTable.row();

        //doublemachine
        mDoubleMachineWidget = new CoinPackWidget(mSkin.getDrawable("doublemachine"),
                game.getLanguagesManager().getString("doublemachine_title"),
                game.getLanguagesManager().getString("doublemachine_description"),
                game.getLanguagesManager().getString("doublemachine_costs"),
                "coin_double_machine",
                Shop.getInstance().isCoinDoubleMachineBought(),
                mRequestHandler,
                game.getAssetManager(), mSkin, mGreenTextBtnStyle, mGame, this
        );
        // This is the only widget built with a bought flag from Shop, which sets its initial
        // state; updateCoins calls setBought if the purchase happens later.
        mDoubleMachineWidget.setAngle(-0.5f);
        mCoinPacksTable.add(mDoubleMachineWidget)
                .expandX()
                .fillX()
                .spaceBottom(40f);
        mCoinPacksTable.row();

        //coinbooster
        mCoinBoosterWidget = new CoinPackWidget(mSkin.getDrawable("coinbooster"),
                game.getLanguagesManager().getString("coinbooster_title"),
                game.getLanguagesManager().getString("coinbooster_description"),
                game.getLanguagesManager().getString("coinbooster_costs"),
                "coin_booster",
                mRequestHandler,
                game.getAssetManager(), mSkin, mGreenTextBtnStyle, mGame, this
        );
        mCoinBoosterWidget.setAngle(0.5f);
        mCoinPacksTable.add(mCoinBoosterWidget)
                .expandX()
                .fillX()
                .spaceBottom(40f);
        mCoinPacksTable.row();

        //coinsuper
        mCoinSuperWidget = new CoinPackWidget(mSkin.getDrawable("coinsuper"),
                game.getLanguagesManager().getString("coinsuper_title"),
                game.getLanguagesManager().getString("coinsuper_description"),
                game.getLanguagesManager().getString("coinsuper_costs"),
                "coin_super_v2",
                mRequestHandler,
                game.getAssetManager(), mSkin, mGreenTextBtnStyle, mGame, this
        );
        mCoinSuperWidget.setAngle(-0.5f);
        mCoinPacksTable.add(mCoinSuperWidget)
                .expandX()
                .fillX()
                .spaceBottom(40f);
        mCoinPacksTable.row();

        //coinmega
        mCoinMegaWidget = new CoinPackWidget(mSkin.getDrawable("coinmega"),
                game.getLanguagesManager().getString("coinmega_title"),
                game.getLanguagesManager().getString("coinmega_description"),
                game.getLanguagesManager().getString("coinmega_costs"),
                "coin_mega_v2",
                mRequestHandler,
                game.getAssetManager(), mSkin, mGreenTextBtnStyle, mGame, this
        );
        mCoinMegaWidget.setAngle(-0.5f);
        mCoinPacksTable.add(mCoinMegaWidget)
                .expandX()
                .fillX()
                .spaceBottom(40f);
        mCoinPacksTable.row();

        //coinultimate
        mCoinUltimateWidget = new CoinPackWidget(mSkin.getDrawable("coinultimate"),
                game.getLanguagesManager().getString("coinultimate_title"),
                game.getLanguagesManager().getString("coinultimate_description"),
                game.getLanguagesManager().getString("coinultimate_costs"),
                "coin_ultimate_v2",
                mRequestHandler,
                game.getAssetManager(), mSkin, mGreenTextBtnStyle, mGame, this
        );
        mCoinUltimateWidget.setAngle(0.5f);
        // The last pack gets mAdsSpaceBottom plus 30 of bottom padding, which extends the
        // scrollable content below it.
        mCoinPacksTable.add(mCoinUltimateWidget)
                .expandX()
                .fillX()
                .padBottom(mAdsSpaceBottom + 30f);
    }

    /**
     * Needs laid-out sizes, so it must run after initDesiredWidgetInsidePositions. For a left exit
     * with parent x 0 and width 400, x becomes -0 - 400 - 20 = -420; a right exit gives 0 + 400 +
     * 20 = 420. In both cases the widget clears its parent's edge by 20 units while keeping its y.
     */
    private void initDesiredWidgetOutsidePositions() {
        // The title keeps its x and is raised by its own height, so it starts and ends just above
        // its resting spot.
        mTitleLabelOutsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY() + mTitleLabel.getHeight());
        // The coin panel's parent is the rotated wrapper, so this x is in wrapper coordinates.
        mCoinsTableOutsidePosition.set(-mCoinsTable.getParent().getX() - mCoinsTable.getWidth() - 20f, mCoinsTable.getY());

        if(mCoinFacebookWidget != null) {
            mCoinFacebookWidgetOutsidePosition.set(mCoinFacebookWidget.getParent().getX() + mCoinFacebookWidget.getWidth() + 20f, mCoinFacebookWidget.getY());
        }
        mAdColonyWidgetOutsidePosition.set(-mAdColonyWidget.getParent().getX() - mAdColonyWidget.getWidth() - 20f, mAdColonyWidget.getY());
        mDoubleMachineWidgetOutsidePosition.set(mDoubleMachineWidget.getParent().getX() + mDoubleMachineWidget.getWidth() + 20f, mDoubleMachineWidget.getY());
        mCoinBoosterWidgetOutsidePosition.set(-mCoinBoosterWidget.getParent().getX() - mCoinBoosterWidget.getWidth() - 20f, mCoinBoosterWidget.getY());
        mCoinSuperWidgetOutsidePosition.set(mCoinSuperWidget.getParent().getX() + mCoinSuperWidget.getWidth() + 20f, mCoinSuperWidget.getY());
        mCoinMegaWidgetOutsidePosition.set(-mCoinMegaWidget.getParent().getX() - mCoinMegaWidget.getWidth() - 20f, mCoinMegaWidget.getY());
        mCoinUltimateWidgetOutsidePosition.set(mCoinUltimateWidget.getParent().getX() + mCoinUltimateWidget.getWidth() + 20f, mCoinUltimateWidget.getY());
    }

    /**
     * Stores each widget's laid-out x and y as its animation target; these values are local to
     * each widget's parent.
     */
    private void initDesiredWidgetInsidePositions() {
        // Validation runs on the outer table, then the inner table and scroll pane, then the outer
        // table again, so sizes from the nested passes are reflected before positions are read.
        mMainTable.validate();

        mCoinPacksTable.validate();
        mScrollPane.validate();

        mMainTable.validate();

        mTitleLabelInsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY());
        mCoinsTableInsidePosition.set(mCoinsTable.getX(), mCoinsTable.getY());

        if(mCoinFacebookWidget != null) {
            mCoinFacebookWidgetInsidePosition.set(mCoinFacebookWidget.getX(), mCoinFacebookWidget.getY());
        }
        mAdColonyWidgetInsidePosition.set(mAdColonyWidget.getX(), mAdColonyWidget.getY());
        mDoubleMachineWidgetInsidePosition.set(mDoubleMachineWidget.getX(), mDoubleMachineWidget.getY());
        mCoinBoosterWidgetInsidePosition.set(mCoinBoosterWidget.getX(), mCoinBoosterWidget.getY());
        mCoinSuperWidgetInsidePosition.set(mCoinSuperWidget.getX(), mCoinSuperWidget.getY());
        mCoinMegaWidgetInsidePosition.set(mCoinMegaWidget.getX(), mCoinMegaWidget.getY());
        mCoinUltimateWidgetInsidePosition.set(mCoinUltimateWidget.getX(), mCoinUltimateWidget.getY());
    }

    @Override
    public String getName() {
        return "coins";
    }

    /**
     * Each widget is placed off screen first, then slides in after its delay. With
     * getAnimationDuration() at 1, the title waits 0.05 and bounces in over 1.5. The lowest two
     * packs start at 0.1 and arrive at 0.6, while the coin panel starts at 0.25 and arrives at
     * 0.75, so the lower rows move first.
     */
    @Override
    public void showEnterAnimation() {
        super.showEnterAnimation();
        mTitleLabel.setPosition(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y);
        mTitleLabel.addAction(
                sequence(
                        delay(0.05f),
                        moveTo(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y, getAnimationDuration() * 1.5f, bounceOut)
                ));

        addWidgetEnterAnimation(mCoinsTable, mCoinsTableInsidePosition, mCoinsTableOutsidePosition, 0.25f);

        if(mCoinFacebookWidget != null) {
            addWidgetEnterAnimation(mCoinFacebookWidget, mCoinFacebookWidgetInsidePosition, mCoinFacebookWidgetOutsidePosition, 0.25f);
        }
        addWidgetEnterAnimation(mAdColonyWidget, mAdColonyWidgetInsidePosition, mAdColonyWidgetOutsidePosition, 0.2f);
        addWidgetEnterAnimation(mDoubleMachineWidget, mDoubleMachineWidgetInsidePosition, mDoubleMachineWidgetOutsidePosition, 0.2f);
        addWidgetEnterAnimation(mCoinBoosterWidget, mCoinBoosterWidgetInsidePosition, mCoinBoosterWidgetOutsidePosition, 0.15f);
        addWidgetEnterAnimation(mCoinSuperWidget, mCoinSuperWidgetInsidePosition, mCoinSuperWidgetOutsidePosition, 0.15f);
        addWidgetEnterAnimation(mCoinMegaWidget, mCoinMegaWidgetInsidePosition, mCoinMegaWidgetOutsidePosition, 0.1f);
        addWidgetEnterAnimation(mCoinUltimateWidget, mCoinUltimateWidgetInsidePosition, mCoinUltimateWidgetOutsidePosition, 0.1f);
    }

    /**
     * The title is snapped back to its resting position before it rises out over three quarters of
     * the duration; circleIn starts slowly and speeds up.
     */
    @Override
    public void showLeaveAnimation() {
        super.showLeaveAnimation();

        mTitleLabel.setPosition(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y);
        mTitleLabel.addAction(
                sequence(
                        moveTo(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y, getAnimationDuration() * 0.75f, circleIn)
                ));

        addWidgetLeaveAnimation(mCoinsTable, mCoinsTableInsidePosition, mCoinsTableOutsidePosition, 0.25f);

        if(mCoinFacebookWidget != null) {
            addWidgetLeaveAnimation(mCoinFacebookWidget, mCoinFacebookWidgetInsidePosition, mCoinFacebookWidgetOutsidePosition, 0.25f);
        }
        addWidgetLeaveAnimation(mAdColonyWidget, mAdColonyWidgetInsidePosition, mAdColonyWidgetOutsidePosition, 0.2f);
        addWidgetLeaveAnimation(mDoubleMachineWidget, mDoubleMachineWidgetInsidePosition, mDoubleMachineWidgetOutsidePosition, 0.2f);
        addWidgetLeaveAnimation(mCoinBoosterWidget, mCoinBoosterWidgetInsidePosition, mCoinBoosterWidgetOutsidePosition, 0.15f);
        addWidgetLeaveAnimation(mCoinSuperWidget, mCoinSuperWidgetInsidePosition, mCoinSuperWidgetOutsidePosition, 0.15f);
        addWidgetLeaveAnimation(mCoinMegaWidget, mCoinMegaWidgetInsidePosition, mCoinMegaWidgetOutsidePosition, 0.1f);
        addWidgetLeaveAnimation(mCoinUltimateWidget, mCoinUltimateWidgetInsidePosition, mCoinUltimateWidgetOutsidePosition, 0.1f);
    }

    /**
     * Snaps the widget to outsidePosition, waits waitDuration seconds, then eases to the target
     * over half of getAnimationDuration().
     */
    private void addWidgetEnterAnimation(Table widget, Vector2 targetInsidePosition, Vector2 outsidePosition, float waitDuration) {
        widget.setPosition(outsidePosition.x, outsidePosition.y);
        widget.addAction(
                sequence(
                        delay(waitDuration),
                        moveTo(targetInsidePosition.x, targetInsidePosition.y, getAnimationDuration() * 0.5f, circleOut)
                ));
    }

    /**
     * Does not reposition the widget first, so the slide begins wherever the widget currently is
     * and uses the same timing as the enter animation.
     */
    private void addWidgetLeaveAnimation(Table widget, Vector2 insidePosition, Vector2 outsidePosition, float waitDuration) {
        widget.addAction(
                sequence(
                        delay(waitDuration),
                        moveTo(outsidePosition.x, outsidePosition.y, getAnimationDuration() * 0.5f, circleIn)
                ));
    }

    /**
     * Each dialog gets the back press first; a true result from cancel consumes it, and only when
     * neither returns true does the superclass handle it.
     */
    @Override
    public boolean handleBackButton() {
        if(mFacebookDialog != null) {
            if(mFacebookDialog.cancel())
                return true;
        }
        if(mNoInternetDialog != null) {
            if(mNoInternetDialog.cancel())
                return true;
        }
        return super.handleBackButton();
    }

    /**
     * The coin refresh can rebuild the layout, so the same validation order as in
     * initDesiredWidgetInsidePositions is run afterwards.
     */
    @Override
    public void showFromTransition() {
        super.showFromTransition();

        updateCoins();

        mMainTable.validate();

        mCoinPacksTable.validate();
        mScrollPane.validate();

        mMainTable.validate();
    }

    /**
     * Pulls state from Shop. It marks the double machine bought, may rebuild the whole layout, and
     * then writes the coin total.
     */
    public void updateCoins() {
        if(Shop.getInstance().isCoinDoubleMachineBought())
            mDoubleMachineWidget.setBought();
        // Runs at most once per true flag, since the flag is cleared first. Clearing mMainTable
        // and calling setupLayout builds fresh widgets, so the stored inside and outside positions
        // must be recomputed in the same order init uses.
        if(Shop.getInstance().isFacebookFan() && mFacebookWidgetVisible) {
            mFacebookWidgetVisible = false;
            mMainTable.clear();
            mFacebookDialog = null;
            setupLayout();
            initDesiredWidgetInsidePositions();
            initDesiredWidgetOutsidePositions();
        }
        // DecimalFormat with no pattern uses the default locale's grouping, so 123343 appears as
        // 123,343 under an English locale.
        mCoinsValue.setText(mNf.format(Shop.getInstance().getCoins()));
    }

    /**
     * Only button ID 1 is handled, whichever dialog sent it. The click is reported, the fan page
     * is opened, and coins are refreshed.
     */
    @Override
    public void dialogButtonClicked(SimpleDialog dialog, int buttonID) {
        if(buttonID == 1) {
            mGame.buttonClicked("buy_facebook_again", false);
            mGame.getFacebook().showFacebookFanpage();
            updateCoins();
        }
    }

    @Override
    public void dialogCheckboxClicked(SimpleDialog dialog, int checkboxId, boolean checked) {

    }

    @Override
    public void dialogCanceled(SimpleDialog dialog) {

    }

    private boolean mFacebookWidgetVisible = false;
    private DecimalFormat mNf = new DecimalFormat();

    /**
     * Sends the request and returns at once; the result arrives later through the listener
     * callbacks.
     */
    public void becomeFacebookFan() {
        // connectivity check before opening the fan page
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl("http://www.google.com");
        // Waits 2500 milliseconds; if no reply arrives by then, the request ends in failed().
        httpRequest.setTimeOut(2500);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                Gdx.app.log("Debug", "httprequest handleHttpResponse");
                // Any response, including an error status, is treated as connected and opens the
                // fan page.
                mGame.getFacebook().showFacebookFanpage();
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log("Debug", "httprequest failed");
                // The failure comes on the network thread; the stage is the render thread's.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if(mNoInternetDialog != null)
                            mNoInternetDialog.show();
                    }
                });
            }

            @Override
            public void cancelled() {
                // Cancellation only logs, and no dialog is shown.
                Gdx.app.log("Debug", "httprequest cancelled");
            }
        });

        Gdx.app.log("Debug", "sent httprequest");

    }

    /**
     * Does nothing while mFacebookDialog is null; otherwise it plays the error sound and shows the
     * dialog.
     */
    public void showFacebookLikePrompt() {
        if(mFacebookDialog != null) {
            game.getSoundManager().playSound(errorSound);
            mFacebookDialog.show();
        }
    }

    /**
     * Each call re-reads Shop through updateCoins, so a purchase made elsewhere appears without
     * re-entering the screen.
     */
    @Override
    public void update() {
        updateCoins();

    }

    /**
     * The warning fades in over 0.25, stays for 3, fades out over 0.25, and is hidden again, 3.5
     * seconds in all. While it is visible, further calls do not queue another sequence.
     */
    public void noAdColonyAvailable() {
        if(!noAdColonyAvailableTable.isVisible()) {
            noAdColonyAvailableTable.addAction(
                    sequence(
                            alpha(0f),
                            visible(true),
                            fadeIn(.25f),
                            delay(3.f),
                            fadeOut(.25f),
                            visible(false)
                    )
            );
        }
        // The error sound plays on every call, even when the warning is already showing.
        game.getSoundManager().playSound(errorSound);
    }
}
