/*
 * Builds a fixed-size promotion panel: a background cell, a square area for the animated GIF, and
 * an icon, button and game-name label at absolute coordinates, topped by a transparent highlight
 * image that takes the touches. show pulls the ready GIF, name, store URL and package name from
 * the cross-promo manager and then asks it to load the next one. A click hands the stored package
 * and URL back to the manager to open.
 */
package com.lorriro.scribbler.crosspromo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;

public class CrossPromoAd extends Table
{
	private Game game;
	private String url;
	private String packageName;
	private AnimatedImage animatedGif;
	private Table animatedArea;
	private Label label;
	private Image highlightImg;
	/**
	 * Set between touchDown and touchUp so enter can restore the pressed highlight when the
	 * pointer comes back over the panel.
	 */
	private boolean touchedDown = false;

	public CrossPromoAd(final Game game, Skin skin)
	{
		this.game = game;
		
		Image bgImg      = new Image(skin.getDrawable("crosspromoBg"));
		Image iconImg    = new Image(skin.getDrawable("crosspromoAd"));
		Image buttonImg  = new Image(skin.getDrawable("crosspromoBtn"));
		highlightImg     = new Image(skin.getDrawable("crosspromoBg"));
		// Alpha 0 keeps the highlight invisible until pressed; it is added last, so it is the
		// topmost actor and is hit first by input.
		highlightImg.setColor(1, 1, 1, 0);
		label            = game.getFontManager().getFont("crossPromo").createLabel("");
		label.setAlignment(Align.bottomLeft); // bottom | left
		
		animatedArea = new Table();
		animatedArea.setSize(370, 370);
		animatedArea.setPosition(20, 86);

		iconImg.setPosition(343, 410);
		buttonImg.setPosition(257, 29);
		label.setPosition(40, 35);
		
		add(bgImg);
		addActor(animatedArea);
		addActor(iconImg);
		addActor(buttonImg);
		addActor(label);
		addActor(highlightImg);
		
		// Only bgImg is a table cell while the other actors are placed by hand, so the panel takes
		// the background's size.
		this.setSize(bgImg.getWidth(), bgImg.getHeight());
		
		highlightImg.addListener(new ClickListener() {
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				highlightImg.setColor(1, 1, 1, 0.3f);
				touchedDown = true;
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				super.touchUp(event, x, y, pointer, button);
				highlightImg.setColor(1, 1, 1, 0);
				touchedDown = false;
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer,
					Actor fromActor) {
				super.enter(event, x, y, pointer, fromActor);
				// if user touches button and then switched his focus somewhere else and back .. 
				if (touchedDown)
				{
					highlightImg.setColor(1, 1, 1, 0.3f);
				}
			}
			
			@Override
			public void exit(InputEvent event, float x, float y, int pointer,
					Actor toActor) {
				super.exit(event, x, y, pointer, toActor);
				highlightImg.setColor(1, 1, 1, 0);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				game.getCrossPromoManager().open(packageName, url);
			}
		});
	}
	
	public void show()
	{
	    if (game.getCrossPromoManager().isReady()) {
	        if (game.isAdActive())
	        {
	            animatedGif = game.getCrossPromoManager().getAnimatedGif();
	            if (animatedGif != null)
	            {
	                // Removes the previous GIF before adding the new one, sized to fill the 370 by
	                // 370 area.
	                animatedArea.clearChildren();
	                animatedArea.add(animatedGif).prefWidth(370).prefHeight(370);
	                label.setText(game.getCrossPromoManager().getGameName());
	                url = game.getCrossPromoManager().getUrl();
	                packageName = game.getCrossPromoManager().getPackageName();
	                this.setVisible(true);

                    // Starts loading the next promo at once; refresh clears the manager's ready
                    // flag, so another show does nothing until that load ends.
                    game.getCrossPromoManager().refresh();
                }
	        }
	    }
	}
	
	public void hide()
	{
		if (animatedGif != null)
		{
			// Disposes the GIF this panel last took; the manager may already hold a newer one.
			animatedGif.dispose();
		}
		
		this.setVisible(false);
	}
}
