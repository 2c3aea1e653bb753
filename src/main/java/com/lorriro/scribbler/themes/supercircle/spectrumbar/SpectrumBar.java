package com.lorriro.scribbler.themes.supercircle.spectrumbar;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lorriro.scribbler.Game;

/**
 * One column of spectrum items on the left or right screen edge, one item per bin.
 */
public class SpectrumBar
{
	private SpectrumItem[] items;
	
	public SpectrumBar(SpectrumManager spectrumManager, Game game, TextureAtlas atlas, boolean left, int screenWidth)
	{
		items = new SpectrumItem[spectrumManager.NUM_BINS];
		for(int pos=0; pos<items.length; pos++)
		{
			items[pos] = new SpectrumItem(spectrumManager, game, atlas, pos, left, screenWidth);
		}
	}
	
	public void update(float dt)
	{
		// Position 0 goes first: only it picks the current bin set.
		for(int pos=0; pos<items.length; pos++)
		{
			items[pos].update(dt);
		}
	}
	
	public void draw()
	{
		for(int pos=0; pos<items.length; pos++)
		{
			items[pos].draw();
		}
	}
}
