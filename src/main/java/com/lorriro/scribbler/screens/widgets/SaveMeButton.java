/*
 * Builds the save-me panel: a title, an n/5 counter, a green bar that shrinks over three seconds,
 * a coin-paid button and a video button. Each update drains the timer and cancels the owning
 * dialog when it runs out, so the caller must call update every frame and call reset when the
 * panel is shown again. Paying with coins calls saveMe(true) on the dialog, and a rewarded video
 * calls saveMe(false). If no video can be shown, the dialog is told and the timer restarts.
 */
package com.lorriro.scribbler.screens.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.handlers.AdColonyFailedInterface;
import com.lorriro.scribbler.handlers.VideoAdRewardCallback;

public class SaveMeButton extends Table implements AdColonyFailedInterface{
	private AssetManager mAssetManager;
	private Skin mSkin;
	private SaveMeDialog mDialog;
	private Game mGame;
	private SaveMeCoinsButton mSaveMeCoinsButton;
	private SaveMeVideoButton mSaveMeVideoButton;
	private Label mCounterLabel;
	private Image mBar;
	/**
	 * Seconds the player has to decide; update scales the bar by mLifeTime divided by this.
	 */
	private final float LIFETIME = 3f;
	private float mLifeTime = LIFETIME;
	private Table videoBtnContainer;
	
	public SaveMeButton(Skin skin, AssetManager assetManager, SaveMeDialog dialog, Game game){
		mSkin = skin;
		mAssetManager = assetManager;
		mDialog = dialog;
		mGame = game;
		
		createLayout();
	}
	
	private void createLayout(){
        setBackground(mSkin.getDrawable("frameblue"));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = (BitmapFont) mAssetManager.get("cabinsketch.fnt");
        labelStyle.fontColor = new Color(0.0f, 0.0f, 0.0f, 1);
        
        Label labelSaveMe = new Label(mGame.getLanguagesManager().getString("saveme"), labelStyle);
        add(labelSaveMe).padTop(10);
        
        row();
        
        labelStyle = new Label.LabelStyle();
        labelStyle.font = (BitmapFont) mAssetManager.get("cabinsketch20.fnt");
        // Placeholder until setCounter supplies the real value.
        mCounterLabel = new Label("1/5", labelStyle);
        add(mCounterLabel).padBottom(10);
        
        Table table = new Table();
        // The grey background stays full width while the green image inside is scaled down, so the
        // exposed grey shows how much time is gone.
        table.setBackground(mSkin.getDrawable("bargrey"));

        mBar = new Image();
        mBar.setDrawable(mSkin.getDrawable("bargreen"));
        table.add(mBar);
        
        row();
        
        add(table).pad(20);
        
        //saveme coins
        mSaveMeCoinsButton = new SaveMeCoinsButton(mSkin, mAssetManager);
        mSaveMeCoinsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The price grows linearly with the dialog's save-me count; a player who cannot
				// pay gets the dialog's need-more-coins dialog instead.
				if(Shop.getInstance().getCoins() >= (Shop.SAVEME_COSTS * mDialog.getSaveMeCount())){
					mGame.buttonClicked("saveme");
					mDialog.saveMe(true);
				}else{
					mGame.buttonClicked("saveme_notenoughcoins");
					mDialog.mNeedMoreCoinsDialog.show();
				}
			}
		});
        
        row();
        add(mSaveMeCoinsButton).expandX().fillX();
        
        //saveme video
        mSaveMeVideoButton = new SaveMeVideoButton(mGame, mSkin, mAssetManager);
        mSaveMeVideoButton.addListener(new ChangeListener() {
        	@Override
        	public void changed(ChangeEvent event, Actor actor) {
        		// Deferred to the next pass of the render loop; a false return from showV4VC means
        		// no video could be shown.
        		Gdx.app.postRunnable(new Runnable(){
  			   		@Override
  			   		public void run() {
  			   			if(!mGame.getVideoAdManager().showV4VC(new VideoAdRewardCallback() {
							@Override
							public void onVideoReward() {
								// Only a completed reward saves the player; closing the video
								// without it does nothing here.
								mDialog.saveMe(false);
							}
							@Override
							public void onVideoClosed() {
							}
						})){
  			   				noAdColonyAvailable();
  			   			}
  			   		}
  			   	});
        	}
		});
        
        // A separate container lets setWatchVideoVisibility empty it without changing the panel's
        // rows.
        videoBtnContainer = new Table();
        videoBtnContainer.add(mSaveMeVideoButton);
        row();
        add(videoBtnContainer);
	}
	
	public void update(float delta){
		mLifeTime -= delta;
		// Clamped to zero so the bar scale below never goes negative.
		if(mLifeTime <= 0){
			mDialog.cancel(false);
			mLifeTime = 0;
		}
		
		// Equals mLifeTime / 3: 3 s left gives full width, 1.5 s gives half and 0 gives none.
		mBar.setScaleX(0.33333334f * mLifeTime);
	}
	
	public void setCosts(int costs){
		mSaveMeCoinsButton.setCosts(costs);
	}
	
	public void setCounter(int counter){
		// Shows e.g. 2/5, where the /5 is fixed text.
		mCounterLabel.setText(Integer.toString(counter) + "/5");
	}
	
	@Override
	public void reset(){
		mLifeTime = LIFETIME;
	}
	
	public void setWatchVideoVisibility(boolean visible){
		videoBtnContainer.clear();
		// padTop is applied again each time because clear discards the old cell.
		if(visible)
			videoBtnContainer.add(mSaveMeVideoButton).padTop(10);
	}

	@Override
	public void noAdColonyAvailable() {
		mDialog.noAdColonyAvailable();
		// Restarts the full three seconds so the player can still choose coins after the video
		// path fails.
		reset();
	}
}
