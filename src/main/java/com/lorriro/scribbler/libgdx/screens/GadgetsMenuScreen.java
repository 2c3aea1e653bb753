/*
 * Runs the gadget shop screen: a title, two equip slots, a tilted coin counter with a get-coins
 * button, and a vertically scrolling list of six GadgetWidget entries with ids 0 to 5. init builds
 * the layout, records each actor's laid-out position as its inside position, derives an offscreen
 * outside position from it, then wires the get-coins button; the enter and leave animations slide
 * actors between those two points. Equipping goes through Shop; when Shop refuses, the screen
 * keeps the requesting widget in mGadgetWidgetToEuip and enables the slots until a slot click
 * swaps it in or the swap overlay is dismissed. A not-enough-coins dialog offers a jump to the
 * coins screen.
 */
package com.lorriro.scribbler.libgdx.screens;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.lorriro.libgdxcommon.LanguagesManager;
import com.lorriro.libgdxcommon.SoundManager;
import com.lorriro.scribbler.libgdx.BitmapFontFromAtlas;
import com.lorriro.scribbler.libgdx.Game;
import com.lorriro.scribbler.libgdx.Shop;
import com.lorriro.scribbler.libgdx.screens.widgets.GadgetWidget;
import com.lorriro.scribbler.libgdx.screens.widgets.SimpleDialog;
import com.lorriro.scribbler.libgdx.screens.widgets.SwapGadgetWidget;

import java.text.DecimalFormat;

public class GadgetsMenuScreen extends CommonMenuScreen implements SimpleDialog.SimpleDialogCallback {

    private Label mTitleLabel;
    private Label mCoinsValue;
    private TextButton mGetCoinsButton;
    private GadgetWidget mPineappleWidget;
    private GadgetWidget mMagnetWidget;
    private GadgetWidget mStarProtectorWidget;
    private GadgetWidget mOffroadWidget;
    private GadgetWidget mMegaStarProtectorWidget;
    private GadgetWidget mMegaOffroadWidget;

    /**
     * Each Inside/Outside pair holds one actor's final laid-out position and the offscreen point
     * it animates from and to; all start at (0,0) until init fills them.
     */
    Vector2 mTitleLabelInsidePosition = new Vector2();
    Vector2 mTitleLabelOutsidePosition = new Vector2();

    Vector2 mSlot0InsidePosition = new Vector2();
    Vector2 mSlot0OutsidePosition = new Vector2();

    Vector2 mSlot1InsidePosition = new Vector2();
    Vector2 mSlot1OutsidePosition = new Vector2();

    Vector2 mCoinsTableInsidePosition = new Vector2();
    Vector2 mCoinsTableOutsidePosition = new Vector2();

    Vector2 mPineappleWidgetInsidePosition = new Vector2();
    Vector2 mPineappleWidgetOutsidePosition = new Vector2();

    Vector2 mMagnetWidgetInsidePosition = new Vector2();
    Vector2 mMagnetWidgetOutsidePosition = new Vector2();

    Vector2 mStarProtectorWidgetInsidePosition = new Vector2();
    Vector2 mStarProtectorWidgetOutsidePosition = new Vector2();

    Vector2 mOffroadWidgetInsidePosition = new Vector2();
    Vector2 mOffroadWidgetOutsidePosition = new Vector2();

    Vector2 mMegaStarProtectorWidgetInsidePosition = new Vector2();
    Vector2 mMegaStarProtectorWidgetOutsidePosition = new Vector2();

    Vector2 mMegaOffroadWidgetInsidePosition = new Vector2();
    Vector2 mMegaOffroadWidgetOutsidePosition = new Vector2();

    /**
     * Default-locale DecimalFormat, so coin counts get that locale's grouping, for example 12345
     * shows as 12,345 under an English locale.
     */
    private DecimalFormat mNf = new DecimalFormat();

    Table mCoinsTable;

    /**
     * Index i of mSlots and mSlotImgs is equip slot i as numbered by Shop.getGadgetInSlot, and
     * both arrays are sized to the two slots.
     */
    Table[] mSlots = new Table[2];
    private Image[] mSlotImgs = new Image[2];

    Table mGadgetTable;
    ScrollPane mScrollPane;

    private SwapGadgetWidget mSwapGadgetWidget;

    SimpleDialog mNotEnoughCoinsDialog;

    /**
     * Widget waiting to be equipped while the swap overlay is shown; non-null only between
     * showSwapGadget and a slot click.
     */
    private GadgetWidget mGadgetWidgetToEuip;

    public GadgetsMenuScreen(Game game) {
        super(game);
    }

    @Override
    public void load(AssetManager assetManager) {
        // Each asset queued here is released by the matching unload call below, so the two lists
        // must change together.
        super.load(assetManager);

        mAssetManager.load("cabinsketch.fnt", BitmapFontFromAtlas.class);
        mAssetManager.load("cabinsketch64.fnt", BitmapFontFromAtlas.class);
        mAssetManager.load("cabinsketch80.fnt", BitmapFontFromAtlas.class);

        mAssetManager.load("sounds/error.wav", Sound.class);
        mAssetManager.load("sounds/coin.wav", Sound.class);
    }

    @Override
    public void unload() {
        super.unload();

        mAssetManager.unload("cabinsketch.fnt");
        mAssetManager.unload("cabinsketch64.fnt");
        mAssetManager.unload("cabinsketch80.fnt");

        mAssetManager.unload("sounds/error.wav");
        mAssetManager.unload("sounds/coin.wav");
    }

    @Override
    public void init() {
        super.init();

        // Order matters: positions can only be read after the layout exists, and
        // initDesiredWidgetOutsidePositions does not validate on its own, so it relies on the
        // validation done by the inside-position pass just before it.
        setupLayout();

        initDesiredWidgetInsidePositions();
        initDesiredWidgetOutsidePositions();

        initFunctionality();
    }

    private void setupLayout() {
        // Title and gadget slots layout
        Label.LabelStyle lLabelStyle = new Label.LabelStyle();
        lLabelStyle.font = mAssetManager.get("cabinsketch64.fnt");
        Label.LabelStyle lTitleLabelStyle = new Label.LabelStyle();
        lTitleLabelStyle.font = mAssetManager.get("cabinsketch80.fnt");

        mTitleLabel = new Label(LanguagesManager.getInstance().getString("gadgets"), lTitleLabelStyle);
        // The title takes the first of three columns, so later rows use colspan(3) to span the
        // title plus both slots.
        mMainTable.add(mTitleLabel).expandX().left().top();

        mSlots[0] = new Table();
        mSlots[0].setBackground(mSkin.getDrawable("nogadget"));
        mSlotImgs[0] = new Image();
        mSlots[0].add(mSlotImgs[0]);
        mMainTable.add(mSlots[0]).right().spaceRight(10);

        mSlots[1] = new Table();
        mSlots[1].setBackground(mSkin.getDrawable("nogadget"));
        mSlotImgs[1] = new Image();
        mSlots[1].add(mSlotImgs[1]);
        mMainTable.add(mSlots[1]).right();

        mMainTable.row();

        mCoinsTable = new Table();
        mCoinsTable.setBackground(mSkin.getDrawable("frame"));
        // The label text is replaced by updateCoins each time the screen is shown from a
        // transition.
        mCoinsValue = new Label("123343", lLabelStyle);
        mCoinsTable.add(mCoinsValue).left().spaceRight(10).padLeft(10);
        Image coinsImg = new Image();
        coinsImg.setDrawable(mSkin.getDrawable("coin64"));
        mCoinsTable.add(coinsImg).left();
        mGetCoinsButton = new TextButton(LanguagesManager.getInstance().getString("get_coins"), mTextBtnStyle);
        mCoinsTable.add(mGetCoinsButton).expandX().right();

        Table wrapperTable = new Table();
        wrapperTable.add(mCoinsTable).expandX().fillX();
        // Transform must be on for the rotation to affect drawing; the origin is the centre of the
        // coins table's preferred size, so the 3 degree tilt pivots about its middle.
        wrapperTable.setTransform(true);
        wrapperTable.rotate(3);
        wrapperTable.setOrigin(mCoinsTable.getPrefWidth() * 0.5f, mCoinsTable.getPrefHeight() * 0.5f);

        mMainTable.add(wrapperTable).colspan(3).spaceTop(60).expandX().fillX();

        mMainTable.row();

        mGadgetTable = new Table();
        mScrollPane = new ScrollPane(mGadgetTable);
        // Horizontal scrolling is disabled and vertical stays on, so the gadget list only scrolls
        // up and down.
        mScrollPane.setScrollingDisabled(true, false);
        mMainTable.add(mScrollPane).colspan(3).expandX().fillX().spaceTop(15);

        // The second argument is the gadget id that getGadgetWidget and updateEquipedGadgets map
        // back to this widget and its drawable; the number after the description is passed as 300
        // here and differs per gadget, and the two mega entries pass true where the others pass
        // false.
        mPineappleWidget = new GadgetWidget(this, 0, mSkin.getDrawable("ananas"), LanguagesManager.getInstance().getString("ananas_title"),
				LanguagesManager.getInstance().getString("ananas_description"), 300, false, mAssetManager, mSkin, mTextBtnStyle, mGame);
        mPineappleWidget.setAngle(-2);
        mGadgetTable.add(mPineappleWidget).expandX().fillX().spaceBottom(40);

        mGadgetTable.row();

        mMagnetWidget = new GadgetWidget(this, 1, mSkin.getDrawable("magnet"), LanguagesManager.getInstance().getString("magnet_title"),
				LanguagesManager.getInstance().getString("magnet_description"), 700, false, mAssetManager, mSkin, mTextBtnStyle, mGame);
        mMagnetWidget.setAngle(1);
        mGadgetTable.add(mMagnetWidget).expandX().fillX().spaceBottom(20);

        mGadgetTable.row();

        mStarProtectorWidget = new GadgetWidget(this, 2, mSkin.getDrawable("star"), LanguagesManager.getInstance().getString("starprotector_title"),
				LanguagesManager.getInstance().getString("starprotector_description"), 500, false, mAssetManager, mSkin, mTextBtnStyle, mGame);
        mStarProtectorWidget.setAngle(-1);
        mGadgetTable.add(mStarProtectorWidget).expandX().fillX().spaceBottom(50);

        mGadgetTable.row();

        mOffroadWidget = new GadgetWidget(this, 3, mSkin.getDrawable("offroad64"), LanguagesManager.getInstance().getString("offroad_title"),
				LanguagesManager.getInstance().getString("offroad_description"), 500, false, mAssetManager, mSkin, mTextBtnStyle, mGame);
        mOffroadWidget.setAngle(3);
        mGadgetTable.add(mOffroadWidget).expandX().fillX().spaceBottom(20);

        mGadgetTable.row();

        mMegaStarProtectorWidget = new GadgetWidget(this, 4, mSkin.getDrawable("mega_star"), LanguagesManager.getInstance().getString("mega_starprotector_title"),
				LanguagesManager.getInstance().getString("mega_starprotector_description"), 8000, true, mAssetManager, mSkin, mTextBtnStyle, mGame);
        mGadgetTable.add(mMegaStarProtectorWidget).expandX().fillX().spaceBottom(20);

        mGadgetTable.row();

        mMegaOffroadWidget = new GadgetWidget(this, 5, mSkin.getDrawable("mega_offroad"), LanguagesManager.getInstance().getString("mega_offroad_title"),
				LanguagesManager.getInstance().getString("mega_offroad_description"), 8000, true, mAssetManager, mSkin, mTextBtnStyle, mGame);
        mMegaOffroadWidget.setAngle(-2);
        // The bottom padding of mAdsSpaceBottom plus 30 leaves room under the last entry so it can
        // be scrolled clear of the screen's bottom space.
        mGadgetTable.add(mMegaOffroadWidget).expandX().fillX().padBottom(mAdsSpaceBottom + 30).fill();


        mSwapGadgetWidget = new SwapGadgetWidget(mStage, mSkin, mAssetManager);
        // The overlay starts untouchable so it does not catch input while hidden; showSwapGadget
        // turns it on.
        mSwapGadgetWidget.setTouchable(Touchable.disabled);

        // While a swap is pending, clicking a slot replaces the gadget in that slot
        for (int i = 0; i < mSlots.length; i++) {
            // Copied into a final local so each listener remembers which slot index it belongs to.
            final int lSlot = i;
            mSlots[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Slots only become touchable during a pending swap, and this check also
                    // ignores clicks when nothing is waiting to be equipped.
                    if (mGadgetWidgetToEuip != null) {
                        mGame.buttonClicked("swap_gadget");
                        // The current occupant of the clicked slot is unequipped first so Shop has
                        // a free slot when the pending widget is equipped next.
                        unequip(getGadgetWidget(Shop.getInstance().getGadgetInSlot(lSlot)));
                        equip(mGadgetWidgetToEuip);
                        // Closing mirrors showSwapGadget in reverse: slots and overlay are made
                        // untouchable again and the pending widget is cleared.
                        for (int i = 0; i < mSlots.length; i++) {
                            mSlots[i].setTouchable(Touchable.disabled);
                        }
                        mSwapGadgetWidget.hide();
                        mSwapGadgetWidget.setTouchable(Touchable.disabled);
                        mGadgetWidgetToEuip = null;
                    }
                }
            });
        }

        // Clicking the overlay itself dismisses the swap without changing any slot.
        mSwapGadgetWidget.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                mGame.buttonClicked("hide_swap_gadget");
                for (int i = 0; i < mSlots.length; i++) {
                    mSlots[i].setTouchable(Touchable.disabled);
                }
                mSwapGadgetWidget.hide();
                mSwapGadgetWidget.setTouchable(Touchable.disabled);
            }
        });

        mNotEnoughCoinsDialog = new SimpleDialog(LanguagesManager.getInstance().getString("not_enough_coins_title"), LanguagesManager.getInstance().getString("not_enough_coins_message"), this, mStage, mSkin, mAssetManager);
        mNotEnoughCoinsDialog.addButton(LanguagesManager.getInstance().getString("not_enough_coins_no"));
        mNotEnoughCoinsDialog.addButton(LanguagesManager.getInstance().getString("not_enough_coins_yes"));
    }

    /**
     * Tries to equip through Shop; a false result means no slot was taken, so the swap overlay
     * opens. Both the slot images and the widget are refreshed either way so they match Shop's
     * state.
     */
    public void equip(GadgetWidget gadgetWidget) {
		int gadget = gadgetWidget.getGadgetId();
		if (!Shop.getInstance().equip(gadget)) {
			showSwapGadget(gadgetWidget);
		}
		updateEquipedGadgets();
		gadgetWidget.update();
	}

	/**
	 * Records the widget before enabling the slots so a slot click always finds the widget it
	 * should equip.
	 */
	private void showSwapGadget(GadgetWidget gadgetWidget) {
		mSwapGadgetWidget.show();
		mGadgetWidgetToEuip = gadgetWidget;
		for (int i = 0; i < mSlots.length; i++) {
            mSlots[i].setTouchable(Touchable.enabled);
        }
		mSwapGadgetWidget.setTouchable(Touchable.enabled);
	}

    /**
     * Inverse of the ids given to the GadgetWidget constructors in setupLayout; any other id,
     * including the -1 Shop returns for an empty slot, yields null.
     */
    protected GadgetWidget getGadgetWidget(int gadgetId) {
        GadgetWidget gadgetWidget;
        switch (gadgetId) {
            case 0:
                gadgetWidget = mPineappleWidget;
                break;
            case 1:
                gadgetWidget = mMagnetWidget;
                break;
            case 2:
                gadgetWidget = mStarProtectorWidget;
                break;
            case 3:
                gadgetWidget = mOffroadWidget;
                break;
            case 4:
                gadgetWidget = mMegaStarProtectorWidget;
                break;
            case 5:
                gadgetWidget = mMegaOffroadWidget;
                break;
            default:
                gadgetWidget = null;
        }
        return gadgetWidget;
    }

	/**
	 * Removes the gadget through Shop, then redraws the slot images and the widget, the same
	 * refresh order equip uses.
	 */
	public void unequip(GadgetWidget gadgetWidget) {
		int gadget = gadgetWidget.getGadgetId();
		Shop.getInstance().unequip(gadget);
		updateEquipedGadgets();
		gadgetWidget.update();
	}

    /**
     * Title and slots move straight up by their own height. The other actors alternate sides: the
     * left-side formula gives x = -parentX - width - 20, so with parentX 40 and width 400 x
     * becomes -460 and the right edge sits 20 units left of the parent's origin; the right-side
     * one gives 460 for the same numbers.
     */
    private void initDesiredWidgetOutsidePositions() {
        mTitleLabelOutsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY() + mTitleLabel.getHeight());
        mSlot0OutsidePosition.set(mSlots[0].getX(), mSlots[0].getY() + mSlots[0].getHeight());
        mSlot1OutsidePosition.set(mSlots[1].getX(), mSlots[1].getY() + mSlots[1].getHeight());
        mCoinsTableOutsidePosition.set(-mCoinsTable.getParent().getX() - mCoinsTable.getWidth() - 20, mCoinsTable.getY());
        mPineappleWidgetOutsidePosition.set(mPineappleWidget.getParent().getX() + mPineappleWidget.getWidth() + 20, mPineappleWidget.getY());
        mMagnetWidgetOutsidePosition.set(-mMagnetWidget.getParent().getX() - mMagnetWidget.getWidth() - 20, mMagnetWidget.getY());
        mStarProtectorWidgetOutsidePosition.set(mStarProtectorWidget.getParent().getX() + mStarProtectorWidget.getWidth() + 20, mStarProtectorWidget.getY());
        mOffroadWidgetOutsidePosition.set(-mOffroadWidget.getParent().getX() - mOffroadWidget.getWidth() - 20, mOffroadWidget.getY());
        mMegaStarProtectorWidgetOutsidePosition.set(mMegaStarProtectorWidget.getParent().getX() + mMegaStarProtectorWidget.getWidth() + 20, mMegaStarProtectorWidget.getY());
        mMegaOffroadWidgetOutsidePosition.set(-mMegaOffroadWidget.getParent().getX() - mMegaOffroadWidget.getWidth() - 20, mMegaOffroadWidget.getY());
    }

    private void initDesiredWidgetInsidePositions() {
        // The main table is validated before and after its nested tables so the scroll pane's size
        // and the inner layout settle; reading positions before layout would record the initial
        // zeros.
        mMainTable.validate();
        mGadgetTable.validate();
        mScrollPane.validate();
        mMainTable.validate();

        mTitleLabelInsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY());
        mSlot0InsidePosition.set(mSlots[0].getX(), mSlots[0].getY());
        mSlot1InsidePosition.set(mSlots[1].getX(), mSlots[1].getY());
        mCoinsTableInsidePosition.set(mCoinsTable.getX(), mCoinsTable.getY());
        mPineappleWidgetInsidePosition.set(mPineappleWidget.getX(), mPineappleWidget.getY());
        mMagnetWidgetInsidePosition.set(mMagnetWidget.getX(), mMagnetWidget.getY());
        mStarProtectorWidgetInsidePosition.set(mStarProtectorWidget.getX(), mStarProtectorWidget.getY());
        mOffroadWidgetInsidePosition.set(mOffroadWidget.getX(), mOffroadWidget.getY());
        mMegaStarProtectorWidgetInsidePosition.set(mMegaStarProtectorWidget.getX(), mMegaStarProtectorWidget.getY());
        mMegaOffroadWidgetInsidePosition.set(mMegaOffroadWidget.getX(), mMegaOffroadWidget.getY());
    }

    @Override
    public void showEnterAnimation() {
        super.showEnterAnimation();

        // Title and slots drop from above with a bouncing ease over 1.5 times the base duration,
        // their delays staggered at 0.05, 0.15 and 0.25 seconds.
        mTitleLabel.setPosition(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y);
        mTitleLabel.addAction(Actions.sequence(Actions.delay(0.05f), Actions.moveTo(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y, getAnimationDuration() * 1.5f, Interpolation.bounceOut)));

        mSlots[0].setPosition(mSlot0OutsidePosition.x, mSlot0OutsidePosition.y);
        mSlots[0].addAction(Actions.sequence(Actions.delay(0.25f), Actions.moveTo(mSlot0InsidePosition.x, mSlot0InsidePosition.y, getAnimationDuration() * 1.5f, Interpolation.bounceOut)));

        mSlots[1].setPosition(mSlot1OutsidePosition.x, mSlot1OutsidePosition.y);
        mSlots[1].addAction(Actions.sequence(Actions.delay(0.15f), Actions.moveTo(mSlot1InsidePosition.x, mSlot1InsidePosition.y, getAnimationDuration() * 1.5f, Interpolation.bounceOut)));

        // The other actors slide in from the side with staggered delays growing down the list,
        // from 0.1 to 0.25 seconds.
        addWidgetEnterAnimation(mCoinsTable, mCoinsTableInsidePosition, mCoinsTableOutsidePosition, 0.1f);
        addWidgetEnterAnimation(mPineappleWidget, mPineappleWidgetInsidePosition, mPineappleWidgetOutsidePosition, 0.1f);
        addWidgetEnterAnimation(mMagnetWidget, mMagnetWidgetInsidePosition, mMagnetWidgetOutsidePosition, 0.15f);
        addWidgetEnterAnimation(mStarProtectorWidget, mStarProtectorWidgetInsidePosition, mStarProtectorWidgetOutsidePosition, 0.15f);
        addWidgetEnterAnimation(mOffroadWidget, mOffroadWidgetInsidePosition, mOffroadWidgetOutsidePosition, 0.2f);
        addWidgetEnterAnimation(mMegaStarProtectorWidget, mMegaStarProtectorWidgetInsidePosition, mMegaStarProtectorWidgetOutsidePosition, 0.2f);
        addWidgetEnterAnimation(mMegaOffroadWidget, mMegaOffroadWidgetInsidePosition, mMegaOffroadWidgetOutsidePosition, 0.25f);
    }

    @Override
    public void showLeaveAnimation() {
        super.showLeaveAnimation();

        // Title and slots snap to their inside point first so the exit always starts from the
        // laid-out spot, then rise over 0.75 times the base duration.
        mTitleLabel.setPosition(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y);
        mTitleLabel.addAction(Actions.sequence(Actions.moveTo(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y, getAnimationDuration() * 0.75f, Interpolation.circleIn)));

        mSlots[0].setPosition(mSlot0InsidePosition.x, mSlot0InsidePosition.y);
        mSlots[0].addAction(Actions.sequence(Actions.moveTo(mSlot0OutsidePosition.x, mSlot0OutsidePosition.y, getAnimationDuration() * 0.75f, Interpolation.circleIn)));

        mSlots[1].setPosition(mSlot1InsidePosition.x, mSlot1InsidePosition.y);
        mSlots[1].addAction(Actions.sequence(Actions.moveTo(mSlot1OutsidePosition.x, mSlot1OutsidePosition.y, getAnimationDuration() * 0.75f, Interpolation.circleIn)));

        // Leave delays run in reverse, so the lower entries move out first and the coins table
        // last.
        addWidgetLeaveAnimation(mCoinsTable, mCoinsTableInsidePosition, mCoinsTableOutsidePosition, 0.25f);
        addWidgetLeaveAnimation(mPineappleWidget, mPineappleWidgetInsidePosition, mPineappleWidgetOutsidePosition, 0.2f);
        addWidgetLeaveAnimation(mMagnetWidget, mMagnetWidgetInsidePosition, mMagnetWidgetOutsidePosition, 0.2f);
        addWidgetLeaveAnimation(mStarProtectorWidget, mStarProtectorWidgetInsidePosition, mStarProtectorWidgetOutsidePosition, 0.15f);
        addWidgetLeaveAnimation(mOffroadWidget, mOffroadWidgetInsidePosition, mOffroadWidgetOutsidePosition, 0.15f);
        addWidgetLeaveAnimation(mMegaStarProtectorWidget, mMegaStarProtectorWidgetInsidePosition, mMegaStarProtectorWidgetOutsidePosition, 0.1f);
        addWidgetLeaveAnimation(mMegaOffroadWidget, mMegaOffroadWidgetInsidePosition, mMegaOffroadWidgetOutsidePosition, 0.1f);

    }

    private void addWidgetEnterAnimation(Table widget, Vector2 insidePosition, Vector2 outsidePosition, float delay) {
        // The widget is placed offscreen before the delay starts, so it stays out of view until
        // its own slide begins.
        widget.setPosition(outsidePosition.x, outsidePosition.y);
        widget.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(insidePosition.x, insidePosition.y, getAnimationDuration() * 0.5f, Interpolation.circleOut)));
    }

    /**
     * Unlike the enter version, the start position is not reset, so the slide begins from wherever
     * the widget currently is.
     */
    private void addWidgetLeaveAnimation(Table widget, Vector2 insidePosition, Vector2 outsidePosition, float delay) {
        widget.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(outsidePosition.x, outsidePosition.y, getAnimationDuration() * 0.5f, Interpolation.circleIn)));
    }

    @Override
    public void showFromTransition() {
        super.showFromTransition();

        // Coins and slot images are refreshed from Shop on every entry since other screens may
        // have changed them, then the layout is revalidated.
        updateCoins();
        updateEquipedGadgets();

        mMainTable.validate();
        mGadgetTable.validate();
        mScrollPane.validate();
        mMainTable.validate();
    }

    /**
     * Reads both Shop slots and sets each slot image; -1 clears it, and an id outside 0 to 5
     * matches no case and leaves the previous image.
     */
    private void updateEquipedGadgets() {
		for (int i = 0; i < 2; i++) {
			int gadget = Shop.getInstance().getGadgetInSlot(i);
			switch (gadget) {
			case -1:
				mSlotImgs[i].setDrawable(null);
				break;
			case 0:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("ananas"));
				break;
			case 1:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("magnet"));
				break;
			case 2:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("star"));
				break;
			case 3:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("offroad64"));
				break;
			case 4:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("mega_star"));
				break;
			case 5:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("mega_offroad"));
				break;
			}
		}
	}

    public void updateCoins() {
		// Formats the current Shop coin count with mNf.
		mCoinsValue.setText(mNf.format(Shop.getInstance().getCoins()));
	}

    private void initFunctionality() {
        // The click is reported through mGame.buttonClicked before the coins screen is shown.
        mGetCoinsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mGame.buttonClicked("getcoins");
                mGame.showScreen(mGame.mCoinsMenuScreen);
            }
        });
    }

    @Override
    public String getName() {
        return "gadgets";
    }

    @Override
    public void update() {
    }

    @Override
    public void draw() {
    }

    @Override
    public boolean handleBackButton() {
        // Back is consumed here unless neither the swap overlay nor the dialog reacts, in which
        // case the parent class decides.
        boolean handled = true;
        // An open swap overlay is closed the same way as clicking it, without equipping anything.
        if (mSwapGadgetWidget.isActive()){
        	mGame.buttonClicked("hide_swap_gadget");
            for (int i = 0; i < mSlots.length; i++) {
                mSlots[i].setTouchable(Touchable.disabled);
            }
        	mSwapGadgetWidget.hide();
        	mSwapGadgetWidget.setTouchable(Touchable.disabled);
        } else {
            // Only when cancel reports that it did not handle the press does back fall through to
            // the parent class.
            if (!mNotEnoughCoinsDialog.cancel()) {
                handled = super.handleBackButton();
            }
        }

        return handled;
    }

    public void notEnoughCoins() {
        // Plays the error sound loaded in load and opens the dialog built in setupLayout.
        SoundManager.getInstance().playSound(mAssetManager.get("sounds/error.wav", Sound.class));
        mNotEnoughCoinsDialog.show();
    }

    @Override
    public void dialogButtonClicked(SimpleDialog dialog, int button) {
        // Buttons are indexed in the order added in setupLayout, so 0 is the no button and 1 the
        // yes button that opens the coins screen.
        if (button == 1) {
            mGame.buttonClicked("notenoughcoins_getcoins", false);
            mGame.showScreen(mGame.mCoinsMenuScreen);
        }
    }

    @Override
    public void dialogCanceled(SimpleDialog dialog) {
    }

    @Override
    public void dialogCheckboxClicked(SimpleDialog dialog, int id, boolean checked) {
    }
}
