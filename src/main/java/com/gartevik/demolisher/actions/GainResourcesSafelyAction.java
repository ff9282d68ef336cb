/*
 * Makes sure the player holds at least configured amounts of coins and materials, adding only what
 * is missing. The work runs in a task delayed by 0.2 on the camera controller, so balances are
 * read when that task runs, not when execute is called.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

import java.util.HashMap;

public class GainResourcesSafelyAction extends Action {
    /**
     * Null means no "coins" child was given, so cash is left alone.
     */
    private Integer coins = null;
    private HashMap<String, Integer> resources = new HashMap<>();

    public GainResourcesSafelyAction(XmlReader.Element config) {
        // Each child's tag is the resource name and its text an integer amount; a repeated tag
        // keeps the last value read.
        for(int i=0  ; i<config.getChildCount() ; i++) {
            XmlReader.Element token = config.getChild(i);
            if(token.getName().equals("coins")) coins = Integer.parseInt(token.getText());
            else resources.put(token.getName(), Integer.parseInt(token.getText()));
        }
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().cameraController.runDelayed(0.2f, new Runnable() {
            @Override
            public void run() {
                // Only tops amounts up to the required minimum, never beyond it
                if(coins != null) {
                    int existing = MessageDispatcher.getGame().gameData.getCash().getCount();
                    // Example: with 100 required and 60 held, 40 is added; with 150 held nothing
                    // changes.
                    if(existing < coins) MessageDispatcher.getGame().gameData.addCash(coins - existing);
                }

                for(String resource : resources.keySet()) {
                    Integer required = resources.get(resource);
                    // Read inside the delayed task, so any change made during the delay is taken
                    // into account.
                    int existing = MessageDispatcher.getGame().gameData.getMaterialAmount(resource);
                    if(existing < required) MessageDispatcher.getGame().gameData.addMaterial(resource, required - existing);
                }
            }
        });
    }
}
