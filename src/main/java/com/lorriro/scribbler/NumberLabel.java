/*
 * Shows a non-negative long in a label with a thousands separator, taken as the first character of
 * the "thousandSeparator" string. It rebuilds the label's own text buffer in place. Every group
 * after the first is zero-padded to three digits, e.g. 1005 becomes "1" separator "005".
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.StringBuilder;

public class NumberLabel extends Label {	
	
	private char separator;
	private long number;
	
	public NumberLabel(Game game, CharSequence text, LabelStyle style) {
		super(text, style);
		
		separator = game.getLanguagesManager().getString("thousandSeparator").toCharArray()[0];
	}
	
	public void setNumber(long number) {
		this.number = number;
		
		StringBuilder text = getText();
		text.setLength(0);
		
		long n = number;
		
		if(n >= 1000000000) {
			long t = n / 1000000000;
			text.append(t);
			text.append(separator);
			n -= t * 1000000000;
		}
		
		if(n >= 1000000 || text.length > 0) {
			long t = n / 1000000;
			if(text.length > 0) text.append(t,3);
			else text.append(t);
			text.append(separator);
			n -= t * 1000000;
		}
		
		if(n >= 1000 || text.length > 0) {
			long t = n / 1000;
			if(text.length > 0) text.append(t,3);
			else text.append(t);
			text.append(separator);
			n -= t * 1000;
		}
		
		if(text.length > 0) text.append(n,3);
		else text.append(n);
		
		// The text width may change, so layout has to be redone.
		invalidateHierarchy();
	}
	
	public long getNumber() {
		return number;
	}
}
