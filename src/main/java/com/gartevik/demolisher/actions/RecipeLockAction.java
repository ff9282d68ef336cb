package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class RecipeLockAction extends Action {
    private String recipe;

    public RecipeLockAction(XmlReader.Element config) {
        this.recipe = config.c();
    }

    @Override
    public void execute() {
        // Settings are refreshed after the lock so they reflect the changed recipe state.
        MessageDispatcher.getGame().progress.lockRecipe(recipe);
        MessageDispatcher.getGame().settings.refresh();
    }
}
