/*
 * Shows or hides the building dialogs container according to the element text.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class EnableBuildingDialogsAction extends Action {
    private boolean visible;

    public EnableBuildingDialogsAction(XmlReader.Element config) {
        // Only "true", in any letter case, makes the container visible; any other text hides it.
        visible = Boolean.parseBoolean(config.getText());
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().buildingDialogs.container.setVisible(visible);
    }
}
