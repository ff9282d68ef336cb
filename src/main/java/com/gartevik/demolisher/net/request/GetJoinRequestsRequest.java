package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.a_2;

import okhttp3.RequestBody;

public class GetJoinRequestsRequest extends ApiRequest {

    private final a_2<JoinRequestEntry> joinRequests = new a_2<>();

    public GetJoinRequestsRequest() {
        method = HttpMethod.GET;
    }

    @Override
    public Object parseSuccess(JsonValue v) {
        joinRequests.d();
        JsonValue info = v.a("info");
        for (JsonValue ent = info.b; ent != null; ent = ent.w()) {
            JoinRequestEntry joinReqEnt = new JoinRequestEntry();

            joinReqEnt.setGuildId(ent.getString("guild_id"));
            joinReqEnt.setUserId(ent.getString("user_id"));
            joinReqEnt.setUserName(ent.getString("user_name"));
            if(ent.b("cheat")) {
                joinReqEnt.setCheat(ent.j("cheat"));
            }
            if(ent.b("cheat_count")) {
                joinReqEnt.setCheatCount(ent.i("cheat_count"));
            }
            joinRequests.a(joinReqEnt);
        }

        return joinRequests;
    }

    @Override
    public Object parseError(JsonValue v) {
        return v.getString("error");
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3001/api/guilds/guildjoinrequests";
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }
}
