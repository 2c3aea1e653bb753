/*
 * Draws a GifDecoder's frames as a scene2d widget, choosing the frame from the time summed in act
 * against the frame delays. draw builds one Texture per pixmap the first time it runs. dispose
 * frees those textures and the decoder's pixmaps.
 */
package com.lorriro.scribbler.crosspromo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

/**
 * Loops the frames of a decoded GIF, scaled to the actor's bounds. The textures are made on the
 * first draw, on the render thread.
 */
public class AnimatedImage extends Widget
{
    private GifDecoder gif;
    private Texture[]  textures;
    private float      stateTime = 0;
    private boolean    disposed  = false;

    public AnimatedImage(GifDecoder gif)
    {
        this.gif = gif;
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        stateTime += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // An empty GIF draws nothing, which also keeps getFrameIndex from taking a modulo by a
        // zero total.
        if (disposed || gif.frames.size == 0)
        {
            return;
        }
        if (textures == null)
        {
            textures = new Texture[gif.frames.size];
            for (int i = 0; i < textures.length; i++)
            {
                textures[i] = new Texture(gif.frames.get(i));
            }
        }
        Color color = getColor();
        // Tint and alpha follow the actor and its parent. The colour is reset to white afterwards
        // so later batch draws are not tinted.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(textures[getFrameIndex()], getX(), getY(), getWidth(), getHeight());
        batch.setColor(Color.WHITE);
    }

    private int getFrameIndex()
    {
        float duration = 0;
        for (int i = 0; i < gif.delays.size; i++)
        {
            duration += gif.delays.get(i);
        }
        // With delays 0.1, 0.2, 0.1 (total 0.4) and stateTime 0.65, time is 0.25. Subtracting
        // gives 0.15, then -0.05, so frame 1 shows.
        float time = stateTime % duration;
        for (int i = 0; i < gif.delays.size; i++)
        {
            time -= gif.delays.get(i);
            if (time < 0)
            {
                return i;
            }
        }
        // Reached only if rounding leaves time at or above the summed delays.
        return gif.delays.size - 1;
    }

    /**
     * Frees the textures and frames; a second call does nothing.
     */
    public void dispose()
    {
        if (disposed)
        {
            return;
        }
        disposed = true;
        if (textures != null)
        {
            for (Texture texture : textures)
            {
                texture.dispose();
            }
        }
        // The decoder's pixmaps are freed too, so the same GifDecoder cannot back another image
        // afterwards.
        for (int i = 0; i < gif.frames.size; i++)
        {
            gif.frames.get(i).dispose();
        }
    }
}
