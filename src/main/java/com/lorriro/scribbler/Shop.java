/*
 * Keeps the player's coin balance, gadget ownership and counts, two equipment slots and one-off
 * purchase flags in a libGDX Preferences store named "SHOP", shared through one eagerly created
 * instance. Every write is flushed at once, so each change survives a restart even if the next
 * call fails. Purchases run through getCoins for the check, subtractCoins for payment and a
 * GADGET_BOUGHT_ flag for ownership, while equip, unequip and consumeGadget move gadgets in and
 * out of the slots. The coin sound plays only after setAssetManager and setGame have both been
 * called; before that, addCoins just updates the balance silently.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.lorriro.scribbler.audio.SoundWrapper;

import java.util.ArrayList;

public class Shop {

	/**
	 * Created when the class is first initialised, and the constructor calls Gdx.app, so the
	 * libGDX application must exist before Shop is first touched.
	 */
	private static Shop mInstance = new Shop();

	private Preferences mPreferences;
	private AssetManager mAssetManager = null;
	private SoundWrapper coinSound;
	private GiftManager mGiftManager = new GiftManager();
	private Game game;
	private Coins4ShareManager mCoins4ShareManager = new Coins4ShareManager();

	private Shop() {
		mPreferences = Gdx.app.getPreferences("SHOP");
	}

	public void setAssetManager(AssetManager assetManager) {
		mAssetManager = assetManager;
	}

	public void setGame(Game game) {
		this.game = game;
		mGiftManager.setGame(game);
	}

	public static Shop getInstance() {
		return mInstance;
	}

	/**
	 * Maps a store SKU to its coin amount and plays the coin sound, e.g. "coin_booster" adds 2000;
	 * an SKU not listed here adds nothing.
	 */
	public void addCoins(String sku) {
		if (sku.equals(SKU_COIN_BOOSTER))
			addCoins(COIN_BOOSTER_VALUE, true);
		else if (sku.equals(SKU_COIN_SUPER))
			addCoins(COIN_SUPER_VALUE, true);
		else if (sku.equals(SKU_COIN_MEGA))
			addCoins(COIN_MEGA_VALUE, true);
		else if (sku.equals(SKU_COIN_ULTIMATE))
			addCoins(COIN_ULTIMATE_VALUE, true);
	}

	public void addCoins(int coins) {
		addCoins(coins, false);
	}

	/**
	 * Reads the stored balance and adds to it, e.g. 150 stored plus 2000 writes 2150. The sound is
	 * wrapped on first use and reused afterwards, and the asset must already be loaded in the
	 * manager or get fails.
	 */
	public void addCoins(int coins, boolean playSound) {
		coins += mPreferences.getInteger("COINS", 0);
		mPreferences.putInteger("COINS", coins);
		mPreferences.flush();

		if (playSound && mAssetManager != null && game != null) {
			if (coinSound == null) {
				coinSound = new SoundWrapper(mAssetManager.get(
						"sounds/coin.wav", Sound.class));
			}
			game.getSoundManager().playSound(coinSound);
		}
	}

	public int getCoins() {
		return mPreferences.getInteger("COINS", 0);
	}

	/**
	 * Writes the balance minus the amount without checking it, so callers such as buyGadget
	 * compare getCoins against the price first.
	 */
	public void subtractCoins(int coins) {
		coins = getCoins() - coins;

		mPreferences.putInteger("COINS", coins);
		mPreferences.flush();
	}

	/* Gadget logic */
	public static final int EMPTY = -1;
	public static final int ANANAS = 0;
	public static final int MAGNET = 1;
	public static final int STAR_PROTECTOR = 2;
	public static final int OFFROAD = 3;
	public static final int MEGA_OFFROAD = 5;
	public static final int MEGA_STAR_PROTECTOR = 4;

	public static final int ANANAS_COSTS = 300;
	public static final int MAGNET_COSTS = 700;
	public static final int MEGA_STAR_PROTECTOR_COSTS = 800;
	public static final int STAR_PROTECTOR_COSTS = 50;
	public static final int MEGA_OFFROAD_COSTS = 1200;
	public static final int OFFROAD_COSTS = 80;
	public static final int SAVEME_COSTS = 100;
	public static final int MEGA_STAR_PROTECTOR_COUNT = 20;
	public static final int MEGA_OFFROAD_COUNT = 20;

	/**
	 * Fills the first empty slot, trying slot 0 before slot 1, and returns false without writing
	 * when both are occupied.
	 */
	public boolean equip(int gadget) {
		for (int slot = 0; slot < 2; slot++) {
			int value = mPreferences.getInteger("SLOT_" + slot, Shop.EMPTY);
			if (value == Shop.EMPTY) {
				mPreferences.putInteger("SLOT_" + slot, gadget);
				mPreferences.flush();
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears every slot that holds this gadget, not just the first match.
	 */
	public void unequip(int gadget) {
		// Locate and remove gadget
		for (int slot = 0; slot < 2; slot++) {
			if (mPreferences.getInteger("SLOT_" + slot, Shop.EMPTY) == gadget) {
				mPreferences.putInteger("SLOT_" + slot, Shop.EMPTY);
				mPreferences.flush();
			}
		}
	}
	
	public void clearSlot(int index) {
		mPreferences.putInteger("SLOT_" + index, Shop.EMPTY);
		mPreferences.flush();
	}

	/**
	 * A gadget handed out by the gift manager also counts as equipped, even when it sits in
	 * neither slot.
	 */
	public boolean isGadgetEquiped(int gadget) {
		if (gadget == mPreferences.getInteger("SLOT_" + 0, Shop.EMPTY))
			return true;
		if (gadget == mPreferences.getInteger("SLOT_" + 1, Shop.EMPTY))
			return true;
		return gadget == mGiftManager.getGadget();
	}

	public int getCount(int gadget) {
		return mPreferences.getInteger("GADGET_COUNT_" + gadget, 0);
	}

	/**
	 * EQIPMENT
	 */
	public boolean isGadgetBought(int gadget) {
		return mPreferences.getBoolean("GADGET_BOUGHT_" + gadget, false);
	}

	/**
	 * A basic gadget is offered only if neither it nor its mega version is owned. The mega ids are
	 * never added to this list.
	 */
	public ArrayList<Integer> getUnboughtGadgetsList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (isGadgetBought(Shop.ANANAS) == false)
			list.add(Shop.ANANAS);
		if (isGadgetBought(Shop.MAGNET) == false)
			list.add(Shop.MAGNET);
		if ((isGadgetBought(Shop.STAR_PROTECTOR) == false)
				&& (isGadgetBought(Shop.MEGA_STAR_PROTECTOR) == false))
			list.add(Shop.STAR_PROTECTOR);
		if ((isGadgetBought(Shop.OFFROAD) == false)
				&& (isGadgetBought(Shop.MEGA_OFFROAD) == false))
			list.add(Shop.OFFROAD);
		return list;
	}

	/**
	 * Only the first matching branch runs and it pays the listed price. For example, a balance of
	 * 100 cannot buy MAGNET (700), but OFFROAD (80) leaves 20 and sets its bought flag. The mega
	 * versions set their use count to 20, replacing any count left over. An unknown id, or too few
	 * coins, returns false and changes nothing.
	 */
	public boolean buyGadget(int gadget) {
		boolean bought = false;
		if ((gadget == Shop.ANANAS) && (getCoins() >= Shop.ANANAS_COSTS)) {
			subtractCoins(Shop.ANANAS_COSTS);
			bought = true;
		} else if ((gadget == Shop.MAGNET) && (getCoins() >= Shop.MAGNET_COSTS)) {
			subtractCoins(Shop.MAGNET_COSTS);
			bought = true;
		} else if ((gadget == Shop.STAR_PROTECTOR)
				&& (getCoins() >= Shop.STAR_PROTECTOR_COSTS)) {
			subtractCoins(Shop.STAR_PROTECTOR_COSTS);
			bought = true;
		} else if ((gadget == Shop.OFFROAD) && (getCoins() >= Shop.OFFROAD_COSTS)) {
			subtractCoins(Shop.OFFROAD_COSTS);
			bought = true;
		} else if ((gadget == Shop.MEGA_STAR_PROTECTOR)
				&& (getCoins() >= Shop.MEGA_STAR_PROTECTOR_COSTS)) {
			subtractCoins(Shop.MEGA_STAR_PROTECTOR_COSTS);
			mPreferences
					.putInteger("GADGET_COUNT_" + gadget, MEGA_STAR_PROTECTOR_COUNT);
			mPreferences.flush();
			bought = true;
		} else if ((gadget == Shop.MEGA_OFFROAD)
				&& (getCoins() >= Shop.MEGA_OFFROAD_COSTS)) {
			subtractCoins(Shop.MEGA_OFFROAD_COSTS);
			mPreferences.putInteger("GADGET_COUNT_" + gadget, MEGA_OFFROAD_COUNT);
			mPreferences.flush();
			bought = true;
		}

		if (bought) {
			mPreferences.putBoolean("GADGET_BOUGHT_" + gadget, true);
			mPreferences.flush();
		}

		return bought;
	}

	/**
	 * Marks two gadgets as owned and adds 30 uses to the existing MEGA_OFFROAD count, e.g. 5
	 * becomes 35, or 30 when no count is stored yet.
	 */
	public void giveSamsungGift() {
		mPreferences.putBoolean("GADGET_BOUGHT_" + ANANAS, true);
		mPreferences.putBoolean("GADGET_BOUGHT_" + MEGA_OFFROAD, true);
		mPreferences
				.putInteger("GADGET_COUNT_" + MEGA_OFFROAD,
						mPreferences.getInteger("GADGET_COUNT_" + MEGA_OFFROAD) + 30);
		mPreferences.flush();

	}

	/**
	 * Single-use gadgets lose ownership and leave their slot at once. Counted ones drop by one,
	 * clamped at 0, and are unowned and unequipped only when the count reaches 0, e.g. a count of
	 * 1 becomes 0 and the gadget is removed.
	 */
	public void consumeGadget(int gadget) {
		if ((gadget == STAR_PROTECTOR) || gadget == OFFROAD) {
			mPreferences.putBoolean("GADGET_BOUGHT_" + gadget, false);
			mPreferences.flush();
			unequip(gadget);
		}

		if ((gadget == MEGA_STAR_PROTECTOR) || (gadget == MEGA_OFFROAD)) {
			int count = Math.max(0,
					mPreferences.getInteger("GADGET_COUNT_" + gadget, 0) - 1);
			mPreferences.putInteger("GADGET_COUNT_" + gadget, count);
			if (count <= 0) {
				mPreferences.putBoolean("GADGET_BOUGHT_" + gadget, false);
				unequip(gadget);
			}
			mPreferences.flush();
		}
	}

	public int getGadgetInSlot(int slot) {
		return mPreferences.getInteger("SLOT_" + slot, EMPTY);
	}

	public boolean isCoinDoubleMachineBought() {
		return mPreferences.getBoolean("COIN_DOUBLE_MACHINE", false);
	}

	public void buyCoinDoubleMachine() {
		mPreferences.putBoolean("COIN_DOUBLE_MACHINE", true);
		mPreferences.flush();
	}

	public boolean isThemePackBought(int pack) {
		return mPreferences.getBoolean("THEMEPACK_" + pack, false);
	}

	public void buyThemePack(int pack) {
		mPreferences.putBoolean("THEMEPACK_" + pack, true);
		mPreferences.flush();
	}

	public boolean isFacebookFan() {
		return mPreferences.getBoolean("FACEBOOK_FAN", false);
	}

	public void setFacebookFan() {
		mPreferences.putBoolean("FACEBOOK_FAN", true);
		mPreferences.flush();
	}

	public static final String SKU_REMOVE_ADS = "remove_ads";
	public static final String SKU_COIN_DOUBLE_MACHINE = "coin_double_machine";
	public static final String SKU_THEMEPACK_0 = "themepack0";
	public static final String SKU_COIN_BOOSTER = "coin_booster";
	public static final String SKU_COIN_SUPER = "coin_super_v2";
	public static final String SKU_COIN_MEGA = "coin_mega_v2";
	public static final String SKU_COIN_ULTIMATE = "coin_ultimate_v2";
	public static final int COIN_BOOSTER_VALUE = 2000;
	public static final int COIN_SUPER_VALUE = 7000;
	public static final int COIN_MEGA_VALUE = 15000;
	public static final int COIN_ULTIMATE_VALUE = 50000;

	public static final int FACEBOOK_VALUE = 500;
	public static final int ADCOLONY_VALUE = 200;
	public static final int SHARE_VALUE = 100;

	/**
	 * Returns a fixed display price per SKU, and 0 for any SKU not listed.
	 */
	public float getPrice(String sku) {
		if (sku.equals(Shop.SKU_REMOVE_ADS))
			return 0.99f;
		else if (sku.equals(Shop.SKU_COIN_DOUBLE_MACHINE))
			return 0.99f;
		else if (sku.equals(Shop.SKU_THEMEPACK_0))
			return 1.99f;
		else if (sku.equals(Shop.SKU_COIN_BOOSTER))
			return 0.99f;
		else if (sku.equals(Shop.SKU_COIN_SUPER))
			return 1.99f;
		else if (sku.equals(Shop.SKU_COIN_MEGA))
			return 2.99f;
		else if (sku.equals(Shop.SKU_COIN_ULTIMATE))
			return 9.99f;
		else
			return 0;
	}

	public GiftManager getGiftManager() {
		return mGiftManager;
	}

	public Coins4ShareManager getCoins4ShareManager() {
		return mCoins4ShareManager;
	}

	public boolean isGiveCoinsForShare() {
		return true;
	}

}
