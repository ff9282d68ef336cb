/*
 * Runs a surface wind generator that adds energy production to the building logic according to its
 * level. attachComponents registers production once the building is deployed, using the previous
 * level's volume while an upgrade is pending. loadRenderer shows the level blocks the first time
 * only and restarts the fan and bot loops every time, and levelUp rebuilds the upgrade dialog and
 * reveals a level block. Per-level volume is read through WindConfig, and WindProgress holds the
 * saved energyVolume loaded in ensureUniqueId.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.ui.dialogs.buildings.WindDialog;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.timer.TimerListener;

public class WindBuildingScript extends TopgroundBuildingScript implements TimerListener {

	private AnimationState fan0Animation;
	private AnimationState fan1Animation;
	private AnimationState botAnimation;
	/**
	 * Saved state, shared with building.progressData in ensureUniqueId.
	 */
	private WindProgress progress;
	/**
	 * Set once the level blocks have been shown, so later loadRenderer calls skip that pass.
	 */
	private boolean initialized;

	public WindBuildingScript() {
		assetName = "windBuilding";
	}

	@Override
	protected void ensureUniqueId(BuildingVO data) {
		super.ensureUniqueId(data);

		// Falls back to a fresh progress with energyVolume 0 when nothing was saved.
		progress = json.readValue(WindProgress.class, data.progressDataDOM);
		if (progress == null) {
			progress = new WindProgress();
		}
		building.progressData = progress;
		checkMaxLevel();
	}

	public int getVolume() {
		return ((WindConfig) getLevelActor()).getVolume();
	}

	@Override
	public Json.Serializable createActor(JsonValue jsonData) {
		return json.readValue(WindConfig.class, jsonData);
	}

	@Override
	public void onTimerEnd(String id) {
	}

	@Override
	public void initComponents() {

	}

	@Override
	public void initAssets() {
		buildingDialog = new WindDialog(this);
	}

	@Override
	public CostData createDialog() {
		return dialog;
	}

	@Override
	public void attachComponents(Prefs entity) {
		if (building.isDeployed) {
			float energyLevel;
			// While upgrading, the level already points at the target, so output stays at the
			// previous level's volume until the upgrade completes. Example: upgrading to level 3
			// adds level 2's volume.
			if (building.isUpgrading) {
				energyLevel = getBlueprint().upgrades.get(getLevel() - 1).config.getInt("volume");
			} else {
				energyLevel = getBlueprint().upgrades.get(getLevel()).config.getInt("volume");
			}

			buildingLogic.addProduction(energyLevel);
		}
	}

	@Override
	public void initVisuals() {

	}

	@Override
	public String[] getMessages() {
		return ArrayUtils.concat(new String[]{
				"RAIN_STARTED",
				"RAIN_STOPPED",
				"OFFLINE_RAIN_EVENT"
		}, super.getMessages());
	}

	@Override
	public void onMessage(String type, Object data) {
		super.onMessage(type, data);
	}

	@Override
	public void completeDeploy() {
		super.completeDeploy();
	}

	@Override
	public void completeUpgrade() {
		super.completeUpgrade();
	}

	@Override
	public void loadRenderer() {
		super.loadRenderer();

		initAnimations();
	}

	private void initAnimations() {
		if (!initialized) {
			// show the level blocks up to the current level, stopping at the first missing one
			for (int i = 0; i < getBlueprint().upgrades.size; i++) {
				BlockData bd = effect.itemStates.get("lvl" + i);
				if (bd != null) {
					// Example: at level 1, lvl0 and lvl1 are shown and lvl2 is hidden; the loop
					// stops at the first index with no block.
					if (getLevel() >= i) {
						effect.itemStates.get("lvl" + i).visible = true;
					} else {
						effect.itemStates.get("lvl" + i).visible = false;
					}
				} else {
					break;
				}
			}
			initialized = true;
		}

		CompositeItem rootItem;
		rootItem = effect.getItem("fan0");
		fan0Animation = effect.animationStates.get(rootItem);
		rootItem = effect.getItem("fan1");
		fan1Animation = effect.animationStates.get(rootItem);
		rootItem = effect.getItem("bot");
		botAnimation = effect.animationStates.get(rootItem);

		// All three loops restart on each load because each renderer has its own animation states.
		fan0Animation.setAnimation(0, "working", true);
		fan1Animation.setAnimation(0, "working", true);
		botAnimation.setAnimation(0, "mine-idle", true);
	}

	@Override
	public void levelUp() {
		super.levelUp();
		checkMaxLevel();
		int blockLevel = getLevel();
		// Levels 0 and 1 reveal their own block; any higher level reveals lvl1.
		if (getLevel() > 1) blockLevel = 1;

		BlockData bd = effect.itemStates.get("lvl" + blockLevel);
		bd.visible = true;
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

	}

	@Override
	public Array<String> getDisplayNames() {
		// Only the first two entries are actions; the last two slots are filled with "Empty".
		Array<String> items = new Array<String>();
		items.add("Upgrade");
		items.add("Move");
		items.add("Empty");
		items.add("Empty");
		return items;
	}

	/**
	 * When the parent check passes, fills the upgrade dialog with the next level's price and
	 * duration and a single capacity row, current value as description and next value as icon.
	 */
	@Override
	public boolean checkMaxLevel() {
		if (!super.checkMaxLevel()) {
			return false;
		}

		dialog.price = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).priceVO;
		dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).upgradeDuration;
		DialogText r2 = new DialogText();
		r2.title = MessageDispatcher.localize("$O2D_LBL_CAPACITY");
		r2.description = getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("volume") + "";
		r2.icon = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getInt("volume") + "";
		dialog.requirements.add(r2);

		return true;
	}

	@Override
	public float getBuildHeight() {
		return 239f;
	}

	public static class WindConfig implements Json.Serializable {
		private int volume;

		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			volume = jsonData.getInt("volume");
		}

		public Integer getVolume() {
			return volume;
		}
	}

	/**
	 * Saved energy amount under the "energyVolume" key, read and written symmetrically.
	 */
	public static class WindProgress implements Json.Serializable {
		public int energyVolume = 0;

		@Override
		public void write(Json json) {
			json.writeValue("energyVolume", Integer.valueOf(energyVolume));
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			energyVolume = jsonData.getInt("energyVolume");
		}
	}
}
