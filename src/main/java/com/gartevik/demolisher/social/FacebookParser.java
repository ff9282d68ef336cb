/*
 * Interface through which the game drives the host's chat view and social profile. Text typed into
 * the view reaches the game only through the listener passed to setMessageListener.
 */
package com.gartevik.demolisher.social;

import com.gartevik.demolisher.callbacks.MessageListener;

/**
 * Bridge to the host's native chat and social view, reached through the static
 * MainGame.gameServices. It may be null, so callers check it before use.
 */
public interface FacebookParser {

    /** Reloads the chat view's content. */
    void refresh();

    /** Hides the chat view. */
    void dismiss();

    /** Reloads the player's profile in the social services after a change (e.g. a new name). */
    void refreshServices();

    /** Tells the host the guild dialog switched tabs. */
    void onNavigate();

    /** Tells the host a guild is about to be created. */
    void onGuildCreateRequested();

    /** Opens the native text input; its result reaches the listener set with setMessageListener. */
    void promptMessage();

    /**
     * Set the listener before calling promptMessage; the text the player sends is handed to it.
     */
    void setMessageListener(MessageListener listener);
}
