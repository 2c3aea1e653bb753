/*
 * Loads precomputed spectrum frames of 64 floats each and serves one value per row to two bars.
 * The frame is picked from the music's playback position, and update and draw forward to both
 * bars.
 */
package com.lorriro.scribbler.themes.supercircle.spectrumbar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.MusicWrapper;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpectrumManager
{
	private List<float[]> bins = null;
	private float deltaTimePerBinSet;
	private int binSetIndex = 0;
	
	public final int NUM_BINS = 64;
	public final int FRAMES_READ = 2048;
	
	private SpectrumBar leftBar;
	private SpectrumBar rightBar;
	private MusicWrapper music;
	
	public SpectrumManager(Game game, TextureAtlas atlas, int screenWidth, MusicWrapper music, String pcmPath)
	{
		leftBar = new SpectrumBar(this, game, atlas, true, screenWidth);
		rightBar = new SpectrumBar(this, game, atlas, false, screenWidth);
		
		loadPCM(pcmPath);
		
		this.music = music;
	}
	
	private void loadPCM(String pcmPath)
	{
		// If the file is missing, bins stays null and getBin falls back to fixed values.
		if(Gdx.files.internal(pcmPath).exists())
		{
			bins = new ArrayList<float[]>();
		
			DataInputStream input = new DataInputStream(Gdx.files.internal(pcmPath).read());
			// read bin sets until the end of the file
			boolean done = false;
			// The loop ends on the first IOException, including end of file, so a partial trailing
			// frame is dropped.
			while(!done)
			{
				try
				{			
					float[] fft = new float[NUM_BINS];
					for(int i=0; i<NUM_BINS; i++)
					{
						fft[i] = input.readFloat();
					}
					bins.add(fft);
				}
				catch(IOException ex)
				{
					done = true;
				}
			}
			try
			{
				input.close();
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		
			// Each frame spans 2048 samples at 44100 Hz, which is about 0.0464 s.
			deltaTimePerBinSet = ((float)FRAMES_READ)/44100f;
		}
	}
	
	public void update(float dt)
	{		
		leftBar.update(dt);
		rightBar.update(dt);
	}
	
	public void draw()
	{
		leftBar.draw();
		rightBar.draw();
	}
	
	public float getBin(int pos)
	{
		if(music.isPlaying())
		{
			// The frame index is only recomputed on a row-0 request, and other rows reuse it. For
			// example, a position of 1.0 s gives 1.0/0.0464 ≈ 21.5, so frame 21 is used, wrapped
			// by the frame count.
			if(pos == 0 && bins != null && !bins.isEmpty())
			{
				binSetIndex = (int)(music.getPosition()/deltaTimePerBinSet)%bins.size();
			}
			if(bins != null)
			{
				// Frame 0 always reads as silence.
				return binSetIndex == 0 ? 0f : bins.get(binSetIndex)[pos];
			}
			else
			{
				// Without data, playing music shows every element lit, since 1 exceeds the highest
				// threshold.
				return 1f;
			}
		}
		else
		{
			return 0f;
		}
	}
}
