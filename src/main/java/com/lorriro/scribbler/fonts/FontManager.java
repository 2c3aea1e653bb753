/*
 * Reads fonts.conf from the internal assets and builds a Font for each Font section inside the
 * first Fonts section. It queues each font file for loading and keeps the fonts by key. A font's
 * scale is its configured value times the language manager's font scale factor, and its color
 * defaults to opaque white. Lookups of unknown keys return the font stored under "fallback", or
 * null if there is none.
 */
package com.lorriro.scribbler.fonts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.file.DataFile;
import com.lorriro.scribbler.file.DataFileSection;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager{
    public final static String TAG = FontManager.class.getName();
    private Game game;
    private HashMap<String, Font> fontMapping = new HashMap<String, Font>();

    public FontManager(Game g){
        game = g;
    }

    public void load() {
        FileHandle f = Gdx.files.internal("fonts.conf");
        ByteArrayInputStream inputStream = new ByteArrayInputStream(f.readBytes());
        DataFile df = new DataFile(inputStream);
        // Only the first Fonts section is read; any further ones are ignored.
        DataFileSection fontsSection = df.getSectionsByType("Fonts").get(0);
        List<DataFileSection> fileSections = fontsSection.getSectionsByType("Font");

        for (int i=0; i<fileSections.size(); i++){
            Font font = new Font(game);
            //get key
            String key = "key";
            if(fileSections.get(i).getDataItemByName(key) != null){
                key = (String) fileSections.get(i).getDataItemByName(key).getData();
            } else {
                Gdx.app.error(TAG, "no key defined in fonts config file");
                continue;
            }
            String file = "file";
            if(fileSections.get(i).getDataItemByName(file) != null){
                file = (String) fileSections.get(i).getDataItemByName(file).getData();
                font.setFileName(file);
            } else {
                Gdx.app.error(TAG, "no file defined in fonts config file");
                continue;
            }
            String scale = "scale";
            if(fileSections.get(i).getDataItemByName(scale) != null){
                // The item is cast to Float, so the scale must be stored as a float. For example,
                // 1.5 with a language factor of 2 gives a scale of 3.
                float s = (Float) fileSections.get(i).getDataItemByName(scale).getData();
                font.setScale(s * game.getLanguagesManager().getFontScaleFactor());
            } else {
                font.setScale(game.getLanguagesManager().getFontScaleFactor());
            }
            String color = "color";
            if(fileSections.get(i).getDataItemByName(color) != null){
                color = (String) fileSections.get(i).getDataItemByName(color).getData();
            } else {
                // Opaque white in RRGGBBAA hex, used when no color is given.
                color = "FFFFFFFF";
            }
            font.setColor(color);

            // Queued before being stored. A later section with the same key replaces the earlier
            // Font in the map, but both files stay queued.
            font.load(game);

            fontMapping.put(key, font);
        }


    }

    public Font getFont(String key) {
        if (fontMapping.containsKey(key)) {
            return fontMapping.get(key);
        } else return fontMapping.get("fallback");
    }

    public void dispose() {
        for (Map.Entry<String, Font> pair : fontMapping.entrySet()) {
            Font f = pair.getValue();
            f.dispose();
        }
    }
}
