/*
 * Poolable chat event that carries one settable text. reset sets it to null, so getText returns
 * null until the text is set again.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Pool;

public class ChatText implements Pool.Poolable, ChatEvent {
    private String text;

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void reset() {
        text = null;
    }
}
