/*
 * Common contract for chat entries that can supply display text.
 */
package com.gartevik.demolisher.chat;

public interface ChatEvent {

    String getText();
}
