/*
 * Records the tape named by the element text as found in the game data when executed.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class DiscoverTapeAction extends Action {
    String tapeId;

    public DiscoverTapeAction(XmlReader.Element config) {
        tapeId = config.getText();
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().gameData.addFoundTape(tapeId);
    }
}
