/*
 * Adds the recipe named by the element text to the game data's hidden recipes, the reverse of
 * RecipeLockAction, and marks the data source dirty.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class RecipeUnlockAction extends Action {
    private String recipe;

    public RecipeUnlockAction(XmlReader.Element config) {
        this.recipe = config.getText();
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().gameData.addHiddenRecipe(recipe);
        MessageDispatcher.getGame().dataSource.markDirty();
    }
}
