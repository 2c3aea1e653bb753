/*
 * Grants share coins at most once per calendar day and never on iOS. The next eligible time is
 * kept as year, month, date, hour and minute integers in the "COINS4SHARE" preferences. After a
 * grant it is moved to the coming midnight and read back.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Coins4ShareManager {
	private Preferences preferences;
	private Calendar nextTime;
	
	public Coins4ShareManager() {
		preferences = Gdx.app.getPreferences("COINS4SHARE");
		refresh();
	}
	
	public void refresh() {
		// Seconds and milliseconds keep the current clock values. On first run the missing keys
		// read as 0, which puts nextTime far in the past, so the first check grants coins.
		nextTime = new GregorianCalendar();
		nextTime.set(preferences.getInteger("nextYear"), preferences.getInteger("nextMonth"), preferences.getInteger("nextDate"), preferences.getInteger("nextHour"), preferences.getInteger("nextMinute"));
	}
	
	public boolean shouldGiveCoins() {
		if(Gdx.app.getType()==Application.ApplicationType.iOS) {
			return false;
		}
		GregorianCalendar now = new GregorianCalendar();
		return now.after(nextTime);
	}
	
	private void updateNextTime() {
		nextTime = new GregorianCalendar();
		// The next grant time is the coming midnight, that is, today at 00:00:00 plus one calendar day.
		nextTime.set(Calendar.HOUR_OF_DAY,0);
		nextTime.set(Calendar.MINUTE,0);
		nextTime.set(Calendar.SECOND,0);
		nextTime.add(Calendar.DATE, 1);
		
		preferences.putInteger("nextYear", nextTime.get(Calendar.YEAR));
		preferences.putInteger("nextMonth", nextTime.get(Calendar.MONTH));
		preferences.putInteger("nextDate", nextTime.get(Calendar.DATE));
		preferences.putInteger("nextHour", nextTime.get(Calendar.HOUR_OF_DAY));
		preferences.putInteger("nextMinute", nextTime.get(Calendar.MINUTE));
		preferences.flush();
		// Reloading from preferences keeps nextTime at the stored minute precision.
		refresh();
	}
	
	public void maybeGiveCoinsForShare() {
		if(shouldGiveCoins()) {
			Shop.getInstance().addCoins(Shop.SHARE_VALUE, true);
			updateNextTime();
		}
	}
}
