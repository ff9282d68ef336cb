/*
 * Lists pending guild join requests with a GET and turns each entry of the info array into a
 * JoinRequestEntry.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Array;

import okhttp3.RequestBody;

public class GetJoinRequestsRequest extends ApiRequest {

    /**
     * The same Array is cleared and refilled on each success, so every call returns the same
     * object.
     */
    private final Array<JoinRequestEntry> joinRequests = new Array<>();

    public GetJoinRequestsRequest() {
        method = HttpMethod.GET;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        joinRequests.clear();
        JsonValue info = v.get("info");
        for (JsonValue ent = info.child; ent != null; ent = ent.next()) {
            JoinRequestEntry joinReqEnt = new JoinRequestEntry();

            joinReqEnt.setGuildId(ent.getString("guild_id"));
            joinReqEnt.setUserId(ent.getString("user_id"));
            joinReqEnt.setUserName(ent.getString("user_name"));
            // cheat and cheat_count are optional. When a reply leaves them out, the entry keeps
            // false and 0.
            if(ent.has("cheat")) {
                joinReqEnt.setCheat(ent.getBoolean("cheat"));
            }
            if(ent.has("cheat_count")) {
                joinReqEnt.setCheatCount(ent.getInt("cheat_count"));
            }
            joinRequests.add(joinReqEnt);
        }

        return joinRequests;
    }

    @Override
    public Object parseError(JsonValue v) {
        // An error reply yields its error string.
        return v.getString("error");
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/guildjoinrequests";
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }
}
