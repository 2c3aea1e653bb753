/*
 * Builds a vertically scrolling help page from localized strings: a large heading, then a scroll
 * pane of section titles, wrapped text and icon rows. init first lets the base screen build the
 * stage, skin and main table, then lays out the content. It forces layout to record where the
 * heading and scroll pane come to rest, and derives an offscreen start point for each from those.
 * The enter and leave animations snap both widgets to one recorded position and move them to the
 * other, so both sets of positions must exist before either animation runs.
 */
package com.lorriro.scribbler.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.lorriro.scribbler.BitmapFontFromAtlas;
import com.lorriro.scribbler.Game;

public class HelpMenuScreen extends CommonMenuScreen {
    private Label mTitleLabel;
    private Table mContentTable;
    private ScrollPane mScrollPane;

    private Label.LabelStyle mHeadStyle;
    private Label.LabelStyle mTitleStyle;
    private Label.LabelStyle mTextStyle;

    public HelpMenuScreen(Game game) {
        super(game);
    }

    @Override
    public void load(Game game) {
        super.load(game);
        game.getAssetManager().load("cabinsketch.fnt", BitmapFontFromAtlas.class);
        game.getAssetManager().load("cabinsketch64.fnt", BitmapFontFromAtlas.class);
        game.getAssetManager().load("cabinsketch80.fnt", BitmapFontFromAtlas.class);
    }

    @Override
    public void unload() {
        super.unload();
        game.getAssetManager().unload("cabinsketch.fnt");
        game.getAssetManager().unload("cabinsketch64.fnt");
        game.getAssetManager().unload("cabinsketch80.fnt");
    }

    @Override
    public void init() {
        super.init();

        // Order matters: the outside positions are computed from the laid-out sizes and
        // coordinates that the inside step forces into place.
        setupLayout();
        initDesiredWidgetInsidePositions();
        initDesiredWidgetOutsidePositions();
        initFunctionality();
    }

    private void setupLayout() {
        // Three styles: the 80 font for the page heading, the 64 font for section titles, and the
        // base font in black for body text.
        mHeadStyle = new Label.LabelStyle();
        mHeadStyle.font = game.getAssetManager().get("cabinsketch80.fnt");

        mTitleStyle = new Label.LabelStyle();
        mTitleStyle.font = game.getAssetManager().get("cabinsketch64.fnt");

        mTextStyle = new Label.LabelStyle();
        mTextStyle.font = game.getAssetManager().get("cabinsketch.fnt");
        mTextStyle.fontColor = new Color(0, 0, 0, 1);

        mTitleLabel = new Label(mGame.getLanguagesManager().getString("help"), mHeadStyle);

        mMainTable.add(mTitleLabel).expandX().left().top();
        mMainTable.row();

        mContentTable = new Table();

        mScrollPane = new ScrollPane(mContentTable);
        // Horizontal scrolling is off and vertical is on, so wrapped labels keep to the pane width
        // while long content scrolls down.
        mScrollPane.setScrollingDisabled(true, false);

        // fillX gives the scroll pane, and through it the content table, the full row width that
        // the wrapped labels need.
        mMainTable.add(mScrollPane).expandX().fillX().spaceTop(15);

        addTitle(mGame.getLanguagesManager().getString("head_rules"));
        addText(mGame.getLanguagesManager().getString("txt_rules"));

        addTitle(mGame.getLanguagesManager().getString("head_fruits"));
        addText(mGame.getLanguagesManager().getString("txt_fruits"));

        addImageText(mSkin.getDrawable("apple"), mGame.getLanguagesManager().getString("100_points"));
        addImageText(mSkin.getDrawable("bonbon"), mGame.getLanguagesManager().getString("500_points"));
        addImageText(mSkin.getDrawable("banana"), mGame.getLanguagesManager().getString("1000_points"));
        addImageText(mSkin.getDrawable("cherry"), mGame.getLanguagesManager().getString("1500_points"));

        addTitleImage(mGame.getLanguagesManager().getString("head_stars"), mSkin.getDrawable("star"));
        addText(mGame.getLanguagesManager().getString("txt_stars1"));
        addText(mGame.getLanguagesManager().getString("txt_stars2"));

        addTitle(mGame.getLanguagesManager().getString("head_credits"));
        addText(mGame.getLanguagesManager().getString("txt_credits"));

        mContentTable.row();

        // An empty label with 100 + 30 = 130 units of bottom padding lets the last text scroll
        // clear of the ad space at the bottom.
        Label label = new Label("", mTextStyle);
        mContentTable.add(label).expandX().fillX().padBottom(mAdsSpaceBottom + 30);
    }

    private void addTitle(String text) {
        Label label = new Label(text, mTitleStyle);
        // A wrapped label needs a width from its cell, which expandX and fillX provide; each
        // section is spaced 15 units from its neighbours.
        label.setWrap(true);
        mContentTable.row();
        mContentTable.add(label).expandX().fillX().spaceTop(15).spaceBottom(15);
    }

    private void addText(String text) {
        Label label = new Label(text, mTextStyle);
        label.setWrap(true);
        mContentTable.row();
        mContentTable.add(label).expandX().fillX().spaceTop(15).spaceBottom(15);
    }

    private void addImageText(Drawable image, String text) {
        Table table = new Table();
        Image img = new Image();
        img.setDrawable(image);

        Label label = new Label(text, mTextStyle);
        label.setWrap(true);

        // The icon keeps its own size with 10 units to its right, and the label takes the rest of
        // the row and wraps within it.
        table.add(img).padRight(10);
        table.add(label).expandX().fillX().left();
        mContentTable.row();
        mContentTable.add(table).left().expandX().fillX().spaceTop(15).spaceBottom(15);
    }

    private void addTitleImage(String text, Drawable image) {
        Table table = new Table();
        Image img = new Image();
        img.setDrawable(image);

        Label label = new Label(text, mTitleStyle);
        label.setWrap(true);

        // Mirror of addImageText: the title fills the row and the icon sits at its right end.
        table.add(label).padRight(10).expandX().fillX();
        table.add(img);
        mContentTable.row();
        mContentTable.add(table).left().expandX().fillX().spaceTop(15).spaceBottom(15);
    }

    private void addImage(Drawable image) {
        Image img = new Image();
        img.setDrawable(image);
        mContentTable.row();
        mContentTable.add(img).left().expandX().spaceTop(15).spaceBottom(15);
    }

    Vector2 mTitleLabelInsidePosition = new Vector2();
    Vector2 mTitleLabelOutsidePosition = new Vector2();
    Vector2 mContentTableInsidePosition = new Vector2();
    Vector2 mContentTableOutsidePosition = new Vector2();

    private void initDesiredWidgetOutsidePositions() {
        // Same x, raised by the title's own height: a title at y 1100 with height 90 starts from y
        // 1190.
        mTitleLabelOutsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY() + mTitleLabel.getHeight());

        // x is the pane width plus 10, whatever the pane's own x: a pane 760 wide starts at x 770,
        // at the same y.
        mContentTableOutsidePosition.set(mScrollPane.getWidth() + 10, mScrollPane.getY());
    }

    private void initDesiredWidgetInsidePositions() {
        // Actor positions are not final until layout runs, so validate forces it here; the main
        // table is validated again after its inner widgets so the outer layout is redone last.
        mMainTable.validate();
        mContentTable.validate();
        mScrollPane.validate();
        mMainTable.validate();
        mTitleLabelInsidePosition.set(mTitleLabel.getX(), mTitleLabel.getY());
        mContentTableInsidePosition.set(mScrollPane.getX(), mScrollPane.getY());

    }

    @Override
    public void showEnterAnimation() {
        super.showEnterAnimation();

        // For a 1 s transition, the title waits 0.05 s and then bounces in over 0.75 s (0.5 ×
        // 1.5), while the pane waits 0.1 s and slides in over 0.25 s.
        mTitleLabel.setPosition(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y);
        mTitleLabel.addAction(sequence(delay(0.05f), moveTo(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y, getAnimationDuration() * 1.5f, Interpolation.bounceOut)));

        mScrollPane.setPosition(mContentTableOutsidePosition.x, mContentTableOutsidePosition.y);
        mScrollPane.addAction(sequence(delay(0.1f), moveTo(mContentTableInsidePosition.x, mContentTableInsidePosition.y, getAnimationDuration() * 0.5f, Interpolation.circleOut)));
    }

    @Override
    public void showLeaveAnimation() {
        super.showLeaveAnimation();

        // Leaving reverses the paths: for a 1 s transition, the title moves out over 0.375 s with
        // no delay, and the pane waits 0.1 s and then moves out over 0.25 s.
        mTitleLabel.setPosition(mTitleLabelInsidePosition.x, mTitleLabelInsidePosition.y);
        mTitleLabel.addAction(sequence(moveTo(mTitleLabelOutsidePosition.x, mTitleLabelOutsidePosition.y, getAnimationDuration() * 0.75f, Interpolation.circleIn)));

        mScrollPane.setPosition(mContentTableInsidePosition.x, mContentTableInsidePosition.y);
        mScrollPane.addAction(sequence(delay(0.1f), moveTo(mContentTableOutsidePosition.x, mContentTableOutsidePosition.y, getAnimationDuration() * 0.5f, Interpolation.circleIn)));
    }

    @Override
    public String getName() {
        return "help";
    }

    @Override
    public void update() {

    }

    private void initFunctionality() {

    }

    public void draw() {

    }
}
