/*
 * Draws a progress bar whose masked green fill animates toward a new value over one second. init
 * builds the fill over the bg image and keeps the text label above it. setProgress records the
 * target and the label text. act then interpolates the fill width each frame, starting from the
 * last value reached.
 */
package com.gartevik.demolisher.actorscripts;

import static com.gartevik.demolisher.util.GameContext.pixelsToWorldHeight;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.widgets.MaskedBarActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ProgressBarScript4 implements IActorScript{

	private CompositeActor actor;
	private MaskedNinePatch fill;
	private MaskedBarActor fillBar;
	private float fullWidth;
	private Image background;
	private Label label;
	private boolean animating;
	private float elapsed;
	private int fromValue;
	private int toValue;
	private int maxValue;

	@Override
	public void init(CompositeActor item) {
		actor = item;
        background = (Image) actor.getItem("bg");
        label = (Label) actor.getItem("text");

        fill = new MaskedNinePatch((TextureAtlas.AtlasRegion) MessageDispatcher.getGame().projectManager.getTextureRegion("ui-social-progress-fill-green"), 1);
        fillBar = new MaskedBarActor(fill);

        fullWidth = background.getWidth();
        // The fill sits 4 pixels above the background's bottom edge, converted to world height.
        fillBar.setPosition(background.getX(), background.getY() + pixelsToWorldHeight(4));
        fillBar.setWidth(0);

        actor.addActor(fillBar);

		if(label!=null) {
			label.setZIndex(fillBar.getZIndex() + 1);
		}
	}

	@Override
	public void act(float delta) {
		if(animating){
			elapsed += delta;

			// The fill grows linearly over one second. With a 200-wide background, max 10, from 2
			// and to 6, half a second gives (2 + 0.5 * 4) * 20 = 80.
			float fillPercent = (float)fromValue * background.getWidth()/(float)maxValue + elapsed * (float)(toValue - fromValue) * background.getWidth()/(float)maxValue;
			fillBar.setFillWidth(fillPercent);

			if (elapsed >= 1) {
				elapsed = 0f;
				animating = false;
				// The value reached becomes the start of the next animation.
				fromValue = toValue;
			}
		}
	}

    public void setProgress(int value, int max) {
		// Values above max are clamped. With max 0, the float divisions in act give NaN or
		// infinity rather than an exception.
		if(value > max) value = max;

		toValue = value;
		maxValue = max;
		fillBar.setWidth(background.getWidth());

		if(label!=null) {
			label.setText(value + " / " + max);
		}

		animating = true;
	}

    @Override
    public void dispose() {
    }

}
