/*
 * Stand-in for the game's server, not the server itself: a plain program that lets the game's
 * guild, profile, chat and support code run on this machine. Written from what the game's
 * request classes (net/request) and chat code send and read back; everything is kept in memory
 * from the requests it gets, nothing is stored on disk.
 *
 * Port 3001: the REST API under /api/ and the guild event image under /static/.
 * Port 3006: the support desk (/api/reports), plus /api/reports/<case>/resolve for the person
 * answering a case. Port 3002: the socket.io chat (ChatServer). Everything listens on 127.0.0.1;
 * the game reaches it with -Ddemolisher.host=127.0.0.1 (see README).
 */
package com.gartevik.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GameServer {

    public static final String HOST = "127.0.0.1";
    static final int MAX_MEMBERS = 30;
    static final String EVENT_ID = "1";
    /** The guild event runs this long, then its rewards can be claimed for CLAIM_SECONDS. */
    static final int ACTIVE_SECONDS = 2 * 24 * 3600, CLAIM_SECONDS = 24 * 3600;

    static final ObjectMapper JSON = new ObjectMapper();

    static class User {
        String id, token, name;
        Guild guild;
        int donated, nameChanged, cheatCount;
        boolean cheat;
        long lastRequestAt;
    }

    static class Guild {
        String id, name, description, type, badge, location;
        User owner;
        final LinkedHashSet<User> members = new LinkedHashSet<>();
        final LinkedHashSet<User> moderators = new LinkedHashSet<>();
        final LinkedHashSet<User> joinRequests = new LinkedHashSet<>();
        int level = 1, exp, maxExp = 100;
        final List<Message> messages = new ArrayList<>();
        int eventIteration = 1;
        long eventEnd;
        final Map<String, Integer> eventDonated = new LinkedHashMap<>();
    }

    /** A chat line: a text, a resource request (its payload changes as it is donated and claimed), a join or a leave. */
    static class Message {
        String id, type;
        User user;
        int time;
        Map<String, Object> payload;
    }

    static class SupportCase {
        String number, userId, reportText, answer;
        boolean resolved, restore;
        Map<String, Object> gift;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Guild> guilds = new LinkedHashMap<>();
    final Map<String, SupportCase> cases = new LinkedHashMap<>();
    /** The parts of the one guild event and how many of each a guild has to bring. */
    final Map<String, Integer> eventParts = new LinkedHashMap<>();
    private int nextId = 1, nextCase = 100001;
    private final byte[] eventImage;
    private HttpServer api, support;
    ChatServer chat;

    public GameServer() throws IOException {
        eventParts.put("copper", 10);
        eventParts.put("iron-bar", 5);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(0x3a7bd5));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        eventImage = png.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        new GameServer().start();
        System.out.println("Game server stand-in on " + HOST + ": REST 3001, chat 3002, support 3006");
    }

    public void start() throws Exception {
        api = HttpServer.create(new InetSocketAddress(HOST, 3001), 0);
        api.createContext("/api/", this::handleApi);
        api.createContext("/static/", this::handleImage);
        support = HttpServer.create(new InetSocketAddress(HOST, 3006), 0);
        support.createContext("/api/reports", this::handleSupport);
        chat = new ChatServer(this);
        chat.start();
        api.start();
        support.start();
    }

    public void stop() {
        api.stop(0);
        support.stop(0);
        chat.stop();
    }

    // ---- users, guilds and their JSON -------------------------------------------------------

    /** The user a token belongs to; a new token is a new player. */
    User userFor(String token, String displayName) {
        for (User u : users.values()) {
            if (u.token.equals(token)) return u;
        }
        User u = new User();
        u.id = "u" + nextId++;
        u.token = token;
        u.name = displayName == null || displayName.isEmpty() ? "Player " + u.id.substring(1) : displayName;
        users.put(u.id, u);
        return u;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static List<String> ids(Iterable<User> users) {
        List<String> out = new ArrayList<>();
        for (User u : users) out.add(u.id);
        return out;
    }

    Map<String, Object> profile(User u) {
        Map<String, Object> m = map("id", u.id, "name", u.name, "donated", u.donated,
                "name_changed", u.nameChanged, "cheat", u.cheat, "cheat_count", u.cheatCount);
        if (u.guild != null) m.put("guild_id", u.guild.id);
        return m;
    }

    Map<String, Object> summary(Guild g) {
        return map("id", g.id, "name", g.name, "members_count", g.members.size(), "badge", g.badge, "level", g.level);
    }

    Map<String, Object> details(Guild g) {
        Map<String, Object> m = summary(g);
        m.putAll(map("description", g.description, "location", g.location, "type", g.type,
                "owner_id", g.owner.id, "exp", g.exp, "max_exp", g.maxExp, "moderators", ids(g.moderators)));
        return m;
    }

    void enterGuild(User u, Guild g) {
        for (Guild other : guilds.values()) other.joinRequests.remove(u);
        u.guild = g;
        g.members.add(u);
        chat.systemMessage(g, u, "join_guild");
    }

    void leaveGuild(User u) {
        Guild g = u.guild;
        u.guild = null;
        g.members.remove(u);
        g.moderators.remove(u);
        if (g.members.isEmpty()) {
            guilds.remove(g.id);
            return;
        }
        if (g.owner == u) {
            g.owner = g.moderators.isEmpty() ? g.members.iterator().next() : g.moderators.iterator().next();
            g.moderators.remove(g.owner);
        }
        chat.systemMessage(g, u, "leave_guild");
    }

    /** Guild experience grows with what its members bring to the event. */
    void addExp(Guild g, int amount) {
        g.exp += amount;
        while (g.exp >= g.maxExp) {
            g.exp -= g.maxExp;
            g.level++;
            g.maxExp = g.level * 100;
        }
    }

    /** Seconds left until the guild's event ends (its claim window included); a new round follows. */
    long eventTimeLeft(Guild g) {
        long now = System.currentTimeMillis();
        if (g.eventEnd == 0) g.eventEnd = now + (ACTIVE_SECONDS + CLAIM_SECONDS) * 1000L;
        if (now >= g.eventEnd) {
            g.eventIteration++;
            g.eventDonated.clear();
            g.eventEnd = now + (ACTIVE_SECONDS + CLAIM_SECONDS) * 1000L;
        }
        return (g.eventEnd - now) / 1000;
    }

    boolean eventComplete(Guild g) {
        for (Map.Entry<String, Integer> part : eventParts.entrySet()) {
            if (g.eventDonated.getOrDefault(part.getKey(), 0) < part.getValue()) return false;
        }
        return true;
    }

    // ---- REST API on port 3001 --------------------------------------------------------------

    private void handleApi(HttpExchange ex) throws IOException {
        Map<String, Object> out;
        try {
            synchronized (this) {
                out = route(ex);
            }
        } catch (RuntimeException e) {
            out = map("status", "nok", "msg", 500, "error", String.valueOf(e));
        }
        reply(ex, 200, "application/json", JSON.writeValueAsBytes(out));
    }

    private Map<String, Object> route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String token = ex.getRequestHeaders().getFirst("id_token");
        if (token == null || token.isEmpty()) return map("status", "nok", "msg", 401, "error", "no id_token");
        String display = ex.getRequestHeaders().getFirst("gpg_display_name");
        if (display != null && "true".equals(ex.getRequestHeaders().getFirst("base64"))) {
            display = new String(Base64.getDecoder().decode(display), StandardCharsets.UTF_8);
        }
        User me = userFor(token, display);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Guild mine = me.guild;

        if (method.equals("GET") && path.equals("/api/users/get")) {
            User u = query.containsKey("user_id") ? users.get(query.get("user_id")) : me;
            if (u == null) return map("status", "nok", "msg", 404, "error", "no such user");
            Map<String, Object> data = map("user_data", profile(u));
            if (u.guild != null) data.put("guild_data", details(u.guild));
            return map("status", "ok", "data", data);
        }
        if (method.equals("PATCH") && path.equals("/api/users/changeusername")) {
            String name = String.valueOf(json(body).get("user_new_name")).trim();
            if (me.nameChanged >= 1) return map("status", "nok", "error", "the name was changed already");
            if (name.isEmpty() || name.equals("null")) return map("status", "nok", "error", "empty name");
            for (User u : users.values()) {
                if (u != me && u.name.equalsIgnoreCase(name)) return map("status", "nok", "error", "name taken");
            }
            me.name = name;
            me.nameChanged++;
            return map("status", "ok", "user_data", profile(me));
        }
        if (method.equals("GET") && (path.equals("/api/guilds/get") || path.startsWith("/api/guilds/search/"))) {
            String search = path.equals("/api/guilds/get") ? "" : path.substring("/api/guilds/search/".length()).toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Guild g : guilds.values()) {
                if (g.name.toLowerCase().contains(search)) found.add(summary(g));
            }
            return map("status", "ok", "guilds", found);
        }
        if (method.equals("PUT") && path.equals("/api/guilds/create")) {
            Map<String, Object> in = json(body);
            String name = String.valueOf(in.get("guild_name")).trim();
            if (mine != null || name.isEmpty() || guildNamed(name) != null) return map("status", "nok", "error", "cannot create");
            Guild g = new Guild();
            g.id = "g" + nextId++;
            g.owner = me;
            edit(g, in);
            guilds.put(g.id, g);
            enterGuild(me, g);
            return map("status", "ok", "guild", details(g));
        }
        if (method.equals("PATCH") && path.equals("/api/guilds/edit")) {
            Map<String, Object> in = json(body);
            Guild g = guilds.get(String.valueOf(in.get("guild_id")));
            String name = String.valueOf(in.get("guild_name")).trim();
            Guild same = guildNamed(name);
            if (g == null || g.owner != me || name.isEmpty() || (same != null && same != g)) return map("status", "nok", "error", "cannot edit");
            edit(g, in);
            chat.sendGuildState(g);
            return map("status", "ok", "guild", details(g));
        }
        if (method.equals("GET") && path.equals("/api/guilds/details")) {
            Guild g = guilds.get(query.get("guild_id"));
            if (g == null) return map("status", "nok", "error", "no such guild");
            Map<String, Object> data = details(g);
            List<Object> members = new ArrayList<>();
            for (User u : g.members) members.add(profile(u));
            data.put("members", members);
            data.put("join_request_to_this_guild", g.joinRequests.contains(me));
            // the game reads the join-request flag from the first entry of the answer: guild_data
            return map("guild_data", data, "status", "ok");
        }
        if (method.equals("POST") && path.equals("/api/guilds/join")) {
            Guild g = guilds.get(form(body).get("guild_id"));
            if (g == null) return map("status", "nok", "status_code", 404);
            if (mine != null) return map("status", "nok", "status_code", 409);
            if (g.members.size() >= MAX_MEMBERS) return map("status", "nok", "status_code", 1001);
            if ("PRIVATE".equalsIgnoreCase(g.type)) {
                g.joinRequests.add(me);
                return map("status", "nok", "status_code", 1000);
            }
            enterGuild(me, g);
            chat.sendGuildState(g);
            return map("status", "ok", "guild", details(g));
        }
        if (method.equals("POST") && path.equals("/api/guilds/leave")) {
            if (mine == null) return map("status", "nok", "error", "not in a guild");
            leaveGuild(me);
            chat.dropFromRoom(mine, me);
            chat.sendGuildState(mine);
            return map("status", "ok", "guild_id", mine.id);
        }
        if (method.equals("GET") && path.equals("/api/guilds/guildjoinrequests")) {
            if (mine == null || (mine.owner != me && !mine.moderators.contains(me))) {
                return map("status", "nok", "error", "not the guild's owner or moderator");
            }
            List<Object> info = new ArrayList<>();
            for (User u : mine.joinRequests) {
                info.add(map("guild_id", mine.id, "user_id", u.id, "user_name", u.name, "cheat", u.cheat, "cheat_count", u.cheatCount));
            }
            return map("status", "ok", "info", info);
        }
        if (method.equals("PUT") && path.equals("/api/guilds/acceptordecline")) {
            Map<String, Object> in = json(body);
            User u = users.get(String.valueOf(in.get("user_id")));
            Guild g = guilds.get(String.valueOf(in.get("guild_id")));
            String userId = String.valueOf(in.get("user_id"));
            if (u == null || g == null || (g.owner != me && !g.moderators.contains(me)) || !g.joinRequests.remove(u)) {
                return map("status", "nok", "info", userId);
            }
            if ("ACCEPT".equalsIgnoreCase(String.valueOf(in.get("decision")))) {
                if (u.guild != null || g.members.size() >= MAX_MEMBERS) return map("status", "nok", "info", userId);
                enterGuild(u, g);
                chat.sendGuildState(g);
            }
            return map("status", "ok", "info", userId);
        }
        if (method.equals("PUT") && path.startsWith("/api/guilds/moderate/")) {
            String[] parts = path.substring("/api/guilds/moderate/".length()).split("/");
            User u = parts.length == 2 ? users.get(parts[1]) : null;
            if (mine == null || u == null || u.guild != mine || u == mine.owner || u == me) return map("status", "nok");
            boolean owner = mine.owner == me;
            if (parts[0].equals("kick") && (owner || (mine.moderators.contains(me) && !mine.moderators.contains(u)))) {
                leaveGuild(u);
                chat.sendGuildState(mine);
                chat.dropFromRoom(mine, u);
            } else if (parts[0].equals("promote") && owner) {
                mine.moderators.add(u);
                chat.sendGuildState(mine);
            } else if (parts[0].equals("demote") && owner) {
                mine.moderators.remove(u);
                chat.sendGuildState(mine);
            } else {
                return map("status", "nok");
            }
            return map("status", "ok");
        }
        if (method.equals("GET") && path.equals("/api/guilds/get/guild-event")) {
            if (mine == null) return map("status", "nok", "error", "not in a guild");
            long left = eventTimeLeft(mine);
            return map("status", "ok", "event_id", EVENT_ID, "description", "Bring copper and iron bars for the guild",
                    "key", "guild_event_" + EVENT_ID, "time_left", left, "time_offset", CLAIM_SECONDS, "disabled", false,
                    "parts", eventParts);
        }
        if (method.equals("PUT") && path.equals("/api/report")) {
            // the game reports a player its own checks flagged as cheating
            me.cheat = true;
            me.cheatCount++;
            return map("status", "ok");
        }
        return map("status", "nok", "msg", 404, "error", "unknown path " + method + " " + path);
    }

    private Guild guildNamed(String name) {
        for (Guild g : guilds.values()) {
            if (g.name.equalsIgnoreCase(name)) return g;
        }
        return null;
    }

    private static void edit(Guild g, Map<String, Object> in) {
        g.name = String.valueOf(in.get("guild_name")).trim();
        g.description = String.valueOf(in.get("description"));
        g.type = String.valueOf(in.get("type"));
        g.badge = String.valueOf(in.get("badge"));
        g.location = String.valueOf(in.get("location"));
    }

    private void handleImage(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals("/static/event_" + EVENT_ID + ".png")) {
            reply(ex, 200, "image/png", eventImage);
        } else {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- support desk on port 3006 -----------------------------------------------------------

    private void handleSupport(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, Object> in = json(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> out;
        synchronized (this) {
            out = path.endsWith("/resolve") ? resolveCase(path.split("/")[3], in) : report(in);
        }
        reply(ex, 200, "application/json", JSON.writeValueAsBytes(out));
    }

    /**
     * A report (code = anything but a known case number) opens a case: 1000 and its number. Asked
     * again with its case number, an open case answers 1001 (pending) and a resolved one 1002 with
     * the answer, the save to restore (or "") and the gift; then it is closed.
     */
    private Map<String, Object> report(Map<String, Object> in) {
        String userId = String.valueOf(in.get("user_id"));
        SupportCase c = cases.get(String.valueOf(in.get("code")));
        if (c == null || !c.userId.equals(userId)) {
            for (SupportCase open : cases.values()) {
                if (open.userId.equals(userId) && !open.resolved) c = open;
            }
        }
        if (c == null) {
            c = new SupportCase();
            c.number = String.valueOf(nextCase++);
            c.userId = userId;
            c.reportText = String.valueOf(in.get("report_text"));
            cases.put(c.number, c);
            return map("code", 1000, "caseNumber", c.number, "responseMessage", "Your report was received", "data", "");
        }
        if (!c.resolved) {
            return map("code", 1001, "caseNumber", c.number, "responseMessage", "Your case is pending", "data", "");
        }
        cases.remove(c.number);
        Map<String, Object> out = map("code", 1002, "caseNumber", c.number, "responseMessage", c.answer,
                "data", c.restore ? c.reportText : "");
        if (c.gift != null) out.put("gift", c.gift);
        return out;
    }

    /** Support answers a case: {responseMessage, restore: true (the save sent with the report) or gift: {coin, crystal, rareChest, legendaryChest}}. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> resolveCase(String number, Map<String, Object> in) {
        SupportCase c = cases.get(number);
        if (c == null) return map("status", "nok", "error", "no such case");
        c.resolved = true;
        c.answer = in.containsKey("responseMessage") ? String.valueOf(in.get("responseMessage")) : "Your case is resolved";
        c.restore = Boolean.TRUE.equals(in.get("restore"));
        c.gift = (Map<String, Object>) in.get("gift");
        return map("status", "ok");
    }

    // ---- plumbing ----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static Map<String, Object> json(String text) throws IOException {
        return text.isBlank() ? new LinkedHashMap<>() : JSON.readValue(text, Map.class);
    }

    static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
