/*
 * Extends the recipe dialog with two tabs sharing one table. show builds the recipe list and
 * stores its arguments together with the sellables map. The recipes tab rebuilds that list from
 * the stored arguments. The buy tab fills the table with one buyResourceItem per sellable, each
 * scripted with the name of a recipe that uses it as an ingredient. show must run before either
 * tab is clicked, since the tab handlers read the stored fields.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.actorscripts.SellableItemScript;
import com.gartevik.demolisher.data.vo.RecipeVO;
import com.gartevik.demolisher.data.vo.SellableVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.building.scripts.RecipeBuildingScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.LinkedHashMap;

public class ResourceShopDialog extends RecipeDialog {

	private LinkedHashMap<String, SellableVO> sellables = new LinkedHashMap<>();

	private CompositeActor recipesTab;
	private CompositeActor buyTab;

	private RecipeBuildingScript recipeScript;
	/**
	 * Holds the y passed to show, which the recipes tab passes back to showRecipes.
	 */
	private float craftRatio;
	private RecipeCallback selectCallback;

	public ResourceShopDialog (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void init (CompositeActor compositeActor) {
		super.init(compositeActor);

		recipesTab = (CompositeActor)compositeActor.getItem("tab0");
		recipesTab.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				setTabActive(recipesTab, true);
				setTabActive(buyTab, false);
				// Scrolls back to the top before the list is rebuilt.
				scrollPane.setScrollPercentY(0);
				showRecipes(recipeScript, craftRatio, selectCallback);
			}
		});

		buyTab = (CompositeActor)compositeActor.getItem("tab1");
		buyTab.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				setTabActive(recipesTab, false);
				setTabActive(buyTab, true);
				refreshBuyItems();
			}
		});

		// Only the buy tab's highlight is set here; the recipes tab is highlighted by show.
		setTabActive(buyTab, false);
	}

	private void setTabActive (CompositeActor tab, boolean active) {
		com.badlogic.gdx.scenes.scene2d.ui.Image activeBg = (com.badlogic.gdx.scenes.scene2d.ui.Image)tab.getItem("activeBg");
		activeBg.setVisible(active);
	}

	private void refreshBuyItems () {
		table.clear();
		scrollPane.setScrollPercentY(0);
		for (SellableVO sellableVO : sellables.values()) {
			CompositeActor sItem = getUnderwaterGame().stage.createActor("buyResourceItem");
			SellableItemScript script = new SellableItemScript(sellableVO, findRecipeName(sellableVO.getName()));
			sItem.addScript(script);
			table.add(sItem).row();
		}
	}

	/**
	 * Returns the first recipe whose ingredients include the given name, in map iteration order,
	 * or an empty string when none does.
	 */
	private String findRecipeName (String name) {
		for (RecipeVO recipeVO : recipeScript.getRecipeConfig().recipesByName.values()) {
			for (String ingName : recipeVO.ingredientsMap.keySet()) {
				if (name.equals(ingName)) {
					return recipeVO.name;
				}
			}
		}
		return "";
	}

	public void show (RecipeBuildingScript recipeScript, float y, RecipeCallback cb, LinkedHashMap<String, SellableVO> sellables) {
		// The list is built before the fields are stored, so during this build the fields still
		// hold the previous call's values.
		super.showRecipes(recipeScript, y, cb);
		setTabActive(recipesTab, true);
		setTabActive(buyTab, false);

		this.recipeScript = recipeScript;
		this.craftRatio = y;
		this.selectCallback = cb;
		// The caller's map is stored by reference, so later changes to it show up in the buy tab.
		this.sellables = sellables;

	}
}
