/*
 * Builds a scrolling list of recipe cards for a recipe building and opens it near a given y.
 * Hidden recipes that are not unlocked are skipped, and so are "real" materials the player already
 * owns or has learned. Choosing a recipe notifies the callback and closes the dialog. A card's
 * onFinished closes the dialog and rebuilds the list with the same arguments.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.RecipeCard;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.RecipeVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.building.scripts.RecipeBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class RecipeDialog extends ScrollableDialog {

	public RecipeDialog (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	public void showRecipes (final RecipeBuildingScript script, float y, final RecipeCallback callback) {
		table.clear();

		// Each card starts from the state the previous card ended in, and the first card starts
		// from CHOOSE.
		RecipeCard.State sharedState = RecipeCard.State.CHOOSE;
		int i = 0;
		for (String recipeName : script.getRecipeConfig().recipesByName.keySet()) {
			RecipeVO recipe = script.getRecipeConfig().recipesByName.get(recipeName);

			// A recipe is skipped if it is hidden and not among the unlocks, or if its material
			// has the "real" tag and is either held in an amount above 0 or already learned. The
			// Array contains calls with false compare by equals.
			if ((recipe.hidden && !getUnderwaterGame().gameData.getHiddenRecipeUnlocks().contains(recipe.name, false)) || (getUnderwaterGame().saveData.materials.get(recipe.name).getTags().contains("real", false) && (getUnderwaterGame().gameData.getMaterialAmount(recipe.name) > 0 || getUnderwaterGame().gameData.getLearnedRecipeItems().contains(recipe.name)))) {
				continue;
			}

			CompositeActor recipeItem = getUnderwaterGame().stage.createActor("recipeItem");
			table.add(recipeItem).row();

			// i is the card's position among the rows actually shown, not among all recipes.
			RecipeCard card = new RecipeCard(this, getUnderwaterGame(), recipeItem, recipe, i, sharedState);
			card.setListener(new RecipeCard.Listener() {
				@Override
				public void onRecipeChosen (RecipeVO recipe) {
					callback.onRecipeSelected(recipe);
					// The callback runs before the dialog closes.
					close();
				}

				@Override
				public void onFinished () {
					close();
					showRecipes(script, y, callback);
				}
			});

			sharedState = card.state;

			i++;
		}

		// On TABLET the given y is used as is, and on PHONE it is raised by 25 pixels converted to
		// world units; other device types keep the previous Y.
		if (MessageDispatcher.getGame().deviceType== MainGame.ScreenType.TABLET ) {
			setActorY(y);
		} else if (MessageDispatcher.getGame().deviceType== MainGame.ScreenType.PHONE )  {
			setActorY(y + GameContext.pixelsToWorldWidth(25));
		}
		super.open();
		game.updateOverlayZIndex();
	}

	public interface RecipeCallback {
		void onRecipeSelected (RecipeVO recipe);
	}
}
