/*
 * Fetches one user's profile and guild by user id, with the HTTP method chosen by the caller. The
 * id set through setUserId goes into the query string. The reply's data object is split into a
 * PlayerProfileItem and an optional GuildDetails.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfileItem;

import okhttp3.RequestBody;

public class UserInfoRequest extends ApiRequest {

    private String userId;

    public UserInfoRequest(HttpMethod method) {
        super(method);
    }

    // Result is {profile, guild}; the guild entry is null when the user has no guild data.
    @Override
    public Object parseSuccess(JsonValue rootValue) {
        JsonValue userData = rootValue.get("data").get("user_data");
        PlayerProfileItem profileData = new PlayerProfileItem(userData);
        JsonValue guildNode = rootValue.get("data").get("guild_data");
        // libGDX getChild returns the first child of guild_data, so a guild_data object that is
        // present but empty also yields null guild details.
        GuildDetails guildDetails = rootValue.get("data").getChild("guild_data") == null ? null : new GuildDetails(guildNode);
        return new Object[]{profileData, guildDetails};
    }

    @Override
    public Object parseError(JsonValue rootValue) {
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // setUserId must run before getUrl; while the id is unset, concatenation appends the text
        // null.
        return "http://203.0.113.10:3001/api/users/get/?user_id=" + userId;
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }
}
