/*
 * Drives the desktop game through its guild, chat, event, rename and report screens with synthetic
 * taps and key presses, and checks both what the screen shows and what a local GameServer stores.
 * Other players act through plain HTTP calls (other) and socket.io chat connections (chat), and
 * the game player's own server record is read back the same way with the game's token. Tests run
 * in ascending name order and build on each other: b leaves the player without a guild, c creates
 * the guild that d to g and z use, and z stops and restarts the server. Scene lookups and input
 * are handed to the game's thread through DesktopGame.call and DesktopGame.run.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.net.ServerTestBase;
import com.gartevik.demolisher.ui.dialogs.CreateGuildDialog;
import com.gartevik.demolisher.ui.dialogs.ChangeNameDialog;
import com.gartevik.demolisher.ui.dialogs.GuildMemberDialog;
import com.gartevik.demolisher.ui.dialogs.MessageDialog;
import com.gartevik.demolisher.ui.dialogs.ReportDialog;
import com.gartevik.server.GameServer;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The guild screen opened from the HUD on the desktop start and driven by taps and typing, against
 * the server stand-in on this machine (-Ddemolisher.host=127.0.0.1). Other players are plain
 * requests to the stand-in. The tests run in name order, each on the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildScreenTest {
    private static GameServer server;
    private static MainGame game;
    /**
     * The guild screen instance, taken once from the dialog manager and reused by every test.
     */
    private static GuildDialog dialog;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("demolisher.host", "127.0.0.1");
        server = new GameServer();
        server.start();
        // The save starts past the tutorial with guilds unlocked, 100 copper and 50 iron bars; f
        // and g spend from this stock (5 copper in f, then 10 copper and 5 iron bars in g).
        game = DesktopGame.startWith(save -> {
            save.tutorialState = 5;
            save.featureUnlockMap.add("guild");
            save.materials.put("copper", counter(100));
            save.materials.put("iron-bar", counter(50));
            save.seenMaterials.add("copper");
        });
        dialog = game.dialogManager.guildDialog;
    }

    private static CrystalCounter counter(int n) {
        CrystalCounter c = new CrystalCounter();
        // A counter holding n, used as the save's stock of one material.
        c.addCrystals(n);
        return c;
    }

    @AfterClass
    public static void stop() throws Exception {
        DesktopGame.reset();
        server.stop();
    }

    /** Another player's request to the stand-in, as the game sends it (desktop token header). */
    private static JsonValue other(String token, String method, String path, String body) throws Exception {
        // A new connection on every call, so each other player's request carries only its own
        // headers.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:3001/api/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("platform", "desktop");
        c.setRequestProperty("id_token", token);
        // With base64 set to "true", the display name sent is the token itself, Base64-encoded; d
        // therefore expects the joined member to be shown under its token.
        c.setRequestProperty("gpg_display_name", java.util.Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("base64", "true");
        if (body != null) {
            c.setDoOutput(true);
            // The body's first character picks the encoding: "{...}" goes as JSON, and a body such
            // as "guild_id=..." in d and e goes form-encoded.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a refused call fails the test instead of
        // returning a body.
        return new JsonReader().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The player's own guild as the stand-in keeps it. */
    private static JsonValue myGuild() throws Exception {
        // DESKTOP_ID_TOKEN is the game player's own token, so this reads the server's record
        // rather than the screen.
        return other("DESKTOP_ID_TOKEN", "GET", "users/get", null).get("data").get("guild_data");
    }

    /** The texts of the visible labels named so under the actor, in drawing order. */
    private static List<String> texts(Actor root, String name) throws Exception {
        // The walk is handed to the game's thread, and the test thread waits for the finished
        // list.
        return DesktopGame.call(() -> labels(root, name));
    }

    /** The same, on the game's thread. */
    private static List<String> labels(Actor root, String name) {
        List<String> out = new ArrayList<>();
        collect(root, name, out);
        return out;
    }

    private static void collect(Actor a, String name, List<String> out) {
        // An invisible actor hides its whole subtree, so labels on hidden tabs or panels are never
        // counted.
        if (!a.isVisible()) return;
        // A null name takes every visible label, as i does to look for the answer text anywhere in
        // the info dialog.
        if (a instanceof Label && (name == null || name.equals(a.getName()))) out.add(((Label) a).getText().toString());
        // Children are visited in list order, depth first, which gives the drawing order.
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, name, out);
    }

    /** The visible actor named so under the root (depth first). */
    private static <T extends Actor> T item(Actor root, String name) throws Exception {
        return DesktopGame.call(() -> {
            // The cast is unchecked, so a match of another type fails with ClassCastException
            // where the caller uses it.
            @SuppressWarnings("unchecked") T found = (T) find(root, name);
            return found;
        });
    }

    private static Actor find(Actor a, String name) {
        // Hidden subtrees are skipped here too, so a hidden button counts as absent; g relies on
        // this when claimBtn is expected to be gone.
        if (!a.isVisible()) return null;
        if (name.equals(a.getName())) return a;
        if (a instanceof Group) {
            for (Actor c : ((Group) a).getChildren()) {
                Actor f = find(c, name);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static TextField textField(Actor root) throws Exception {
        return DesktopGame.call(() -> (TextField) findField(root));
    }

    private static Actor findField(Actor a) {
        // Unlike find, this checks no visibility and returns the first TextField met depth first,
        // so callers narrow the root with item first.
        if (a instanceof TextField) return a;
        if (a instanceof Group) {
            for (Actor c : ((Group) a).getChildren()) {
                Actor f = findField(c);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A tap on the field, then the text typed key by key, as a player types it. */
    private static void type(TextField field, String text) throws Exception {
        // The tap gives the field focus, so the characters typed next reach it.
        DesktopGame.tap(field);
        keys(text);
    }

    private static void keys(String text) throws Exception {
        DesktopGame.run(() -> {
            // Each character goes through the current input processor's keyTyped; a '\b' acts as
            // backspace in a libGDX TextField, which the edits in c and z rely on.
            for (char c : text.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
        });
    }

    private static String tab(int i) throws Exception {
        // Without a guild the tabs read Guilds and Create; with one they read Chat, Events and
        // Guilds.
        return DesktopGame.call(() -> ((Label) dialog.tabBar.getTab(i).getView().getItem("text")).getText().toString());
    }

    private static void openGuildScreen() throws Exception {
        // Closing first makes every call go through the HUD's chat button and the screen's loading
        // cover, rather than reusing the state a test left.
        if (dialog.shown) DesktopGame.tap(dialog.tabs.getItem("backBtn"));
        DesktopGame.waitUntil(() -> !dialog.shown, 10);
        DesktopGame.tap(game.getGameScreen().hud.findCrossroadItem("chatBtn"));
        // The screen counts as opened once it is shown and its loader's cover is hidden.
        DesktopGame.waitUntil(() -> dialog.shown && !loading(), 10);
    }

    private static boolean loading() {
        return loading(dialog.guildLoader);
    }

    private static boolean infoLoading() {
        try {
            return loading(DesktopGame.field(game.dialogManager.guildInfoDialog, "membersLoader"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog's "please wait..." cover is up (it takes the touches). */
    private static boolean loading(Object loader) {
        try {
            return DesktopGame.<Actor>field(loader, "loadingGroup").isVisible();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void a_job61_theChatButtonOpensTheGuildScreenWithThePlayerLoaded() throws Exception {
        // The game runs a few frames before the HUD is tapped.
        DesktopGame.frames(10);
        openGuildScreen();
        // userId is filled in once the server's answer about the player has been stored.
        DesktopGame.waitUntil(() -> game.dataSource.getSaveData().userId != null, 10);
        assertNotNull(DesktopGame.field(dialog, "guildData"));
        assertEquals("Guilds", tab(0));
        assertEquals("Create", tab(1));
    }

    @Test
    public void b_job62_65_guildsAreListedFoundByNameJoinedAndLeft() throws Exception {
        // Two other players each create an OPEN guild, so the unfiltered list holds exactly these
        // two.
        other("bob", "PUT", "guilds/create", "{\"guild_name\":\"Copper Crew\",\"description\":\"we dig\",\"type\":\"OPEN\",\"badge\":\"badge_1\",\"location\":\"Europe\"}");
        other("cid", "PUT", "guilds/create", "{\"guild_name\":\"Silver Sails\",\"description\":\"\",\"type\":\"OPEN\",\"badge\":\"badge_1\",\"location\":\"Asia\"}");
        openGuildScreen();
        assertEquals(List.of("Copper Crew", "Silver Sails"), texts(dialog.guildTable, "guildName"));

        // A lowercase query still finds "Copper Crew".
        type(textField(dialog.header), "copper");
        DesktopGame.tap(item(dialog.header, "searchBtn"));
        DesktopGame.waitUntil(() -> !loading(), 10);
        assertEquals(List.of("Copper Crew"), texts(dialog.guildTable, "guildName"));

        GuildDialog2 info = game.dialogManager.guildInfoDialog;
        // After the search, the first row is the only one.
        DesktopGame.tap(DesktopGame.call(() -> dialog.guildTable.getChildren().first()));
        DesktopGame.waitUntil(() -> info.shown, 10);
        // The guild's creator is its only member until the player joins.
        DesktopGame.waitUntil(() -> labels(info.getActor(), "memberName").size() == 1, 10);
        assertEquals("Copper Crew", texts(info.getActor(), "guildName").get(0));
        DesktopGame.tap(item(info.getActor(), "joinBtn"));
        DesktopGame.waitUntil(() -> !info.shown, 10);
        // Joining an OPEN guild takes effect at once: the info dialog closes and the tabs switch
        // to the member set.
        DesktopGame.waitUntil(() -> dialog.hasGuild(), 10);
        assertEquals(List.of("Chat", "Events", "Guilds"), List.of(tab(0), tab(1), tab(2)));
        assertEquals("Copper Crew", texts(dialog.header, "guildName").get(0));
        // Two members: the creator and the player.
        assertEquals(2, myGuild().getInt("members_count"));
        // the chat of the guild just joined is joined at once
        DesktopGame.waitUntil(() -> dialog.chatTab.historyLoader.joined && labels(dialog.leftTable, "text").size() > 0, 10);

        DesktopGame.tap(item(dialog.header, "guildInfoBtn"));
        DesktopGame.waitUntil(() -> info.shown && labels(info.getActor(), "memberName").size() == 2, 10);
        DesktopGame.tap(item(info.getActor(), "leaveBtn"));
        DesktopGame.waitUntil(() -> !info.shown && !dialog.hasGuild(), 10);
        assertEquals(List.of("Guilds", "Create"), List.of(tab(0), tab(1)));
        // The third tab stays in the bar but is hidden while the player has no guild.
        assertFalse(dialog.tabBar.getTab(2).getView().isVisible());
        // The player leaves with no guild, which c needs in order to create one.
        assertFalse(myGuild() != null);
    }

    @Test
    public void c_job63_64_aGuildIsCreatedFromTheCreateTabThenEdited() throws Exception {
        // While the player has no guild, tab 1 is Create.
        DesktopGame.tap(dialog.tabBar.getTab(1).getView());
        Actor create = dialog.contentTable;
        type(textField(item(create, "nameArea")), "Deep Diggers");
        type(textField(item(create, "descriptionArea")), "we dig deep");
        DesktopGame.tap(item(create, "typeRightBtn"));
        DesktopGame.tap(item(create, "typeRightBtn"));
        // Two presses of the right arrow land on OPEN.
        assertEquals("OPEN", texts(create, "typeLbl").get(0));
        DesktopGame.tap(item(create, "locationBtn"));
        InfoDialog select = game.dialogManager.selectDialog;
        assertTrue(select.shown);
        // The picker is confirmed with whatever it offers first.
        DesktopGame.tap(item(select.getActor(), "okBtn"));
        DesktopGame.tap(item(create, "createBtn"));
        DesktopGame.waitUntil(() -> dialog.hasGuild(), 10);
        assertEquals(List.of("Chat", "Events", "Guilds"), List.of(tab(0), tab(1), tab(2)));
        JsonValue mine = myGuild();
        assertEquals("Deep Diggers", mine.getString("name"));
        assertEquals("OPEN", mine.getString("type"));
        // the new guild's chat is joined at once: a message sent now comes back
        DesktopGame.waitUntil(() -> dialog.chatTab.historyLoader.joined && labels(dialog.leftTable, "text").size() > 0, 10);
        // The footer's chat button sends a message; the new guild's chat then holds exactly one
        // message bubble.
        DesktopGame.tap(item(dialog.footer, "chatBtn"));
        DesktopGame.waitUntil(() -> labels(dialog.leftTable, "message").size() == 1, 10);

        GuildDialog2 info = game.dialogManager.guildInfoDialog;
        DesktopGame.tap(item(dialog.header, "guildInfoBtn"));
        DesktopGame.waitUntil(() -> info.shown && labels(info.getActor(), "memberName").size() == 1 && !infoLoading(), 10);
        DesktopGame.tap(item(info.getActor(), "settingsBtn"));
        CreateGuildDialog edit = game.dialogManager.editGuildDialog;
        assertTrue(edit.shown);
        TextField name = textField(item(edit.getActor(), "nameArea"));
        assertEquals("Deep Diggers", DesktopGame.call(name::getText));
        DesktopGame.tap(name);
        DesktopGame.press(com.badlogic.gdx.Input.Keys.END);
        // The End key puts the cursor after "Deep Diggers". Seven backspaces remove "Diggers",
        // leaving "Deep ", and typing then gives "Deep Delvers".
        keys("\b\b\b\b\b\b\bDelvers");
        // One press left from OPEN gives PRIVATE; the guild stays PRIVATE for the tests after this
        // one.
        DesktopGame.tap(item(edit.getActor(), "typeLeftBtn"));
        assertEquals("PRIVATE", texts(edit.getActor(), "typeLbl").get(0));
        DesktopGame.tap(item(edit.getActor(), "createBtn"));
        DesktopGame.waitUntil(() -> !edit.shown, 10);
        assertEquals("Deep Delvers", myGuild().getString("name"));
        assertEquals("PRIVATE", myGuild().getString("type"));
        assertEquals("Deep Delvers", texts(info.getActor(), "guildName").get(0));
        DesktopGame.tap(info.getActor().getItem("closeBtn"));
        DesktopGame.waitUntil(() -> !info.shown, 10);
        // The rename reaches the server, the open info dialog and the guild screen's own copy of
        // the guild.
        assertEquals("Deep Delvers", dialog.guildInfo.getName());
    }

    @Test
    public void cc_aPickerClosedWithoutChoiceKeepsTheGuildsLocation() throws Exception {
        // The location saved by c, which must survive the unsaved pick below.
        String location = myGuild().getString("location");
        GuildDialog2 info = game.dialogManager.guildInfoDialog;
        CreateGuildDialog edit = game.dialogManager.editGuildDialog;
        InfoDialog select = game.dialogManager.selectDialog;
        DesktopGame.tap(item(dialog.header, "guildInfoBtn"));
        DesktopGame.waitUntil(() -> info.shown && !infoLoading(), 10);
        // Brazil is picked, then the edit is closed unsaved
        DesktopGame.tap(item(info.getActor(), "settingsBtn"));
        DesktopGame.tap(item(edit.getActor(), "locationBtn"));
        // A few frames let the country list lay out before the Brazil row is looked up.
        DesktopGame.frames(5);
        tapInList(rowOf(select.getActor(), "country", "Brazil"));
        DesktopGame.tap(item(select.getActor(), "okBtn"));
        DesktopGame.tap(edit.getActor().getItem("closeBtn"));
        // opened again, the picker is closed without a choice and the edit saved
        DesktopGame.tap(item(info.getActor(), "settingsBtn"));
        DesktopGame.tap(item(edit.getActor(), "locationBtn"));
        // This time the picker is closed without a choice.
        DesktopGame.tap(select.getActor().getItem("closeBtn"));
        DesktopGame.tap(item(edit.getActor(), "createBtn"));
        DesktopGame.waitUntil(() -> !edit.shown, 10);
        // Neither the Brazil pick left unsaved nor the picker closed without a choice may change
        // the stored location.
        assertEquals(location, myGuild().getString("location"));
        DesktopGame.tap(info.getActor().getItem("closeBtn"));
        DesktopGame.waitUntil(() -> !info.shown, 10);
    }

    @Test
    public void d_job66_67_aJoinRequestIsAcceptedThenTheMemberIsPromotedAndKicked() throws Exception {
        String guildId = dialog.guildInfo.getId();
        // The join goes as a form body, and the answer's status_code must be 1000.
        assertEquals(1000, other("dan", "POST", "guilds/join", "guild_id=" + guildId).getInt("status_code"));
        String dan = other("dan", "GET", "users/get", null).get("data").get("user_data").getString("id");
        GuildDialog2 info = game.dialogManager.guildInfoDialog;
        DesktopGame.tap(item(dialog.header, "guildInfoBtn"));
        // The guild is PRIVATE, so the join waits as a request and the player is still the only
        // member.
        DesktopGame.waitUntil(() -> info.shown && labels(info.getActor(), "memberName").size() == 1, 10);
        DesktopGame.tap(item(info.getActor(), "requestBtn"));
        // The request list shows one applicant row.
        DesktopGame.waitUntil(() -> labels(info.getActor(), "userName").size() == 1, 10);
        DesktopGame.tap(item(info.getActor(), "acceptBtn"));
        DesktopGame.waitUntil(() -> labels(info.getActor(), "userName").isEmpty(), 10);
        assertEquals(2, myGuild().getInt("members_count"));

        DesktopGame.tap(info.getActor().getItem("closeBtn"));
        DesktopGame.tap(item(dialog.header, "guildInfoBtn"));
        DesktopGame.waitUntil(() -> info.shown && labels(info.getActor(), "memberName").size() == 2, 10);
        GuildMemberDialog member = game.dialogManager.guildMemberDialog;
        // Rows are rebuilt whenever an answer arrives, so the row and its button are found and
        // tapped in one game-thread step.
        tapOnce(() -> find(findRow(info.getActor(), "memberName", "dan"), "infoBtn"));
        DesktopGame.waitUntil(() -> member.shown, 10);
        assertEquals("dan", texts(member.getActor(), "playerName").get(0));
        DesktopGame.tap(item(member.getActor(), "promoteBtn"));
        // The dialog has closed, a member row shows Moderator, and the members have finished
        // reloading.
        DesktopGame.waitUntil(() -> !member.shown && labels(info.getActor(), "memberType").contains("Moderator") && !infoLoading(), 10);
        // The server's moderator list holds the promoted member's id first.
        assertEquals(dan, myGuild().get("moderators").getString(0));

        tapOnce(() -> find(findRow(info.getActor(), "memberName", "dan"), "infoBtn"));
        DesktopGame.waitUntil(() -> member.shown, 10);
        DesktopGame.tap(item(member.getActor(), "kickBtn"));
        DesktopGame.waitUntil(() -> !member.shown && labels(info.getActor(), "memberName").size() == 1 && !infoLoading(), 10);
        assertEquals(1, myGuild().getInt("members_count"));
        DesktopGame.tap(info.getActor().getItem("closeBtn"));
    }

    @Test
    public void e_job68_chatMessagesGoBothWays() throws Exception {
        String guildId = dialog.guildInfo.getId();
        other("eve", "POST", "guilds/join", "guild_id=" + guildId);
        String eveId = other("eve", "GET", "users/get", null).get("data").get("user_data").getString("id");
        // The player's own token accepts the applicant through a direct JSON request, without the
        // screen.
        other("DESKTOP_ID_TOKEN", "PUT", "guilds/acceptordecline", "{\"guild_id\":\"" + guildId + "\",\"user_id\":\"" + eveId + "\",\"decision\":\"ACCEPT\"}");
        BlockingQueue<JSONObject> eveHeard = new LinkedBlockingQueue<>();
        // The other member's chat is joined before the screen opens, so it hears the player's
        // message.
        Socket eve = chat("eve", eveHeard);
        try {
            openGuildScreen();
            DesktopGame.waitUntil(() -> dialog.chatTab.historyLoader.joined && labels(dialog.leftTable, "text").size() > 0, 10);
            // The bubble count before any new message, so the check below can count exactly two
            // more.
            int bubbles = DesktopGame.call(() -> dialog.leftTable.getChildren().size);
            DesktopGame.tap(item(dialog.footer, "chatBtn"));
            // The text the game sent is taken from what the other member heard, and the screen
            // must show that same text.
            String sent = heard(eveHeard, "simple_message").getJSONObject("message").getString("message");
            DesktopGame.waitUntil(() -> labels(dialog.leftTable, "message").contains(sent), 10);

            JSONObject hello = new JSONObject().put("message_type", "simple_message").put("message", "hello from eve");
            eve.emit("message", hello);
            DesktopGame.waitUntil(() -> labels(dialog.leftTable, "message").contains("hello from eve"), 10);
            // Two new bubbles: the player's message and the other member's message.
            assertEquals(bubbles + 2, (int) DesktopGame.call(() -> dialog.leftTable.getChildren().size));
            assertEquals("eve", texts(rowOf(dialog.leftTable, "message", "hello from eve"), "memberName").get(0));
        } finally {
            eve.close();
        }
    }

    @Test
    public void f_job69_aResourceRequestIsDonatedAndClaimedAndAnotherMembersRequestIsGivenTo() throws Exception {
        BlockingQueue<JSONObject> eveHeard = new LinkedBlockingQueue<>();
        Socket eve = chat("eve", eveHeard);
        try {
            DesktopGame.tap(item(dialog.footer, "requestBtn"));
            WarehouseDialog request = game.dialogManager.resourceRequestDialog;
            assertTrue(request.shown);
            DesktopGame.tap(item(request.getActor(), "requestBtn"));
            // The request dialog closes as soon as the request is tapped, before any answer.
            assertFalse(request.shown);
            JSONObject mine = heard(eveHeard, "resource_acceptor");
            // The game chooses the material and amount, so both are read from the broadcast
            // request.
            String material = mine.getJSONObject("message").getString("resource_name");
            int amount = mine.getJSONObject("message").getInt("resource_amount");
            assertTrue(amount > 0);
            DesktopGame.waitUntil(() -> labels(dialog.leftTable, "requestedAmount").contains("" + amount), 10);
            Actor bubble = rowOf(dialog.leftTable, "requestedAmount", "" + amount);
            // Nothing has been donated yet, so the claim button does not take touches.
            assertEquals(com.badlogic.gdx.scenes.scene2d.Touchable.disabled, item(bubble, "claimBtn").getTouchable());

            // The other member gives the full amount, naming the request by its _id.
            eve.emit("make_donation", new JSONObject().put("message_id", mine.getString("_id")).put("resource_amount", amount));
            DesktopGame.waitUntil(() -> labels(dialog.leftTable, "donatedAmount").contains("" + amount), 10);
            int before = material(material);
            // The claim must add exactly the donated amount to the player's stock.
            tapInList(item(bubble, "claimBtn"));
            DesktopGame.waitUntil(() -> game.gameData.getMaterialAmount(material) == before + amount, 10);

            // The other member's own request, for 5 copper.
            eve.emit("message", new JSONObject().put("message_type", "resource_acceptor").put("resource_name", "copper").put("resource_amount", 5));
            DesktopGame.waitUntil(() -> labels(dialog.leftTable, "requestedAmount").contains("5"), 10);
            int copper = material("copper");
            tapInList(item(rowOf(dialog.leftTable, "requestedAmount", "5"), "donateBtn"));
            AmountDialog amounts = game.dialogManager.setCountDialog;
            assertTrue(amounts.shown);
            // A tap at 98% of the slider's width sets the amount near its top; the wait below then
            // expects exactly 5 copper to be given.
            tapAt(() -> ((Group) find(amounts.getActor(), "amountChanger")).findActor("bg"), 0.98f);
            DesktopGame.frames(10);
            DesktopGame.tap(item(amounts.getActor(), "okBtn"));
            DesktopGame.waitUntil(() -> game.gameData.getMaterialAmount("copper") == copper - 5, 10);
            DesktopGame.waitUntil(() -> labels(dialog.leftTable, "donatedAmount").contains("5"), 10);
        } finally {
            eve.close();
        }
    }

    /** The player's stock of the material, read on the game's thread (a read changes the counter). */
    private static int material(String id) throws Exception {
        // The read runs on the game's thread because, as the doc says, reading changes the
        // counter.
        return DesktopGame.call(() -> game.gameData.getMaterialAmount(id));
    }

    /** Gives the event all it asks of the material through its send button and the amount dialog. */
    private static void bring(String material, int needed) throws Exception {
        int before = material(material);
        Actor row = DesktopGame.call(() -> {
            for (Actor r : dialog.membersTable.getChildren()) {
                // The row is found by its label "0/needed", for example "0/10" for copper in g; a
                // row already partly filled is not found.
                Actor f = findRow(r, "itemsCount", "0/" + needed);
                if (f != null) return f;
            }
            return null;
        });
        tapInList(item(row, "sendBtn"));
        AmountDialog amounts = game.dialogManager.setCountDialog;
        assertTrue(amounts.shown);
        // The same 98% tap as in f, so the whole need is sent.
        tapAt(() -> ((Group) find(amounts.getActor(), "amountChanger")).findActor("bg"), 0.98f);
        DesktopGame.frames(10);
        DesktopGame.tap(item(amounts.getActor(), "okBtn"));
        // For example, copper's need turns from "0/10" to "10/10".
        DesktopGame.waitUntil(() -> labels(dialog.membersTable, "itemsCount").contains(needed + "/" + needed), 10);
        assertEquals(before - needed, material(material));
    }

    @Test
    public void g_job70_theEventShowsItsImageAndProgressTakesItemsAndGivesItsRewards() throws Exception {
        DesktopGame.tap(dialog.tabBar.getTab(1).getView());
        // With a guild, tab 1 is Events; the wait covers both needs, 0/10 for copper and 0/5 for
        // iron bars.
        DesktopGame.waitUntil(() -> labels(dialog.membersTable, "itemsCount").containsAll(List.of("0/10", "0/5")), 10);
        // The event's chest image has a loaded texture and sits on the stage.
        DesktopGame.waitUntil(() -> dialog.createTab.activeChestView.texture != null, 10);
        assertTrue(dialog.createTab.activeChestView.isVisible() && dialog.createTab.activeChestView.getStage() != null);

        GuildProgressDialog progress = game.dialogManager.eventWinDialog;
        bring("copper", 10);
        // the guild's items and its level bar went up: the progress dialog tells so
        DesktopGame.waitUntil(() -> progress.shown && labels(progress.getActor(), "itemsCount").contains("10"), 10);
        DesktopGame.tap(progress.getActor().getItem("closeBtn"));
        assertFalse(progress.shown);
        bring("iron-bar", 5);
        DesktopGame.waitUntil(() -> progress.shown && labels(progress.getActor(), "itemsCount").contains("15"), 10);
        DesktopGame.tap(progress.getActor().getItem("closeBtn"));
        // The guild's exp is 15: the 10 copper and 5 iron bars just given.
        assertEquals(15, myGuild().getInt("exp"));

        // The event is full: fetched again it counts down the last seconds (up to a minute the code
        // adds) of its item time; opened after that it is in its reward time, where 15 items give
        // 3 rare and 2 legendary chests.
        openGuildScreen();
        // The panel counts its seconds from the frames' deltas, at most 1/30 s each: on a busy machine the wait lasts that many frames too.
        long end = System.currentTimeMillis() + 80000, lastFrame = DesktopGame.call(() -> Gdx.graphics.getFrameId()) + 80 * 30;
        // The wait ends when the second chest count shows 2/2 and the claim button takes touches.
        while (!DesktopGame.call(() -> labels(dialog.membersTable, "chestsCount_1").contains("2/2")
                && find(dialog.membersTable, "claimBtn").getTouchable() == com.badlogic.gdx.scenes.scene2d.Touchable.enabled)) {
            assertTrue("no reward time", System.currentTimeMillis() < end || DesktopGame.call(() -> Gdx.graphics.getFrameId()) < lastFrame);
            // When the countdown shows zero, the screen is opened again so it loads the event's
            // next phase.
            if (texts(dialog.membersTable, "timeLeft").contains("0d 00h 00m 00s")) openGuildScreen();
            Thread.sleep(200);
        }
        assertEquals("3/3", texts(dialog.membersTable, "chestsCount_0").get(0));
        int chests = game.dataSource.getSaveData().chestsConfig.size;
        DesktopGame.tap(item(dialog.membersTable, "claimBtn"));
        // One claim adds all 5 chests (3 plus 2) to the save.
        assertEquals(chests + 5, game.dataSource.getSaveData().chestsConfig.size);
        assertTrue(game.dataSource.getSaveData().eventClaimed.notEmpty());
        // After the claim, no visible claim button remains.
        assertTrue(item(dialog.membersTable, "claimBtn") == null);
    }

    /** An item of the side menu's panel, the menu opened from the HUD first. */
    private static CompositeActor menu(String panel, String item) throws Exception {
        CompositeActor settings = (CompositeActor) game.getGameScreen().hud.rootActor.getItem("settingsView");
        // The menu is opened only if it is closed or its settings view is hidden.
        if (!game.getGameScreen().hud.settingsMenu.opened || !settings.isVisible()) {
            // If the menu is flagged open while hidden, its close is waited out before menuBtn is
            // tapped.
            DesktopGame.waitUntil(() -> !game.getGameScreen().hud.settingsMenu.opened, 5);
            DesktopGame.tap(game.getGameScreen().hud.rootActor.getItem("menuBtn"));
            DesktopGame.waitUntil(() -> game.getGameScreen().hud.settingsMenu.opened, 5);
        }
        CompositeActor group = (CompositeActor) settings.getItem(panel);
        // A null item means the panel itself is the target.
        CompositeActor target = item == null ? group : (CompositeActor) group.getItem(item);
        // the menu slides in: the touch reaches the item once it has arrived
        DesktopGame.waitUntil(() -> {
            // A hit test at the target's center must land on the target or one of its children,
            // which happens only once the slide has ended.
            com.badlogic.gdx.math.Vector2 p = target.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(target.getWidth() / 2, target.getHeight() / 2));
            Actor hit = target.getStage() == null ? null : target.getStage().hit(p.x, p.y, true);
            return hit != null && hit.isDescendantOf(target);
        }, 5);
        return target;
    }

    @Test
    public void h_job60_theNameChangesOnceFromTheUserItemThenItIsOfferedNoMore() throws Exception {
        // The guild screen is closed first, so the menu tap reaches the HUD.
        if (dialog.shown) DesktopGame.tap(dialog.tabs.getItem("backBtn"));
        DesktopGame.tap(menu("userItem", null));
        ChangeNameDialog change = game.dialogManager.changeNameDialog;
        // The old name is "Player 1", as the save starts.
        DesktopGame.waitUntil(() -> change.shown && labels(change.getActor(), "oldName").contains("Player 1"), 10);
        type(textField(item(change.getActor(), "nameArea")), "Digger");
        DesktopGame.tap(item(change.getActor(), "okBtn"));
        DesktopGame.waitUntil(() -> labels(change.getActor(), "oldName").contains("Digger"), 10);
        assertEquals("Digger", other("DESKTOP_ID_TOKEN", "GET", "users/get", null).get("data").get("user_data").getString("name"));
        assertEquals(1, game.gameData.getPlayerNameChangeCount());
        // After one change the OK button no longer takes touches.
        assertEquals(com.badlogic.gdx.scenes.scene2d.Touchable.disabled, item(change.getActor(), "okBtn").getTouchable());
        DesktopGame.tap(change.getActor().getItem("closeBtn"));
        assertFalse(change.shown);

        DesktopGame.tap(menu("userItem", null));
        // The dialog gets ten frames to open; it must stay closed, because the rename is offered
        // only once.
        DesktopGame.frames(10);
        assertFalse(change.shown);
    }

    private static void report() throws Exception {
        DesktopGame.tap(menu("communityItem", "reportBtn"));
    }

    @Test
    public void i_job72_aReportGetsACaseNumberStaysPendingAndIsResolvedWithAGift() throws Exception {
        report();
        ReportDialog form = game.dialogManager.reportIssueDialog;
        DesktopGame.waitUntil(() -> form.shown, 5);
        type(textField(form.getActor()), "my mine is gone");
        DesktopGame.tap(item(form.getActor(), "reportBtn"));
        MessageDialog caseDialog = game.dialogManager.supportCaseDialog;
        DesktopGame.waitUntil(() -> caseDialog.shown, 10);
        String caseNumber = game.gameData.getSupportCaseNumber();
        // The case number stored in the save must not be empty.
        assertFalse(caseNumber.isEmpty());
        assertEquals(caseNumber, texts(caseDialog.getActor(), "caseNumber").get(0));
        DesktopGame.tap(item(caseDialog.getActor(), "okBtn"));
        DesktopGame.waitUntil(() -> !caseDialog.shown, 5);

        report();
        DesktopGame.waitUntil(() -> caseDialog.shown, 10);
        // While a case is pending, reporting shows the case dialog titled PENDING instead of the
        // form.
        assertEquals("PENDING", texts(caseDialog.getActor(), "titleLbl").get(0));
        DesktopGame.tap(item(caseDialog.getActor(), "okBtn"));
        DesktopGame.waitUntil(() -> !caseDialog.shown, 5);

        // The gift is 500 coins and one rare chest, checked below as cash plus 500 and one more
        // chest.
        ServerTestBase.resolve(caseNumber, "{\"responseMessage\":\"Sorry!\",\"gift\":{\"coin\":500,\"rareChest\":1}}");
        int cash = DesktopGame.call(() -> game.gameData.getCash().getCount());
        int chests = game.dataSource.getSaveData().chestsConfig.size;
        report();
        DesktopGame.waitUntil(() -> game.dialogManager.infoDialog.shown, 10);
        // A null name collects every visible label, so the answer may sit in any label of the
        // dialog.
        assertTrue(texts(game.dialogManager.infoDialog.getActor(), null).contains("Sorry!"));
        assertEquals(cash + 500, (int) DesktopGame.call(() -> game.gameData.getCash().getCount()));
        assertEquals(chests + 1, game.dataSource.getSaveData().chestsConfig.size);
        // Once the gift is given, the stored case number is empty again.
        assertEquals("", game.gameData.getSupportCaseNumber());
        DesktopGame.tap(item(game.dialogManager.infoDialog.getActor(), "okBtn"));
    }

    @Test
    public void z_aRefusedEditAndAStoppedServerReachTheirFailurePaths() throws Exception {
        openGuildScreen();
        GuildDialog2 info = game.dialogManager.guildInfoDialog;
        DesktopGame.tap(item(dialog.header, "guildInfoBtn"));
        DesktopGame.waitUntil(() -> info.shown && !infoLoading(), 10);
        DesktopGame.tap(item(info.getActor(), "settingsBtn"));
        CreateGuildDialog edit = game.dialogManager.editGuildDialog;
        TextField name = textField(item(edit.getActor(), "nameArea"));
        DesktopGame.tap(name);
        DesktopGame.press(com.badlogic.gdx.Input.Keys.END);
        // "Deep Delvers" has 12 characters, so twelve backspaces clear it before the name of a
        // guild created in b is typed.
        keys("\b\b\b\b\b\b\b\b\b\b\b\bCopper Crew");
        DesktopGame.tap(item(edit.getActor(), "createBtn"));
        // Thirty frames leave time for the server's answer before the dialog is checked.
        DesktopGame.frames(30);
        // the name is another guild's: the stand-in answers "nok", the dialog stays open
        assertTrue(edit.shown);
        assertEquals("Deep Delvers", myGuild().getString("name"));
        DesktopGame.tap(edit.getActor().getItem("closeBtn"));
        DesktopGame.tap(info.getActor().getItem("closeBtn"));

        DesktopGame.tap(dialog.tabs.getItem("backBtn"));
        assertFalse(dialog.shown);

        // no server: opening the guild screen ends in the connection notice, whose OK closes it
        server.stop();
        try {
            DesktopGame.tap(game.getGameScreen().hud.findCrossroadItem("chatBtn"));
            DesktopGame.waitUntil(() -> game.dialogManager.okConfirmDialog.shown, 15);
            // The guild screen stays up behind the notice until its confirm button is tapped.
            assertTrue(dialog.shown);
            DesktopGame.tap(item(game.dialogManager.okConfirmDialog.getActor(), "confirmBtn"));
            assertFalse(dialog.shown);
        } finally {
            // Restarted in finally, so the class's stop finds a running server even when an
            // assertion above fails.
            server = new GameServer();
            server.start();
        }
    }

    /** Another member's chat: joined as the game joins, every "message" it hears kept. */
    private static Socket chat(String token, BlockingQueue<JSONObject> heard) throws Exception {
        Socket socket = IO.socket("http://127.0.0.1:3002");
        java.util.concurrent.CountDownLatch joined = new java.util.concurrent.CountDownLatch(1);
        // Listeners are attached before connect, so no message arriving right after the join is
        // missed.
        socket.on("message", args -> heard.add((JSONObject) args[0]));
        // The "history" event marks the join as complete.
        socket.on("history", args -> joined.countDown());
        // The join is sent on every connect as a JSON string carrying the desktop platform and the
        // token.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("join", "{\"platform\":\"desktop\",\"id_token\":\"" + token + "\"}"));
        socket.connect();
        // Fails if no history arrives within ten seconds.
        assertTrue("joined the guild's chat", joined.await(10, TimeUnit.SECONDS));
        return socket;
    }

    private static JSONObject heard(BlockingQueue<JSONObject> heard, String type) throws Exception {
        // Messages of other types are taken off the queue and dropped; ten seconds with no message
        // at all ends in the AssertionError.
        for (JSONObject m; (m = heard.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.getString("message_type").equals(type)) return m;
        }
        throw new AssertionError("no " + type);
    }

    /** A tap on the actor found in the same frame (rows are rebuilt whenever an answer arrives). */
    private static void tapOnce(java.util.function.Supplier<Actor> target) throws Exception {
        // The tap lands at the actor's center.
        tapAt(target, 0.5f);
    }

    /** A tap on an actor in a scrolled list, scrolled into sight first as a player drags the list. */
    private static void tapInList(Actor target) throws Exception {
        DesktopGame.run(() -> {
            Actor pane = target;
            while (!(pane instanceof com.badlogic.gdx.scenes.scene2d.ui.ScrollPane)) pane = pane.getParent();
            com.badlogic.gdx.scenes.scene2d.ui.ScrollPane list = (com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) pane;
            // The target's corner in the coordinates of the pane's content, which scrollTo
            // expects.
            com.badlogic.gdx.math.Vector2 at = target.localToAscendantCoordinates(list.getActor(), new com.badlogic.gdx.math.Vector2());
            list.scrollTo(at.x, at.y, target.getWidth(), target.getHeight());
            // updateVisualScroll applies the scroll at once, without the smooth animation, so the
            // tap that follows hits the row at its new place.
            list.updateVisualScroll();
        });
        tapOnce(() -> target);
    }

    /** A tap at the given fraction of the actor's width, on its middle line. */
    private static void tapAt(java.util.function.Supplier<Actor> target, float across) throws Exception {
        DesktopGame.run(() -> {
            // The supplier runs on the game's thread just before the touch, so a row rebuilt since
            // the last frame is looked up anew.
            Actor actor = target.get();
            com.badlogic.gdx.math.Vector2 point = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() * across, actor.getHeight() / 2));
            // Stage coordinates are turned into screen coordinates, which the input processor
            // expects; libGDX screen y grows downward.
            actor.getStage().stageToScreenCoordinates(point);
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            // Press and release at the same point with pointer 0 and button 0, in one step, make a
            // tap.
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    /** The row (parent group) of the visible label named so with the text. */
    private static Actor rowOf(Actor root, String name, String text) throws Exception {
        return DesktopGame.call(() -> findRow(root, name, text));
    }

    private static Actor findRow(Actor a, String name, String text) {
        if (!a.isVisible()) return null;
        // Label text is a StringBuilder, hence contentEquals; the match's parent group is returned
        // as the row.
        if (a instanceof Label && name.equals(a.getName()) && text.contentEquals(((Label) a).getText())) return a.getParent();
        if (a instanceof Group) {
            for (Actor c : ((Group) a).getChildren()) {
                Actor f = findRow(c, name, text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
