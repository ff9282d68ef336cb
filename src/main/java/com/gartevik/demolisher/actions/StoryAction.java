/*
 * Starts the game script whose name is given by the first "script" element found below this one.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class StoryAction extends Action {
    private String script;

    public StoryAction(XmlReader.Element config) {
        script = config.getChildByNameRecursive("script").getText();
    }

    @Override
    public void execute() {
        // The name is looked up in the game's scripts only at execute time, so the script must be
        // registered by then.
        MessageDispatcher.getGame().scripts.get(script).start();
    }
}
