/*
 * Poolable chat event whose text is always the fixed words "has left". reset does nothing, since
 * the event holds no changeable state.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Pool;

public class LeftEvent implements Pool.Poolable, ChatEvent {
    private final String text;

    public LeftEvent() {
        text = "has left";
    }

    @Override
    public String getText() {
        return "has left";
    }

    @Override
    public void reset() {

    }
}
