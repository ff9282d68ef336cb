/*
 * Every FacebookParser call is a no-op on the desktop, so nothing is shown, refreshed or
 * navigated.
 */
package com.gartevik.demolisher.desktop;

import com.gartevik.demolisher.callbacks.MessageListener;
import com.gartevik.demolisher.social.FacebookParser;

/**
 * The desktop has no native chat view: the guild chat sends from its own desktop branch, so
 * there is nothing to show, hide or prompt here.
 */
public class DesktopChatView implements FacebookParser {

    @Override
    public void refresh() {
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void refreshServices() {
    }

    @Override
    public void onNavigate() {
    }

    @Override
    public void onGuildCreateRequested() {
    }

    @Override
    public void promptMessage() {
    }

    /**
     * The listener is dropped, so no message ever reaches it from here.
     */
    @Override
    public void setMessageListener(MessageListener listener) {
    }
}
