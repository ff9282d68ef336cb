/*
 * Sends a message with no payload after a 0.5 delay scheduled on the camera controller, rather
 * than at the moment of execution.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class DelayedNotificationAction extends Action {
    private String message;

    public DelayedNotificationAction(XmlReader.Element config) {
        // The element text is sent unchanged, without the localization DialogAction applies to its
        // texts.
        message = config.getText();
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().cameraController.runDelayed(0.5f, new Runnable() {
            @Override
            public void run() {
                MessageDispatcher.sendEmpty(message);
            }
        });
    }
}
