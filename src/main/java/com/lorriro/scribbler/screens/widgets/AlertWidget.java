/*
 * A badge table that shows a numeric count centred on the skin's "alert" drawable and takes that
 * drawable's minimum width and height as its own size. setCount updates both the stored count and
 * the label text, and draw uses the stored count to decide whether anything is rendered.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;

public class AlertWidget extends Table {
    private Label label;
    private int count = 0;

    public AlertWidget(Skin skin, Game game) {
        Label.LabelStyle countStyle = new Label.LabelStyle();
        setBackground(skin.getDrawable("alert"));
        countStyle.font = game.getAssetManager().get("cabinsketch20white.fnt");
        setWidth(getBackground().getMinWidth());
        setHeight(getBackground().getMinHeight());
        label = new Label("0", countStyle);
        label.setAlignment(Align.center);

        add(label);
        setPosition(200, 200);
    }

    public void setCount(int count) {
        this.count = count;
        label.setText(Integer.toString(count));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A count of zero or below draws nothing, background included, yet the actor keeps its
        // size and position on the stage.
        if(count > 0) {
            super.draw(batch, parentAlpha);
        }
    }
}
