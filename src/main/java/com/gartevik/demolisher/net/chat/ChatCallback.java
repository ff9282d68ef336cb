/*
 * Receives chat message, join and leave notifications as untyped payload objects.
 */
package com.gartevik.demolisher.net.chat;

public interface ChatCallback {

    void onMessage(Object object);

    void onJoin(Object object);

    void onLeave(Object object);
}
