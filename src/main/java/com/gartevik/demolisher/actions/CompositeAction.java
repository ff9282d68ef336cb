/*
 * Bundles the children of an "action" element into one action that runs them one after another in
 * document order.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class CompositeAction extends Action {
    Array<Action> actions = new Array<>();

    public CompositeAction(XmlReader.Element config) {
        // Each child element, whatever its tag, goes through Action.create, and document order is
        // kept for execute.
        for (int i = 0; i < config.getChildCount(); i++) {
            Action action = create(config.getChild(i));
            actions.add(action);
        }
    }

    @Override
    public void execute() {
        for(Action action : actions) {
            action.execute();
        }
    }
}
