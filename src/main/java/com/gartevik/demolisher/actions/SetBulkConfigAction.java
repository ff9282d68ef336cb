/*
 * Writes one configuration entry to the data source, taking the key from the "key" attribute and
 * the value from the element text.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class SetBulkConfigAction extends Action {
    private String key;
    private String value;

    public SetBulkConfigAction(XmlReader.Element config) {
        // libGDX's getAttribute without a default throws when the attribute is missing, so this
        // shows up at load time.
        key = config.getAttribute("key");
        value = config.getText();
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().dataSource.setConfig(key, value);
    }
}
