/*
 * A fixed-length character buffer that shows a non-negative integer as decimal digits padded with
 * spaces, rewritten in place by each setScore call so no Strings are allocated.
 */
package com.lorriro.libgdxcommon;

public class ScoreString implements CharSequence {
	
	public static final int DEFAULT_CHARS = 10;
	
	private final char[] score;
	private final int start;
	private boolean mLeftAlignement = false;
	
	public ScoreString(int chars) {
		// start becomes 10^(chars-1), the place value of the leftmost digit: 1,000,000,000 for 10
		// chars.
		score = new char[chars];
		int n = 1;
		for (int i=0;i<chars-1;i++) {
			n *= 10;
		}
		start = n;
	}
	
	public ScoreString() {
		this(DEFAULT_CHARS);
	}

	@Override
	public char charAt(int index) {
		return score[index];
	}

	@Override
	public int length() {
		return score.length;
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return null;
	}
	
	public void setLeftAlignement() {
		mLeftAlignement = true;
	}
	
	/**
	 * Walks the place values from start down to 1. Right-aligned, places above v become spaces, so
	 * with 5 chars setScore(42) gives "   42". Left-aligned, digits pack from index 0 and spaces
	 * fill from the end, giving "42   ". Zero shows a single "0" because the ones place is never
	 * blanked.
	 */
	public void setScore(int v) {
		int n = start;
		int nulls = 0;
		for (int i=0;i<score.length;i++) {
			int b = v / n % 10;
			if (mLeftAlignement) {
				if (v < n && n>1) {
					score[score.length-1-i] = (char)32;
					nulls++;
				} else {
					score[i-nulls] = (char)(48 + b);
				}
			} else {
				if (v < n && n>1) {
					score[i] = (char)32;
				} else {
					score[i] = (char)(48 + b);					
				}
			}
			n /= 10;
		}
	}
}
