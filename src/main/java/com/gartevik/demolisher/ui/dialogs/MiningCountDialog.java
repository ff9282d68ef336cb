/*
 * Counts the owned buildings of three blueprint kinds, shows each count beside its icon and lists
 * one info row per building, sorted by segment index. open recounts from scratch every time.
 * Clicking an icon narrows the list to one blueprint, filtering the sorted list built by the last
 * open, so open must have run before any icon click. Each entry pairs a building with its ordinal
 * among buildings of its kind. Each row carries a MiningInfoScript, and showBuildings disposes
 * those scripts before clearing the table.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.actorscripts.MiningInfoScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiningCountDialog extends ContainerDialog {
	private int miningCount;
	private int chemCount;
	private int oilCount;
	/**
	 * Maps each counted building to its 1-based ordinal within its blueprint, in the order the
	 * owned buildings are returned; e.g. mining, oil, mining gives 1, 1 and 2.
	 */
	private HashMap<BuildingVO, Integer> buildingCounts = new HashMap<BuildingVO, Integer>();
	/**
	 * Stays null until the first open; the icon filters iterate it.
	 */
	private  List<Map.Entry<BuildingVO, Integer>> sortedEntries;

	public MiningCountDialog(DialogManager dialogManager, CompositeActor actor) {
		super(dialogManager, actor);

		// The icons are looked up once here, so their listeners exist before the first open.
		CompositeActor countItem = (CompositeActor) actor.getItem("countItem");
		com.badlogic.gdx.scenes.scene2d.ui.Image miningIcon = (com.badlogic.gdx.scenes.scene2d.ui.Image) countItem.getItem("miningIcon");
		com.badlogic.gdx.scenes.scene2d.ui.Image chemIcon = (com.badlogic.gdx.scenes.scene2d.ui.Image) countItem.getItem("chemIcon");
		com.badlogic.gdx.scenes.scene2d.ui.Image oilIcon = (com.badlogic.gdx.scenes.scene2d.ui.Image) countItem.getItem("oilIcon");

		miningIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				showBuildingsOfType("mining_station");
			}
		});

		chemIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				showBuildingsOfType("chemistry_mining_station");
			}
		});

		oilIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				showBuildingsOfType("oil-building");
			}
		});
	}


	@Override
	public void open() {
		super.open();
		// The map and the counters are reset so that repeated opens do not add to the previous
		// totals.
		buildingCounts.clear();
		miningCount = 0;
		chemCount = 0;
		oilCount = 0;

		CompositeActor countItem = (CompositeActor) rootActor.getItem("countItem");

		com.badlogic.gdx.scenes.scene2d.ui.Label miningLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) countItem.getItem("miningLbl");
		com.badlogic.gdx.scenes.scene2d.ui.Label chemMiningLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) countItem.getItem("chemMiningLbl");
		com.badlogic.gdx.scenes.scene2d.ui.Label oilMiningLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) countItem.getItem("oilMiningLbl");

		for (BuildingVO building : MessageDispatcher.getGame().gameData.getOwnedBuildings()) {
			if (building.blueprint.equals("mining_station")) {
				miningCount++;
				buildingCounts.put(building, miningCount);
			} else if (building.blueprint.equals("chemistry_mining_station")) {
				chemCount++;
				buildingCounts.put(building, chemCount);
			} else if (building.blueprint.equals("oil-building")) {
				oilCount++;
				buildingCounts.put(building, oilCount);
			}
		}

		miningLbl.setText("X " + Integer.toString(miningCount));
		chemMiningLbl.setText("X " + Integer.toString(chemCount));
		oilMiningLbl.setText("X " + Integer.toString(oilCount));

		// sort
		sortedEntries = new ArrayList<Map.Entry<BuildingVO, Integer>>(buildingCounts.entrySet());
		// Now sort the entry set.
		Collections.sort(sortedEntries, new Comparator() {
			@Override
			public int compare(Object o, Object o1) {
				return compareEntries((Map.Entry<BuildingVO, Integer>) o, (Map.Entry<BuildingVO, Integer>) o1);
			}

			// Subtraction gives ascending segmentIndex, e.g. segments 3 and 1 put 1 first; the
			// sort is stable, so ties keep the map's iteration order.
			public int compareEntries(Map.Entry<BuildingVO, Integer> entry1, Map.Entry<BuildingVO, Integer> entry2) {
				// Sort by segment index.
				return entry1.getKey().segmentIndex - entry2.getKey().segmentIndex;
			}
		});

		showBuildings(sortedEntries);

	}

	private void showBuildings(List<Map.Entry<BuildingVO, Integer>> selectedEntries) {
		// The rows that are dropped stop listening for electricity changes.
		for (Actor row : getTable().getChildren()) {
			// Every table child is cast to CompositeActor, so only rows built below may be added
			// to this table.
			for (IActorScript script : ((CompositeActor) row).getScripts()) script.dispose();
		}
		clearTable();
		int count = 0;
		for (Map.Entry<BuildingVO, Integer> entry : selectedEntries) {
			CompositeActor buildingInfo = MessageDispatcher.getGame().stage.createActor("miningBuildingInfoItem");
			buildingInfo.addScript(new MiningInfoScript(entry));
			addCell(buildingInfo);
			// Only the last row gets bottom padding; an empty list adds no rows and sets no
			// padding.
			if (count == selectedEntries.size() - 1) {
				getTable().getCell(buildingInfo).padBottom(GameContext.pixelsToWorldHeight(getPadding()));
			}
			count++;
		}
	}

	/**
	 * Filtering keeps the segment order of sortedEntries and leaves the three count labels
	 * unchanged.
	 */
	private void showBuildingsOfType(String blueprint) {
		List<Map.Entry<BuildingVO, Integer>> newEntries = new ArrayList<Map.Entry<BuildingVO, Integer>>();
		for(Map.Entry<BuildingVO, Integer> entry: sortedEntries) {
			if (entry.getKey().blueprint.equals(blueprint)) {
				newEntries.add(entry);
			}
		}
		showBuildings(newEntries);
	}
}
