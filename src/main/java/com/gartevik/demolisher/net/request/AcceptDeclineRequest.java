/*
 * Sends a PUT carrying a guild id, a user id and a decision as JSON, and reduces both a success
 * reply and an error reply to their info string.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.net.NetworkPools;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptDeclineRequest extends ApiRequest {

    private String body;

    public AcceptDeclineRequest() {
        method = HttpMethod.PUT;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        // Success and error replies have the same shape here, so both parsers read the info field.
        return v.getString("info");
    }

    @Override
    public Object parseError(JsonValue v) {
        return v.getString("info");
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/acceptordecline";
    }

    /**
     * Must be called before buildBody, because body stays null until this method runs and
     * buildBody passes it straight to RequestBody.create.
     */
    public void setDecisionFields(String userId, String guildId, String decision) {
        JSONObject json = new JSONObject();
        try {
            json.put("guild_id", guildId);
            json.put("user_id", userId);
            json.put("decision", decision);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        body = json.toString();
    }

    @Override
    public RequestBody buildBody() {
        return RequestBody.create(NetworkPools.jsonMediaType, body);
    }
}
