/*
 * Holds an event's start countdown, member and guild counts, and description.
 */
package com.gartevik.demolisher.data.vo;

public class EventVO {

    public int timeLeftForEventStart;

    public int memberCount;
    public int guildCount;
    public String eventDescription;

}
