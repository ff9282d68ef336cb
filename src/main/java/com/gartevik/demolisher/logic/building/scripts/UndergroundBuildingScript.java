/*
 * Underground buildings are positioned on a mine floor and drawn through the overlay effect that
 * all scripts reach via game.gameWorld. A subclass or caller sets level, the floor index, through
 * setLevel2, and getBuildingY turns it into a world Y that drawBuilding passes to draw along with
 * a fixed base width of 60. draw can hide the shared overlay for a single call and then always
 * clears the flag, so no other script inherits the hidden state.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.util.GameContext;

/**
 * Base class for scripts placed on a mine floor rather than on the surface; level selects which
 * floor getBuildingY reads.
 */
public abstract class UndergroundBuildingScript extends BuildingScript{
	protected float baseX;
	protected float baseY;
	protected int level;


	@Override
	public void drawBuilding(PostProcessor pp, Batch batch) {
		// Passes 60 as the base width and the world Y from getBuildingY as the start line.
		draw(pp, batch, 60, getBuildingY());
	}

	@Override
	public void draw(PostProcessor pp, Batch batch, float baseWorldWidth, float startLineY) {
		// Hiding applies only to this draw call, for example while the building is upgrading, but
		// draw is still called so the effect keeps receiving frame time.
		if (!isDrawEnabled() || isUpgrading()) {
			game.gameWorld.overlayEffect.hidden = true;
		}
		game.gameWorld.overlayEffect.draw(effect, baseWorldWidth, startLineY, Gdx.graphics.getDeltaTime());
		// The overlay is shared, so the flag is reset right after drawing; otherwise the next
		// script drawn would also be hidden.
		game.gameWorld.overlayEffect.hidden = false;
	}

	@Override
	public float getBuildingY() {

		// Example: a floor at Y 1000 gives 1190 on a phone, and on a tablet 1190 plus 20 screen
		// pixels converted to world height.
		float h = buildingLogic.getFloorY(this.level) + 190;
		if (game.deviceType == MainGame.ScreenType.TABLET)
		{
			h += GameContext.pixelsToWorldHeight(20);
		}
		return h;
	}

	@Override
	public float getBaseValue() {
		return 60;
	}

	@Override
	public float getBuildHeight() {
		// Every underground building is as tall as one mine segment.
		return MineLogic.getSegmentHeight();
	}

	public float getBaseX() {
		return baseX;
	}

	public float getBaseY() {
		return baseY;
	}

	public int getLevel2() {
		return level;
	}

	/**
	 * Changes only the stored floor index; the position follows on the next getBuildingY call.
	 */
	public void setLevel2(int level)
	{
		this.level = level;
	}
}
