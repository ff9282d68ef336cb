/*
 * Mutable, poolable record of one chat line: time, sender, room, text and an optional attached
 * ChatEvent. reset sets every field back to null, so a recycled instance carries nothing over from
 * its last use.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Pool;

public class ChatMessage implements Pool.Poolable {

    /**
     * Boxed so that reset can set it to null, which keeps an unset time distinct from a time of
     * zero.
     */
    public Integer time;
    public String userId;
    public String roomName;
    public String room;
    public String text;
    public String author;
    public String suffix;
    private ChatEvent event;

    public ChatEvent getEvent() {
        return event;
    }

    public void setEvent(ChatEvent event) {
        this.event = event;
    }

    /**
     * Only the time, user id and room are printed. The text, author and suffix are left out.
     */
    @Override
    public String toString() {
        return "time : " + time + "\n" +
                "user_id : " + userId + "\n" +
                "room : " + room + "\n";
    }

    @Override
    public void reset() {
        time = null;
        userId = null;
        room = null;
        text = null;
        author = null;
        suffix = null;
        roomName = null;
        event = null;
    }
}
