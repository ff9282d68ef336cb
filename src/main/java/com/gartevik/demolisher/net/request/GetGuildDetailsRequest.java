/*
 * Fetches one guild by id through a GET query string and returns a three-element Object array: the
 * member profiles, the GuildDetails, and whether a join request to this guild exists.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfile;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class GetGuildDetailsRequest extends ApiRequest {

    /**
     * The same list is reused across calls: it is cleared on each success and returned itself, so
     * a later reply on the same instance overwrites a list a caller still holds.
     */
    private final ArrayList<PlayerProfile> members = new ArrayList<>();

    private String guildId;

    public GetGuildDetailsRequest() {
        method = HttpMethod.GET;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        JsonValue guild_data = v.get("guild_data");

        Object[] out = new Object[3];

        GuildDetails details = new GuildDetails(guild_data);

        members.clear();
        // Walks the members children through child and next(). An empty members array leaves the
        // list empty.
        JsonValue member = guild_data.get("members").child;
        while (member != null) {
            PlayerProfile profile = new PlayerProfile(member);
            members.add(profile);

            member = member.next();
        }

        out[0] = members;
        out[1] = details;
        // Reads the flag from the first child of v, not from v itself, so the flag must sit inside
        // whichever field comes first in the reply.
        out[2] = v.child.getBoolean("join_request_to_this_guild");

        return out;
    }

    @Override
    public Object parseError(JsonValue v) {
        return null;
    }

    @Override
    public String getUrl() {
        // setGuildId must be called first; otherwise the query string ends in the text null.
        return "http://203.0.113.10:3001/api/guilds/details/?guild_id=" + guildId;
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }

    public void setGuildId(String id) {
        this.guildId = id;
    }
}
