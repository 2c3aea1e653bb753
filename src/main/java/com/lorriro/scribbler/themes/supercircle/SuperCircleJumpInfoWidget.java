/*
 * Builds a promotion panel that slides horizontally between three x positions. show moves it to
 * the closed position, the transparent open button slides it to the opened position over a grey
 * backdrop, and the X button or close slides it back. hide moves it out to the outside position.
 * While the panel is closed and the checked package is not installed, the table holding it keeps
 * hopping sideways. The opened flag backs isOpen and blocks repeated opens.
 */
package com.lorriro.scribbler.themes.supercircle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.audio.SoundWrapper;

public class SuperCircleJumpInfoWidget extends Table {
	
	private Table greyAlphaTable;
	private Table jumpTable;
	private Table content;
	private Label titleLabel;
	private Label msgLabel;
	private TextButton playBtn;
	private TextButton closeBtn;
	private Button openBtn;
	private Image coins4Img;
	
	/**
	 * Panel x positions: 25 when opened, 720 when closed and 800 when hidden, all at y 400.
	 */
	private Vector2 openedPos = new Vector2(25, 400);
	private Vector2 closedPos = new Vector2(720, 400);
	private Vector2 outsidePos = new Vector2(800, 400);
	private boolean opened = false;
	private boolean hidden = false;
	private SoundWrapper buttonSound;
	private Game game;

	public SuperCircleJumpInfoWidget(Game game, Skin skin, AssetManager assetManager) {
		super();
		
		this.setFillParent(true);
		
		// Grey backdrop for the open state; it is added to this table and removed from it rather
		// than kept as a permanent child.
		greyAlphaTable = new Table();
		greyAlphaTable.setFillParent(true);
		greyAlphaTable.setBackground(skin.getDrawable("greyalpha"));
		
		this.game = game;
		
		// Holds the panel and is what the hop animation moves, so the hop adds to the panel's own
		// slide position.
		jumpTable = new Table();
		jumpTable.setFillParent(true);
		
		content = new Table();
		content.setBackground(skin.getDrawable("scjframeyellow"));
		content.setSize(780, 350);
		content.setPosition(closedPos.x, closedPos.y);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = assetManager.get("cabinsketch.fnt");
		labelStyle.fontColor = new Color(0 / 255f, 0 / 255f, 0 / 255f, 1f);
		
		Table titleTable = new Table();
		// Transform must be on for the table's rotation to affect its children, which turns the
		// title sideways.
		titleTable.setTransform(true);
		titleLabel = new Label(game.getLanguagesManager().getString("superCircleJumpTitle"), labelStyle);
		titleTable.setRotation(90);
		titleTable.add(titleLabel);
		titleTable.setPosition(35, 173);
		
		msgLabel = new Label(game.getLanguagesManager().getString("superCircleJumpMsg"), labelStyle);
		msgLabel.setPosition(100, 170);
		// centered
		msgLabel.setAlignment(Align.center);
		
		TextButton.TextButtonStyle playTextBtnStyle = new TextButton.TextButtonStyle(skin.getDrawable("framecyan"), skin.getDrawable("frameyellow"), null, labelStyle.font);
		playTextBtnStyle.fontColor = new Color(0 / 255f, 0 / 255f, 0 / 255f, 1f);
		playBtn = new TextButton(game.getLanguagesManager().getString("playSuperCircleJump"), playTextBtnStyle);
		playBtn.setPosition(170, 60);
		playBtn.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.buttonClicked("clickPlaySuperCircleJumpInfo", false);
				// Picks the store address from language strings by platform type and the game's
				// version flag, and appends a referral query on the default Android branch. The
				// game exits after opening the address.
				String url = "";
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					if (game.isSamsungVersion()) {
						url = game.getLanguagesManager().getString("moreGamesURLSamsung2");
					} else {
						url = game.getLanguagesManager().getString("moreGamesURLAndroid2") + "&referrer=utm_source%3Dscribbleracer%26utm_medium%3Dsupercircletheme";
					}
				} else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
					url = game.getLanguagesManager().getString("moreGamesURLiOS2");
				}
				Gdx.net.openURI(url);
				game.exit();
			}
			
		});
		
		TextButton.TextButtonStyle closeTextBtnStyle = new TextButton.TextButtonStyle(skin.getDrawable("frameyellow"), skin.getDrawable("frameyellower"), null, labelStyle.font);
		closeTextBtnStyle.fontColor = new Color(0 / 255f, 0 / 255f, 0 / 255f, 1f);
		closeBtn = new TextButton("X", closeTextBtnStyle);
		closeBtn.setPosition(710, 260);
		closeBtn.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				close();
			}
			
		});
		
		Button.ButtonStyle openBtnStyle = new Button.ButtonStyle(skin.getDrawable("framered"), skin.getDrawable("frameblue"), null);
		openBtn = new Button(openBtnStyle);
		// Invisible but still touchable area covering the panel's left 100 units; its listener
		// only opens the panel.
		openBtn.setSize(100, 350);
		openBtn.setColor(1, 1, 1, 0);
		
		coins4Img = new Image(skin.getDrawable("coins4install"));
		coins4Img.setPosition(560, 10);
		
		content.addActor(titleTable);
		content.addActor(msgLabel);
		content.addActor(playBtn);
		content.addActor(closeBtn);
		content.addActor(openBtn);
		
		openBtn.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The guard stops taps on an already open panel from restarting the open
				// animation.
				if (!opened) {
					open();
					game.buttonClicked("openSuperCircleJumpInfo");
				}
			}
			
		});
		
		Preferences settingsPreferences = Gdx.app.getPreferences("SETTINGS");
		// The coin badge is added only when the package is not installed and the coin preference
		// is unset.
		if (!game.getInstallChecker().isInstalled("com.lorriro.supercirclejump") && !settingsPreferences.getBoolean("gotSuperCircleJumpCoins", false)) {
			content.addActor(coins4Img);
			
		}
		
		
		jumpTable.addActor(content);
		
		addActor(jumpTable);
		
		buttonSound = new SoundWrapper(assetManager.get("sounds/button.wav", Sound.class));
	}

	public void update(float deltaTime) {
		
	}
	
	public void show() {
		content.clearActions();
		// Clearing first drops any slide still running; the panel then waits 0.15 s and slides to
		// the closed position.
		content.addAction(Actions.sequence(Actions.delay(0.15f), Actions.moveTo(closedPos.x, closedPos.y, 0.25f, Interpolation.circleOut)));
		startJumpAction();
		hidden = false;
		opened = false;
	}
	
	public void hide(boolean instant) {
		if (instant) {
			// An instant hide jumps straight to the outside position, while the other branch
			// slides there over 0.25 s; both remove the backdrop at once.
			content.clearActions();
			content.setPosition(outsidePos.x, outsidePos.y);
		} else {
			content.clearActions();
			content.addAction(Actions.sequence(Actions.delay(0.0f), Actions.moveTo(outsidePos.x, outsidePos.y, 0.25f, Interpolation.circleIn)));
		}
		stopJumpAction();
		greyAlphaTable.clearActions();
		greyAlphaTable.remove();
		hidden = true;
		opened = false;
	}
	
	public void open() {
		content.clearActions();
		content.addAction(Actions.moveTo(openedPos.x, openedPos.y, 0.25f, Interpolation.circleOut));
		// Adding the backdrop puts it on top, so jumpTable is re-added after it to stay above it
		// and keep receiving touches.
		addActor(greyAlphaTable);
		// Bring the jumpTable to front
		jumpTable.remove();
		addActor(jumpTable);
		stopJumpAction();
		greyAlphaTable.clearActions();
		// After a previous close the backdrop's alpha is 0, so this fades it back in; enabling
		// touch makes it block taps beneath.
		greyAlphaTable.addAction(Actions.alpha(1, 0.25f));
		greyAlphaTable.setTouchable(Touchable.enabled);
		opened = true;
	}
	
	public void close() {
		content.clearActions();
		content.addAction(Actions.moveTo(closedPos.x, closedPos.y, 0.25f, Interpolation.circleIn));
		greyAlphaTable.clearActions();
		// The backdrop is removed only after its fade ends; disabling touch right away lets taps
		// through during the fade.
		greyAlphaTable.addAction(Actions.sequence(Actions.alpha(0, 0.25f), Actions.run(new Runnable() {
			@Override
			public void run() {
				greyAlphaTable.remove();
			}}) ));
		greyAlphaTable.setTouchable(Touchable.disabled);
		startJumpAction();
		opened = false;
		// Only closing plays the button sound here; the open path does not.
		game.getSoundManager().playSound(buttonSound);
	}
	
	private void startJumpAction() {
		// Hops only while the package is not installed: wait 1 s, move 50 left over 0.15 s, bounce
		// back over 0.25 s, repeating every 1.4 s.
		if (!game.getInstallChecker().isInstalled("com.lorriro.supercirclejump")) {
			jumpTable.clearActions();
			MoveToAction jumpUpAction = Actions.moveTo(-50, 0, 0.15f, Interpolation.circleOut);
			MoveToAction jumpDownAction = Actions.moveTo(0, 0, 0.25f, Interpolation.bounceOut);
			DelayAction delayAction1 = Actions.delay(1);
			jumpTable.addAction(Actions.forever(Actions.sequence(delayAction1, jumpUpAction, jumpDownAction)));
		}
	}
	
	private void stopJumpAction() {
		// Clearing the actions can leave the table mid-hop, so it is eased back to x 0.
		jumpTable.clearActions();
		jumpTable.addAction(Actions.moveTo(0, 0, 0.25f, Interpolation.circleIn));
	}

	public boolean isOpen() {
		return opened;
	}

}
