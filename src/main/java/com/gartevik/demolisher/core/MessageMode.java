/*
 * Screen types that an observer can restrict its messages to.
 */
package com.gartevik.demolisher.core;

public enum MessageMode {
    GAME, MULTIPLAYER
}
