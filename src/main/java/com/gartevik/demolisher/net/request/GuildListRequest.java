/*
 * GET request for the guild list. parseSuccess turns each child of the "guilds" array into a
 * GuildSummary. Errors parse to null, and the request sends no body.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildSummary;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class GuildListRequest extends ApiRequest {

    private final ArrayList<GuildSummary> guilds = new ArrayList<>();

    public GuildListRequest() {
        this.method = HttpMethod.GET;
    }

    @Override
    public Object parseSuccess(JsonValue rootValue) {
        // The same list instance is cleared and returned on every parse, so a result handed out
        // earlier changes when this request parses again.
        guilds.clear();
        for (JsonValue node = rootValue.get("guilds").child; node != null; node = node.next) {
            GuildSummary e = new GuildSummary(node);
            guilds.add(e);
        }
        return guilds;
    }

    @Override
    public Object parseError(JsonValue rootValue) {
        return null;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/get";
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }
}
