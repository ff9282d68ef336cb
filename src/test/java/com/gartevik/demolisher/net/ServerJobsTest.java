/*
 * Sends guild, profile, event and support requests through the game's own request classes to a
 * local GameServer and checks both the parsed results and the refusals. Helpers from
 * ServerTestBase carry every call: as picks the acting user by token, send returns a queue for the
 * request's outcome, await takes an outcome of the named kind (result, failure or cancel), and
 * result and failure are its shorthands. Each test uses its own user tokens, so guilds and names
 * from different tests don't collide. The last two tests check the transport itself: a stopped
 * server ends a request in cancel, and answers reach their own request even when they arrive out
 * of order.
 */
package com.gartevik.demolisher.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.chat.RoomInfo;
import com.gartevik.demolisher.data.vo.ReportData;
import com.gartevik.demolisher.net.request.AcceptDeclineRequest;
import com.gartevik.demolisher.net.request.ApiRequest;
import com.gartevik.demolisher.net.request.ChangeUsernameRequest;
import com.gartevik.demolisher.net.request.CreateGuildRequest;
import com.gartevik.demolisher.net.request.EditGuildRequest;
import com.gartevik.demolisher.net.request.GetEventRequest;
import com.gartevik.demolisher.net.request.GetGuildDetailsRequest;
import com.gartevik.demolisher.net.request.GetJoinRequestsRequest;
import com.gartevik.demolisher.net.request.GetLocalTimeUserRequest;
import com.gartevik.demolisher.net.request.GuildListRequest;
import com.gartevik.demolisher.net.request.GuildSearchRequest;
import com.gartevik.demolisher.net.request.HttpMethod;
import com.gartevik.demolisher.net.request.JoinGuildRequest;
import com.gartevik.demolisher.net.request.JoinRequestEntry;
import com.gartevik.demolisher.net.request.LeaveGuildRequest;
import com.gartevik.demolisher.net.request.ModerateRequest;
import com.gartevik.demolisher.net.request.ReportRequest;
import com.gartevik.demolisher.net.request.ReportRequest2;
import com.gartevik.demolisher.net.request.UserInfoRequest;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildSummary;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfile;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfileItem;
import com.gartevik.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import okhttp3.RequestBody;

import org.junit.Test;

/** Jobs 60-67, 70 and 72 through the game's request classes, and the rules the request layer keeps. */
public class ServerJobsTest extends ServerTestBase {

    /**
     * Acts as the given user and creates a guild with a fixed description, badge and the location
     * "Europe", which job63 checks.
     */
    private static GuildDetails createGuild(String token, String name, String type) throws InterruptedException {
        as(token);
        CreateGuildRequest create = new CreateGuildRequest();
        create.setGuildFields(name, "a guild", type, "badge_1", "Europe");
        return (GuildDetails) result(create);
    }

    /**
     * Returns an array in which [0] is the member list, [1] the GuildDetails and [2] a flag that
     * job65 expects false and job66 expects true once a join request is pending.
     */
    private static Object[] details(String guildId) throws InterruptedException {
        GetGuildDetailsRequest request = new GetGuildDetailsRequest();
        request.setGuildId(guildId);
        return (Object[]) result(request);
    }

    /**
     * Awaits the outcome kind the caller names, so a refusal can be expected and its payload
     * returned.
     */
    private static Object join(String guildId, String kind) throws InterruptedException {
        JoinGuildRequest join = new JoinGuildRequest();
        join.setGuildId(guildId);
        return await(send(join), kind);
    }

    @Test
    public void job60_theNameChangesOnceAndIsRefusedTheSecondTime() throws Exception {
        as("ann60");
        // [0] of the loaded user is the profile; no name change has been used yet.
        assertEquals(0, ((PlayerProfile) ((Object[]) result(new GetLocalTimeUserRequest()))[0]).getNameChanged());
        ChangeUsernameRequest change = new ChangeUsernameRequest();
        change.setNewUsername("Annika");
        PlayerProfile changed = (PlayerProfile) result(change);
        assertEquals("Annika", changed.getName());
        assertEquals(1, changed.getNameChanged());

        change.setNewUsername("Anna");
        // The second change is refused with a message containing "changed", and the name stays
        // Annika.
        assertTrue(((String) failure(change)).contains("changed"));
        assertEquals("Annika", ((PlayerProfile) ((Object[]) result(new GetLocalTimeUserRequest()))[0]).getName());
    }

    @Test
    public void job61_openingTheGuildScreenReportsACheaterAndLoadsUserAndGuild() throws Exception {
        // cat61 owns the guild, so loading the user also returns it.
        createGuild("cat61", "Cheaters Inc", "OPEN");
        // as GuildDialog.open sends them: the cheat report, then the user, both at once
        BlockingQueue<Object[]> report = send(new ReportRequest(HttpMethod.PUT));
        GetLocalTimeUserRequest user = new GetLocalTimeUserRequest();
        user.enableLocalTime();
        BlockingQueue<Object[]> loaded = send(user);

        // The report is awaited first and has a null result; its effect shows in the user loaded
        // alongside it.
        assertNull(await(report, "result"));
        Object[] userAndGuild = (Object[]) await(loaded, "result");
        assertTrue(((PlayerProfile) userAndGuild[0]).isCheat());
        assertEquals(1, ((PlayerProfile) userAndGuild[0]).getCheatCount());
        assertEquals("Cheaters Inc", ((GuildDetails) userAndGuild[1]).getName());
    }

    @Test
    public void job62_guildsAreListedAndFoundByName() throws Exception {
        createGuild("dan62", "Copper Crew", "OPEN");
        createGuild("eve62", "Silver Sails", "OPEN");
        List<String> names = new ArrayList<>();
        for (Object g : (List<?>) result(new GuildListRequest())) names.add(((GuildSummary) g).getName());
        assertTrue(names.contains("Copper Crew") && names.contains("Silver Sails"));

        GuildSearchRequest search = new GuildSearchRequest();
        // A lower-case partial name finds exactly one guild.
        search.setGuildName("copper cr");
        List<?> found = (List<?>) result(search);
        assertEquals(1, found.size());
        assertEquals("Copper Crew", ((GuildSummary) found.get(0)).getName());
    }

    @Test
    public void job63_aGuildIsCreatedOnceByItsOwner() throws Exception {
        GuildDetails guild = createGuild("fay63", "Deep Diggers", "OPEN");
        assertEquals(myId(), guild.getOwnerId());
        assertEquals(1, guild.getMembersCount());
        assertEquals("Europe", guild.getLocation());

        CreateGuildRequest again = new CreateGuildRequest();
        again.setGuildFields("Second Guild", "", "OPEN", "badge_2", "Asia");
        // A second guild from the same owner is refused, with a null failure payload.
        assertNull(failure(again));
    }

    @Test
    public void job64_theOwnerEditsTheGuildOthersCannot() throws Exception {
        GuildDetails guild = createGuild("gus64", "Rock Band", "OPEN");
        EditGuildRequest edit = new EditGuildRequest();
        // The arguments are the id, then the name, description, type, badge and location, in that
        // order.
        edit.setData(guild.getId(), "Rock Solid", "we dig", "PRIVATE", "badge_3", "Africa");
        GuildDetails edited = (GuildDetails) result(edit);
        assertEquals("Rock Solid", edited.getName());
        assertEquals("PRIVATE", edited.getType());
        assertEquals("badge_3", edited.getBadge());

        as("hal64");
        // The same edit from a non-owner fails, again with null.
        assertNull(failure(edit));
    }

    @Test
    public void job65_aPlayerViewsJoinsAndLeavesAnOpenGuild() throws Exception {
        GuildDetails guild = createGuild("ivy65", "Open Pit", "OPEN");
        as("jon65");
        Object[] before = details(guild.getId());
        // Only the owner is a member before the join.
        assertEquals(1, ((List<?>) before[0]).size());
        assertFalse((Boolean) before[2]);

        assertEquals(2, ((GuildDetails) join(guild.getId(), "result")).getMembersCount());
        assertEquals(2, ((List<?>) details(guild.getId())[0]).size());
        // Leaving gives back the id of the guild that was left.
        assertEquals(guild.getId(), result(new LeaveGuildRequest()));
        assertEquals(1, ((List<?>) details(guild.getId())[0]).size());
        // An unknown guild id fails with 404.
        assertEquals(404, join("no-such-guild", "failure"));
    }

    @Test
    public void job66_aJoinRequestToAPrivateGuildIsAcceptedByItsOwner() throws Exception {
        GuildDetails guild = createGuild("kim66", "Closed Shaft", "PRIVATE");
        as("leo66");
        String leo = myId();
        // A join to a private guild fails with code 1000 and leaves a pending request.
        assertEquals(1000, join(guild.getId(), "failure"));
        assertTrue((Boolean) details(guild.getId())[2]);
        // A non-owner asking for join requests gets a String as the failure payload.
        assertTrue(failure(new GetJoinRequestsRequest()) instanceof String);

        as("kim66");
        JoinRequestEntry entry = (JoinRequestEntry) ((com.badlogic.gdx.utils.Array<?>) result(new GetJoinRequestsRequest())).first();
        assertEquals(leo, entry.getUserId());
        assertEquals(guild.getId(), entry.getGuildId());
        AcceptDeclineRequest decision = new AcceptDeclineRequest();
        decision.setDecisionFields(entry.getUserId(), entry.getGuildId(), "ACCEPT");
        assertEquals(leo, result(decision));
        assertEquals(2, ((List<?>) details(guild.getId())[0]).size());
        // Deciding the same request again fails, with the user's id as the payload.
        assertEquals("a decided request is gone", leo, failure(decision));
    }

    /**
     * The action word goes through setGuildId and the target through setUserId; the request is
     * sent with PUT.
     */
    private static Object moderate(String action, String userId, String kind) throws InterruptedException {
        ModerateRequest request = new ModerateRequest(HttpMethod.PUT);
        request.setGuildId(action);
        request.setUserId(userId);
        return await(send(request), kind);
    }

    @Test
    public void job67_theOwnerPromotesAndKicksAMember() throws Exception {
        GuildDetails guild = createGuild("max67", "Tunnel Rats", "OPEN");
        String owner = myId();
        as("ned67");
        String ned = myId();
        join(guild.getId(), "result");
        // A member's attempt to kick the owner is refused.
        moderate("kick", owner, "failure");

        as("max67");
        UserInfoRequest info = new UserInfoRequest(HttpMethod.GET);
        info.setUserId(ned);
        // [0] is the player's profile item and [1] the guild they belong to.
        Object[] profile = (Object[]) result(info);
        assertEquals(ned, ((PlayerProfileItem) profile[0]).getUserId());
        assertEquals(guild.getId(), ((GuildDetails) profile[1]).getId());

        moderate("promote", ned, "result");
        assertTrue(((GuildDetails) details(guild.getId())[1]).getModerators().contains(ned, false));
        moderate("demote", ned, "result");
        assertEquals(0, ((GuildDetails) details(guild.getId())[1]).getModerators().size);
        moderate("kick", ned, "result");
        assertEquals(1, ((List<?>) details(guild.getId())[0]).size());
    }

    @Test
    public void job70_aMemberGetsTheGuildEventAndItsImage() throws Exception {
        createGuild("oli70", "Event Folk", "OPEN");
        RoomInfo event = (RoomInfo) result(new GetEventRequest());
        assertEquals(10, (int) event.getPlayerScores().get("copper"));
        assertEquals(5, (int) event.getPlayerScores().get("iron-bar"));
        // The test reads a score above the player maximum as running, not yet in its reward time.
        assertTrue("running, not yet in its reward time", event.getScore() > event.getMaxPlayers());
        // roomId holds the image address built from the event id.
        assertEquals("http://203.0.113.20:3001/static/event_" + event.eventId + ".png", event.roomId);

        // the address RemoteImageActor loads it from
        HttpURLConnection image = (HttpURLConnection) new URL(NetworkPools.serverUrl(event.roomId)).openConnection();
        try (InputStream in = image.getInputStream()) {
            byte[] png = in.readAllBytes();
            Pixmap pixmap = new Pixmap(png, 0, png.length);
            assertTrue(pixmap.getWidth() > 0);
            pixmap.dispose();
        }
        as("pam70");
        // pam70 belongs to no guild, so the event request fails.
        failure(new GetEventRequest());
    }

    private static ReportData report(String userId, String code) throws InterruptedException {
        ReportRequest2 report = new ReportRequest2();
        // Besides the user and the code, the body carries a fixed text, the data to restore, the
        // platform, the language and the source.
        report.buildBody(userId, code, "my mine is gone", "{\"coins\":5}", "Desktop", "en", "desktop");
        return (ReportData) result(report);
    }

    @Test
    public void job72_aSupportCaseIsOpenedPendingAndResolvedWithAGiftOrARestore() throws Exception {
        as("quinn72");
        // A report without a case number opens a case with code 1000 and returns its number.
        ReportData opened = report("quinn", "name: quinn, level: 3");
        assertEquals(1000, opened.getCode());
        String caseNumber = opened.getCaseNumber();
        // Reporting on a case that is still open gives 1001.
        assertEquals(1001, report("quinn", caseNumber).getCode());

        // Once resolved with a message and a gift, the case reports 1002 with that message, empty
        // data and the gift's amounts.
        resolve(caseNumber, "{\"responseMessage\":\"Sorry!\",\"gift\":{\"coin\":500,\"rareChest\":1}}");
        ReportData resolved = report("quinn", caseNumber);
        assertEquals(1002, resolved.getCode());
        assertEquals("Sorry!", resolved.getMessage());
        assertEquals("", resolved.getData());
        JsonValue gift = resolved.getGift();
        assertEquals(500, gift.getInt("coin"));
        assertEquals(1, gift.getInt("rareChest"));

        String second = report("quinn", "name: quinn").getCaseNumber();
        // A restore resolution returns the data sent with the report.
        resolve(second, "{\"restore\":true}");
        assertEquals("{\"coins\":5}", report("quinn", second).getData());
    }

    @Test
    public void aStoppedServerEndsTheRequestInCancel() throws Exception {
        // The server is started again in finally, so later tests always have one.
        server.stop();
        try {
            assertNull(await(send(new GuildListRequest()), "cancel"));
        } finally {
            server = new GameServer();
            server.start();
        }
    }

    /**
     * A bare GET to the given URL whose success is the "path" field of the reply; it has no body
     * and parses no error.
     */
    private static ApiRequest plain(final String url) {
        return new ApiRequest(HttpMethod.GET) {
            public Object parseSuccess(JsonValue v) {
                return v.getString("path");
            }

            public Object parseError(JsonValue v) {
                return null;
            }

            public String getUrl() {
                return url;
            }

            public RequestBody buildBody() {
                return null;
            }
        };
    }

    @Test
    public void eachAnswerGoesToItsOwnRequestEvenWhenTheFirstIsSlow() throws Exception {
        // Port 0 lets the system pick a free port, and the handler echoes the request's path as
        // JSON.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] body = ("{\"path\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool answers /fast while /slow is still sleeping its 300 ms, so the replies
        // really cross.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            // The slow request goes out first; each queue must still receive its own path.
            BlockingQueue<Object[]> slow = send(plain(base + "/slow"));
            BlockingQueue<Object[]> fast = send(plain(base + "/fast"));
            assertEquals("/slow", await(slow, "result"));
            assertEquals("/fast", await(fast, "result"));
        } finally {
            http.stop(0);
        }
    }
}
