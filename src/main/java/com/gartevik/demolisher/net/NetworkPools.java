/*
 * Holds shared networking helpers: the JSON media type that every request body class passes to
 * RequestBody.create, a url rewrite that AuthHttpClient.send applies before each call, and two
 * libGDX pools, each with a matching Array, for guild member entries and guild list results.
 */
package com.gartevik.demolisher.net;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.network.model.GuildListResult;
import com.gartevik.demolisher.network.model.GuildMemberEntry;

import okhttp3.MediaType;

public class NetworkPools {

    /**
     * MediaType.parse returns null for a malformed string, but this literal is well formed, so the
     * field is never null.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * The url with its server host replaced by the system property demolisher.host when that is
     * set (e.g. -Ddemolisher.host=127.0.0.1); port and path stay. Without it the url is unchanged.
     */
    public static String serverUrl(String url) {
        String host = System.getProperty("demolisher.host");
        return host == null ? url : url.replaceFirst("//[^:/]+", "//" + host);
    }

    private static final Array<GuildMemberEntry> requestArray = new Array<>();
    /**
     * newObject delegates to create, so the pool builds a fresh GuildMemberEntry whenever obtain
     * finds it empty.
     */
    private static final Pool<GuildMemberEntry> requestPool = new Pool<GuildMemberEntry>() {
        @Override
        protected GuildMemberEntry newObject() {
            return create();
        }

        protected GuildMemberEntry create() {
            return new GuildMemberEntry();
        }
    };

    private static final Array<GuildListResult> responseArray = new Array<>();
    private static final Pool<GuildListResult> responsePool = new Pool<GuildListResult>() {
        @Override
        protected GuildListResult newObject() {
            return create();
        }

        protected GuildListResult create() {
            return new GuildListResult();
        }
    };
}
