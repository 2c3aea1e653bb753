/*
 * Builds and animates a menu screen showing the player's coin balance above a scrollable column of
 * coin pack offers, led by a social "like" offer while the Shop reports the player is not yet a
 * fan. load registers fonts and sounds with the asset manager, and init builds the layout from
 * them, so load must run first. init also records each widget's laid-out (inside) position and an
 * off-screen (outside) position, and the enter and leave animations slide widgets between the two.
 * updateCoins refreshes the balance and, once the fan state flips, rebuilds the whole layout
 * without the social offer. The screen is the callback for its two SimpleDialogs, and the back
 * button closes an open dialog before falling through to the base screen.
 */
package com.lorriro.scribbler.libgdx.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.libgdxcommon.SoundManager;
import com.lorriro.scribbler.libgdx.BitmapFontFromAtlas;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.IRequestHandler;
import com.lorriro.scribbler.libgdx.Shop;
import com.lorriro.scribbler.libgdx.screens.widgets.CoinPackWidget;
import com.lorriro.scribbler.libgdx.screens.widgets.SimpleDialog;

import java.text.DecimalFormat;

/**
 * Passes itself as the callback to every CoinPackWidget and to both dialogs, so
 * dialogButtonClicked gets clicks from either dialog.
 */
public class CoinsMenuScreen extends CommonMenuScreen implements SimpleDialog.SimpleDialogCallback {

    private Label mTitleLabel;
    private Table mCoinPacksTable;
    private IRequestHandler mRequestHandler;
    private ScrollPane mScrollPane;
    private Label mCoinsValue;
    private Table mCoinsTable;
    private CoinPackWidget mCoinFacebookWidget;
    private CoinPackWidget mDoubleMachineWidget;
    private CoinPackWidget mCoinBoosterWidget;
    private CoinPackWidget mCoinSuperWidget;
    private CoinPackWidget mCoinMegaWidget;
    private CoinPackWidget mCoinUltimateWidget;

    /**
     * Leaves mRequestHandler null, and that null is what setupLayout then passes to every
     * CoinPackWidget.
     */
    public CoinsMenuScreen(Game g) {
        super(g);
    }

    public CoinsMenuScreen(Game g, IRequestHandler requestHandler) {
        super(g);
        mRequestHandler = requestHandler;
    }

    @Override
    public void load(AssetManager assetManager) {
        super.load(assetManager);
        mAssetManager.load("cabinsketch.fnt", BitmapFontFromAtlas.class);
        mAssetManager.load("cabinsketch64.fnt", BitmapFontFromAtlas.class);
        mAssetManager.load("cabinsketch80.fnt", BitmapFontFromAtlas.class);
        mAssetManager.load("sounds/coin.wav", Sound.class);
        mAssetManager.load("sounds/error.wav", Sound.class);
        // Shares this screen's asset manager with the Shop singleton.
        Shop.getInstance().setAssetManager(mAssetManager);
    }

    @Override
    public void unload() {
        super.unload();
        // Releases exactly the keys that load registered, one for one.
        mAssetManager.unload("cabinsketch.fnt");
        mAssetManager.unload("cabinsketch64.fnt");
        mAssetManager.unload("cabinsketch80.fnt");
        mAssetManager.unload("sounds/coin.wav");
        mAssetManager.unload("sounds/error.wav");
    }

    @Override
    public void init() {
        super.init();
        // setupLayout must come first because both position methods read the widgets it creates.
        // Inside positions must come before outside ones, since the outside pass reads sizes and
        // coordinates that are only settled by the validation in the inside pass.
        setupLayout();
        initDesiredWidgetInsidePositions();
        initDesiredWidgetOutsidePositions();
    }

    private void setupLayout() {
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        // The 64 font goes to the balance row and the 80 font to the screen heading, despite the
        // style names.
        titleStyle.font = (BitmapFont) mAssetManager.get("cabinsketch64.fnt");
        Label.LabelStyle headStyle = new Label.LabelStyle();
        headStyle.font = (BitmapFont) mAssetManager.get("cabinsketch80.fnt");

        mTitleLabel = new Label(LanguagesManager.getInstance().getString("get_coins"), headStyle);
        mMainTable.add(mTitleLabel).expandX().left().top();
        mMainTable.row();

        mCoinsTable = new Table();
        mCoinsTable.setBackground(mSkin.getDrawable("frame"));
        Label youHave = new Label(LanguagesManager.getInstance().getString("you_have"), titleStyle);
        mCoinsTable.add(youHave).left().padLeft(10);
        // The initial text is replaced by the formatted balance whenever updateCoins runs, for
        // example from showFromTransition.
        mCoinsValue = new Label("123343", titleStyle);
        mCoinsTable.add(mCoinsValue).right().spaceRight(10).expand();
        Image coinsImg = new Image();
        coinsImg.setDrawable(mSkin.getDrawable("coin64"));
        mCoinsTable.add(coinsImg).left().padRight(10);
        Table wrapper = new Table();
        wrapper.add(mCoinsTable).expandX().fillX();
        // Transform must be on for the 3 degree rotation to apply to the wrapper's children. The
        // origin at half the coins table's preferred size makes it pivot about its centre.
        wrapper.setTransform(true);
        wrapper.rotate(3);
        wrapper.setOrigin(mCoinsTable.getPrefWidth()*0.5f, mCoinsTable.getPrefHeight()*0.5f);
        mMainTable.add(wrapper).spaceTop(60).expandX().fillX();
        mMainTable.row();

        mCoinPacksTable = new Table();
        mScrollPane = new ScrollPane(mCoinPacksTable);
        // Horizontal scrolling is off and vertical is on, so the packs can only scroll up and
        // down.
        mScrollPane.setScrollingDisabled(true, false);
        mMainTable.add(mScrollPane).expandX().fillX().spaceTop(15);


        // The social widget and both dialogs exist only on this branch, so mFacebookDialog and
        // mNoInternetDialog stay null when the player is already a fan.
        if(Shop.getInstance().isFacebookFan() == false) {
            mFacebookWidgetVisible = true;
            mCoinPacksTable.row();
            mCoinFacebookWidget = new CoinPackWidget(mSkin.getDrawable("coinfacebook"), LanguagesManager.getInstance().getString("coinfacebook_title"), LanguagesManager.getInstance().getString("coinfacebook_description"), LanguagesManager.getInstance().getString("coinfacebook_costs"), "facebook", mRequestHandler, mAssetManager, mSkin, mTextBtnStyle, mGame, this);
            mCoinFacebookWidget.setAngle(-1);
            mCoinFacebookWidget.setButtonText(LanguagesManager.getInstance().getString("like"));
            mCoinPacksTable.add(mCoinFacebookWidget).expandX().fillX().spaceBottom(40);
            mFacebookDialog = new SimpleDialog(LanguagesManager.getInstance().getString("facebook_dialog_title"),
                    LanguagesManager.getInstance().getString("facebook_dialog_message"),
                    this, mStage, mSkin, mAssetManager);
            mFacebookDialog.addButton(LanguagesManager.getInstance().getString("facebook_dialog_cancel"));
            // Cancel is added first and OK second; dialogButtonClicked acts only on button index
            // 1.
            mFacebookDialog.addButton(LanguagesManager.getInstance().getString("facebook_dialog_ok"));

            mNoInternetDialog = new SimpleDialog(LanguagesManager.getInstance().getString("no_internet_dialog_title"),
                    LanguagesManager.getInstance().getString("no_internet_dialog_message"),
                    this, mStage, mSkin, mAssetManager);
            mNoInternetDialog.addButton(LanguagesManager.getInstance().getString("no_internet_dialog_ok"));
        }

        mCoinPacksTable.row();
        // Only this pack is given its purchase state from the Shop; updateCoins also marks it
        // bought later.
        mDoubleMachineWidget = new CoinPackWidget(mSkin.getDrawable("doublemachine"), LanguagesManager.getInstance().getString("doublemachine_title"), LanguagesManager.getInstance().getString("doublemachine_description"), LanguagesManager.getInstance().getString("doublemachine_costs"), "coin_double_machine", Shop.getInstance().isCoinDoubleMachineBought(), mRequestHandler, mAssetManager, mSkin, mTextBtnStyle, mGame, this);
        // Each row gets its own small tilt (-1, -2, 1, 2, -1, 1 from top to bottom).
        mDoubleMachineWidget.setAngle(-2);
        mCoinPacksTable.add(mDoubleMachineWidget).expandX().fillX().spaceBottom(40);

        mCoinPacksTable.row();
        mCoinBoosterWidget = new CoinPackWidget(mSkin.getDrawable("coinbooster"), LanguagesManager.getInstance().getString("coinbooster_title"), LanguagesManager.getInstance().getString("coinbooster_description"), LanguagesManager.getInstance().getString("coinbooster_costs"), "coin_booster", mRequestHandler, mAssetManager, mSkin, mTextBtnStyle, mGame, this);
        mCoinBoosterWidget.setAngle(1);
        mCoinPacksTable.add(mCoinBoosterWidget).expandX().fillX().spaceBottom(40);

        mCoinPacksTable.row();
        mCoinSuperWidget = new CoinPackWidget(mSkin.getDrawable("coinsuper"), LanguagesManager.getInstance().getString("coinsuper_title"), LanguagesManager.getInstance().getString("coinsuper_description"), LanguagesManager.getInstance().getString("coinsuper_costs"), "coin_super", mRequestHandler, mAssetManager, mSkin, mTextBtnStyle, mGame, this);
        mCoinSuperWidget.setAngle(2);
        mCoinPacksTable.add(mCoinSuperWidget).expandX().fillX().spaceBottom(40);

        mCoinPacksTable.row();
        mCoinMegaWidget = new CoinPackWidget(mSkin.getDrawable("coinmega"), LanguagesManager.getInstance().getString("coinmega_title"), LanguagesManager.getInstance().getString("coinmega_description"), LanguagesManager.getInstance().getString("coinmega_costs"), "coin_mega", mRequestHandler, mAssetManager, mSkin, mTextBtnStyle, mGame, this);
        mCoinMegaWidget.setAngle(-1);
        mCoinPacksTable.add(mCoinMegaWidget).expandX().fillX().spaceBottom(40);

        mCoinPacksTable.row();
        mCoinUltimateWidget = new CoinPackWidget(mSkin.getDrawable("coinultimate"), LanguagesManager.getInstance().getString("coinultimate_title"), LanguagesManager.getInstance().getString("coinultimate_description"), LanguagesManager.getInstance().getString("coinultimate_costs"), "coin_ultimate", mRequestHandler, mAssetManager, mSkin, mTextBtnStyle, mGame, this);
        mCoinUltimateWidget.setAngle(1);
        // The last row uses padding of mAdsSpaceBottom plus 30 instead of spaceBottom, so it can
        // scroll clear of that bottom margin.
        mCoinPacksTable.add(mCoinUltimateWidget).expandX().fillX().padBottom(mAdsSpaceBottom + 30);
    }

    /**
     * Pushes each widget one width plus 20 beyond an edge and keeps its y, so it slides
     * horizontally. Right-side example: parent x 0, width 400 gives x 420; left-side widgets use
     * the negated form, giving -420. The title instead moves up by its own height. Sides
     * alternate: coins table left, social right, double machine right, booster left, super right,
     * mega left, ultimate right.
     */
    private void initDesiredWidgetOutsidePositions() {
        mTitleLabelOutsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY() + mTitleLabel.getHeight());
        // The coins table's parent is the rotated wrapper, so the wrapper's x is subtracted.
        mCoinsTableOutsidePosition.set(-mCoinsTable.getParent().getX() - mCoinsTable.getWidth() - 20, mCoinsTable.getY());
        // The social widget is skipped when it was never built.
        if(mCoinFacebookWidget != null)
            mCoinFacebookWidgetOutsidePosition.set(mCoinFacebookWidget.getParent().getX() + mCoinFacebookWidget.getWidth() + 20, mCoinFacebookWidget.getY());
        mDoubleMachineWidgetOutsidePosition.set(mDoubleMachineWidget.getParent().getX() + mDoubleMachineWidget.getWidth() + 20, mDoubleMachineWidget.getY());
        mCoinBoosterWidgetOutsidePosition.set(-mCoinBoosterWidget.getParent().getX() - mCoinBoosterWidget.getWidth() - 20, mCoinBoosterWidget.getY());
        mCoinSuperWidgetOutsidePosition.set(mCoinSuperWidget.getParent().getX() + mCoinSuperWidget.getWidth() + 20,  mCoinSuperWidget.getY());
        mCoinMegaWidgetOutsidePosition.set(-mCoinMegaWidget.getParent().getX() - mCoinMegaWidget.getWidth() - 20, mCoinMegaWidget.getY());
        mCoinUltimateWidgetOutsidePosition.set(mCoinUltimateWidget.getParent().getX() + mCoinUltimateWidget.getWidth() + 20, mCoinUltimateWidget.getY());
    }

    /**
     * Captured once per layout and reused by every enter and leave animation. They go stale if the
     * layout changes without both init methods running again, as updateCoins does.
     */
    Vector2 mTitleLabelInsidePosition = new Vector2();
    Vector2 mTitleLabelOutsidePosition = new Vector2();
    Vector2 mCoinsTableInsidePosition = new Vector2();
    Vector2 mCoinsTableOutsidePosition = new Vector2();
    Vector2 mCoinFacebookWidgetInsidePosition = new Vector2();
    Vector2 mCoinFacebookWidgetOutsidePosition = new Vector2();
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

    private void initDesiredWidgetInsidePositions() {
        // Validating the main table sizes the scroll pane, the inner tables then lay out, and the
        // main table runs once more to pick up their preferred sizes. The coordinates read below
        // are only correct after this pass.
        mMainTable.validate();
        mCoinPacksTable.validate();
        mScrollPane.validate();
        mMainTable.validate();
        // These are local coordinates within each actor's parent, the same space the move actions
        // use.
        mTitleLabelInsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY());
        mCoinsTableInsidePosition.set(mCoinsTable.getX(), mCoinsTable.getY());
        if(mCoinFacebookWidget != null)
            mCoinFacebookWidgetInsidePosition.set(mCoinFacebookWidget.getX(), mCoinFacebookWidget.getY());
        mDoubleMachineWidgetInsidePosition.set(mDoubleMachineWidget.getX(), mDoubleMachineWidget.getY());
        mCoinBoosterWidgetInsidePosition.set(mCoinBoosterWidget.getX(), mCoinBoosterWidget.getY());
        mCoinSuperWidgetInsidePosition.set(mCoinSuperWidget.getX(), mCoinSuperWidget.getY());
        mCoinMegaWidgetInsidePosition.set(mCoinMegaWidget.getX(), mCoinMegaWidget.getY());
        mCoinUltimateWidgetInsidePosition.set(mCoinUltimateWidget.getX(), mCoinUltimateWidget.getY());
    }

    @Override
    public void showEnterAnimation() {
        super.showEnterAnimation();

        // The title snaps off-screen first, then after 0.05 s bounces into place over 1.5 times
        // the animation duration.
        mTitleLabel.setPosition(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y);
        mTitleLabel.addAction(Actions.sequence(
                Actions.delay(0.05f),
                Actions.moveTo(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y, getAnimationDuration() * 1.5f, Interpolation.bounceOut)
        ));

        // Delays shrink down the list, from 0.25 s at the top to 0.1 s for the last two packs. The
        // lower packs therefore start moving first and the balance row last.
        addWidgetEnterAnimation(mCoinsTable, mCoinsTableInsidePosition, mCoinsTableOutsidePosition, 0.25f);
        if(mCoinFacebookWidget != null)
            addWidgetEnterAnimation(mCoinFacebookWidget, mCoinFacebookWidgetInsidePosition, mCoinFacebookWidgetOutsidePosition, 0.25f);
        addWidgetEnterAnimation(mDoubleMachineWidget, mDoubleMachineWidgetInsidePosition, mDoubleMachineWidgetOutsidePosition, 0.2f);
        addWidgetEnterAnimation(mCoinBoosterWidget, mCoinBoosterWidgetInsidePosition, mCoinBoosterWidgetOutsidePosition, 0.15f);
        addWidgetEnterAnimation(mCoinSuperWidget, mCoinSuperWidgetInsidePosition, mCoinSuperWidgetOutsidePosition, 0.15f);
        addWidgetEnterAnimation(mCoinMegaWidget, mCoinMegaWidgetInsidePosition, mCoinMegaWidgetOutsidePosition, 0.1f);
        addWidgetEnterAnimation(mCoinUltimateWidget, mCoinUltimateWidgetInsidePosition, mCoinUltimateWidgetOutsidePosition, 0.1f);
    }

    @Override
    public void showLeaveAnimation() {
        super.showLeaveAnimation();

        // On leaving, the title snaps to its inside position and moves out at once over 0.75 times
        // the duration, with no delay.
        mTitleLabel.setPosition(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y);
        mTitleLabel.addAction(Actions.sequence(
                Actions.moveTo(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y, getAnimationDuration() * 0.75f, Interpolation.circleIn)
        ));

        // Uses the same delays as the enter animation, so the lower packs leave first here as
        // well.
        addWidgetLeaveAnimation(mCoinsTable, mCoinsTableInsidePosition, mCoinsTableOutsidePosition, 0.25f);
        if(mCoinFacebookWidget != null)
            addWidgetLeaveAnimation(mCoinFacebookWidget, mCoinFacebookWidgetInsidePosition, mCoinFacebookWidgetOutsidePosition, 0.25f);
        addWidgetLeaveAnimation(mDoubleMachineWidget, mDoubleMachineWidgetInsidePosition, mDoubleMachineWidgetOutsidePosition, 0.2f);
        addWidgetLeaveAnimation(mCoinBoosterWidget, mCoinBoosterWidgetInsidePosition, mCoinBoosterWidgetOutsidePosition, 0.15f);
        addWidgetLeaveAnimation(mCoinSuperWidget, mCoinSuperWidgetInsidePosition, mCoinSuperWidgetOutsidePosition, 0.15f);
        addWidgetLeaveAnimation(mCoinMegaWidget, mCoinMegaWidgetInsidePosition, mCoinMegaWidgetOutsidePosition, 0.1f);
        addWidgetLeaveAnimation(mCoinUltimateWidget, mCoinUltimateWidgetInsidePosition, mCoinUltimateWidgetOutsidePosition, 0.1f);
    }

    /**
     * Placing the widget off-screen before the delay keeps it out of view until its move begins.
     * circleOut starts fast and settles into place over half the animation duration.
     */
    private void addWidgetEnterAnimation(Table widget, Vector2 insidePosition, Vector2 outsidePosition, float delay) {
        widget.setPosition(outsidePosition.x, outsidePosition.y);
        widget.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.moveTo(insidePosition.x, insidePosition.y, getAnimationDuration() * 0.5f, Interpolation.circleOut)
        ));
    }

     /**
      * Does not reset the position first; each widget moves from wherever it currently is to its
      * outside position.
      */
     private void addWidgetLeaveAnimation(Table widget, Vector2 insidePosition, Vector2 outsidePosition, float delay) {
        widget.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.moveTo(outsidePosition.x, outsidePosition.y, getAnimationDuration() * 0.5f, Interpolation.circleIn)
        ));
    }

    @Override
    public void showFromTransition() {
        // The balance is refreshed and the tables revalidated, so the layout reflects the new
        // label width before the screen shows.
        super.showFromTransition();
        updateCoins();
        mMainTable.validate();
        mCoinPacksTable.validate();
        mScrollPane.validate();
        mMainTable.validate();
    }

    @Override
    public void update() {

    }

    @Override
    public void draw() {

    }


    /**
     * Uses the default locale's pattern, which typically groups thousands, so 123343 would appear
     * as 123,343 in an English locale.
     */
    private DecimalFormat mNf = new DecimalFormat();
    /**
     * True only while the social offer is in the layout; updateCoins uses it so the rebuild
     * happens once.
     */
    private boolean mFacebookWidgetVisible = false;

    /**
     * Marks the double machine as bought when the Shop says so. Rebuilds the layout if the player
     * became a fan while the social offer was shown, then writes the formatted balance.
     */
    public void updateCoins() {
        if(Shop.getInstance().isCoinDoubleMachineBought()) {
            mDoubleMachineWidget.setBought();
        }
        if(Shop.getInstance().isFacebookFan() && mFacebookWidgetVisible) {
            mFacebookWidgetVisible = false;
            // Clearing the main table drops every row, and setupLayout recreates all widgets. The
            // social branch is now skipped because isFacebookFan is true.
            mMainTable.clear();
            // With the dialog nulled, handleBackButton and showFacebookLikePrompt both skip it
            // from now on.
            mFacebookDialog = null;
            setupLayout();
            initDesiredWidgetInsidePositions();
            initDesiredWidgetOutsidePositions();
        }
        mCoinsValue.setText(mNf.format(Shop.getInstance().getCoins()));
    }


    @Override
    public boolean handleBackButton() {
        // A true result from cancel consumes the back press, so the screen stays; otherwise the
        // next dialog and then the base screen get a turn.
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

    @Override
    public void dialogCanceled(SimpleDialog dialog) {

    }

    @Override
    public void dialogButtonClicked(SimpleDialog dialog, int button) {
        // Index 1 is the second button added to the social dialog (OK). Other buttons and the
        // no-internet dialog's single button fall through with no action.
        if(button == 1) {
            mGame.buttonClicked("buy_facebook_again", false);
            mRequestHandler.showFacebookFanpage();
            // Refreshes right away, so the layout is rebuilt if the Shop already reports fan
            // status.
            updateCoins();
        }
    }

    @Override
    public void dialogCheckboxClicked(SimpleDialog dialog, int index, boolean checked) {

    }

    public void becomeFacebookFan() {
        // Sends a GET to a public site only as a connectivity probe. Any response, whatever its
        // status, opens the fan page, and a transport failure shows the no-internet dialog.
        Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
        httpGet.setUrl("http://www.google.com");
        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                mRequestHandler.showFacebookFanpage();
            }

            @Override
            public void failed(Throwable t) {
                // The failure comes on the network thread; the stage is the render thread's.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mNoInternetDialog.show();
                    }
                });
            }
        });
    }

    /**
     * Both stay null unless setupLayout built the social offer.
     */
    private SimpleDialog mFacebookDialog;
    private SimpleDialog mNoInternetDialog;

    @Override
    public String getName() {
        return "coins";
    }
    /**
     * Plays the error sound and shows the like dialog. Does nothing once the dialog is gone, which
     * is when the player was a fan at build time or after the rebuild in updateCoins.
     */
    public void showFacebookLikePrompt() {
        if(mFacebookDialog != null) {
            SoundManager.getInstance().playSound(mAssetManager.get("sounds/error.wav", Sound.class));
            mFacebookDialog.show();
        }
    }
}
