package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.WaterCollectorBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.PaletteColors;
import com.gartevik.demolisher.widgets.MaskedBarActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;

/**
 * Dynamic building dialog for the water colector bulding.
 */
public class WaterCollectorDialog extends BasicBuildingDialog<WaterCollectorBuildingScript> {
	/** Reference to parsed actor. */
	private CompositeActor actor;
	/** Parameter label. */
	private Label fillingSpeedLabel;
	/** Parameter label. */
	private Label capacityLabel;
	/** Nine-Patch grapic resource for the progress bar. */
	private MaskedNinePatch progressPatch;
	/** Progress bar actor. */
	private MaskedBarActor progressBar;
	/** Actor that contains the position and size of the progress bar. */
	private Image progressBarContainer;
	/** Timer label. */
	private Label timerLabel;
	/** Actor that holds the resource button. */
	private CompositeActor resourceItem;
	/**
	 * Cast copy of buildingScript, set in reposition(). It is null until createBody runs.
	 */
	private WaterCollectorBuildingScript script2;
	public WaterCollectorDialog(WaterCollectorBuildingScript buildingScript) {
		super(buildingScript);
	}

	@Override
	protected CompositeActor createBody() {
		actor = MessageDispatcher.getGame().stage.createActor("waterCollectorBuildingBody");
		reposition();
		return actor;
	}

	private void reposition() {
		script2 = (WaterCollectorBuildingScript) script;
		// The following items take positioning data from the waterCollectorBuildingBody library item.
		fillingSpeedLabel = (Label)actor.getItem("fillingSpeed");
		capacityLabel = (Label)actor.getItem("capacity");
		// Get progress bar segment from atlas and create progress bar.
		progressPatch = new MaskedNinePatch((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) MessageDispatcher.getGame().projectManager.getTextureRegion("ui-quests-progressbar-fill"), 1);
		progressBar = new MaskedBarActor(progressPatch);
		// Taking the position data from the container.
		progressBarContainer = (Image) actor.getItem("progressBarContainer");
		// Taking width from container but using height of the Nine-Patch image resource.
		progressBar.setWidth(progressBarContainer.getWidth());
		actor.addActor(progressBar);
		// Raised by one pixel, converted to world height.
		progressBar.setPosition(progressBarContainer.getX(), progressBarContainer.getY() + GameContext.pixelsToWorldHeight(1));
		timerLabel = (Label)actor.getItem("timerLbl");
		timerLabel.setText("");
		// Keeps the timer text drawn above the progress bar that was just added.
		timerLabel.setZIndex(progressBar.getZIndex() + 1);
		resourceItem = (CompositeActor) actor.getItem("resourceItem");
	}

	@Override
	public void refresh() {
		super.refresh();
		// Dialog rendering.
		int level = script2.getLevel() + 1;
		int maxVolume = script2.getMaxVolume();
		float waterRate = script2.getWaterRate();
		// Show the rate per minute rather then per second.
		String fillingSpeedString = Integer.toString(Math.round(waterRate * 60)) + "rpm";
		if (script.isBoostActive()) {
			// The boosted rate is divided by the multiplier before scaling. Example: rate 1.0 with
			// multiplier 2.0 shows "30(x2.0)".
			fillingSpeedString = Integer.toString(Math.round(waterRate / getScript().getBlueprint().boost.getMultiplier() * 60)) + 
			"(x"+Float.toString(getScript().getBlueprint().boost.getMultiplier())+")";
		}
		fillingSpeedLabel.setText(fillingSpeedString + " ");
		capacityLabel.setText(Integer.toString(maxVolume) + " R");
		// upgrade() overwrites the capacity text set just above.
		upgrade();
	}

	public void upgrade() {
		final int cost = script2.getSelectedIndex();
		// A value of zero hides the resource item.
		if (cost == 0) {
			resourceItem.setVisible(false);
		} else {
			resourceItem.setVisible(true);
			Label costLbl = (Label) resourceItem.getItem("costLbl");
			costLbl.setText("" + cost);
		}
		int maxVolume = script2.getMaxVolume();
		capacityLabel.setText(cost + "/" + maxVolume);
		// The result is truncated, so 45 of 50 gives 90 and turns the label red. A maxVolume of 0
		// gives infinity or NaN, which the cast makes Integer.MAX_VALUE or 0.
		int volumeInPrecentages = (int) (cost * 100f / maxVolume);
		if (volumeInPrecentages >= 80) {
			capacityLabel.getStyle().fontColor = PaletteColors.RED;
		} else {
			capacityLabel.getStyle().fontColor = com.badlogic.gdx.graphics.Color.WHITE;
		}
	}

	@Override
	public void activate() {
		super.activate();
		refresh();
	}

	@Override
	public void onButtonClicked(String id) {
		if (id.equals("Claim")) {
			boost();
			refresh();
		} else {
			super.onButtonClicked(id);
		}
	}

	public void boost() {
		((WaterCollectorBuildingScript)script).refresh();
	}
	
	public void setProgress(float ratio) {
		// The ratio is not clamped. A ratio of 0.5 fills half the container width.
		progressBar.setFillWidth(progressBarContainer.getWidth() * ratio);
	}
}
