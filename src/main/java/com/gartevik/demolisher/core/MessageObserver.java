/*
 * Receiver contract used by MessageDispatcher for registration, mode filtering and delivery.
 */
package com.gartevik.demolisher.core;

public interface MessageObserver {
    String[] getMessages();
    MessageMode[] getModes();
    void onMessage(String message, Object data);
}
