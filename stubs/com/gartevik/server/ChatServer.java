/*
 * Stand-in for the game server's guild chat, not the server itself: a socket.io server (the
 * netty-socketio package, which speaks the protocol of the game's socket.io-client 1.0.0) on
 * 127.0.0.1:3002, started by GameServer and sharing its players and guilds. Written from the
 * events the game's chat code (chat/ChatClient, chat/MessageParser) emits and listens to.
 */
package com.gartevik.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.gartevik.server.GameServer.Guild;
import com.gartevik.server.GameServer.Message;
import com.gartevik.server.GameServer.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.gartevik.server.GameServer.map;

public class ChatServer {

    static final int HISTORY_SIZE = 50;
    /** A player may ask the guild for resources once in this many seconds. */
    static final int REQUEST_COOLDOWN_SECONDS = 600;

    private final GameServer game;
    private final SocketIOServer io;
    private final Map<UUID, User> sessions = new HashMap<>();
    private int nextMessage = 1;

    ChatServer(GameServer game) {
        this.game = game;
        Configuration config = new Configuration();
        config.setHostname(GameServer.HOST);
        config.setPort(3002);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);

        io.addEventListener("join", String.class, (client, auth, ack) -> {
            synchronized (game) {
                Map<String, Object> in = GameServer.json(auth);
                Object token = in.containsKey("id_token") ? in.get("id_token") : in.get("playerid");
                enter(client, token == null ? null : game.userFor(String.valueOf(token), (String) in.get("gpg_display_name")));
            }
        });
        io.addEventListener("client_reconnect", String.class, (client, nameOrId, ack) -> {
            synchronized (game) {
                User found = game.users.get(nameOrId);
                for (User u : game.users.values()) {
                    if (found == null && u.name.equals(nameOrId)) found = u;
                }
                enter(client, found);
            }
        });
        io.addEventListener("message", Map.class, (client, in, ack) -> {
            synchronized (game) {
                User u = member(client);
                if (u != null) postMessage(client, u, in);
            }
        });
        io.addEventListener("make_donation", Map.class, (client, in, ack) -> {
            synchronized (game) {
                User u = member(client);
                if (u != null) donate(client, u, in);
            }
        });
        io.addEventListener("claim", Map.class, (client, in, ack) -> {
            synchronized (game) {
                User u = member(client);
                if (u != null) claim(client, u, in);
            }
        });
        io.addEventListener("event_add_item", Map.class, (client, in, ack) -> {
            synchronized (game) {
                User u = member(client);
                if (u != null) addEventItem(client, u, in);
            }
        });
        io.addDisconnectListener(client -> {
            synchronized (game) {
                sessions.remove(client.getSessionId());
            }
        });
    }

    void start() {
        io.start();
    }

    void stop() {
        io.stop();
    }

    /** The player joins the chat room of their guild and gets its history, state and event. */
    private void enter(SocketIOClient client, User u) {
        if (u == null || u.guild == null) {
            client.sendEvent("error1", map("message", u == null ? "unknown player" : "not in a guild"));
            return;
        }
        sessions.put(client.getSessionId(), u);
        client.joinRoom(u.guild.id);
        List<Object> history = new ArrayList<>();
        for (Message m : u.guild.messages) {
            Map<String, Object> msg = map("message_type", m.type);
            msg.putAll(m.payload);
            history.add(map("user_id", m.user.id, "room", u.guild.id, "time", m.time, "_id", m.id, "msg", msg,
                    "user_data", map("user_name", m.user.name, "first_name", m.user.name, "last_name", "")));
        }
        client.sendEvent("history", map("messages", history));
        sendGuildState(u.guild);
        client.sendEvent("event_state", eventState(u.guild));
        client.sendEvent("updated_donations", openRequests(u.guild));
    }

    private User member(SocketIOClient client) {
        User u = sessions.get(client.getSessionId());
        if (u == null || u.guild == null) {
            client.sendEvent("error1", map("message", "join a guild's chat first"));
            return null;
        }
        return u;
    }

    private Message newMessage(User u, String type, Map<String, Object> payload) {
        Message m = new Message();
        m.id = "m" + nextMessage++;
        m.user = u;
        m.type = type;
        m.time = (int) (System.currentTimeMillis() / 1000);
        m.payload = payload;
        return m;
    }

    private Map<String, Object> live(Message m, Guild g) {
        return map("_id", m.id, "time", m.time, "message_type", m.type, "user", map("user_id", m.user.id,
                "current_guild", g.id, "user_name", m.user.name, "first_name", m.user.name, "last_name", ""),
                "message", m.payload);
    }

    private void publish(Guild g, Message m) {
        g.messages.add(m);
        if (g.messages.size() > HISTORY_SIZE) g.messages.remove(0);
        io.getRoomOperations(g.id).sendEvent("message", live(m, g));
    }

    /** A player joined or left a guild: a line in its chat. */
    void systemMessage(Guild g, User u, String type) {
        publish(g, newMessage(u, type, new HashMap<>()));
    }

    private void postMessage(SocketIOClient client, User u, Map<String, Object> in) {
        Guild g = u.guild;
        if ("resource_acceptor".equals(in.get("message_type"))) {
            Map<String, Object> request = map("acceptor_id", u.id, "resource_name", String.valueOf(in.get("resource_name")),
                    "resource_amount", ((Number) in.get("resource_amount")).intValue(), "resource_claimed", 0,
                    "resource_received", 0, "is_claimed", false);
            int wait = (int) ((u.lastRequestAt + REQUEST_COOLDOWN_SECONDS * 1000L - System.currentTimeMillis()) / 1000);
            if (wait > 0) {
                // too early: only the asking player hears when they may ask again
                request.put("request_after", wait);
                client.sendEvent("message", live(newMessage(u, "resource_acceptor", request), g));
                return;
            }
            u.lastRequestAt = System.currentTimeMillis();
            publish(g, newMessage(u, "resource_acceptor", request));
            io.getRoomOperations(g.id).sendEvent("updated_donations", openRequests(g));
        } else {
            publish(g, newMessage(u, "simple_message", map("message", String.valueOf(in.get("message")))));
        }
    }

    private Message request(Guild g, Object messageId) {
        for (Message m : g.messages) {
            if (m.id.equals(messageId) && m.type.equals("resource_acceptor")) return m;
        }
        return null;
    }

    private static int number(Map<String, Object> payload, String key) {
        return ((Number) payload.get(key)).intValue();
    }

    /** A member gives towards another's request: taken from the giver, counted on the request. */
    private void donate(SocketIOClient client, User u, Map<String, Object> in) {
        Guild g = u.guild;
        Message m = request(g, in.get("message_id"));
        int amount = in.get("resource_amount") instanceof Number ? ((Number) in.get("resource_amount")).intValue() : 0;
        if (m != null) amount = Math.min(amount, number(m.payload, "resource_amount") - number(m.payload, "resource_received"));
        if (m == null || m.user == u || Boolean.TRUE.equals(m.payload.get("is_claimed")) || amount <= 0) {
            client.sendEvent("error1", map("message", "this request takes no donation"));
            return;
        }
        m.payload.put("resource_received", number(m.payload, "resource_received") + amount);
        u.donated += amount;
        String resource = (String) m.payload.get("resource_name");
        client.sendEvent("item_accept", map("accepted", map("item_id", resource, "count", amount)));
        io.getRoomOperations(g.id).sendEvent("get_donation", map("message_id", m.id, "acceptor_id", m.user.id,
                "resource_name", resource, "resource_amount", m.payload.get("resource_amount"),
                "resource_claimed", m.payload.get("resource_claimed"), "resource_received", m.payload.get("resource_received")));
        io.getRoomOperations(g.id).sendEvent("updated_donations", openRequests(g));
    }

    /** The asking player takes what was given once the request is full. */
    private void claim(SocketIOClient client, User u, Map<String, Object> in) {
        Guild g = u.guild;
        Message m = request(g, in.get("message_id"));
        if (m == null || m.user != u || Boolean.TRUE.equals(m.payload.get("is_claimed"))
                || number(m.payload, "resource_received") < number(m.payload, "resource_amount")) {
            client.sendEvent("error1", map("message", "nothing to claim"));
            return;
        }
        int received = number(m.payload, "resource_received");
        m.payload.put("resource_claimed", received);
        m.payload.put("is_claimed", true);
        client.sendEvent("donation_received_by_client", map("resource_name", m.payload.get("resource_name"), "resource_amount", received));
        io.getRoomOperations(g.id).sendEvent("claim", map("message_id", m.id, "resource_name", m.payload.get("resource_name"),
                "resource_amount", received, "acceptor_id", u.id));
        io.getRoomOperations(g.id).sendEvent("updated_donations", openRequests(g));
    }

    /** A member brings items to the guild event; a full event moves on to its reward time. */
    private void addEventItem(SocketIOClient client, User u, Map<String, Object> in) {
        Guild g = u.guild;
        String item = String.valueOf(in.get("item_id"));
        Integer needed = game.eventParts.get(item);
        boolean active = game.eventTimeLeft(g) > GameServer.CLAIM_SECONDS;
        int count = in.get("count") instanceof Number ? ((Number) in.get("count")).intValue() : 0;
        if (needed != null) count = Math.min(count, needed - g.eventDonated.getOrDefault(item, 0));
        if (needed == null || !active || count <= 0) {
            client.sendEvent("error1", map("message", "the event takes no " + item + " now"));
            return;
        }
        g.eventDonated.merge(item, count, Integer::sum);
        game.addExp(g, count);
        if (game.eventComplete(g)) g.eventEnd = System.currentTimeMillis() + GameServer.CLAIM_SECONDS * 1000L;
        client.sendEvent("item_accept", map("accepted", map("item_id", item, "count", count)));
        io.getRoomOperations(g.id).sendEvent("event_state", eventState(g));
        sendGuildState(g);
    }

    private Map<String, Object> eventState(Guild g) {
        Map<String, Object> parts = new HashMap<>();
        int count = 0;
        for (String part : game.eventParts.keySet()) {
            int donated = g.eventDonated.getOrDefault(part, 0);
            parts.put(part, donated);
            count += donated;
        }
        game.eventTimeLeft(g);
        return map("time", System.currentTimeMillis(), "event", map("event_id", GameServer.EVENT_ID,
                "event_iteration", g.eventIteration, "count", count, "parts", parts));
    }

    private List<Object> openRequests(Guild g) {
        List<Object> out = new ArrayList<>();
        for (Message m : g.messages) {
            if (m.type.equals("resource_acceptor") && !Boolean.TRUE.equals(m.payload.get("is_claimed"))) {
                out.add(map("message_id", m.id, "resource_name", m.payload.get("resource_name"),
                        "resource_amount", m.payload.get("resource_amount"), "resource_claimed", m.payload.get("resource_claimed"),
                        "resource_received", m.payload.get("resource_received")));
            }
        }
        return out;
    }

    /** Each player in the guild's room gets its state (with their own cheat flag). */
    void sendGuildState(Guild g) {
        Set<User> online = new LinkedHashSet<>();
        for (SocketIOClient c : io.getRoomOperations(g.id).getClients()) {
            if (sessions.get(c.getSessionId()) != null) online.add(sessions.get(c.getSessionId()));
        }
        for (SocketIOClient c : io.getRoomOperations(g.id).getClients()) {
            User u = sessions.get(c.getSessionId());
            c.sendEvent("guild_state", map("online_count", online.size(), "max_count", GameServer.MAX_MEMBERS,
                    "guild", map("level", g.level, "exp", g.exp, "max_exp", g.maxExp, "cheat", u != null && u.cheat,
                            "badge", g.badge, "description", g.description, "owner", g.owner.id,
                            "moderators", GameServer.ids(g.moderators), "members", GameServer.ids(g.members))));
        }
    }

    /** A kicked player leaves the guild's room (after hearing the guild's new state). */
    void dropFromRoom(Guild g, User u) {
        for (SocketIOClient c : io.getRoomOperations(g.id).getClients()) {
            if (sessions.get(c.getSessionId()) == u) c.leaveRoom(g.id);
        }
    }
}
