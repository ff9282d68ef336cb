/*
 * Drives a recipe building with three enrichment slots whose tubes, collectors and slot animations
 * appear and animate according to level and activity. initSlots sets up three slots and one
 * boolean per slot; prepareSlot and releaseSlot keep those flags and, when an effect is loaded,
 * switch the slot's Spine loop between "working" and "idle". loadRenderer replays the flags and
 * level through refreshSlots so a freshly loaded scene matches the logic. handleTouch maps a tap's
 * x to a slot column and selects it.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.render.scene.CompositeItem;

public class UraniumEnrichmentBuildingScript extends RecipeBuildingScript {

	/**
	 * One flag per slot, sized by initSlots; kept apart from the effect so the slot states survive
	 * unloading the renderer.
	 */
	protected boolean[] slotWorking;

	@Override
	public void attachComponents(Prefs entity) {

	}

	@Override
	public void initVisuals() {

	}

	public UraniumEnrichmentBuildingScript() {
		assetName = "uraniumEnrichmentBuilding";
		defaultTint = new Color(0x00ff0000);

	}

	@Override
	public Array<String> getDisplayNames() {
		// Four action labels, the last matching getRecipeType.
		Array<String> items = new Array<String>();
		items.add("Upgrade");
		items.add("Boost");
		items.add("Move");
		items.add("Enrich");
		return items;
	}

	@Override
	protected void prepareSlot(int slotIndex) {
		// The flag is set first, so the state is kept even when no effect is loaded and
		// refreshSlots can replay it later.
		slotWorking[slotIndex] = true;

		if (effect != null) {
			CompositeItem slot = effect.getItem("slot_" + slotIndex);
			AnimationState animationState = effect.animationStates.get(slot);
			animationState.setAnimation(0, "working", true);
		}
	}

	@Override
	protected void releaseSlot(int slotIndex) {
		slotWorking[slotIndex] = false;

		if (effect != null) {
			CompositeItem slot = effect.getItem("slot_" + slotIndex);
			AnimationState animationState = effect.animationStates.get(slot);
			animationState.setAnimation(0, "idle", true);
		}
	}

	/**
	 * Tube visibility comes first, then each slot's animation is set from its flag.
	 */
	private void refreshSlots() {
		updateTubeVisibility();
		updateSlotAnimations();
	}

	private void updateSlotAnimations() {
		for (int i = 0; i < slotWorking.length; i++) {
			CompositeItem slot = effect.getItem("slot_" + i);
			AnimationState animationState = effect.animationStates.get(slot);
			String animation = "idle";
			if (slotWorking[i]) animation = "working";
			animationState.setAnimation(0, animation, true);
		}
	}

	/**
	 * Slot i is visible once currentLevel is at least i: level 0 shows slot 0, level 1 slots 0 and
	 * 1, level 2 or more all three.
	 */
	private void updateTubeVisibility() {
		if (effect != null) {
			int maxLevel = building.currentLevel;
			for (int i = 0; i < slotCount; i++) {
				boolean visible = false;
				if (maxLevel >= i) visible = true;

				effect.itemStates.get("tubes_" + i).visible = visible;
				effect.itemStates.get("collector_" + i).visible = visible;
				effect.itemStates.get("slot_" + i).visible = visible;
			}
		}
	}

	@Override
	public String getRecipeType() {
		return "Enrich";
	}

	@Override
	public void initSlots() {
		// Three slots whose collectors use the "collector_" item prefix.
		slotCount = 3;
		slotPrefix = "collector_";
		slotWorking = new boolean[slotCount];
	}

	@Override
	public float getBuildHeight() {
		return 327;
	}

	/**
	 * Columns are x in (32,111) for slot 0, (141,221) for slot 1 and (259,341) for slot 2. A slot
	 * is selected only if y is also inside (0, 327). The returned name is "slot_-1" when x hits no
	 * column.
	 */
	@Override
	public String handleTouch(float touchX, float touchY) {
		// map the touch x position to a slot column
		int selectedSlot = -1;

		if(touchX > 32 && touchX < 111) selectedSlot = 0;

		if(touchX > 141 && touchX < 221) selectedSlot = 1;

		if(touchX > 259 && touchX < 341) selectedSlot = 2;

		if(selectedSlot != -1 && touchY > 0 && touchY < getBuildHeight())
			selectSlot(selectedSlot);
		return "slot_" + selectedSlot;
	}

	@Override
	public void initialize(BuildingBluePrintVO data, BuildingVO building, Prefs entity) {
		super.initialize(data, building, entity);

		// Set after super.initialize so the parent's setup cannot overwrite it.
		this.refreshEnabled = false;
	}

	@Override
	public void loadRenderer() {
		super.loadRenderer();

		refreshSlots();
	}

	@Override
	public void completeUpgrade() {
		super.completeUpgrade();

		// Shows the tubes and slot unlocked by the new level.
		updateTubeVisibility();
	}
}
