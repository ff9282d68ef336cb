/*
 * Moderation call whose HTTP method the caller chooses. The guild and user ids go into the url
 * path, the body is empty, and both outcomes yield null.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.net.NetworkPools;

import okhttp3.RequestBody;

public class ModerateRequest extends ApiRequest {

    private String guildId;
    private String userId;

    public ModerateRequest(HttpMethod method) {
        super(method);
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        return null;
    }

    public void setGuildId(String id) {
        this.guildId = id;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    @Override
    public Object parseError(JsonValue v) {
        return null;
    }

    @Override
    public String getUrl() {
        // Both setters must run first; otherwise the path contains the text null.
        return "http://203.0.113.10:3001/api/guilds/moderate/" + guildId + "/" + userId;
    }

    @Override
    public RequestBody buildBody() {
        // An empty body rather than null lets this request be sent as POST, PUT or PATCH, which
        // OkHttp requires to carry a body.
        return RequestBody.create(NetworkPools.jsonMediaType, "");
    }
}
