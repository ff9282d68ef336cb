/*
 * GET request that searches guilds by name. The name set through setGuildName is appended to the
 * search path, and the reply's "guilds" array is parsed into GuildSummary objects.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildSummary;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class GuildSearchRequest extends ApiRequest {

    private final ArrayList<GuildSummary> guilds = new ArrayList<>();

    private String guildName;

    public GuildSearchRequest() {
        this.method = HttpMethod.GET;
    }

    @Override
    public Object parseSuccess(JsonValue rootValue) {
        // One list is reused per request and cleared on each parse, so an earlier result changes
        // when a later reply is parsed.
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
        // setGuildName must run before getUrl; while the name is unset, string concatenation
        // appends the text null.
        return "http://203.0.113.10:3001/api/guilds/search/" + guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }
}
