/*
 * Asks to join a guild by sending its id as a form field in a POST. Success yields the guild's
 * GuildDetails, and failure yields the numeric status_code.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;

import okhttp3.RequestBody;

public class JoinGuildRequest extends ApiRequest {

    private String guildId;

    public JoinGuildRequest() {
        method = HttpMethod.POST;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        JsonValue guild = v.get("guild");
        return new GuildDetails(guild);
    }

    @Override
    public Object parseError(JsonValue v) {
        // getInt throws if the error reply has no status_code.
        return v.getInt("status_code");
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/join";
    }

    /**
     * This must be called before buildBody, which adds guildId as the form value.
     */
    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    @Override
    public RequestBody buildBody() {
        return new okhttp3.FormBody.Builder()
                .add("guild_id", guildId)
                .build();
    }
}
