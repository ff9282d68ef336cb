/*
 * Clears the rooftop item only when it matches the id in the element text, moving the map view to
 * the rooftop and marking the data source dirty.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class RooftopDestroyAction extends Action {
    private String rooftopId;

    public RooftopDestroyAction(XmlReader.Element config) {
        rooftopId = config.getText();
    }

    @Override
    public void execute() {
        if(MessageDispatcher.getGame().gameData.isRoofItem(rooftopId)) {
            MessageDispatcher.getGame().getGameScreen().mapView.moveToRooftop();
            // The empty string stands for no rooftop item, the same value RooftopSetAction stores
            // for an element with no text.
            MessageDispatcher.getGame().gameData.setRoofItem("");
            MessageDispatcher.getGame().dataSource.markDirty();

        }
    }
}
