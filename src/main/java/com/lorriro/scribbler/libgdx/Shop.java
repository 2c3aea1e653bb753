/*
 * Keeps the player's coin balance, bought gadgets, gadget stock counts, two equipment slots and
 * unlock flags in the libGDX Preferences store "SHOP". Every write is flushed at once. The single
 * instance is created when the class loads, and that calls Gdx.app, so the application must
 * already be running by then. Purchases move coins through getCoins and subtractCoins, set bought
 * flags and counts, and consumeGadget later clears them again. The asset manager is needed only
 * for the coin sound.
 */
package com.lorriro.scribbler.libgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.lorriro.libgdxcommon.SoundManager;

public class Shop 
{	
	public static final String SKU_REMOVE_ADS = "remove_ads";
	public static final String SKU_COIN_SUPER = "coin_super";
	public static final String SKU_COIN_MEGA = "coin_mega";
	public static final String SKU_COIN_ULTIMATE = "coin_ultimate";
	public static final String SKU_COIN_BOOSTER = "coin_booster";
	public static final String SKU_COIN_DOUBLE_MACHINE = "coin_double_machine";
	public static final String SKU_THEMEPACK_0 = "themepack0";
	
	public static final int COIN_BOOSTER_VALUE = 2000;
	public static final int COIN_SUPER_VALUE = 10000;
	public static final int COIN_MEGA_VALUE = 250000;
	public static final int COIN_ULTIMATE_VALUE = 1000000;	
	public static final int FACEBOOK_VALUE = 500;
	
	public static final int EMPTY = -1;
	
	public static final int ANANAS = 0;
	public static final int MAGNET = 1;
	public static final int STAR_PROTECTOR = 2;
	public static final int OFFROAD = 3;
	public static final int MEGA_STAR_PROTECTOR = 4;
	public static final int MEGA_OFFROAD = 5;
	
	public static final int SAVEME_COSTS = 100;
	public static final int ANANAS_COSTS = 300;
	public static final int MAGNET_COSTS = 700;
	public static final int STAR_PROTECTOR_COSTS = 500;
	public static final int OFFROAD_COSTS = 500;
	public static final int MEGA_STAR_PROTECTOR_COSTS = 8000;
	public static final int MEGA_STAR_PROTECTOR_COUNT = 20;
	public static final int MEGA_OFFROAD_COSTS = 8000;
	public static final int MEGA_OFFROAD_COUNT = 20;	
		
	/**
	 * Created eagerly, so every caller shares one Preferences handle.
	 */
	private static Shop mInstance = new Shop();
	
	private Preferences mPreferences;
	private AssetManager mAssetManager = null;
	
	private Shop()
	{
		mPreferences = Gdx.app.getPreferences("SHOP");
	}
	
	public static Shop getInstance()
	{
		return mInstance;
	}
	
	public void setAssetManager(AssetManager assetManager)
	{
		this.mAssetManager = assetManager;
	}
	
	/**
	 * Maps a coin SKU to its coin amount and plays the coin sound. Other SKUs, such as remove_ads
	 * or a theme pack, add nothing.
	 */
	public void addCoins(String sku)
	{
		if(sku.equals(SKU_COIN_BOOSTER))
		{
			addCoins(COIN_BOOSTER_VALUE, true);
		}
		else if(sku.equals(SKU_COIN_SUPER))
		{
			addCoins(COIN_SUPER_VALUE, true);
		}
		else if(sku.equals(SKU_COIN_MEGA))
		{
			addCoins(COIN_MEGA_VALUE, true);
		}
		else if(sku.equals(SKU_COIN_ULTIMATE))
		{
			addCoins(COIN_ULTIMATE_VALUE, true);
		}		
	}
	
	public void addCoins(int coins)
	{
		addCoins(coins, false);
	}
	
	public void addCoins(int coins, boolean playSound)
	{		
		// A read-modify-write of the stored total. With 300 stored and the booster SKU, the new
		// total is 2300.
		int sumCoins = mPreferences.getInteger("COINS", 0);
		sumCoins += coins;
		mPreferences.putInteger("COINS", sumCoins);
		mPreferences.flush();
		
		// Without an asset manager, the coins are still added silently.
		if(playSound && mAssetManager != null)
		{
			SoundManager.getInstance().playSound(mAssetManager.get("sounds/coin.wav", Sound.class));
		}
	}
	
	public int getCoins()
	{
		return mPreferences.getInteger("COINS", 0);
	}
	
	/**
	 * Applies no lower bound. buyGadget checks the balance before calling this.
	 */
	public void subtractCoins(int value)
	{
		int coins = getCoins();
		coins -= value;
		
		mPreferences.putInteger("COINS",coins);
		mPreferences.flush();
	}
	
	public boolean equip(int gadget)
	{
		// Fills the first empty slot of the two. It returns false when both are taken. A gadget
		// already in slot 0 is also put into slot 1 if that slot is empty.
		for(int i = 0; i < 2; ++i)
		{			
			int usedSlot = mPreferences.getInteger("SLOT_" + i, EMPTY);
			if(usedSlot == EMPTY)
			{
				mPreferences.putInteger("SLOT_" + i, gadget);
				mPreferences.flush();
				
				return true;
			}
		}
		
		return false;
	}
	
	public void unequip(int gadget)
	{
		// Clears every slot that holds the gadget, so a gadget in both slots is removed from both.
		for(int i = 0; i < 2; ++i)
		{			
			int usedSlot = mPreferences.getInteger("SLOT_" + i, EMPTY);
			if(usedSlot == gadget)
			{
				mPreferences.putInteger("SLOT_" + i, EMPTY);
				mPreferences.flush();
			}
		}
	}
	
	/**
	 * The slot index is not range-checked; any number becomes its own key.
	 */
	public void clearSlot(int slot)
	{		
		mPreferences.putInteger("SLOT_" + slot, EMPTY);
		mPreferences.flush();
	}
	
	public boolean isGadgetEquiped(int gadget)
	{
		if(gadget == mPreferences.getInteger("SLOT_0", EMPTY) ||
		   gadget == mPreferences.getInteger("SLOT_1", EMPTY))
		{
			return true;
		}
		
		return false;
	}
	
	public int getCount(int gadget)
	{
		return mPreferences.getInteger("GADGET_COUNT_" + gadget, 0);
	}
	
	public boolean isGadgetBought(int gadget)
	{
		return mPreferences.getBoolean("GADGET_BOUGHT_" + gadget,  false);
	}
	
	/**
	 * Takes at most one branch, and only if the id matches and the balance covers the cost.
	 * Unknown ids or too few coins return false and leave everything unchanged.
	 */
	public boolean buyGadget(int gadget)
	{
		boolean result = false;
		
		if(gadget == ANANAS && getCoins() >= ANANAS_COSTS)
		{
			subtractCoins(ANANAS_COSTS);
			result = true;
		}
		else if(gadget == MAGNET && getCoins() >= MAGNET_COSTS)
		{
			subtractCoins(MAGNET_COSTS);
			result = true;
		}
		else if(gadget == STAR_PROTECTOR && getCoins() >= STAR_PROTECTOR_COSTS)
		{
			subtractCoins(STAR_PROTECTOR_COSTS);
			result = true;
		}
		else if(gadget == OFFROAD && getCoins() >= OFFROAD_COSTS)
		{
			subtractCoins(OFFROAD_COSTS);
			result = true;
		} 
		else if(gadget == MEGA_STAR_PROTECTOR && getCoins() >= MEGA_STAR_PROTECTOR_COSTS)
		{
			subtractCoins(MEGA_STAR_PROTECTOR_COSTS);
			result = true;
			
			// Sets the stock count to 20 rather than adding to it. With 8500 coins, buying
			// MEGA_OFFROAD leaves 500 coins and a count of 20.
			mPreferences.putInteger("GADGET_COUNT_" + gadget, MEGA_STAR_PROTECTOR_COUNT);			
			mPreferences.flush();
		}
		else if(gadget == MEGA_OFFROAD && getCoins() >= MEGA_OFFROAD_COSTS)
		{
			subtractCoins(MEGA_OFFROAD_COSTS);
			result = true;
			
			mPreferences.putInteger("GADGET_COUNT_" + gadget, MEGA_OFFROAD_COUNT);
			mPreferences.flush();
		}
		
		if(result)
		{
			// Applies to every successful branch, so any purchase marks the gadget as bought.
			mPreferences.putBoolean("GADGET_BOUGHT_" + gadget, true);
			mPreferences.flush();
		}
		
		return result;
	}
	
	public void consumeGadget(int gadget)
	{
		// Single-use gadgets are un-bought and unequipped after one use. ANANAS and MAGNET are not
		// changed here.
		if(gadget == OFFROAD || gadget == STAR_PROTECTOR)
		{		
			mPreferences.putBoolean("GADGET_BOUGHT_" + gadget, false);
			mPreferences.flush();
			this.unequip(gadget);
		}
		
		if(gadget == MEGA_STAR_PROTECTOR || gadget == MEGA_OFFROAD)
		{
			int count = mPreferences.getInteger("GADGET_COUNT_" + gadget, 0);
			// Clamped so that a count already at 0 stays 0.
			count = Math.max(0, count - 1);
			
			mPreferences.putInteger("GADGET_COUNT_" + gadget, count);
			
			// When the last unit is used up, the gadget counts as not bought and leaves its slot.
			// The flush below writes the count and the flag together.
			if(count <= 0)
			{
				mPreferences.putBoolean("GADGET_BOUGHT_" + gadget, false);
				this.unequip(gadget);
			}
			
			mPreferences.flush();
		}
	}
	
	public int getGadgetInSlot(int slot)
	{
		return mPreferences.getInteger("SLOT_" + slot, EMPTY);
	}
	
	public boolean isCoinDoubleMachineBought()
	{
		return mPreferences.getBoolean("COIN_DOUBLE_MACHINE", false);
	}
	
	public void buyCoinDoubleMachine()
	{
		mPreferences.putBoolean("COIN_DOUBLE_MACHINE", true);
		mPreferences.flush();
	}
	
	public boolean isThemePackBought(int id)
	{
		return mPreferences.getBoolean("THEMEPACK_" + id, false);
	}
	
	public void buyThemePack(int id)
	{
		mPreferences.putBoolean("THEMEPACK_" + id, true);
		mPreferences.flush();
	}
	
	public boolean isFacebookFan()
	{
		return mPreferences.getBoolean("FACEBOOK_FAN", false);
	}
	
	public void setFacebookFan()
	{
		mPreferences.putBoolean("FACEBOOK_FAN", true);
		mPreferences.flush();
	}
	
	/**
	 * Returns a fixed price per SKU, and 0 for any SKU not listed.
	 */
	public float getPrice(String sku)
	{
		if(sku.equals(SKU_REMOVE_ADS))
		{
			return 0.99f;
		}
		else if(sku.equals(SKU_COIN_BOOSTER))
		{
			return 0.99f;
		}
		else if(sku.equals(SKU_COIN_SUPER))
		{
			return 1.99f;
		}
		else if(sku.equals(SKU_COIN_MEGA))
		{
			return 2.99f;
		}
		else if(sku.equals(SKU_COIN_ULTIMATE))
		{
			return 9.99f;
		}
		else if(sku.equals(SKU_COIN_DOUBLE_MACHINE))
		{
			return 0.99f;
		}
		else if(sku.equals(SKU_THEMEPACK_0))
		{
			return 1.99f;
		}
		
		return 0;
	}
}
