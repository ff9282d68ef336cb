/*
 * Stores the element text as the current rooftop item and marks the data source dirty.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class RooftopSetAction extends Action {
    private String rooftop;

    public RooftopSetAction(XmlReader.Element config) {
        rooftop = config.getText();
        // An element with no text therefore clears the rooftop, storing the same empty string
        // RooftopDestroyAction writes.
        if(rooftop == null) rooftop = "";
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().gameData.setRoofItem(rooftop);
        MessageDispatcher.getGame().dataSource.markDirty();
    }
}
