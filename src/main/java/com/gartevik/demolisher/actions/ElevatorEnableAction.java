/*
 * Turns map view input on or off depending on whether the element text parses as true.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class ElevatorEnableAction extends Action {
    private boolean enabled;

    public ElevatorEnableAction(XmlReader.Element config) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or
        // none, disables input.
        enabled = Boolean.parseBoolean(config.getText());
    }

    @Override
    public void execute() {
        if(enabled) MessageDispatcher.getGame().getGameScreen().mapView.enableInput();
        else MessageDispatcher.getGame().getGameScreen().mapView.disableInput();
    }
}
