/*
 * Fetches the current guild event with a GET and builds a RoomInfo from it: two ids and a key,
 * three numeric or boolean fields, an image url derived from the event id, and a map of scores
 * from the parts object.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.chat.RoomInfo;

import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Iterator;

public class GetEventRequest extends ApiRequest {

    public GetEventRequest() {
        method = HttpMethod.GET;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        RoomInfo roomInfo = new RoomInfo();

        roomInfo.eventId = v.getString("event_id");
        roomInfo.ownerId = v.getString("description");
        roomInfo.key = v.getString("key");

        roomInfo.setScore(v.getInt("time_left"));
        roomInfo.setMaxPlayers(v.getInt("time_offset"));
        // disabled falls back to false when it is missing. The other getters throw if their key is
        // absent.
        roomInfo.setActive(v.getBoolean("disabled",false));

        // The url is built from the event id, so an event id of 7 gives a path ending in
        // event_7.png.
        roomInfo.roomId = "http://203.0.113.20:3001/static/event_" + roomInfo.eventId + ".png";

        HashMap<String, Integer> playerScores = new HashMap<String, Integer>();
        // Each child of parts adds its name as the key and its integer value as the value, so
        // {"a":3,"b":5} yields a→3 and b→5.
        Iterator<JsonValue> iterator = v.get("parts").iterator();
        while (iterator.hasNext()) {
            JsonValue part = iterator.next();
            playerScores.put(part.name, part.asInt());
        }

        roomInfo.setPlayerScores(playerScores);

        return roomInfo;
    }

    @Override
    public Object parseError(JsonValue v) {
        return null;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/get/guild-event";
    }

    @Override
    public RequestBody buildBody() {
        // A GET sends no body, and doGet ignores this value.
        return null;
    }
}
