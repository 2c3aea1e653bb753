/*
 * A theme-chooser card that shows credits and settings in place of a theme. It holds a headline,
 * an image, a scrolling list of development, drawing and sound credits, and controls that depend
 * on the platform. The constructor restyles the inherited button in "frameblue" and loads the
 * button sound, and the addContent override fills mButton row by row. The notifications checkbox
 * stores its state in the "NOTIFICATIONS" preferences and subscribes to or unsubscribes from
 * topics. The "more" and consent buttons forward to the game screen and the consent launcher.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;
import com.lorriro.scribbler.screens.GameScreen;

public class CreditsThemeChooserButton extends ThemeChooserButton {
    private ImageButton mConsentButton;
    private GameScreen gameScreen;
    private SoundWrapper buttonSound;

    public CreditsThemeChooserButton(Game aGame, ThemeChooser aThemeChooser, Skin skin, AssetManager aAssetManager, int aIndex, GameScreen gameScreen) {
        super(aGame, aThemeChooser, null, skin, aAssetManager, aIndex, false);
        this.gameScreen = gameScreen;
        // The inherited button's current style object is changed in place, so its up, down and
        // over states all show the same blue frame.
        Button.ButtonStyle nonSelectedStyle = mButton.getStyle();
        nonSelectedStyle.up = mSkin.getDrawable("frameblue");
        nonSelectedStyle.down = mSkin.getDrawable("frameblue");
        nonSelectedStyle.over = mSkin.getDrawable("frameblue");

        // This sound plays each time the notifications checkbox changes.
        buttonSound = new SoundWrapper(mAssetManager.get("sounds/button.wav", Sound.class));
    }

    @Override
    protected void addContent() {

        Label.LabelStyle headlineLabelStyle = new Label.LabelStyle();
        headlineLabelStyle.font = mAssetManager.get("cabinsketch.fnt");
        headlineLabelStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
        Label.LabelStyle headlineLabel2Style = new Label.LabelStyle();
        headlineLabel2Style.font = mAssetManager.get("cabinsketch20.fnt");
        headlineLabel2Style.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
        Label.LabelStyle textLabelStyle = new Label.LabelStyle();
        textLabelStyle.font = mAssetManager.get("cabinsketch32.fnt");
        textLabelStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);

        Label l = new Label(mGame.getLanguagesManager().getString("head_credits"), headlineLabelStyle);
        mButton.add(l).expandX().left().padLeft(10);
        mButton.row();

        Image pixelclash = new Image(mSkin.getDrawable("pixelclash"));
        // colspan(2) on this row and on the later single-widget rows matches the two-cell row that
        // holds the "more" and consent buttons at the bottom.
        mButton.add(pixelclash).pad(10).colspan(2);

        Table creditsTable = new Table();
        ScrollPane scrollPane = new ScrollPane(creditsTable);
        // Horizontal scrolling is off and vertical scrolling stays on, so the credits scroll only
        // up and down.
        scrollPane.setScrollingDisabled(true, false);
        mButton.row();

        // The pane is fixed at 300 by 370; credits taller than that scroll inside it.
        mButton.add(scrollPane).fillY().expandY().width(300).height(370).colspan(2);

        creditsTable.add(new Label(mGame.getLanguagesManager().getString("credits_development_head"), headlineLabel2Style)).expandX().padTop(20);
        creditsTable.row();
        creditsTable.add(new Label(mGame.getLanguagesManager().getString("credits_development"), textLabelStyle)).expandX();

        creditsTable.row();
        creditsTable.add(new Label(mGame.getLanguagesManager().getString("credits_drawings_head"), headlineLabel2Style)).expandX().padTop(20);
        creditsTable.row();
        Label drawings = new Label(mGame.getLanguagesManager().getString("credits_drawings"), textLabelStyle);
        drawings.setWrap(true);
        drawings.setAlignment(Align.center);
        // A wrapped label needs an explicit cell width, 300 here, to know where to break its
        // lines.
        creditsTable.add(drawings).expandX().width(300);

        creditsTable.row();
        creditsTable.add(new Label(mGame.getLanguagesManager().getString("credits_sounds_head"), headlineLabel2Style)).expandX().padTop(20);
        creditsTable.row();
        Label music = new Label(mGame.getLanguagesManager().getString("credits_sounds"), headlineLabel2Style);
        music.setWrap(true);
        music.setAlignment(Align.center);
        // The sound credits use the smaller headline font rather than the body font, and a width
        // of 305.
        creditsTable.add(music).expandX().width(305);

        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
        checkBoxStyle.font = mAssetManager.get("cabinsketch32.fnt");
        checkBoxStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
        checkBoxStyle.checkboxOff = mSkin.getDrawable("checkboxoff");
        checkBoxStyle.checkboxOn = mSkin.getDrawable("checkboxon");
        checkBoxStyle.checkboxOver = mSkin.getDrawable("checkboxover");
        final Preferences prefs = Gdx.app.getPreferences("NOTIFICATIONS");
        // Notifications count as enabled when the key has never been written.
        boolean showNotifications = prefs.getBoolean("showNotifications", true);
        final CheckBox checkbox = new CheckBox(mGame.getLanguagesManager().getString("enableNotifications"), checkBoxStyle);
        checkbox.setChecked(showNotifications);
        checkbox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each toggle is written and flushed at once, then the sound plays, then topic
                // subscription follows the new checked state; when getFIRCloudMessaging returns
                // null, only the preference changes.
                prefs.putBoolean("showNotifications", checkbox.isChecked());
                prefs.flush();
                mGame.getSoundManager().playSound(buttonSound);
                if(mGame.getFIRCloudMessaging() != null) {
                    if (checkbox.isChecked()) {
                        mGame.getFIRCloudMessaging().subscribeTopics();
                    } else {
                        mGame.getFIRCloudMessaging().unsubscribeTopics();
                    }
                }
            }
        });

        mButton.row();
        // A new row is started on every platform, but the checkbox goes into it only on Android.
        if(Gdx.app.getType() == Application.ApplicationType.Android) {
            mButton.add(checkbox).padTop(20).colspan(2);
        }


        // The restore button row is added on iOS, or whenever isSamsungVersion returns true.
        if(Gdx.app.getType() == Application.ApplicationType.iOS || mGame.isSamsungVersion()) {
            TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
            textButtonStyle.up = mSkin.getDrawable("frame");
            textButtonStyle.down = mSkin.getDrawable("framegreen");
            textButtonStyle.over = mSkin.getDrawable("framegreen");
            textButtonStyle.font = mAssetManager.get("cabinsketch32.fnt");
            textButtonStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);

            TextButton restoreIAPButton = new TextButton(mGame.getLanguagesManager().getString("restoreiap"), textButtonStyle);
            restoreIAPButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {

                }
            });

            mButton.row();
            mButton.add(restoreIAPButton).padTop(20);
        }

        final TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = mSkin.getDrawable("frame");
        textButtonStyle.down = mSkin.getDrawable("framegreen");
        textButtonStyle.over = mSkin.getDrawable("framegreen");
        textButtonStyle.font = mAssetManager.get("cabinsketch32.fnt");
        textButtonStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
        TextButton moreButton = new TextButton(mGame.getLanguagesManager().getString("more"), textButtonStyle);
        moreButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                mGame.buttonClicked("more");
                gameScreen.showMoreGames();
            }
        });
        // After this row break, moreButton and mConsentButton sit side by side in two cells,
        // forming the two-column row that the earlier colspans match.
        mButton.row();

        Gdx.app.getPreferences("SETTINGS");
        // imageUp and imageChecked both use "consent", so the icon looks the same in either state,
        // while the frame turns green when pressed or hovered.
        ImageButton.ImageButtonStyle consentStyle = new ImageButton.ImageButtonStyle();
        consentStyle.up = mSkin.getDrawable("frameblue");
        consentStyle.down = mSkin.getDrawable("framegreen");
        consentStyle.over = mSkin.getDrawable("framegreen");
        consentStyle.imageUp = mSkin.getDrawable("consent");
        consentStyle.imageChecked = mSkin.getDrawable("consent");
        mConsentButton = new ImageButton(consentStyle);


        mButton.add(moreButton).padTop(20);
        mButton.add(mConsentButton).padTop(20);

        mConsentButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // The press is logged as "consent" before the consent dialog is launched.
                mGame.buttonClicked("consent");
                mGame.getConsentLauncher().launchConsentDialog();
            }
        });
    }
}
