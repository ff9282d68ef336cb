package com.gartevik.demolisher.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gartevik.demolisher.data.GameData;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.save.SaveManager;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.net.ServerTestBase;
import com.gartevik.demolisher.net.request.CreateGuildRequest;
import com.gartevik.demolisher.net.request.JoinGuildRequest;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 68-70 through the game's ChatClient and MessageParser against the chat of the server stand-in. */
public class GuildChatTest extends ServerTestBase {

    /** What a ChatClient hands its listener, in order, as {event, payload}. */
    static class Heard extends ChatEventAdapter {
        /**
         * Callbacks arrive from both the game's thread and the socket's thread (see job70), so a
         * blocking concurrent queue collects them.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        /**
         * Polls with a 10-second timeout per wait, discards every earlier event with another name,
         * and returns the payload of the first match; if nothing arrives for 10 seconds it fails
         * with "no" followed by the name.
         */
        Object next(String event) throws InterruptedException {
            for (Object[] e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (e[0].equals(event)) return e[1];
            }
            throw new AssertionError("no " + event);
        }

        public void onHistory(Object messages, boolean loading) {
            // Copied into a new list, so the recorded entries are those present at this callback.
            events.add(new Object[] {"history", new ArrayList<>((List<?>) messages)});
        }

        /**
         * Messages the client delivers through onLeave are recorded under the name message, which
         * is what next and nextText look for.
         */
        public void onLeave(Object message) {
            events.add(new Object[] {"message", message});
        }

        public void onGuildState(Object state) {
            events.add(new Object[] {"guild_state", state});
        }

        public void onEventState(Object state) {
            events.add(new Object[] {"event_state", state});
        }

        public void onDonation(Object donation) {
            events.add(new Object[] {"get_donation", donation});
        }

        public void onClaim(Object claim) {
            events.add(new Object[] {"claim", claim});
        }

        public void onDonationReceived(Object received) {
            events.add(new Object[] {"donation_received", received});
        }

        public void onItemAccepted(String itemId) {
            events.add(new Object[] {"item_accept", itemId});
        }
    }

    /**
     * Runs once before the tests: the shared game gets a fresh SaveManager and a PlayerData built
     * on a GameData that lists copper. The save holds a counter of 100 copper, the stock the
     * donations below draw from.
     */
    @BeforeClass
    public static void playerWithCopper() {
        game.dataSource = new SaveManager(game);
        GameData data = new GameData();
        MaterialVO copper = new MaterialVO();
        copper.setName("copper");
        data.materials.put("copper", copper);
        game.gameData = new PlayerData(game.dataSource.getSaveData(), data, game.dataSource.getLogData());
        CrystalCounter held = new CrystalCounter();
        held.addCrystals(100);
        game.dataSource.getSaveData().materials.put("copper", held);
    }

    /**
     * Set by guildOfTwo: the id of the guild just created and the history the member's client
     * received on joining.
     */
    private String guildId;
    private List<?> memberHistory;

    /** Two players in one guild, each in its chat (as GuildEventPanel joins it). */
    private ChatClient[] guildOfTwo(String owner, String member, Heard ownerHeard, Heard memberHeard) throws Exception {
        // Order matters here: the owner's session has delivered its history before the member
        // joins the guild, so the owner is already in the chat when the member's join happens.
        as(owner);
        CreateGuildRequest create = new CreateGuildRequest();
        create.setGuildFields(owner + "'s guild", "", "OPEN", "badge_1", "Europe");
        guildId = ((GuildDetails) result(create)).getId();
        ChatClient first = new ChatClient(ownerHeard);
        first.join();
        first.startSession();
        ownerHeard.next("history");
        as(member);
        JoinGuildRequest join = new JoinGuildRequest();
        join.setGuildId(guildId);
        result(join);
        ChatClient second = new ChatClient(memberHeard);
        second.join();
        second.startSession();
        memberHistory = (List<?>) memberHeard.next("history");
        return new ChatClient[] {first, second};
    }

    @Test
    public void job68_chatMessagesGoBothWays() throws Exception {
        Heard ann = new Heard(), bob = new Heard();
        ChatClient[] chat = guildOfTwo("ann68", "bob68", ann, bob);
        try {
            // The member's history ends with the JoinedEvent for its own join.
            assertTrue(((ChatMessage) memberHistory.get(memberHistory.size() - 1)).getEvent() instanceof JoinedEvent);
            GuildInfo state = (GuildInfo) bob.next("guild_state");
            assertTrue(state.inGuild);
            // The guild state the member hears counts both players.
            assertEquals(2, state.getMembers().size);

            chat[0].sendMessage("hello bob");
            ChatMessage heard = (ChatMessage) bob.next("message");
            assertEquals("hello bob", heard.getEvent().getText());
            assertEquals(guildId, heard.room);
            chat[1].sendMessage("hi ann");
            // Ann hears her own hello before Bob's reply, in send order; nextText skips chat
            // entries that are not ChatText.
            assertEquals("hello bob", nextText(ann));
            assertEquals("hi ann", nextText(ann));
        } finally {
            chat[0].cancel();
            chat[1].cancel();
        }
    }

    private static String nextText(Heard heard) throws InterruptedException {
        for (;;) {
            ChatMessage m = (ChatMessage) heard.next("message");
            if (m.getEvent() instanceof ChatText) return m.getEvent().getText();
        }
    }

    /** The player's copper, read on the game's thread, where the chat takes it. */
    private static int copper() throws Exception {
        return DesktopGame.call(() -> game.gameData.getMaterialAmount("copper"));
    }

    @Test
    public void job69_aResourceRequestIsDonatedAndClaimed() throws Exception {
        Heard cid = new Heard(), dot = new Heard();
        ChatClient[] chat = guildOfTwo("cid69", "dot69", cid, dot);
        try {
            UserProfile request = new UserProfile();
            request.setTitle("copper");
            request.setLevel(5);
            // A resource request is sent as a UserProfile with title copper and level 5, the
            // amount asked; the member skips other messages until the request arrives.
            chat[0].send(request);
            ChatMessage asked = (ChatMessage) dot.next("message");
            while (!(asked.getEvent() instanceof UserProfile)) asked = (ChatMessage) dot.next("message");
            UserProfile ask = (UserProfile) asked.getEvent();
            assertEquals("copper", ask.getTitle());
            assertEquals(5, ask.getLevel());

            int before = copper();
            UserProfile gift = new UserProfile();
            // The donation names the request by the message's room name, carried in badge, and the
            // guild id, carried in name, with the same 5 copper.
            gift.setBadge(asked.roomName);
            gift.setName(guildId);
            gift.setLevel(5);
            gift.setTitle("copper");
            gift.setGuildName(ask.getGuildName());
            chat[1].donate(gift);
            assertEquals("copper", dot.next("item_accept"));
            // Once the donation is accepted, 5 copper leave the donor's stock; from 100, for
            // example, 95 remain.
            assertEquals(before - 5, copper());
            assertEquals(5, ((UserProfile) cid.next("get_donation")).getRank());

            chat[0].claim(gift);
            // The requester hears donation_received as {material, amount}, and the donor hears a
            // claim that names the same request.
            Object[] received = (Object[]) cid.next("donation_received");
            assertEquals("copper", received[0]);
            assertEquals(5, received[1]);
            UserProfile claimed = (UserProfile) dot.next("claim");
            assertEquals(asked.roomName, claimed.getBadge());
            assertEquals(5, claimed.getLevel());
        } finally {
            chat[0].cancel();
            chat[1].cancel();
        }
    }

    @Test
    public void job70_itemsBroughtToTheGuildEventShowInItsProgress() throws Exception {
        Heard eli = new Heard(), fin = new Heard();
        ChatClient[] chat = guildOfTwo("eli70", "fin70", eli, fin);
        try {
            RewardData start = (RewardData) fin.next("event_state");
            assertEquals(0, (int) start.getRewards().get("copper"));
            int before = copper();
            chat[1].donate("copper", 4);
            // item_accept reaches the listener on the game's thread, the states on the socket's: in any order
            java.util.Map<Object, Object> heard = new java.util.HashMap<>();
            // Keeps the latest payload for each of the three names and ignores other events until
            // all three have arrived, failing if 10 seconds pass with none.
            while (heard.size() < 3) {
                Object[] e = fin.events.poll(10, TimeUnit.SECONDS);
                assertNotNull("no item_accept, event_state and guild_state", e);
                if (e[0].equals("item_accept") || e[0].equals("event_state") || e[0].equals("guild_state")) heard.put(e[0], e[1]);
            }
            assertEquals("copper", heard.get("item_accept"));
            assertEquals(before - 4, copper());
            RewardData progress = (RewardData) heard.get("event_state");
            // Four copper brought in give 4 in the event's copper progress and none for iron-bar,
            // a score of 4 at level 1, and 4 experience for the guild.
            assertEquals(4, (int) progress.getRewards().get("copper"));
            assertEquals(0, (int) progress.getRewards().get("iron-bar"));
            assertEquals(4, progress.getScore());
            assertEquals(1, progress.getLevel());
            assertEquals(4, ((GuildInfo) heard.get("guild_state")).getExperience());
        } finally {
            chat[0].cancel();
            chat[1].cancel();
        }
    }

    @Test
    public void messagesWithoutNamesOrWithAWaitAreParsed() throws Exception {
        // A history entry whose user_name is null parses with text unknown and an empty author,
        // while its message is still read.
        MessageParser parser = new MessageParser();
        JSONObject entry = new JSONObject("{user_id:'u1',room:'g1',time:5,_id:'m1',msg:{message_type:'simple_message',message:'hey'},"
                + "user_data:{user_name:null}}");
        JSONObject history = new JSONObject().put("messages", new org.json.JSONArray().put(entry));
        ChatMessage old = parser.parseHistory(history).get(0);
        assertEquals("unknown", old.text);
        assertEquals("", old.author);
        assertEquals("hey", old.getEvent().getText());

        // A resource_acceptor message with a null id and request_after 90 parses to a UserProfile
        // whose coins are 90, with an empty suffix.
        ChatMessage refused = parser.parseChatMessage(new JSONObject("{_id:null,time:7,message_type:'resource_acceptor',"
                + "user:{user_id:'u1',current_guild:'g1',user_name:'Ann',first_name:'Ann'},message:{acceptor_id:'u1',"
                + "resource_name:'copper',resource_amount:5,resource_claimed:0,resource_received:0,is_claimed:false,request_after:90}}"));
        assertNotNull(refused.getEvent());
        assertEquals(90, ((UserProfile) refused.getEvent()).getCoins());
        assertEquals("", refused.suffix);
    }
}
