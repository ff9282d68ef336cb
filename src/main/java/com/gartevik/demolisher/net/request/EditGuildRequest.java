/*
 * Sends an existing guild's id together with its new name, description, type, badge and location
 * as JSON in a PATCH, and reads the updated guild from the reply into GuildDetails.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.net.NetworkPools;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGuildRequest extends ApiRequest {

    private String body;

    public EditGuildRequest() {
        this.method = HttpMethod.PATCH;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        JsonValue guild = v.get("guild");
        return new GuildDetails(guild);
    }

    @Override
    public Object parseError(JsonValue v) {
        // Errors yield null, so the callback gets no detail from the server.
        return null;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/edit";
    }

    /**
     * Writes all six fields into one JSON object, and org.json's put drops any key whose value is
     * null. Call this before buildBody.
     */
    public void setData(String id, String name, String description, String type, String badge, String location) {
        JSONObject json = new JSONObject();
        try {
            json.put("guild_id", id);
            json.put("guild_name", name);
            json.put("description", description);
            json.put("type", type);
            json.put("badge", badge);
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
