/*
 * Builds a masked fill bar on top of a "bg" image and drives the fill and the label from several
 * kinds of progress. init chooses the fill texture by barColor, sizes the fill to the background
 * width and adds it to the root. Each setter first resets the fill actor to the background width
 * and then sets how much of it is filled. barColor is only read in init, so it must be chosen
 * before then, for example through the two-argument constructor.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.widgets.MaskedBarActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ProgressBarScript implements IActorScript {

    public enum BarColor {
        BLUE,
        GREEN,
        RED
    }

    private final MainGame game;
    private Image bgImage;
    private Label textLabel;
    private CompositeActor rootActor;
    private MaskedNinePatch fillPatch;
    private MaskedBarActor progressFill;
    private float fullWidth;
    private float initialWidth;
    private float baseX;
    /**
     * Changing this after init has no effect on the texture.
     */
    public BarColor barColor = BarColor.GREEN;


    public ProgressBarScript(MainGame game) {
        this.game = game;
    }

    public ProgressBarScript(MainGame game, BarColor color) {
        this.game = game;
        this.barColor = color;
    }

    @Override
    public void init(CompositeActor rootActor) {
        this.rootActor = rootActor;
        bgImage = (Image) rootActor.getItem("bg");
        bgImage.setOrigin(16);

        if (barColor == BarColor.GREEN) {
            fillPatch = new MaskedNinePatch((AtlasRegion) game.projectManager.getTextureRegion("ui-quests-progressbar-fill"), 1.0F);
        } else if (barColor == BarColor.BLUE) {
            fillPatch = new MaskedNinePatch((AtlasRegion) game.projectManager.getTextureRegion("ui-all-progress-fill-blue"), 1.0F);
        } else if(barColor == BarColor.RED){
            fillPatch = new MaskedNinePatch((AtlasRegion) game.projectManager.getTextureRegion("ui-all-progress-fill-red"), 1.0F);
        }

        fullWidth = bgImage.getWidth();
        initialWidth = bgImage.getWidth();
        baseX = bgImage.getX();

        progressFill = new MaskedBarActor(fillPatch);

        progressFill.setPosition(bgImage.getX() + 1, bgImage.getY() + 2);
        progressFill.setWidth(fullWidth);
        // A z-index past the child count puts the fill last, so it draws over the background. The
        // label's +1 then moves it after the fill.
        progressFill.setZIndex(Integer.MAX_VALUE);

        rootActor.addActor(progressFill);

        textLabel = (Label) rootActor.getItem("text");
        textLabel.setZIndex(progressFill.getZIndex() + 1);

    }

    @Override
    public void act(float delta) {

    }

    /**
     * This resizes the background and the fill patch and re-centers the label horizontally. The
     * fill actor's own width is updated by the next setter call.
     */
    public void setBarWidth(float value) {
        bgImage.setWidth(value);
        fillPatch.setWidth(value);
        textLabel.setX(bgImage.getWidth() / 2 - textLabel.getWidth() / 2);
    }

    /**
     * Shows "value/max" and clamps the fill at max. Example: 3 of 4 on a 200-wide background fills
     * 150, while 6 of 4 shows "6/4" but fills 200. A max of 0 leaves the fill empty.
     */
    public void setProgress(int value, int maxValue) {

        textLabel.setText(value + "/" + maxValue);

        int val = value > maxValue ? maxValue : value;

        int max = maxValue;
        progressFill.setWidth(bgImage.getWidth());

        if (maxValue == 0) {
            progressFill.setFillWidth(0);
        } else {
            progressFill.setFillWidth(val * bgImage.getWidth() / max);
        }
        progressFill.setVisible(true);
    }

    /**
     * The label shows only the value. The fill is computed as in setProgress, but without the
     * zero-max branch.
     */
    public void setCountProgress(int value, int maxValue) {

        textLabel.setText("" + value);

        int val = value > maxValue ? maxValue : value;

        int max = maxValue;
        progressFill.setWidth(bgImage.getWidth());
        progressFill.setFillWidth(val * bgImage.getWidth() / max);
        progressFill.setVisible(true);
    }

    /**
     * The fill shows the remaining share: value 30 of 120 on a 200-wide background fills 200 - 50
     * = 150. The label formats value as a duration. A max of zero or below hides the fill.
     */
    public void setProgressRatio(float value, float maxValue) {

        textLabel.setText(TimeCache.formatDuration((int) value));

        float val = value > maxValue ? maxValue : value;

        float max = maxValue;
        progressFill.setWidth(bgImage.getWidth());

        if (maxValue <= 0) {
            progressFill.setFillWidth(0);
            progressFill.setVisible(false);
        } else {
            progressFill.setFillWidth(bgImage.getWidth() - (val * bgImage.getWidth() / max));
            progressFill.setVisible(true);
        }
    }

    /**
     * The progress fraction is used as given, without clamping.
     */
    public void setLabeledProgress(String value, String maxValue, float progress) {

        textLabel.setText(value + "/" + maxValue);
        progressFill.setWidth(bgImage.getWidth());
        progressFill.setFillWidth(bgImage.getWidth() * progress);
        progressFill.setVisible(true);
    }


    @Override
    public void dispose() {

    }

    /**
     * setProgress(0, 0) briefly sets "0/0", which the next line replaces with an empty label
     * before the fill is hidden.
     */
    public void resetProgress() {
        setProgress(0, 0);
        textLabel.setText("");
        progressFill.setWidth(0);
        progressFill.setVisible(false);
    }
}
