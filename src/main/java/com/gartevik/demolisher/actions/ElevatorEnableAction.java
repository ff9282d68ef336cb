package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class ElevatorEnableAction extends Action {
    private boolean enabled;

    public ElevatorEnableAction(XmlReader.Element config) {
        // Boolean.parseBoolean gives true only for "true", in any case. Any other text, or none,
        // disables the elevator.
        enabled = Boolean.parseBoolean(config.c());
    }

    @Override
    public void execute() {
        if(enabled) MessageDispatcher.getGame().getLevel().elevator.enable();
        else MessageDispatcher.getGame().getLevel().elevator.disable();
    }
}
