/*
 * Converts Socket.IO payloads into chat model objects and builds the JSON objects ChatClient
 * emits. org.json payloads are read by key with hard casts, so a missing key raises JSONException
 * and a value of another type raises ClassCastException. Event and guild state are instead
 * reparsed from their string form with libGDX's JsonReader. Model objects come from libGDX pools,
 * and each one obtained is also appended to a matching Array. parseHistory and parseDonations
 * clear and refill the same list instance on every call.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

	/**
	 * Returned by parseHistory and cleared at the start of each call, so a kept reference changes
	 * with the next history.
	 */
	private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Returned by parseDonations and refilled on each call in the same way.
	 */
	private final ArrayList<UserProfile> donations = new ArrayList<UserProfile>();

	//@formatter:off
	private final Array<ChatMessage> messagePool = new Array<ChatMessage>();
	/**
	 * obtain hands back a free instance when one exists, otherwise newObject builds a new
	 * ChatMessage.
	 */
	private final Pool<ChatMessage> messageFactory = new Pool<ChatMessage>() {
		protected ChatMessage newObject() {
			return createChatMessage();
		}
		protected ChatMessage createChatMessage() {
			return new ChatMessage();
		}
	};
	
	/**
	 * Receives every UserProfile from newResourceMessage, whether for claims, donation lists or
	 * chat payloads.
	 */
	private final Array<UserProfile> donationPool = new Array<UserProfile>();
	private final Pool<UserProfile> donationFactory = new Pool<UserProfile>() {

		protected UserProfile newObject() {
			return createUserProfile();
		}
		
		protected UserProfile createUserProfile() {
			return new UserProfile();
		}
		
	};
	
	/**
	 * Holds ChatText objects used for simple_message payloads and for outgoing text.
	 */
	private final Array<ChatText> claimPool = new Array<ChatText>();
	private final Pool<ChatText> claimFactory = new Pool<ChatText>() {

		protected ChatText newObject() {
			return createChatText();
		}
		
		protected ChatText createChatText() {
			return new ChatText();
		}
		
	};
	
	private final Array<LeftEvent> guildLeavePool = new Array<LeftEvent>();
	private final Pool<LeftEvent> guildLeaveFactory = new Pool<LeftEvent>() {

		protected LeftEvent newObject() {
			return createLeftEvent();
		}
		
		protected LeftEvent createLeftEvent() {
			return new LeftEvent();
		}
		
	};
	
	private final Array<JoinedEvent> guildJoinPool = new Array<JoinedEvent>();
	private final Pool<JoinedEvent> guildJoinFactory = new Pool<JoinedEvent>() {

		protected JoinedEvent newObject() {
			return createJoinedEvent();
		}
		
		protected JoinedEvent createJoinedEvent() {
			return new JoinedEvent();
		}
		
	};
	//@formatter:on

	private ChatMessage newChatMessage() {
		// The Array keeps a reference to every message obtained here.
		ChatMessage message = messageFactory.obtain();
		messagePool.add(message);
		return message;
	}

	private UserProfile newResourceMessage() {
		UserProfile message = donationFactory.obtain();
		donationPool.add(message);
		return message;
	}

	/**
	 * Public so ChatClient can build outgoing text from the same pool.
	 */
	public ChatText newSimpleMessage() {
		ChatText message = claimFactory.obtain();
		claimPool.add(message);
		return message;
	}

	private JoinedEvent newJoinGuildMessage() {
		JoinedEvent message = guildJoinFactory.obtain();
		guildJoinPool.add(message);
		return message;
	}

	private LeftEvent newLeaveGuildMessage() {
		LeftEvent message = guildLeaveFactory.obtain();
		guildLeavePool.add(message);
		return message;
	}

	/**
	 * Maps message_id to badge, resource_name to title, resource_amount to level and acceptor_id
	 * to guild name; resource_amount must arrive as an Integer or the cast throws.
	 */
	public UserProfile parseClaim(Object... args) throws JSONException {
		JSONObject data = (JSONObject) args[0];
		UserProfile message = newResourceMessage();
		message.setBadge((String) data.get("message_id"));
		message.setTitle((String) data.get("resource_name"));
		message.setLevel((Integer) data.get("resource_amount"));
		message.setGuildName(((String) data.get("acceptor_id")));
		return message;
	}

	/**
	 * message_type is required; _id is optional, and roomName is assigned only when it is present
	 * and not null.
	 */
	public ChatMessage parseChatMessage(Object... args) throws JSONException {
		JSONObject data = (JSONObject) args[0];
		String messageType = (String) data.get("message_type");		
		ChatMessage message = newChatMessage();
		if (!data.isNull("_id"))
			message.roomName = (String) data.get("_id");
		message.time = (Integer) data.get("time");
		fillUser(message, data);
		JSONObject giftData = (JSONObject) data.get("message");
		attachPayload(message, giftData, messageType);
		return message;
	}

	/**
	 * Each entry supplies user_id, room, time and _id directly, user details under user_data, and
	 * a body under msg whose message_type picks the payload. Example: a messages array of two
	 * entries yields a two-item list in server order.
	 */
	public ArrayList<ChatMessage> parseHistory(Object... args) throws JSONException {
		JSONObject data = (JSONObject) args[0];
		JSONArray history = data.getJSONArray("messages");
		messages.clear();

		for (int i = 0; i < history.length(); i++) {
			JSONObject mes = history.getJSONObject(i);
			ChatMessage message = newChatMessage();
			message.userId = (String) mes.get("user_id");
			message.room = (String) mes.get("room");
			message.time = (Integer) mes.get("time");
			message.roomName = (String) mes.get("_id");
			JSONObject msgData = (JSONObject) mes.get("msg");
			String messageType = (String) msgData.get("message_type");
			fillUserData(mes, message);
			attachPayload(message, msgData, messageType);
			messages.add(message);
		}

		return messages;
	}

	/**
	 * Unlike fillUser, a non-string user_name is tolerated and becomes unknown; missing or null
	 * first and last names become empty strings.
	 */
	private void fillUserData(JSONObject data, ChatMessage message) throws JSONException {
		JSONObject userData = data.getJSONObject("user_data");

		try {
			message.text = (String) userData.get("user_name");
		} catch (ClassCastException e) {
			message.text = "unknown";
		}

		if (!userData.isNull("first_name")) {
			message.author = (String) userData.get("first_name");
		} else {
			message.author = "";
		}

		if (!userData.isNull("last_name")) {
			message.suffix = (String) userData.get("last_name");
		} else {
			message.suffix = "";
		}
	}

	/**
	 * Reads the nested user object of a live message: current_guild becomes room and user_name
	 * becomes text.
	 */
	private void fillUser(ChatMessage message, JSONObject data) throws JSONException {
		JSONObject user = (JSONObject) data.get("user");
		message.userId = (String) user.get("user_id");
		message.room = (String) user.get("current_guild");
		message.text = (String) user.get("user_name");
		if (!user.isNull("first_name")) {
			message.author = (String) user.get("first_name");
		} else {
			message.author = "";
		}
		if (!user.isNull("last_name")) {
			message.suffix = (String) user.get("last_name");
		} else {
			message.suffix = "";
		}
	}

	/**
	 * Any other type sets no event; join_guild and leave_guild events get no fields from the
	 * payload.
	 */
	private void attachPayload(ChatMessage message, JSONObject data, String type) throws JSONException {
		if (type.equals("resource_acceptor")) {
			UserProfile giftMessage = newResourceMessage();
			fillClaim(giftMessage, data);
			message.setEvent(giftMessage);
		} else if (type.equals("simple_message")) {
			ChatText claimMessage = newSimpleMessage();
			fillText(claimMessage, data);
			message.setEvent(claimMessage);
		} else if (type.equals("leave_guild")) {
			LeftEvent leaveGuildMessage = newLeaveGuildMessage();
			fillLeave(leaveGuildMessage, data);
			message.setEvent(leaveGuildMessage);
		} else if (type.equals("join_guild")) {
			JoinedEvent joinGuildMessage = newJoinGuildMessage();
			fillJoin(joinGuildMessage, data);
			message.setEvent(joinGuildMessage);
		}
	}

	/**
	 * request_after is optional, but the other six keys must exist with the cast types; for
	 * example, is_claimed must be a Boolean.
	 */
	private void fillClaim(UserProfile message, JSONObject data) throws JSONException {
		message.setGuildName((String) data.get("acceptor_id"));
		message.setTitle((String) data.get("resource_name"));
		message.setLevel((Integer) data.get("resource_amount"));
		message.setResourceClaimed((Integer) data.get("resource_claimed"));
		message.setRank((Integer) data.get("resource_received"));
		message.setOnline((Boolean) data.get("is_claimed"));
		if (!data.isNull("request_after")) {
			message.setCoins((Integer) data.get("request_after"));
		}
	}

	/**
	 * Pairs with toTextJson: the text travels under the message key.
	 */
	private void fillText(ChatText message, JSONObject data) throws JSONException {
		message.setText((String) data.get("message"));
	}

	private void fillLeave(LeftEvent message, JSONObject data) {

	}

	private void fillJoin(JoinedEvent message, JSONObject data) {

	}

	/**
	 * Like parseClaim, but also reads resource_claimed into ResourceClaimed and resource_received
	 * into rank.
	 */
	public UserProfile parseDonation(Object... args) throws JSONException {
		JSONObject data = (JSONObject) args[0];
		UserProfile message = newResourceMessage();
		message.setBadge((String) data.get("message_id"));
		message.setGuildName((String) data.get("acceptor_id"));
		message.setTitle((String) data.get("resource_name"));
		message.setLevel((Integer) data.get("resource_amount"));
		message.setResourceClaimed((Integer) data.get("resource_claimed"));
		message.setRank((Integer) data.get("resource_received"));
		return message;
	}

	/**
	 * The payload is a bare JSONArray; each element gets the donation mapping without acceptor_id,
	 * and an empty array returns an empty list.
	 */
	public ArrayList<UserProfile> parseDonations(Object... args) throws JSONException {
		JSONArray data = (JSONArray) args[0];
		donations.clear();
		for (int i = 0; i < Integer.valueOf(data.length()); i++) {
			JSONObject jsonObject = (JSONObject) data.get(i);
			UserProfile message = newResourceMessage();
			message.setBadge((String) jsonObject.get("message_id"));
			message.setTitle((String) jsonObject.get("resource_name"));
			message.setLevel((Integer) jsonObject.get("resource_amount"));
			message.setResourceClaimed((Integer) jsonObject.get("resource_claimed"));
			message.setRank((Integer) jsonObject.get("resource_received"));
			donations.add(message);
		}
		return donations;
	}

	/**
	 * Example: event.parts holding a:3 and b:1 gives a map of a to 3 and b to 1. A new RewardData
	 * is built on each call rather than taken from a pool.
	 */
	public RewardData parseEventState(Object... args) throws JSONException {
		JsonReader json = new JsonReader();
		JsonValue jsonData = json.parse(args[0].toString());
		RewardData rewardData = new RewardData();
		rewardData.setTime(jsonData.getLong("time"));
		JsonValue data = jsonData.get("event");
		rewardData.setEventId(data.getString("event_id"));
		rewardData.setLevel(data.getInt("event_iteration"));
		rewardData.setScore(data.getInt("count"));
		HashMap<String, Integer> parts = new HashMap<String, Integer>();
		Iterator<JsonValue> iter = data.get("parts").iterator();
		while (iter.hasNext()) {
			JsonValue part = iter.next();
			parts.put(part.name, part.asInt());
		}
		rewardData.setRewards(parts);
		return rewardData;
	}

	/**
	 * The whole parsed tree is handed to the GuildInfo constructor.
	 */
	public GuildInfo parseGuildState(Object... args) throws JSONException {
		JsonReader json = new JsonReader();
		JsonValue jsonData = json.parse(args[0].toString());
		return new GuildInfo(jsonData);
	}

	/**
	 * Writes back the three keys of parseClaim's mapping that a claim needs.
	 */
	public JSONObject toClaimJson(UserProfile message) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("message_id", message.getBadge());
			jsonObject.put("acceptor_id", message.getGuildName());
			jsonObject.put("resource_name", message.getTitle());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public JSONObject toItemJson(String itemType, int count) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("item_id", itemType);
			jsonObject.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * acceptor_id and guild_name both come from getGuildName; donor_id is written only when
	 * getCountry is not null, and message_type matches the branch attachPayload reads as a
	 * donation.
	 */
	public JSONObject toDonationJson(UserProfile message) {
		JSONObject params = new JSONObject();
		try {
			params.put("guild_id", message.getName());
			params.put("guild_name", message.getGuildName());

			params.put("message_id", message.getBadge());
			if (message.getCountry() != null) {
				params.put("donor_id", message.getCountry());
			}
			params.put("acceptor_id", message.getGuildName());
			params.put("resource_name", message.getTitle());
			params.put("resource_amount", message.getLevel());
			params.put("message_type", "resource_acceptor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The type is fixed to simple_message, the value attachPayload routes to fillText.
	 */
	public JSONObject toTextJson(ChatText message) {
		JSONObject params = new JSONObject();
		try {
			params.put("message", message.getText());
			params.put("message_type", "simple_message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

}
