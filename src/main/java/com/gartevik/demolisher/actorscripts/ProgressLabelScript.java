/*
 * On init, this actor script centres an icon found by region name over the "bg" item and scales it
 * by the shared icon scale. It then writes the percent, as a whole number, into the "text" label.
 * If the region is not found, the icon is hidden and the label shows 0%, whatever percent was
 * passed in.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ProgressLabelScript implements IActorScript {

	private String regionName;
	private float percent;

	public ProgressLabelScript(String regionName, float percent) {
		this.regionName = regionName;
		this.percent = percent;
	}

	@Override
	public void init(CompositeActor actor) {
		Label text = actor.getItem("text");
		Image image = actor.getItem("img");
		Image bg = actor.getItem("bg");

		TextureRegion img = UiTextureCache.findRegion(regionName);

		if (img != null) {
			image.setVisible(true);
			image.setDrawable(new TextureRegionDrawable(img));
			image.setWidth(img.getRegionWidth() * UiTextureCache.iconScale);
			image.setHeight(img.getRegionHeight() * UiTextureCache.iconScale);
			// Example: bg at x 10 with width 100, region width 40 and scale 1 gives 10 + 50 - 20 =
			// 40. The region width is halved as an int before scaling.
			image.setX(
				bg.getX() + bg.getWidth() / 2f - img.getRegionWidth() / 2 * UiTextureCache.iconScale);
			image.setY(
				bg.getY() + bg.getHeight() / 2f - img.getRegionHeight() / 2 * UiTextureCache.iconScale);

			// The cast truncates, so 99.9 shows as 99%.
			text.setText((int) percent + "%");
		} else {
			image.setVisible(false);
			text.setText("0%");
		}
	}

	@Override
	public void act(float delta) {

	}

	@Override
	public void dispose() {

	}
}
