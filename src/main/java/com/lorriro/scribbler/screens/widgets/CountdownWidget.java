/*
 * A full-screen table holding one large framed label that slides in from the right, pauses, and
 * slides out to the left. The constructor adds the table to the stage and validates it, so its
 * laid-out position can be saved as the inside stop, then parks it just past the right edge. show
 * restarts that slide with the given delays, and stop snaps the table back to the right-hand
 * start.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class CountdownWidget extends Table {
    Vector2 mOutsidePosition0 = new Vector2();
    Vector2 mInsidePosition = new Vector2();
    Vector2 mOutsidePosition1 = new Vector2();


    public CountdownWidget(Stage aStage, int style, String text, Skin skin, AssetManager aAssetManager) {
        setFillParent(true);

        Label.LabelStyle numberStyle = new Label.LabelStyle();
        numberStyle.font = aAssetManager.get("cabinsketch80.fnt");
        // 0 = red, 1 = yellow, 2 = green frame
        switch (style) {
            case 2:
                numberStyle.background = skin.getDrawable("framegreen");
                break;
            case 1:
                numberStyle.background = skin.getDrawable("frameyellow");
                break;
            case 0:
                numberStyle.background = skin.getDrawable("framered");
                break;
        }

        Label number = new Label(text, numberStyle);
        add(number).center();

        aStage.addActor(this);
        // Validating after the table joins the stage gives fill-parent its real size and position
        // before the three stops are captured.
        validate();

        mOutsidePosition0.set(aStage.getWidth(), getY());
        mInsidePosition.set(getX(), getY());
        // The table fills the stage, so its width equals the stage width and this stop lies fully
        // beyond the left edge.
        mOutsidePosition1.set(-getWidth(), getY());
        setPosition(mOutsidePosition0.x, mOutsidePosition0.y);

    }

    public void show(float delay1, float delay2) {
        clearActions();
        setPosition(mOutsidePosition0.x, mOutsidePosition0.y);
        // Timeline: wait delay1, take 0.5 s easing in to the centre, wait delay2, then take 0.5 s
        // easing out to the left; for example, show(1, 2) leaves the screen clear after 4 s.
        addAction(Actions.sequence(Actions.delay(delay1), Actions.moveTo(mInsidePosition.x, mInsidePosition.y, 0.5f, Interpolation.circleOut), Actions.delay(delay2), Actions.moveTo(mOutsidePosition1.x, mOutsidePosition1.y, 0.5f, Interpolation.circleIn)));
    }

    public void stop() {
        clearActions();
        setPosition(mOutsidePosition0.x, mOutsidePosition0.y);

    }

}
