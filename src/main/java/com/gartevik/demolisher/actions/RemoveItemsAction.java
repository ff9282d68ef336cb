/*
 * Takes a number of one material, named by the element text, out of the game data in a task
 * delayed by 0.1 on the camera controller.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class RemoveItemsAction extends Action {
    private String itemId;
    private int count;

    public RemoveItemsAction(XmlReader.Element config) {
        itemId = config.getText();
        // The count defaults to 1 when the attribute is absent; non-numeric text makes parseInt
        // throw while the action is being loaded, not when it runs.
        count = Integer.parseInt(config.getAttribute("count", "1"));
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().cameraController.runDelayed(0.1f, new Runnable() {
            @Override
            public void run() {
                MessageDispatcher.getGame().gameData.removeMaterial(itemId, count);
            }
        });
    }
}
