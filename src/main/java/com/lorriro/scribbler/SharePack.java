/*
 * Pairs a points value with a level name in public fields.
 */
package com.lorriro.scribbler;

public class SharePack {
	public int points;
	public String level;
	
	public SharePack(int points, String level) {
		super();
		this.points = points;
		this.level = level;
	}
}
