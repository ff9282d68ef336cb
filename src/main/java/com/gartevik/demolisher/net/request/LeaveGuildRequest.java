/*
 * Leaves the current guild with a POST and returns the guild_id from the reply.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;

import okhttp3.RequestBody;

public class LeaveGuildRequest extends ApiRequest {

    public LeaveGuildRequest() {
        method = HttpMethod.POST;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        return v.getString("guild_id");
    }

    @Override
    public Object parseError(JsonValue v) {
        return null;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/leave";
    }

    @Override
    public RequestBody buildBody() {
        // A form body with an empty guild_name is sent because OkHttp requires a body for POST.
        return new okhttp3.FormBody.Builder()
                .add("guild_name", "")
                .build();
    }
}
