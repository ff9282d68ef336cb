/*
 * Keeps one global first-in, first-out queue of strings: addMessage appends to the end, and
 * popMessage removes and returns the oldest entry, or null when the queue is empty.
 */
package com.gartevik.demolisher;

import com.badlogic.gdx.utils.Array;

public class MessageBuffer {

    private static MessageBuffer instance = new MessageBuffer();

    public static MessageBuffer getInstance() {
        if (instance == null) instance = new MessageBuffer();
        return instance;
    }

    private Array<String> messages;

    private MessageBuffer () {
        messages = new Array<String>();
    }

    public static void addMessage(String _msg) {
        getInstance().messages.add(_msg);
    }

    public static String popMessage() {
    	String msg = null;
    	if(getInstance().messages.size > 0) {
    		msg = getInstance().messages.first();
    		getInstance().messages.removeIndex(0);
    	}
    	return msg;
    }
}
