/*
 * Removes the recipe named by the element text from the game data's hidden recipes, the reverse of
 * RecipeUnlockAction, and marks the data source dirty.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class RecipeLockAction extends Action {
    private String recipe;

    public RecipeLockAction(XmlReader.Element config) {
        this.recipe = config.getText();
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().gameData.removeHiddenRecipe(recipe);
        MessageDispatcher.getGame().dataSource.markDirty();
    }
}
