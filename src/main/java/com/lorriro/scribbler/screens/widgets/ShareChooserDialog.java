/*
 * Shows a dimmed full-screen overlay with a framed panel that offers two share buttons and a ready
 * button. Each show(points, level) rebuilds the panel for those values, fades it in and makes it
 * touchable; cancel() or the ready button fades it out and plays the button sound. mActive turns
 * true at show and false only when the fade-out finishes, and draw renders nothing while it is
 * false, so the fade-out stays visible. Each share button passes a localized message and a link
 * tagged with its service name to the game's matching share hook.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;

public class ShareChooserDialog extends Table {

    /**
     * Stays true through the fade-out and is cleared by the action queued in hide().
     */
    private boolean mActive = false;
    private AssetManager assetManager;
    private Skin mSkin;

    private Game game;
    private Table content;
    private SoundWrapper buttonSound;

    public ShareChooserDialog(Stage stage, final Skin skin, AssetManager assetManager, Game game) {
        this.assetManager = assetManager;
        this.mSkin = skin;
        this.game = game;

        setBackground(skin.getDrawable("greyalpha"));
        setFillParent(true);
        setTouchable(Touchable.disabled);
        // Begins untouchable and transparent, so the overlay blocks no input before the first
        // show.
        setColor(1, 1, 1, 0);

        content = new Table();
        content.setBackground(skin.getDrawable("frameblue"));

        stage.addActor(this);
        add(content).pad(10);

        buttonSound = new SoundWrapper(assetManager.get("sounds/button.wav", Sound.class));
    }

    /**
     * points and level are final so the button listeners can capture them; because the panel is
     * rebuilt on every show, a click always uses the values from the latest show.
     */
    private void setupLayout(final int points, final String level) {
        // Clearing first keeps repeated shows from stacking another set of rows under the old
        // ones.
        content.clear();

        Label.LabelStyle styleTitle = new Label.LabelStyle();
        styleTitle.font = (BitmapFont) assetManager.get("cabinsketch64.fnt");
        Label lblTitle = new Label(game.getLanguagesManager().getString("share_title"), styleTitle);
        lblTitle.setAlignment(Align.center);
        content.add(lblTitle).pad(10).center();

        TextButton.TextButtonStyle styleCancel = new TextButton.TextButtonStyle();
        styleCancel.up = mSkin.getDrawable("frame");
        styleCancel.down = mSkin.getDrawable("framegreen");
        styleCancel.over = mSkin.getDrawable("framegreen");
        styleCancel.font = (BitmapFont)assetManager.get("cabinsketch.fnt");
        styleCancel.fontColor = new Color(0, 0, 0, 1);

        TextButton.TextButtonStyle styleFacebook = new TextButton.TextButtonStyle();
        styleFacebook.up = mSkin.getDrawable("framefb");
        styleFacebook.down = mSkin.getDrawable("framefbhl");
        styleFacebook.over = mSkin.getDrawable("framefbhl");
        styleFacebook.font = (BitmapFont)assetManager.get("cabinsketch.fnt");
        styleFacebook.fontColor = new Color(1, 1, 1, 1);

        TextButton.TextButtonStyle styleGooglePlus = new TextButton.TextButtonStyle();
        styleGooglePlus.up = mSkin.getDrawable("framegp");
        styleGooglePlus.down = mSkin.getDrawable("framegphl");
        styleGooglePlus.over = mSkin.getDrawable("framegphl");
        styleGooglePlus.font = (BitmapFont)assetManager.get("cabinsketch.fnt");
        styleGooglePlus.fontColor = new Color(1, 1, 1, 1);

        TextButton sharefacebookButton = new TextButton(game.getLanguagesManager().getString("share_facebook"), styleFacebook);
        sharefacebookButton.getLabel().setAlignment(Align.left);
        sharefacebookButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonClicked("share_facebook");
                game.getFacebook().share(buildShareMsg(points, level), buildShareUrl("facebook", points, level));
            }
        });

        TextButton sharegooglePlusButton = new TextButton(game.getLanguagesManager().getString("share_googleplus"), styleGooglePlus);
        sharegooglePlusButton.getLabel().setAlignment(Align.left);
        sharegooglePlusButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonClicked("share_googleplus");
                game.getGoogleGameServices().share(buildShareMsg(points, level), buildShareUrl("googleplus", points, level));
            }
        });

        TextButton cancelButton = new TextButton(game.getLanguagesManager().getString("ready"), styleCancel);
        cancelButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                cancel();
            }
        });

        content.row();
        content.add(sharefacebookButton).expandX().fillX().spaceBottom(10);
        content.row();
        content.add(sharegooglePlusButton).expandX().fillX().spaceBottom(20);
        content.row();
        content.add(cancelButton).expandX().fillX();
    }

    /**
     * Joins three localized fragments around the two values; for example, points 1200 and level
     * "3" give share_msg_1 + "1200" + share_msg_2 + "3" + share_msg_3.
     */
    private String buildShareMsg(int points, String level) {
        return  game.getLanguagesManager().getString("share_msg_1") +
                points +
                game.getLanguagesManager().getString("share_msg_2") +
                level +
                game.getLanguagesManager().getString("share_msg_3");
    }

    private String buildShareUrl(String source, int points, String level) {
        return "http://www.doodle-app.example/storelink.php?source=" + source;
    }

    public void show(int points, String level) {
        mActive = true;
        // A fade-out still running from hide() would clear mActive after this show.
        clearActions();

        // The panel is rebuilt before the fade-in starts, so the first visible frame already shows
        // the new content.
        setupLayout(points, level);

        addAction(Actions.alpha(1, 0.25f));
        setTouchable(Touchable.enabled);
    }

    /**
     * Unlike cancel, this has no active check and plays no sound, so calling it while hidden still
     * queues a fade toward an alpha that is already zero.
     */
    public void hide() {
        addAction(Actions.sequence(Actions.alpha(0, 0.25f), Actions.run(new Runnable() {
            public void run() {
                mActive = false;
            }
        })));

        setTouchable(Touchable.disabled);
    }

    /**
     * Returns true only if the dialog was open, so the caller can tell whether the cancel did
     * anything.
     */
    public boolean cancel() {
        if (mActive) {
            hide();

            game.getSoundManager().playSound(buttonSound);

            return true;
        }
        return false;
    }

    /**
     * Drawing depends only on mActive, not on alpha, so nothing renders once the fade-out's
     * closing action has run.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (mActive)
            super.draw(batch, parentAlpha);
    }
}
