/*
 * Suppresses the review dialog when the element text is true and lifts the suppression otherwise.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.ui.dialogs.ReviewDialog;

public class RateInterestHookAction extends Action {
    boolean enabled;

    public RateInterestHookAction(XmlReader.Element config) {
        // Any text other than "true", in any letter case, turns the suppression off.
        enabled = Boolean.parseBoolean(config.getText());
    }

    @Override
    public void execute() {
        if(enabled) ReviewDialog.suppress();
        else ReviewDialog.unsuppress();
    }
}
