/*
 * Fetches a user with a GET and returns a two-element array: a PlayerProfile built from
 * data.user_data, and GuildDetails built from data.guild_data, or null in that slot.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfile;

import okhttp3.RequestBody;

public class GetUserRequest extends ApiRequest {

    private String userId;

    public GetUserRequest() {
        method = HttpMethod.GET;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        JsonValue player_data = v.get("data").get("user_data");
        PlayerProfile profile = new PlayerProfile(player_data);


        JsonValue guild_data = v.get("data").get("guild_data");

        return new Object[] {
            profile,
            v.get("data").getChild("guild_data") == null ? null : new GuildDetails(guild_data)
        };
    }

    @Override
    public Object parseError(JsonValue v) {
        // Hands the whole response JsonValue to the callback to inspect.
        return v;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/users/get/?user_id=" + userId;
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }
}
