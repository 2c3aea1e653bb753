/*
 * Builds and runs the gadget shop menu: a header with a title button and two equip slots, a tilted
 * coins bar with a button to the coin screen, and a vertically scrolling list of six gadget
 * widgets with a hint row between the second and third. init lays out the widgets, reads each
 * one's resting position and derives a start point above or to one side, and those pairs drive the
 * enter and leave slide animations. Equip state lives in the Shop singleton; equip and unequip
 * change it and then redraw both slot images from it. When Shop refuses an equip, a swap overlay
 * arms the two slots so the next slot tap replaces that slot's gadget, and the back button first
 * closes any open overlay or dialog before leaving the screen.
 */
package com.lorriro.scribbler.screens;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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
import com.lorriro.scribbler.BitmapFontFromAtlas;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.handlers.IRequestHandler;
import com.lorriro.scribbler.screens.widgets.GadgetWidget;
import com.lorriro.scribbler.screens.widgets.NeedMoreCoinsDialog;
import com.lorriro.scribbler.screens.widgets.SamsungGiftDialog;
import com.lorriro.scribbler.screens.widgets.SimpleDialog;
import com.lorriro.scribbler.screens.widgets.SwapGadgetWidget;

import java.text.DecimalFormat;

/**
 * Screen whose equip, unequip and notEnoughCoins methods are public; each GadgetWidget is handed
 * this screen when it is constructed.
 */
public class GadgetsMenuScreen extends CommonMenuScreen implements SimpleDialog.SimpleDialogCallback
{
	/**
	 * Rows of gadget widgets plus the hint row; it is the content of mScrollPane.
	 */
	Table							mGadgetTable;
	Table							mCoinsTable;
	ScrollPane						mScrollPane;
	/**
	 * Created once at the end of setupLayout; updateCoins reads it, so updateCoins must not run
	 * before setupLayout.
	 */
	NeedMoreCoinsDialog				mNeedMoreCoinsDialog;

	private TextButton				mTitleLabel;
	/**
	 * The two equip slots, indexed 0 and 1 like Shop.getGadgetInSlot. Each is a table with the
	 * "nogadget" background whose single Image child, kept in mSlotImgs, shows the equipped gadget
	 * or nothing.
	 */
	Table[]							mSlots	= new Table[2];
	private Image[]					mSlotImgs = new Image[2];
	/**
	 * Each Inside/Outside pair holds one actor's laid-out position and the point it slides from on
	 * enter and to on leave. Inside values are read from the validated layout in init, and outside
	 * values are derived from that same layout.
	 */
	Vector2							mTitleLabelInsidePosition = new Vector2();
	Vector2							mTitleLabelOutsidePosition = new Vector2();
	Vector2							mSlot0InsidePosition = new Vector2();
	Vector2							mSlot0OutsidePosition = new Vector2();
	Vector2							mSlot1InsidePosition = new Vector2();
	Vector2							mSlot1OutsidePosition = new Vector2();
	Vector2							mCoinsTableInsidePosition = new Vector2();
	Vector2							mCoinsTableOutsidePosition = new Vector2();
	Vector2							mPineappleWidgetInsidePosition = new Vector2();
	Vector2							mPineappleWidgetOutsidePosition = new Vector2();
	Vector2							mMagnetWidgetInsidePosition = new Vector2();
	Vector2							mMagnetWidgetOutsidePosition = new Vector2();
	Vector2							mConsumableHintInsidePosition = new Vector2();
	Vector2							mConsumableHintOutsidePosition = new Vector2();
	Vector2							mStarProtectorWidgetInsidePosition = new Vector2();
	Vector2							mStarProtectorWidgetOutsidePosition = new Vector2();
	Vector2							mOffroadWidgetInsidePosition = new Vector2();
	Vector2							mOffroadWidgetOutsidePosition = new Vector2();
	Vector2							mMegaStarProtectorWidgetInsidePosition = new Vector2();
	Vector2							mMegaStarProtectorWidgetOutsidePosition = new Vector2();
	Vector2							mMegaOffroadWidgetInsidePosition = new Vector2();
	Vector2							mMegaOffroadWidgetOutsidePosition = new Vector2();
	
	private GadgetWidget			mPineappleWidget;
	private GadgetWidget			mMagnetWidget;
	private GadgetWidget			mStarProtectorWidget;
	private GadgetWidget			mOffroadWidget;
	private GadgetWidget			mMegaStarProtectorWidget;
	private GadgetWidget			mMegaOffroadWidget;
	private Label					mCoinsValue;
	private Label					mConsumableHint;
	private Table					mConsumableHintTable;

	private TextButton				mGetCoinsButton;
	private SwapGadgetWidget		mSwapGadgetWidget;
	/**
	 * Gadget waiting for a slot while the swap overlay is open; null means no swap is pending and
	 * slot taps do nothing.
	 */
	private GadgetWidget			mGadgetWidgetToEuip;
	/**
	 * Default-locale DecimalFormat, so the coin count is shown with grouping, for example 123343
	 * becoming 123,343 under a US English locale.
	 */
	private DecimalFormat			mNf		= new DecimalFormat();
	private IRequestHandler			mRequestHandler;
	/**
	 * Stays null unless the gift dialog was shown during init; handleBackButton checks it first.
	 */
	private SamsungGiftDialog		samsungGiftDialog;
	
	public GadgetsMenuScreen(Game game, IRequestHandler requestHandler)
	{
		super(game);
		mRequestHandler = requestHandler;
	}
	
	@Override
	public String getName()
	{
		return "gadgets";
	}

	/**
	 * Queues the three font sizes and two sounds. setupLayout fetches the fonts with get(), so
	 * loading must have finished before init runs. The keys must match the ones in unload exactly.
	 */
	@Override
	public void load(Game game)
	{
		super.load(game);
		game.getAssetManager().load("cabinsketch.fnt", BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch64.fnt", BitmapFontFromAtlas.class);
		game.getAssetManager().load("cabinsketch80.fnt", BitmapFontFromAtlas.class);
		game.getAssetManager().load("sounds/error.wav", Sound.class);
		game.getAssetManager().load("sounds/coin.wav", Sound.class);
	}
	
	@Override
	public void unload()
	{
		super.unload();
		game.getAssetManager().unload("cabinsketch.fnt");
		game.getAssetManager().unload("cabinsketch64.fnt");
		game.getAssetManager().unload("cabinsketch80.fnt");
		game.getAssetManager().unload("sounds/error.wav");
		game.getAssetManager().unload("sounds/coin.wav");
	}

	/**
	 * Order matters: setupLayout creates every widget the gift step equips, and the
	 * inside-position step validates the layout whose widths and heights the outside-position step
	 * then reads.
	 */
	@Override
	public void init()
	{	
		super.init();
		setupLayout();
		if (game.isSamsungVersion())
			giveSamsungGift();
		initDesiredWidgetInsidePositions();
		initDesiredWidgetOutsidePositions();
		initFunctionality();
	}

	/**
	 * Guarded by the game's got-gift flag: returns at once if it is set, otherwise shows the
	 * dialog, grants the gift in Shop, equips the pineapple and mega offroad gadgets, and sets the
	 * flag last.
	 */
	private void giveSamsungGift()
	{
		if (game.isGotSamsungGift())
			return;
		samsungGiftDialog = new SamsungGiftDialog(mStage, mSkin, game.getAssetManager(), mGame);
		samsungGiftDialog.show();
		Shop.getInstance().giveSamsungGift();
		equip(mPineappleWidget);
		equip(mMegaOffroadWidget);
		mPineappleWidget.update();
		mMegaOffroadWidget.update();
		game.setGotSamsungGift();
	}

	private void setupLayout()
	{
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = (BitmapFont) game.getAssetManager().get("cabinsketch64.fnt");
		final TextButton.TextButtonStyle bigTitleBtnStyle = new TextButton.TextButtonStyle();
		bigTitleBtnStyle.font = (BitmapFont) game.getAssetManager().get("cabinsketch80.fnt");
		mTitleLabel = new TextButton(game.getLanguagesManager().getString("gadgets_head"), bigTitleBtnStyle);
		// The title is a TextButton so that tapping it acts like the back button through the
		// screen manager.
		mMainTable.add(mTitleLabel).expandX().left().top();
		mTitleLabel.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				mGame.getScreenManager().handleBackButton();
			}
		});
		
		mSlots[0] = new Table();
		mSlots[0].setBackground(mSkin.getDrawable("nogadget"));
		mSlotImgs[0] = new Image();
		mSlots[0].add(mSlotImgs[0]);
		// The first slot keeps 10 units of space on its right, separating it from the second slot.
		mMainTable.add(mSlots[0]).right().spaceRight(10);

		mSlots[1] = new Table();
		mSlots[1].setBackground(mSkin.getDrawable("nogadget"));
		mSlotImgs[1] = new Image();
		mSlots[1].add(mSlotImgs[1]);
		mMainTable.add(mSlots[1]).right();
		
		mMainTable.row();
		mCoinsTable = new Table();
		mCoinsTable.setBackground(mSkin.getDrawable("framewhite"));
		// The placeholder text is replaced by updateCoins when the screen is shown.
		mCoinsValue = new Label("123343", labelStyle);
		mCoinsTable.add(mCoinsValue).left().spaceRight(10).padLeft(10);
		Image coin = new Image();
		coin.setDrawable(mSkin.getDrawable("coin64"));
		mCoinsTable.add(coin).left();
		mGetCoinsButton = new TextButton(game.getLanguagesManager().getString("get_coins"), mGreenTextBtnStyle);
		mCoinsTable.add(mGetCoinsButton).expandX().right();
		// The coins table is wrapped so the wrapper can be rotated by 1 degree. setTransform(true)
		// is needed for a Table to draw rotated, and the origin comes from the coins table's
		// preferred size so it turns about its middle.
		Table wrapperTable = new Table();
		wrapperTable.add(mCoinsTable).expandX().fillX();
		wrapperTable.setTransform(true);
		wrapperTable.setRotation(1);
		wrapperTable.setOrigin(mCoinsTable.getPrefWidth()*0.5f, mCoinsTable.getPrefHeight()*0.5f);
		// colspan 3 spans the title cell and both slot cells of the row above.
		mMainTable.add(wrapperTable).colspan(3).spaceTop(60).expandX().fillX();
		
		mMainTable.row();
		
		mGadgetTable = new Table();
		
		
		mScrollPane = new ScrollPane(mGadgetTable);
		// Horizontal scrolling is off and vertical is on, so the gadget list only moves up and
		// down.
		mScrollPane.setScrollingDisabled(true, false);
		mMainTable.add(mScrollPane).colspan(3).expandX().fillX().spaceTop(15);
		
		// Each GadgetWidget gets its Shop id, icon, localized title and description, cost, and a
		// boolean that is true only for the two mega gadgets. The setAngle values alternate in
		// sign, so neighbouring rows lean different ways.
		mPineappleWidget = new GadgetWidget(this, Shop.ANANAS, mSkin.getDrawable("ananas"), game.getLanguagesManager().getString("ananas_title"), game.getLanguagesManager().getString("ananas_description"), Shop.ANANAS_COSTS, false, game.getAssetManager(), mSkin, mGreenTextBtnStyle, mYellowTextBtnStyle, mGame);
		mPineappleWidget.setAngle(-1);
		mGadgetTable.add(mPineappleWidget).expandX().fillX().spaceBottom(40);

		mGadgetTable.row();
		mMagnetWidget = new GadgetWidget(this, Shop.MAGNET, mSkin.getDrawable("magnet"), game.getLanguagesManager().getString("magnet_title"), game.getLanguagesManager().getString("magnet_description"), Shop.MAGNET_COSTS, false, game.getAssetManager(), mSkin, mGreenTextBtnStyle, mYellowTextBtnStyle, mGame);
		mMagnetWidget.setAngle(0.5f);
		mGadgetTable.add(mMagnetWidget).expandX().fillX().spaceBottom(20);
		
		mGadgetTable.row();
		Label.LabelStyle consumableHintStyle = new Label.LabelStyle();
		consumableHintStyle.font = (BitmapFont) game.getAssetManager().get("cabinsketch.fnt");
		consumableHintStyle.fontColor = new Color(0, 0, 0, 1);
		consumableHintStyle.background = mSkin.getDrawable("gadgetsbg");
		mConsumableHint = new Label(game.getLanguagesManager().getString("consumable_hint"), consumableHintStyle);
		mConsumableHint.setWrap(true);
		mConsumableHintTable = new Table();
		mConsumableHintTable.add(mConsumableHint).fillX().left().expandX();
		mGadgetTable.add(mConsumableHintTable).expandX().fillX();
		
		mGadgetTable.row();
		mStarProtectorWidget = new GadgetWidget(this, Shop.STAR_PROTECTOR, mSkin.getDrawable("star"), game.getLanguagesManager().getString("starprotector_title"), game.getLanguagesManager().getString("starprotector_description"), Shop.STAR_PROTECTOR_COSTS, false, game.getAssetManager(), mSkin, mGreenTextBtnStyle, mYellowTextBtnStyle, mGame);
		mStarProtectorWidget.setAngle(-0.5f);
		mGadgetTable.add(mStarProtectorWidget).expandX().fillX().spaceBottom(50);
		
		mGadgetTable.row();
		mOffroadWidget = new GadgetWidget(this, Shop.OFFROAD, mSkin.getDrawable("offroad64"), game.getLanguagesManager().getString("offroad_title"), game.getLanguagesManager().getString("offroad_description"), Shop.OFFROAD_COSTS, false, game.getAssetManager(), mSkin, mGreenTextBtnStyle, mYellowTextBtnStyle, mGame);
		mOffroadWidget.setAngle(1);
		mGadgetTable.add(mOffroadWidget).expandX().fillX().spaceBottom(20);
		
		mGadgetTable.row();
		mMegaStarProtectorWidget = new GadgetWidget(this, Shop.MEGA_STAR_PROTECTOR, mSkin.getDrawable("mega_star"), game.getLanguagesManager().getString("mega_starprotector_title"), game.getLanguagesManager().getString("mega_starprotector_description"), Shop.MEGA_STAR_PROTECTOR_COSTS, true, game.getAssetManager(), mSkin, mGreenTextBtnStyle, mYellowTextBtnStyle, mGame);
		mGadgetTable.add(mMegaStarProtectorWidget).expandX().fillX().spaceBottom(20);
		
		mGadgetTable.row();
		mMegaOffroadWidget = new GadgetWidget(this, Shop.MEGA_OFFROAD, mSkin.getDrawable("mega_offroad"), game.getLanguagesManager().getString("mega_offroad_title"), game.getLanguagesManager().getString("mega_offroad_description"), Shop.MEGA_OFFROAD_COSTS, true, game.getAssetManager(), mSkin, mGreenTextBtnStyle, mYellowTextBtnStyle, mGame);
		mMegaOffroadWidget.setAngle(-2f);
		// The last row's bottom padding includes mAdsSpaceBottom, so the list can scroll its final
		// widget above that reserved space.
		mGadgetTable.add(mMegaOffroadWidget).expandX().fillX().padBottom(mAdsSpaceBottom+40).fill();
		
		// The swap overlay starts untouchable; showSwapGadget turns touch on, and every path that
		// closes it turns touch off again.
		mSwapGadgetWidget = new SwapGadgetWidget(game, mStage, mSkin, game.getAssetManager());
		mSwapGadgetWidget.setTouchable(Touchable.disabled);
		
		for (int i = 0; i < 2; ++i)
		{
			// Copied into a final local so each listener keeps its own slot index.
			final int slotIndex = i;
			mSlots[i].addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);
					// Slots only become touchable while a swap is pending, and this check ignores
					// any tap that arrives with no widget waiting.
					if (mGadgetWidgetToEuip == null)
						return;
					mGame.buttonClicked("swap_gadget");
					// Frees the tapped slot first by unequipping the gadget Shop reports in it, so
					// the following equip has a place to go.
					unequip(getGadgetWidget(Shop.getInstance().getGadgetInSlot(slotIndex)));
					equip(mGadgetWidgetToEuip);
					// Closing the swap: both slots and the overlay stop taking touch, then the
					// pending widget is cleared.
					for (int i = 0; i < 2; ++i)
					{
						mSlots[i].setTouchable(Touchable.disabled);
					}
					mSwapGadgetWidget.hide();
					mSwapGadgetWidget.setTouchable(Touchable.disabled);
					mGadgetWidgetToEuip = null;
				}
			});
		}
		
		// Tapping the overlay itself cancels the swap without any change in Shop.
		mSwapGadgetWidget.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				mGame.buttonClicked("hide_swap_gadget");
				for (int i = 0; i < 2; ++i)
				{
					mSlots[i].setTouchable(Touchable.disabled);
				}
				mSwapGadgetWidget.hide();
				mSwapGadgetWidget.setTouchable(Touchable.disabled);
			}
		});
		
		// The dialog shown by notEnoughCoins and closed by the back button.
		mNeedMoreCoinsDialog = new NeedMoreCoinsDialog(mStage, mSkin, game.getAssetManager(), mGame, mRequestHandler, null);
	}

	/**
	 * Refreshes the slot images and the widget on every path, whether the gadget was already
	 * equipped, newly equipped, or left waiting for a swap.
	 */
	public void equip(GadgetWidget widget)
	{
		int gadgetId = widget.getGadgetId();
		// The second if is the body of the first, so Shop.equip runs only for a gadget that is not
		// yet equipped, and a false result opens the swap picker with this widget pending.
		if (!Shop.getInstance().isGadgetEquiped(gadgetId))
		if (!Shop.getInstance().equip(gadgetId))
		{
			showSwapGadget(widget);
		}
		updateEquipedGadgets();
		widget.update();
	}

	/**
	 * Arms the swap: remembers the widget, and lets both slots and the overlay take touch so
	 * either a slot tap or an overlay tap ends it.
	 */
	private void showSwapGadget(GadgetWidget widget)
	{
		mSwapGadgetWidget.show();
		mGadgetWidgetToEuip = widget;
		for (int i = 0; i < 2; ++i)
		{
			mSlots[i].setTouchable(Touchable.enabled);
		}
		mSwapGadgetWidget.setTouchable(Touchable.enabled);
	}

	/**
	 * Maps a Shop gadget id to its widget; Shop.EMPTY or any other id gives null.
	 */
	protected GadgetWidget getGadgetWidget(int gadgetId)
	{
		switch (gadgetId)
		{
		case Shop.ANANAS:
			return mPineappleWidget;
		case Shop.MAGNET:
			return mMagnetWidget;
		case Shop.STAR_PROTECTOR:
			return mStarProtectorWidget;
		case Shop.OFFROAD:
			return mOffroadWidget;
		case Shop.MEGA_STAR_PROTECTOR:
			return mMegaStarProtectorWidget;
		case Shop.MEGA_OFFROAD:
			return mMegaOffroadWidget;
		default:
			return null;
		}
	}

	/**
	 * Removes the gadget in Shop, then redraws the slots and the widget the same way equip does.
	 */
	public void unequip(GadgetWidget widget)
	{
		int gadgetId = widget.getGadgetId();
		Shop.getInstance().unequip(gadgetId);
		updateEquipedGadgets();
		widget.update();
	}

	/**
	 * The title and slots start one own height above their spot. The other tables alternate sides:
	 * coins, magnet, offroad and mega offroad use x = -(parent x) - width - 20, and the rest use
	 * parent x + width + 20. For a 400-wide widget whose parent sits at x 40 that gives -460 on
	 * the left or 460 on the right.
	 */
	private void initDesiredWidgetOutsidePositions()
	{
		mTitleLabelOutsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY()+mTitleLabel.getHeight());
		mSlot0OutsidePosition.set(mSlots[0].getX(), mSlots[0].getY()+mSlots[0].getHeight());
		mSlot1OutsidePosition.set(mSlots[1].getX(), mSlots[1].getY()+mSlots[1].getHeight());
		mCoinsTableOutsidePosition.set(-mCoinsTable.getParent().getX()-mCoinsTable.getWidth()-20, mCoinsTable.getY());
		mPineappleWidgetOutsidePosition.set(mPineappleWidget.getParent().getX()+mPineappleWidget.getWidth()+20, mPineappleWidget.getY());
		mMagnetWidgetOutsidePosition.set(-mMagnetWidget.getParent().getX()-mMagnetWidget.getWidth()-20, mMagnetWidget.getY());
		mStarProtectorWidgetOutsidePosition.set(mStarProtectorWidget.getParent().getX()+mStarProtectorWidget.getWidth()+20, mStarProtectorWidget.getY());
		mOffroadWidgetOutsidePosition.set(-mOffroadWidget.getParent().getX()-mOffroadWidget.getWidth()-20, mOffroadWidget.getY());
		mMegaStarProtectorWidgetOutsidePosition.set(mMegaStarProtectorWidget.getParent().getX()+mMegaStarProtectorWidget.getWidth()+20, mMegaStarProtectorWidget.getY());
		mMegaOffroadWidgetOutsidePosition.set(-mMegaOffroadWidget.getParent().getX()-mMegaOffroadWidget.getWidth()-20, mMegaOffroadWidget.getY());
		mConsumableHintOutsidePosition.set(mConsumableHintTable.getParent().getX()+mConsumableHintTable.getWidth()+20, mConsumableHintTable.getY());
	}

	/**
	 * Validates the tables so the actors have real x and y before they are read. The main table is
	 * validated a second time after the gadget table and scroll pane have been laid out.
	 */
	private void initDesiredWidgetInsidePositions()
	{
		mMainTable.validate();
		mGadgetTable.validate();
		mScrollPane.validate();
		mMainTable.validate();
		mConsumableHintTable.validate();
		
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
		mConsumableHintInsidePosition.set(mConsumableHintTable.getX(), mConsumableHintTable.getY());
	}

	
	// Animation
	
	@Override
	public void showEnterAnimation()
	{
		// The title and both slots drop from above with a bounce over 1.5 times the base duration,
		// staggered: the title at 0.05 s, the right slot at 0.15 s and the left slot at 0.25 s.
		super.showEnterAnimation();
		mTitleLabel.setPosition(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y);
		mTitleLabel.addAction(Actions.sequence(	Actions.delay(0.05f),
										Actions.moveTo(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y, getAnimationDuration()*1.5f, Interpolation.bounceOut)));
		mSlots[0].setPosition(mSlot0OutsidePosition.x, mSlot0OutsidePosition.y);
		mSlots[0].addAction(Actions.sequence(	Actions.delay(0.25f),
										Actions.moveTo(mSlot0InsidePosition.x, mSlot0InsidePosition.y, getAnimationDuration()*1.5f, Interpolation.bounceOut)));
		mSlots[1].setPosition(mSlot1OutsidePosition.x, mSlot1OutsidePosition.y);
		mSlots[1].addAction(Actions.sequence(	Actions.delay(0.15f),
										Actions.moveTo(mSlot1InsidePosition.x, mSlot1InsidePosition.y, getAnimationDuration()*1.5f, Interpolation.bounceOut)));
		
		// The other tables slide in with circleOut over half the base duration, with delays rising
		// in pairs from 0.1 s to 0.25 s down the list.
		addWidgetEnterAnimation(mCoinsTable, mCoinsTableInsidePosition, mCoinsTableOutsidePosition, 0.1f);
		addWidgetEnterAnimation(mPineappleWidget, mPineappleWidgetInsidePosition, mPineappleWidgetOutsidePosition, 0.1f);
		addWidgetEnterAnimation(mMagnetWidget, mMagnetWidgetInsidePosition, mMagnetWidgetOutsidePosition, 0.15f);
		addWidgetEnterAnimation(mStarProtectorWidget, mStarProtectorWidgetInsidePosition, mStarProtectorWidgetOutsidePosition, 0.15f);
		addWidgetEnterAnimation(mOffroadWidget, mOffroadWidgetInsidePosition, mOffroadWidgetOutsidePosition, 0.2f);
		addWidgetEnterAnimation(mMegaStarProtectorWidget, mMegaStarProtectorWidgetInsidePosition, mMegaStarProtectorWidgetOutsidePosition, 0.2f);
		addWidgetEnterAnimation(mMegaOffroadWidget, mMegaOffroadWidgetInsidePosition, mMegaOffroadWidgetOutsidePosition, 0.25f);
		addWidgetEnterAnimation(mConsumableHintTable, mConsumableHintInsidePosition, mConsumableHintOutsidePosition, 0.25f);
	}
	
	@Override
	public void showLeaveAnimation()
	{
		// The header parts snap to their inside spot, then accelerate upward and out over 0.75 of
		// the base duration with no delay.
		super.showLeaveAnimation();
		mTitleLabel.setPosition(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y);
		mTitleLabel.addAction(Actions.sequence(Actions.moveTo(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y, getAnimationDuration()*0.75f, Interpolation.circleIn)));
		mSlots[0].setPosition(mSlot0InsidePosition.x, mSlot0InsidePosition.y);
		mSlots[0].addAction(Actions.sequence(Actions.moveTo(mSlot0OutsidePosition.x, mSlot0OutsidePosition.y, getAnimationDuration()*0.75f, Interpolation.circleIn)));
		mSlots[1].setPosition(mSlot1InsidePosition.x, mSlot1InsidePosition.y);
		mSlots[1].addAction(Actions.sequence(Actions.moveTo(mSlot1OutsidePosition.x, mSlot1OutsidePosition.y, getAnimationDuration()*0.75f, Interpolation.circleIn)));
		
		// The table delays run opposite to enter, so the coins bar leaves last at 0.25 s and the
		// bottom rows leave first at 0.1 s.
		addWidgetLeaveAnimation(mCoinsTable, mCoinsTableInsidePosition, mCoinsTableOutsidePosition, 0.25f);
		addWidgetLeaveAnimation(mPineappleWidget, mPineappleWidgetInsidePosition, mPineappleWidgetOutsidePosition, 0.2f);
		addWidgetLeaveAnimation(mMagnetWidget, mMagnetWidgetInsidePosition, mMagnetWidgetOutsidePosition, 0.2f);
		addWidgetLeaveAnimation(mStarProtectorWidget, mStarProtectorWidgetInsidePosition, mStarProtectorWidgetOutsidePosition, 0.15f);
		addWidgetLeaveAnimation(mOffroadWidget, mOffroadWidgetInsidePosition, mOffroadWidgetOutsidePosition, 0.15f);
		addWidgetLeaveAnimation(mMegaStarProtectorWidget, mMegaStarProtectorWidgetInsidePosition, mMegaStarProtectorWidgetOutsidePosition, 0.1f);
		addWidgetLeaveAnimation(mMegaOffroadWidget, mMegaOffroadWidgetInsidePosition, mMegaOffroadWidgetOutsidePosition, 0.1f);
		addWidgetLeaveAnimation(mConsumableHintTable, mConsumableHintInsidePosition, mConsumableHintOutsidePosition, 0.1f);
	}

	/**
	 * Snaps the actor to its outside point first, so the slide always starts there even if an
	 * earlier animation left it elsewhere.
	 */
	private void addWidgetEnterAnimation(Table widget, Vector2 inside, Vector2 outside, float delay)
	{
		widget.setPosition(outside.x, outside.y);
		widget.addAction(Actions.sequence(	Actions.delay(delay),
											Actions.moveTo(inside.x, inside.y, getAnimationDuration()*0.5f, Interpolation.circleOut)));
		
	}
	
	/**
	 * Unlike the enter animation, this starts from wherever the actor currently is.
	 */
	private void addWidgetLeaveAnimation(Table widget, Vector2 inside, Vector2 outside, float delay)
	{
		widget.addAction(Actions.sequence(	Actions.delay(delay),
											Actions.moveTo(outside.x, outside.y, getAnimationDuration()*0.5f, Interpolation.circleIn)));
		
	}
	
	@Override
	public void showFromTransition()
	{
		// Refreshes the coin text and slot images, then validates the layout again because the new
		// text can change sizes.
		super.showFromTransition();
		updateCoins();
		updateEquipedGadgets();
		mMainTable.validate();
		mGadgetTable.validate();
		mScrollPane.validate();
		mMainTable.validate();
	}
	
	/**
	 * Redraws both slot images from Shop. EMPTY clears the image while the slot keeps its nogadget
	 * background, and an id not listed in the switch leaves the previous image in place.
	 */
	private void updateEquipedGadgets()
	{
		for (int i = 0; i < 2; ++i)
		{
			switch (Shop.getInstance().getGadgetInSlot(i))
			{
			case Shop.EMPTY:
				mSlotImgs[i].setDrawable(null);
				break;
			case Shop.ANANAS:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("ananas"));
				break;
			case Shop.MAGNET:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("magnet"));
				break;
			case Shop.STAR_PROTECTOR:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("star"));
				break;
			case Shop.OFFROAD:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("offroad64"));
				break;
			case Shop.MEGA_STAR_PROTECTOR:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("mega_star"));
				break;
			case Shop.MEGA_OFFROAD:
				mSlotImgs[i].setDrawable(mSkin.getDrawable("mega_offroad"));
				break;
			}
		}
	}
	
	/**
	 * Also pushes the new count into the need-more-coins dialog, but only while that dialog is
	 * active.
	 */
	public void updateCoins()
	{
		mCoinsValue.setText(mNf.format(Shop.getInstance().getCoins()));
		if (mNeedMoreCoinsDialog.isActive())
			mNeedMoreCoinsDialog.updateCoins();
	}

	// Gui callbacks

	private void initFunctionality()
	{
		// Opens the coins screen through the screen manager after reporting the click.
		mGetCoinsButton.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				mGame.buttonClicked("getcoins");
				mGame.getScreenManager().showScreen(mGame.mCoinsMenuScreen, true);
			}
		});
	}

	/**
	 * Back closes one thing per press, in this order: the gift dialog, the swap overlay, the
	 * need-more-coins dialog. Only when none of them takes the press does the base screen handle
	 * it.
	 */
	@Override
	public boolean handleBackButton()
	{
		// The result of cancel() decides whether this press is consumed here.
		if (samsungGiftDialog != null)
			if (samsungGiftDialog.cancel())
				return true;
		// Same close steps as an overlay tap, reported under the same button name.
		if (mSwapGadgetWidget.isActive())
		{
			mGame.buttonClicked("hide_swap_gadget");
			for (int i = 0; i < 2; ++i)
			{
				mSlots[i].setTouchable(Touchable.disabled);
			}
			mSwapGadgetWidget.hide();
			mSwapGadgetWidget.setTouchable(Touchable.disabled);
			return true;
		}
		if (mNeedMoreCoinsDialog.cancel())
		{
			return true;
		}
		return super.handleBackButton();
	}

	/**
	 * Public entry point that opens the need-more-coins dialog.
	 */
	public void notEnoughCoins()
	{
		mNeedMoreCoinsDialog.show();
	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int checkbox, boolean checked)
	{
	}

	@Override
	public void dialogCanceled(SimpleDialog dialog)
	{
	}

	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int button)
	{
		// Only button index 1 acts, sending the user to the coins screen; the checkbox and cancel
		// callbacks above do nothing.
		if (button == 1)
		{
			mGame.buttonClicked("notenoughcoins_getcoins", false);
			mGame.getScreenManager().showScreen(mGame.mCoinsMenuScreen, true);
		}
	}

	@Override
	public void update()
	{
		updateCoins();
	}

	/**
	 * Passes straight through to the need-more-coins dialog.
	 */
	public void showFacebookLikePrompt()
	{
		mNeedMoreCoinsDialog.showFacebookLikePrompt();
	}
}
