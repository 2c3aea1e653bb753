/*
 * Holds one configured bitmap font (its asset file name, scale and color) and builds scene2d
 * labels, text fields and buttons styled with it. load only queues the file on the game's asset
 * manager, and every factory method fetches the loaded BitmapFont through getBitMapFont, so
 * loading must have finished before any widget is made. Labels and text buttons get the stored
 * scale as their font scale, while text fields use the font at its own size. unload goes through
 * the game, and dispose disposes the fetched font directly.
 */
package com.lorriro.scribbler.fonts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.NumberLabel;

public class Font {
    private String fileName;
    /**
     * Applied as the font scale of labels and button labels; 1 leaves the font at its native size.
     */
    private float scale = 1;
    /**
     * Starts as opaque white. The float setter changes this object in place, while the string
     * setter replaces it.
     */
    private Color color = new Color(1,1,1,1);
    private boolean fixed = false;
    private Game game;

    public Font(Game g){
        game = g;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setColor(float r, float g, float b, float a) {
        color.set(r,g,b,a);
    }

    /**
     * Parses a hex string with Color.valueOf, for example "FF0000FF" for opaque red. A new object
     * is assigned, so Color instances returned earlier keep their old value.
     */
    public void setColor(String color) {
        this.color = Color.valueOf(color);
    }

    public Color getColor() {
        return color;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public Label createLabel(String text) {
        return createLabel(text, false, false);
    }

    public NumberLabel createNumberLabel(String text) {
        return (NumberLabel) createLabel(text, false, true);
    }

    /**
     * Null text gives a label backed by an empty StringBuilder. When numerical is true the result
     * is a NumberLabel, which the cast in createNumberLabel relies on.
     */
    public Label createLabel(String text, boolean nonIntegerPosition, boolean numerical) {
        // getBitMapFont turns integer positioning on for the asset manager's shared font, so the
        // nonIntegerPosition step below has to come after this line to turn it off again; that
        // setting then applies to every widget drawn with this font.
        Label.LabelStyle st = new Label.LabelStyle(getBitMapFont(), getColor());
        Label result;

        if (nonIntegerPosition) {
            BitmapFont bf = game.getAssetManager().get(getFileName(), BitmapFont.class);
            bf.setUseIntegerPositions(false);
        }
        if (numerical) {
            if (text == null) {
                result = new NumberLabel(game, new com.badlogic.gdx.utils.StringBuilder(), st);
            } else {
                result = new NumberLabel(game, text, st);
            }
        } else {
            if (text == null) {
                result = new Label(new com.badlogic.gdx.utils.StringBuilder(), st);
            } else {
                result = new Label(text, st);
            }
        }
        if (nonIntegerPosition) {
            result.setFontScale(getScale());
        } else {
            result.setFontScale(getScale());
        }
        return result;
    }

    /**
     * The field starts empty and is not given the stored scale.
     */
    public TextField createTextField(Drawable cursor_dr, Drawable  selection_dr, Drawable  default_dr) {
        TextField.TextFieldStyle st = new TextField.TextFieldStyle(getBitMapFont(), getColor(),
                                                                   cursor_dr, selection_dr, default_dr);
        return new TextField("", st);
    }

    public TextButton createTextButton(String text, Drawable up_dr, Drawable  down_dr, Drawable  disabled_dr) {
        TextButton.TextButtonStyle st = new TextButton.TextButtonStyle(up_dr, down_dr, disabled_dr, getBitMapFont());
        st.fontColor = getColor();
        TextButton result = new TextButton(text, st);
        result.getLabel().setFontScale(getScale());
        return result;
    }

    /**
     * Every call sets integer positioning back to true on the shared loaded font.
     */
    public BitmapFont getBitMapFont(){
        BitmapFont bf = game.getAssetManager().get(getFileName(), BitmapFont.class);
        bf.setUseIntegerPositions(true);
        return bf;
    }

    private void fixFont(BitmapFont f) {
        if (!fixed) {
            for (BitmapFont.Glyph gg[] : f.getData().glyphs) {
                if (gg == null) continue;
                for (BitmapFont.Glyph g : gg) {
                    if (g == null) continue;
                    g.u2 -= 0.001f;
                    g.v2 += 0.002f;
                }
            }
        }
        fixed = true;
    }

    /**
     * Only queues the file; the font can be fetched once the asset manager has finished loading.
     */
    public void load(Game game0) {
        game0.getAssetManager().load(getFileName(), BitmapFont.class);
    }

    public void unload(Game game) {
        game.unloadAsset(getFileName());
    }

    public void dispose() {
        try {
            BitmapFont bf = game.getAssetManager().get(getFileName(), BitmapFont.class);
            bf.dispose();
        } catch (Exception e){}
    }
}
