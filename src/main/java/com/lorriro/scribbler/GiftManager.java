/*
 * Picks one daily gift (an unbought gadget, a level, a coin amount or a cross-promotion) and keeps
 * it in the "GIFTS" preferences until a reset time at the next midnight. chooseGift keeps a
 * counter per candidate and only draws among those with the lowest count, so gifts rotate evenly.
 * It then saves the choice and the reset time, and refresh restores the choice on later runs while
 * that time is still ahead. setGame must be called before cross promotions can be considered and
 * before getGiftCrossPromoUri is used.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class GiftManager {
	private Preferences preferences;

	/**
	 * Moment after which shouldGiftAppear reports true; it is rebuilt from the stored fields by
	 * refresh and moved forward by updateResetTime.
	 */
	private Calendar resetTime;

	/**
	 * A value of -1 means that kind was not chosen; after chooseGift at most one of these holds a
	 * real value.
	 */
	private int gadget = -1;
	private int level = -1;
	private int coins = -1;
	private int crosspromo = -1;

	private Game game;

	public GiftManager() {
		preferences = Gdx.app.getPreferences("GIFTS");

		refresh();
	}

	public void refresh() {
		resetTime = new GregorianCalendar();

		// On a first run every key defaults to 0, so the lenient calendar lands far in the past,
		// the stored choice is not loaded, and a gift appears at once.
		resetTime.set(preferences.getInteger("resetYear"), preferences.getInteger("resetMonth"),
				preferences.getInteger("resetDate"), preferences.getInteger("resetHour"),
				preferences.getInteger("resetMinute"));

		GregorianCalendar cal = new GregorianCalendar();
		if (cal.before(resetTime)) {
			gadget = preferences.getInteger("gadget");
			level = preferences.getInteger("level");
			crosspromo = preferences.getInteger("crosspromo");
		}
	}

	public boolean shouldGiftAppear() {
		GregorianCalendar cal = new GregorianCalendar();

		return cal.after(resetTime);
	}

	private void updateResetTime() {
		resetTime = new GregorianCalendar();

		// Truncating to midnight today and adding 24 hours gives the next midnight, e.g. 15:30
		// becomes 00:00 of the following day.
		resetTime.set(Calendar.HOUR_OF_DAY, 0);
		resetTime.set(Calendar.MINUTE, 0);
		resetTime.set(Calendar.SECOND, 0);
		resetTime.add(Calendar.HOUR_OF_DAY, 24);

		preferences.putInteger("resetYear", resetTime.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, which is the same form refresh passes back to set, so no
		// conversion is needed.
		preferences.putInteger("resetMonth", resetTime.get(Calendar.MONTH));
		preferences.putInteger("resetDate", resetTime.get(Calendar.DATE));
		preferences.putInteger("resetHour", resetTime.get(Calendar.HOUR_OF_DAY));
		preferences.putInteger("resetMinute", resetTime.get(Calendar.MINUTE));

		preferences.flush();
	}

	public void chooseGift() {
		// Clearing every field first ensures only the one picked below stays non -1.
		level = -1;
		gadget = -1;
		coins = -1;
		crosspromo = -1;

		Random rand = new Random();

		updateResetTime();

		ArrayList<Integer> gadgetsList = Shop.getInstance().getUnboughtGadgetsList();
		int min = Integer.MAX_VALUE;

		for (int i = 0; i < gadgetsList.size(); i++) {
			// Missing counters default to 0, so a never-given gadget pulls the minimum down and is
			// preferred.
			min = Math.min(min, preferences.getInteger("gadget" + gadgetsList.get(i), 0));
		}

		// Levels 1 to 3 are candidates only while theme pack 0 is not bought.
		if (!Shop.getInstance().isThemePackBought(0))
			for (int i = 1; i < 4; i++) {
				min = Math.min(min, preferences.getInteger("level" + i, 0));
			}

		// Lowest count over gadgets and levels only, used as default for cross promo counters
		int gadgetLevelMin = min;

		// The promoted game is a candidate on Android while it is not installed.
		boolean crossPromoCandidate = game != null && Gdx.app.getType() == Application.ApplicationType.Android
				&& !game.getInstallChecker().isInstalled(game.getLanguagesManager().getString("moreGamesPackage" + 2));
		if (crossPromoCandidate) {
			min = Math.min(min, preferences.getInteger("crosspromo" + 2, 0));
		}

		// Coin gifts join the pool only when the theme pack is bought and no gadgets remain
		// unbought.
		if (Shop.getInstance().isThemePackBought(0) && gadgetsList.size() == 0) {
			min = Math.min(min, preferences.getInteger("coins100", 0));
			min = Math.min(min, preferences.getInteger("coins300", 0));
			min = Math.min(min, preferences.getInteger("coins500", 0));
		}

		ArrayList<Integer> gadgets = new ArrayList<Integer>();

		for (int i = 0; i < gadgetsList.size(); i++) {
			int value = preferences.getInteger("gadget" + gadgetsList.get(i), 0);
			if (value == min)
				gadgets.add(gadgetsList.get(i));
		}

		ArrayList<Integer> levels = new ArrayList<Integer>();

		if (!Shop.getInstance().isThemePackBought(0))
			for (int i = 1; i < 4; i++) {
				if (preferences.getInteger("level" + i, 0) == min)
					levels.add(i);
			}

		ArrayList<Integer> crossPromos = new ArrayList<Integer>();

		if (crossPromoCandidate && preferences.getInteger("crosspromo" + 2, 0) == min) {
			crossPromos.add(2);
		}

		// This local list shadows the coins field, which is why the field is written as this.coins
		// below.
		ArrayList<Integer> coins = new ArrayList<Integer>();

		if (Shop.getInstance().isThemePackBought(0) && gadgetsList.size() == 0) {
			if (preferences.getInteger("coins100", 0) == min)
				coins.add(100);
			if (preferences.getInteger("coins300", 0) == min)
				coins.add(300);
			if (preferences.getInteger("coins500", 0) == min)
				coins.add(500);
		}

		// On the very first gift, if any level is eligible, all other kinds are dropped so the
		// first gift is always a level.
		if (!Shop.getInstance().isThemePackBought(0) && levels.size() > 0
				&& preferences.getBoolean("firstGift", true)) {
			gadgets.clear();
			coins.clear();
			crossPromos.clear();
		}

		// If nothing was eligible (min stayed at Integer.MAX_VALUE), all three coin amounts become
		// the fallback pool, so nextInt never gets zero.
		if (gadgets.size() + levels.size() + coins.size() + crossPromos.size() <= 0) {
			coins.add(100);
			coins.add(300);
			coins.add(500);
		}

		// The lists are treated as one run; e.g. 2 gadgets, 1 level, 0 coins and 1 promo give
		// nextInt(4), where 0 and 1 pick gadgets, 2 the level and 3 the promo.
		int choice = rand.nextInt(gadgets.size() + levels.size() + coins.size() + crossPromos.size());
		if (choice < gadgets.size())
			gadget = gadgets.get(choice);
		else if (choice < gadgets.size() + levels.size())
			level = levels.get(choice - gadgets.size());
		else if (choice < gadgets.size() + levels.size() + coins.size())
			this.coins = coins.get(choice - gadgets.size() - levels.size());
		else if (choice < gadgets.size() + levels.size() + coins.size() + crossPromos.size())
			crosspromo = crossPromos.get(choice - gadgets.size() - levels.size() - coins.size());

		if (gadget != -1) {
			preferences.putInteger("gadget" + gadget, preferences.getInteger("gadget" + gadget, 0) + 1);
		} else if (level != -1) {
			preferences.putInteger("level" + level, preferences.getInteger("level" + level, 0) + 1);
		} else if (this.coins != -1) {
			preferences.putInteger("coins" + this.coins, preferences.getInteger("coins" + this.coins, 0) + 1);
		} else if (crosspromo != -1) {
			// A promo counter seen for the first time starts from the gadget and level minimum
			// rather than 0, so it does not keep winning the lowest-count draw.
			preferences.putInteger("crosspromo" + crosspromo, preferences.getInteger("crosspromo" + crosspromo, gadgetLevelMin) + 1);
		}

		// These stored values are what refresh reads back while the reset time lies ahead.
		preferences.putInteger("gadget", gadget);
		preferences.putInteger("level", level);
		preferences.putInteger("crosspromo", crosspromo);
		preferences.putBoolean("firstGift", false);

		preferences.flush();
	}

	public int getGadget() {
		return gadget;
	}

	public int getLevel() {
		return level;
	}

	public int getCoins() {
		return coins;
	}

	public int getCrossPromo() {
		return crosspromo;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	/**
	 * The referrer part is only appended when hashing succeeds; if it throws, the plain URL from
	 * the language strings is returned.
	 */
	public String getGiftCrossPromoUri() {
		String url = game.getLanguagesManager().getString("moreGamesURLAndroid" + crosspromo);
		try {
			url += "&referrer=utm_source%3Dscribbleracergift%26utm_medium%3D" + generateHash(url);
		} catch (Exception e) {
		}
		return url;
	}

	/**
	 * Returns the MD5 of the link joined with the device id, as 32 lowercase hex characters.
	 */
	private String generateHash(String link) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		StringBuffer res = new StringBuffer();

		String compl = link + game.getInstallChecker().getDeviceId();

		MessageDigest md;
		md = MessageDigest.getInstance("MD5");
		byte[] md5 = md.digest(compl.getBytes("UTF-8"));
		for (int i = 0; i < md5.length; i++) {
			// Bytes below 16 get a leading zero so each byte takes two characters, e.g. 0x0a
			// becomes "0a".
			if ((md5[i] & 0xff) < 16)
				res.append("0" + Integer.toHexString((md5[i] & 0xff)));
			else
				res.append(Integer.toHexString(md5[i] & 0xff));
		}

		return res.toString();
	}
}
