/*
 * Runs a surface building that collects water during rain and lets the player claim it as
 * "water-barell" material. Saved progress is read into a WaterCollectorProgress in ensureUniqueId
 * and shared with the building record, and per-level capacity and speed come from
 * WaterCollectorConfig. update adds one unit each time the rain-driven accumulator reaches 1, the
 * OFFLINE_RAIN_EVENT message adds a bulk amount capped at capacity, and refresh pays out the
 * stored volume and resets it. RAIN_STARTED and RAIN_STOPPED switch the drop and engine animations
 * only when a renderer is loaded.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.bot.RainController;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.logic.building.BuildingListener;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.ui.dialogs.buildings.WaterCollectorDialog;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.timer.TimerListener;

public class WaterCollectorBuildingScript extends TopgroundBuildingScript implements BuildingListener, TimerListener {

	/**
	 * Saved state; the same object is placed in building.progressData, so changes here are what
	 * gets saved.
	 */
	protected WaterCollectorProgress progress;

	protected AnimationState dropAnimation;
	protected AnimationState engineAnimation;
	/**
	 * Fraction of the next water unit, 0 up to 1; it is not saved.
	 */
	private float accumulatedTime = 0;

	public WaterCollectorBuildingScript() {
		assetName = "waterCollectorBuilding";
	}

	@Override
	protected void ensureUniqueId(BuildingVO data) {
		super.ensureUniqueId(data);

		// Missing saved data gives null, and a fresh progress starting at volume 0 is used
		// instead.
		progress = json.readValue(WaterCollectorProgress.class, data.progressDataDOM);
		if (progress == null) {
			progress = new WaterCollectorProgress();
		}
		building.progressData = progress;
		// Fills the upgrade dialog once the blueprint and level are known.
		checkMaxLevel();
	}

	public int getMaxVolume() {
		return ((WaterCollectorConfig) getLevelActor()).getVolume();
	}

	/**
	 * Claim action: every stored unit becomes one "water-barell" material, the tank and the
	 * partial unit reset, and the data is saved at once. An empty tank does nothing.
	 */
	@Override
	public void refresh() {
		if (getSelectedIndex() > 0) {
			game.gameData.addMaterial("water-barell", getSelectedIndex());
			progress.waterVolume = 0;
			accumulatedTime = 0;
			game.dataSource.save();
		}
	}

	@Override
	public int getSelectedIndex() {
		return progress.waterVolume;
	}

	@Override
	public Json.Serializable createActor(JsonValue jsonData) {
		return json.readValue(WaterCollectorConfig.class, jsonData);
	}

	@Override
	public void onTimerEnd(String id) {
	}

	@Override
	public void initComponents() {

	}

	@Override
	public void initAssets() {
		buildingDialog = new WaterCollectorDialog(this);
	}

	@Override
	public CostData createDialog() {
		return dialog;
	}

	@Override
	public void attachComponents(Prefs entity) {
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

		if (type.equals("RAIN_STARTED")) {
			// The animations exist only after loadRenderer, so a rain message while unloaded is
			// ignored here; initAnimations reads the rain state on the next load.
			if (effect == null || dropAnimation == null || engineAnimation == null) return;

			dropAnimation.setAnimation(0, "drop", true);
			engineAnimation.setAnimation(0, "working", true);
		}

		if (type.equals("RAIN_STOPPED")) {
			if (effect == null || dropAnimation == null || engineAnimation == null) return;
			dropAnimation.setAnimation(0, "drop", false);
			engineAnimation.setAnimation(0, "working", false);
		}

		if (type.equals("OFFLINE_RAIN_EVENT")) {
			// Example: rate 2 and a check interval of 10 give (int)(2 × 10 × 0.65) = 13 units;
			// with 50 stored and a capacity of 60 the result is clamped to 60. A full tank is left
			// alone and the dialog is not refreshed.
			int maxWaterVolume = getMaxVolume();
			if (progress.waterVolume != maxWaterVolume) {
				// offline rain fills the collector at a reduced rate
				int volumeToAdd = (int) (getWaterRate() * RainController.checkIntervalSeconds * 0.65f);
				progress.waterVolume = progress.waterVolume + volumeToAdd;
				if (progress.waterVolume > maxWaterVolume) {
					progress.waterVolume = maxWaterVolume;
				}
				buildingDialog.refresh();
			}
		}
	}

	@Override
	public void loadRenderer() {
		super.loadRenderer();

		initAnimations();
	}

	private void initAnimations() {
		CompositeItem rootItem;
		rootItem = effect.getItem("drop");
		dropAnimation = effect.animationStates.get(rootItem);
		rootItem = effect.getItem("engine");
		engineAnimation = effect.animationStates.get(rootItem);

		// The current rain state is applied directly because RAIN_STARTED may have fired before
		// this renderer existed.
		if (game.sceneLoader.getSystem(RainController.class).isRaining()) {
			dropAnimation.setAnimation(0, "drop", true);
			engineAnimation.setAnimation(0, "working", true);
		} else {
			dropAnimation.setAnimation(0, "drop", false);
			engineAnimation.setAnimation(0, "working", false);
		}
	}

	/**
	 * Units per second: the level's speed, multiplied by the blueprint's boost multiplier while a
	 * boost is active.
	 */
	public float getWaterRate() {
		float multiplier = 1;
		if (isBoostActive()) {
			multiplier = getBlueprint().boost.getMultiplier();
		}

		float waterVolume = ((WaterCollectorConfig) getLevelActor()).getSpeed() * multiplier;
		return waterVolume;
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		int maxWaterVolume = getMaxVolume();

		// Example: at rate 0.5 the accumulator reaches 1 after 2 s and adds one unit; any
		// overshoot past 1 is dropped on reset. Filling stops once capacity is reached.
		if (game.sceneLoader.getSystem(RainController.class).isRaining() && progress.waterVolume < maxWaterVolume) {
			accumulatedTime += getWaterRate() * deltaTime;
			if (accumulatedTime >= 1) {
				accumulatedTime = 0;
				progress.waterVolume++;
				getBuildingDialog().refresh();
			}
		}

		WaterCollectorDialog dialog1 = (WaterCollectorDialog) getBuildingDialog();
		// The dialog shows the fraction of the next unit as its progress value.
		dialog1.setProgress(accumulatedTime);

		if (effect != null) {
			updateWaterLevel(progress.waterVolume, maxWaterVolume);
		}
	}

	/**
	 * Called with the current volume as maxFill and the capacity as currentFill. Below one
	 * fiftieth of capacity the water and roof blocks are hidden; the roof shows only when full.
	 * Height is window height times the fill ratio, less the waterLevel item's own height when
	 * that fits. Example: window 200, item 20, 30 of 60 gives 100, so the height is 80.
	 */
	private void updateWaterLevel(float maxFill, float currentFill) {
		CompositeItem ci = effect.getItem("window");
		float windowHeight = ci.getHeight();
		float waterLevelHeight = effect.getItem("waterLevel").getHeight();
		BlockData waterLevelBlock = effect.itemStates.get("waterLevel");
		BlockData waterRoofBlock = effect.itemStates.get("waterRoof");

		if (maxFill < currentFill / 50f) {
			waterLevelBlock.visible = false;
			waterRoofBlock.visible = false;
		} else {
			if (maxFill >= currentFill) {
				waterRoofBlock.visible = true;
			} else {
				waterRoofBlock.visible = false;
			}
			waterLevelBlock.visible = true;
		}

		if (windowHeight * maxFill / currentFill > waterLevelHeight) waterLevelBlock.height = windowHeight * maxFill / currentFill - waterLevelHeight;
		else waterLevelBlock.height = windowHeight * maxFill / currentFill;
	}

	@Override
	public Array<String> getDisplayNames() {
		Array<String> items = new Array<String>();
		items.add("Upgrade");
		items.add("Boost");
		items.add("Move");
		items.add("Claim");
		return items;
	}

	/**
	 * When the parent check passes, fills the upgrade dialog: price and duration from the next
	 * level, plus speed and capacity rows whose description holds the current value and icon the
	 * next one.
	 */
	@Override
	public boolean checkMaxLevel() {
		if (!super.checkMaxLevel()) {
			return false;
		}

		dialog.price = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).priceVO;
		dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).upgradeDuration;
		DialogText r = new DialogText();
		r.title = MessageDispatcher.localize("$O2D_LBL_SPEED");
		r.description = getBlueprint().upgrades.get(getBuilding().currentLevel).config.getFloat("speed") + "";
		r.icon = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getFloat("speed") + "";
		dialog.requirements.add(r);

		DialogText r2 = new DialogText();
		r2.title = MessageDispatcher.localize("$O2D_LBL_CAPACITY");
		r2.description = getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("volume") + "";
		r2.icon = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getInt("volume") + "";
		dialog.requirements.add(r2);

		return true;
	}

	@Override
	public float getBuildHeight() {
		return 325f;
	}

	public static class WaterCollectorConfig implements Json.Serializable {
		private int volume;
		private float speed;

		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			volume = jsonData.getInt("volume");
			speed = jsonData.getFloat("speed");
		}

		public Integer getVolume() {
			return volume;
		}

		public float getSpeed() {
			return speed;
		}
	}

	/**
	 * The saved tank level, in whole units; write and read use the same "waterVolume" key.
	 */
	public static class WaterCollectorProgress implements Json.Serializable {
		public int waterVolume = 0;

		@Override
		public void write(Json json) {
			json.writeValue("waterVolume", Integer.valueOf(waterVolume));
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			waterVolume = jsonData.getInt("waterVolume");
		}
	}
}
