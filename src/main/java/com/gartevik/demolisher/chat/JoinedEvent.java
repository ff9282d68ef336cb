/*
 * Poolable chat event whose text is always the fixed word "joined". reset does nothing, since the
 * event holds no changeable state.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Pool;

public class JoinedEvent implements Pool.Poolable, ChatEvent {
    private final String text;

    public JoinedEvent() {
        text = "joined";
    }

    @Override
    public String getText() {
        return "joined";
    }

    @Override
    public void reset() {

    }
}
