/*
 * A full-screen translucent overlay that lists other games, each opening a store link or gift link
 * when tapped, with a follow button and a close button. The constructor adds it to the stage
 * invisible and untouchable, then setupLayout fills the inner content table. show() fades it in
 * and enables touch, and hide() fades it out and clears mActive only when the fade ends. draw()
 * paints nothing while mActive is false.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.audio.SoundWrapper;

public class MoreGamesDialog extends Table implements SimpleDialog.SimpleDialogCallback {

	private Game game;
	private Skin mSkin;
	private AssetManager assetManager;

	private SoundWrapper buttonSound;
	private SoundWrapper errorSound;

	private Stage mStage;
	private boolean mActive = false;
	private Table content;

	public MoreGamesDialog(Stage stage, Skin mSkin, AssetManager assetManager, Game game) {
		this.assetManager = assetManager;
		this.mSkin = mSkin;
		this.game = game;
		mStage = stage;

		// Zero alpha plus disabled touch keeps the overlay invisible and stops it from taking
		// input until show() runs.
		setBackground(mSkin.getDrawable("greyalpha"));
        setFillParent(true);
		setTouchable(Touchable.disabled);
		setColor(1f, 1f, 1f, 0f);

		content = new Table();
		content.setBackground(mSkin.getDrawable("frameblue"));
		stage.addActor(this);

		setupLayout();

		add(content).pad(10f);

		buttonSound = new SoundWrapper(assetManager.get("sounds/button.wav", Sound.class));
		errorSound = new SoundWrapper(assetManager.get("sounds/error.wav", Sound.class));
	}

	public void setupLayout() {
		// setupLayout is public, so clearing first lets a second call rebuild the content instead
		// of stacking a second copy under the first.
		content.clear();

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = assetManager.get("cabinsketch64.fnt");
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.font = assetManager.get("cabinsketch.fnt");
		labelStyle2.fontColor = new Color(0f, 0f, 0f, 1f);

		Label titleLabel = new Label(game.getLanguagesManager().getString("moreGamesTitle"), labelStyle);
		titleLabel.setAlignment(Align.center);
		content.add(titleLabel).pad(10f).center();
		content.row();

		Table entries = new Table();

		// The add order sets the top-to-bottom order 3, 2, 0, 1; each id also picks its drawable
		// "moreGames"+id and its title, description and URL string keys.
		entries.add(getMoreGamesEntry(3)).space(0);
		entries.row();
		entries.add(getMoreGamesEntry(2)).space(0);
		entries.row();
		entries.add(getMoreGamesEntry(0)).space(0);
		entries.row();
		entries.add(getMoreGamesEntry(1)).space(0);

		Table evenMore = new Table();
		evenMore.add(entries).expandX().fillX();
		// With transform on, a scale or rotation applied to this wrapper pivots on the origin set
		// below: the centre of the entries' preferred size, measured once at build time.
		evenMore.setTransform(true);
		evenMore.setOrigin(entries.getPrefWidth()*0.5f, entries.getPrefHeight()*0.5f);

		content.add(evenMore).spaceTop(10f).expandX().fillX().spaceBottom(10f);

		// Follow us on FB
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.up = mSkin.getDrawable("frame");
		textButtonStyle.down = mSkin.getDrawable("framegreen");
		textButtonStyle.over = mSkin.getDrawable("framegreen");
		textButtonStyle.font = assetManager.get("cabinsketch.fnt");
		textButtonStyle.fontColor = new Color(0f, 0f, 0f, 1f);

		TextButton fanButton = new TextButton(game.getLanguagesManager().getString("followUsOnFacebook"), textButtonStyle);
		fanButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The click is reported under the "followFacebook" key before the external page
				// opens.
				game.buttonClicked("followFacebook");
				Gdx.net.openURI("https://www.facebook.example/example.games");
			}
		});
		content.row();
		// The bottom padding is zeroed so the gap to the close button comes only from that
		// button's spaceTop and pad.
		content.add(fanButton).expandX().fillX().spaceTop(20f).pad(10f).padBottom(0);

		// Cancel button
		TextButton cancelButton = new TextButton(game.getLanguagesManager().getString("later"), textButtonStyle);

		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				cancel();
			}
		});
		content.row();
		content.add(cancelButton).expandX().fillX().spaceTop(10f).pad(10f);
	}

	private Button getMoreGamesEntry(final int id) {
		Button button = new Button();
		Button.ButtonStyle style = new Button.ButtonStyle();
		style.up = mSkin.getDrawable("frame");
		style.down = mSkin.getDrawable("framegreen");
		style.over = mSkin.getDrawable("framegreen");
		button.setStyle(style);

		// Add image
		Image image = new Image(mSkin.getDrawable("moreGames" + id));
		// The image cell is fixed at the drawable's own size, so the description column takes the
		// rest of the row width.
		button.add(image).size(image.getWidth(), image.getHeight()).padLeft(10f).padRight(10f);

		// Add texts
		Table description = new Table();
		button.add(description).expandX().fillX().padRight(10f).fillY().top();

		Label.LabelStyle title = new Label.LabelStyle();
		title.font = assetManager.get("cabinsketch55.fnt");
		Label.LabelStyle desc = new Label.LabelStyle();
		desc.font = assetManager.get("cabinsketch32.fnt");


		Label likeTitle = new Label(game.getLanguagesManager().getString("moreGamesTitle" + id), title);
		Label likeDesc = new Label(game.getLanguagesManager().getString("moreGamesDesc" + id), desc);

		if (id == 2) {
			likeTitle.setFontScale(0.9f);
		}

		description.add(likeTitle).left();
		description.row();
		description.add(likeDesc).left();


        // The gift manager's cross-promo id is compared with this entry's id only while building,
        // so the badge reflects the state at the last setupLayout call.
        if (Shop.getInstance().getGiftManager().getCrossPromo() == id) {
            // Badge marking the entry that carries the daily gift
            Table infoPanel = new Table();
            infoPanel.setBackground(mSkin.getDrawable("frameyellow"));

            Label.LabelStyle badgeStyle = new Label.LabelStyle();
            badgeStyle.font = game.getAssetManager().get("cabinsketch.fnt");
            badgeStyle.fontColor = new Color(0f, 0f, 0f, 1.0f);
            badgeStyle.background = null;
            Label badgeLabel = new Label(game.getLanguagesManager().getString("daily_gift"), badgeStyle);
            GlyphLayout glyphLayout = new GlyphLayout();
            glyphLayout.setText(badgeLabel.getStyle().font, badgeLabel.getText());

            infoPanel.add(badgeLabel);

            // The badge is added with addActor, not as a cell, so the button's table layout
            // ignores it and it sits at fixed local coordinates (20, 135). Its size is the
            // measured text plus 30, e.g. text 100 wide and 20 high gives a 130 by 50 panel.
            infoPanel.setPosition(20f, 135f);
            infoPanel.setSize(glyphLayout.width + 30f, glyphLayout.height + 30f);

            button.addActor(infoPanel);
        }



        button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
                // The cross-promo id is read again at click time, so the gift URI wins whenever
                // this entry is the promo now, even if the badge was built under another id.
                if (Shop.getInstance().getGiftManager().getCrossPromo() == id) {
                    Gdx.net.openURI(Shop.getInstance().getGiftManager().getGiftCrossPromoUri());
                }
                else if (Gdx.app.getType() == Application.ApplicationType.Android) {
					if (game.isSamsungVersion()) {
						// Open samsung link
						Gdx.net.openURI(game.getLanguagesManager().getString("moreGamesURLSamsung" + id));
					}
					else {
						// Open market link
						String uri = game.getLanguagesManager().getString("moreGamesURLAndroid" + id) + "&referrer=utm_source%3Dscribbleracer%26utm_medium%3Dmoregames%26utm_campaign%3Dmoregames";
						Gdx.net.openURI(uri);
					}
				}
				else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
					Gdx.net.openURI(game.getLanguagesManager().getString("moreGamesURLiOS" + id));
				}
			}
		});

		return button;
	}

	public void show() {
		mActive = true;
		// A fade-out still running from hide() would clear mActive after this show.
		clearActions();
		addAction(Actions.alpha(1f, 0.25f));
		setTouchable(Touchable.enabled);
	}

	public void hide() {
        // Touch is disabled at once, but mActive stays true through the 0.25 s fade so draw()
        // keeps painting while the alpha falls; the flag clears only when the run action fires.
        addAction(Actions.sequence(Actions.alpha(0f, 0.25f), Actions.run(new Runnable() {
            @Override
            public void run() {
                mActive = false;
            }
        })));
		setTouchable(Touchable.disabled);
	}

	/**
	 * Returns true only when the dialog was active and has started closing, so a caller can tell
	 * whether this dialog consumed the cancel.
	 */
	public boolean cancel() {
		if (mActive) {
			hide();
			game.getSoundManager().playSound(buttonSound);

			return true;
		}

		return false;
	}

	public boolean isActive() {
		return mActive;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Skipping the draw while inactive avoids painting the whole-screen background and its
		// children at zero alpha.
		if (mActive) {
			super.draw(batch, parentAlpha);
		}
	}

	/**
	 * The SimpleDialog callbacks are empty because this dialog opens no SimpleDialog of its own.
	 */
	@Override
	public void dialogCanceled(SimpleDialog dialog) {
	}

	@Override
	public void dialogButtonClicked(SimpleDialog dialog, int button) {

	}

	@Override
	public void dialogCheckboxClicked(SimpleDialog dialog, int which, boolean isChecked) {

	}

}
