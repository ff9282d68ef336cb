/*
 * Sends a new guild's name, description, type, badge and location as JSON in a PUT, then builds
 * GuildDetails from the guild object in a success reply. An error reply yields null.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.net.NetworkPools;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGuildRequest extends ApiRequest {

    private String body;

    public CreateGuildRequest() {
        method = HttpMethod.PUT;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/create";
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        JsonValue guild = v.get("guild");
        return new GuildDetails(guild);
    }

    @Override
    public Object parseError(JsonValue v) {
        // Null reaches the callback's onFailure, so callers receive no detail from the server.
        return null;
    }

    /**
     * The logo argument is sent under the badge key. This must run before buildBody, which sends
     * body unchanged.
     */
    public void setGuildFields(String name, String description, String type, String logo, String location) {
        JSONObject json = new JSONObject();
        try {
            json.put("guild_name", name);
            json.put("description", description);
            json.put("type", type);
            json.put("badge", logo);
            json.put("location", location);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        this.body = json.toString();
    }

    @Override
    public RequestBody buildBody() {
        return RequestBody.create(NetworkPools.jsonMediaType, body);
    }
}
