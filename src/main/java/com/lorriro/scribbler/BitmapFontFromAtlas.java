/*
 * A BitmapFont subclass that only forwards font data, page regions and the integer-position flag
 * to BitmapFont's constructor.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class BitmapFontFromAtlas extends BitmapFont {
	
	public BitmapFontFromAtlas(BitmapFontData data, Array<TextureRegion> pageRegions, boolean integer) {
		super(data, pageRegions, integer);
	}

}
