/*
 * Sends a new user name as JSON in a PATCH. A success reply's user_data becomes a PlayerProfile,
 * which the request also keeps in userInfo; an error reply becomes the text of its error field.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.net.NetworkPools;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfile;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUsernameRequest extends ApiRequest {

    private PlayerProfile userInfo;
    private String body;

    public ChangeUsernameRequest() {
        method = HttpMethod.PATCH;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        JsonValue playerData = v.get("user_data");
        userInfo = new PlayerProfile(playerData);
        return userInfo;
    }

    @Override
    public Object parseError(JsonValue v) {
        // Returns the error child as text through toString rather than asString.
        return v.get("error").toString();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/users/changeusername";
    }

    /**
     * Call this before buildBody, because body is null until this method runs.
     */
    public void setNewUsername(String username) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_new_name", username);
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
