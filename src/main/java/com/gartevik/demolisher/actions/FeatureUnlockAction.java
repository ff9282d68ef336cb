/*
 * Unlocks the feature named by the element text, marks the data source dirty, and broadcasts
 * FEATURE_UNLOCKED with the feature id.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class FeatureUnlockAction extends Action {
    private String featureId;

    public FeatureUnlockAction(XmlReader.Element config) {
        featureId = config.getText();
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().gameData.unlockFeature(featureId);
        MessageDispatcher.getGame().dataSource.markDirty();
        // Dispatched after the data change, so listeners already see the feature as unlocked.
        MessageDispatcher.dispatch("FEATURE_UNLOCKED", featureId);
    }
}
