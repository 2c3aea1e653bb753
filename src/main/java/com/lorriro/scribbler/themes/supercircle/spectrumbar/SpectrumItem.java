/*
 * Draws one row of a spectrum meter made of three faint sprites laid out from a screen edge.
 * update switches each sprite on when this row's bin value passes its threshold, and draw renders
 * only the sprites that are switched on, using the game's sprite batch.
 */
package com.lorriro.scribbler.themes.supercircle.spectrumbar;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lorriro.scribbler.Game;

public class SpectrumItem
{
	private final int NUM_ELEMENTS = 3;

	private Sprite[] sprites = new Sprite[NUM_ELEMENTS];
	private boolean[] visible = new boolean[NUM_ELEMENTS];

	private final int GAP = 4;
	private int spectrumPos;
	private Game game;
	private SpectrumManager spectrumManager;
	
	public SpectrumItem(SpectrumManager spectrumManager, Game game, TextureAtlas atlas, int spectrumPos, boolean left, int screenWidth)
	{
		this.game = game;
		this.spectrumManager = spectrumManager;
		this.spectrumPos = spectrumPos;
		
		for(int i=0; i<NUM_ELEMENTS; i++)
		{
			sprites[i] = atlas.createSprite("spectrum");
			sprites[i].setAlpha(0.2f);
			if(left)
			{
				// Left rows grow rightward from x=0, with each element one sprite width plus the
				// gap further along. The row index steps the row upward by the same kind of
				// spacing.
				sprites[i].setPosition(i*(sprites[i].getWidth()+GAP), spectrumPos*(sprites[i].getHeight()+GAP));
			}
			else
			{
				// Right rows mirror the left ones, starting at the right screen edge and growing
				// leftward.
				sprites[i].setPosition(screenWidth-sprites[i].getWidth()-i*(sprites[i].getWidth()+GAP), spectrumPos*(sprites[i].getHeight()+GAP));
			}
		}
	}
	
	public void update(float dt)
	{
		float bin = spectrumManager.getBin(spectrumPos);
		for(int i=0; i<NUM_ELEMENTS; i++)
		{
			// The thresholds are 1/6, 1/2 and 5/6, so a bin value of 0.6 lights elements 0 and 1
			// and leaves element 2 hidden.
			visible[i] = bin > (i+0.5)/(double)NUM_ELEMENTS;
		}
	}
	
	public void draw()
	{
		for(int i=0; i<NUM_ELEMENTS; i++)
		{
			if(visible[i])
			{
				sprites[i].draw(game.getSpriteBatch());
			}
		}
	}
}
