package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.util.Log2;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatClient {

	private String bundleId;
	private String signature;
	private long timestamp;
	private String salt;
	private String publicKeyUrl;
	private String playerId;
	private String playerUsername;
	private String playerDisplayName;
	private String desktopToken = "johndoe";
	private final JSONObject authData = new JSONObject();
	private d.a.b.e_2 socket;
	private ChatListener listener;
	public boolean joined;
	private boolean loadingHistory = false;

	private final MessageParser parser = new MessageParser();

	private final Array<String> authKeys = new Array<String>();

	private boolean started = false;
	private boolean reconnecting = false;
	private boolean connectionError = false;
	private boolean reconnectScheduled = false;

	private final Timer timer = new Timer();

	private final Timer.Task reconnectTask = new Timer.Task() {
		@Override
		public void run() {

			// still offline after the delay: report the connection error on the next attempt
			if (!MainGame.platformBridge.isOnline()) {
				connectionError = true;				
			}

			reconnectScheduled = false;
			cancelReconnect();
		}
	};

	public ChatClient(ChatListener list) {
		this.listener = list;
		connectSocket();

	}

	private void scheduleReconnect() {
		timer.d();
		timer.scheduleTask(reconnectTask, 10f);
		timer.c();
	}

	private void cancelReconnect() {
		timer.b();
	}

	private void connectSocket() {
		try {
			socket = d.a.b.b_2.a("http://203.0.113.10:3002");
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		registerHandlers();
	}

	private void registerHandlers() {

		socket.a("connect", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				if (started) {
					if (reconnecting) {
						reconnecting = false;
						reconnectScheduled = false;
						cancelReconnect();
						listener.onMessage(args);
					}
					Log2.log("socket io   connect ");
				}
			}
		}).a("disconnect", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				if (started) {
					Log2.log("socket io   disconnected");
					if (!MainGame.platformBridge.isOnline()) {
						scheduleReconnect();
					}
				}
			}

		}).a("connect_error", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				if (started) {
					Log2.log("socket io   connection error");
					boolean internet = MainGame.platformBridge.isOnline();
					if (listener != null) {
						if (!internet) {							
							if (connectionError) {
								listener.onJoin(internet);
								reconnecting = false;
								connectionError = false;
							}
						}
					}
				}
			}
		}).a("reconnect_attempt", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				if (started) {
					if (!connectionError) {
						reconnecting = true;
						if (!MainGame.platformBridge.isOnline()) {
							if (!reconnectScheduled) {
								reconnectScheduled = true;
								scheduleReconnect();								
							}							
						}
					}					
				}				
			}
		}).a("error", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... objects) {
			}
		}).a("error1", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... objects) {
				JSONObject data = (JSONObject) objects[0];
				Log2.log("chat error = " + data.toString());
			}
		}).a("history", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				try {
					ArrayList<ChatMessage> chatMessages = parser.parseHistory(args);
					listener.onHistory(chatMessages, loadingHistory);
					loadingHistory = false;
					Log2.log("history received");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).a("message", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				try {
					ChatMessage message = parser.parseChatMessage(args);
					Log2.log("chat common data = ", message.userName);
					listener.onLeave(message);
					Log2.log("message received");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).a("donation_received_by_client", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				JSONObject res = (JSONObject) args[0];
				Object[] params = new Object[2];
				try {
					params[0] = res.get("resource_name");
					params[1] = res.get("resource_amount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log2.log("donation received by client");
				listener.onDonationReceived(params);
			}
		}).a("get_donation", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				try {
					UserProfile message = parser.parseDonation(args);
					listener.onDonation(message);
					Log2.log("get donation callback");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).a("updated_donations", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				try {
					ArrayList<UserProfile> donations = parser.parseDonations(args);
					listener.onDonations(donations);
					Log2.log("update donation callback");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).a("claim", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				try {
					UserProfile claim = parser.parseClaim(args);
					listener.onClaim(claim);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).a("event_state", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				RewardData score = null;
				try {
					score = parser.parseEventState(args);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onEventState(score);
			}
		}).a("guild_state", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				GuildInfo info = null;
				try {
					info = parser.parseGuildState(args);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onGuildState(info);
			}
		}).a("item_accept", new d.a.c.a_2.a_3() {
			@Override
			public void a(Object... args) {
				JsonReader json = new JsonReader();
				JsonValue jsonData = json.parse(args[0].toString());
				String itemID = jsonData.a("accepted").getString("item_id");
				int count = jsonData.a("accepted").i("count");
				MainGame.getGame().gameData.applyAcceptedItem(itemID, count);
				MainGame.getGame().dataSource.save();
				listener.onItemAccepted(itemID);
			}
		});

	}

	public void join() {
		joined = true;
		// drop the auth fields sent by a previous join
		for (int i = 0; i < authKeys.size; i++) {
			String key = authKeys.a(i);
			authData.remove(key);
		}
		if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
			String token = MainGame.platformBridge.getIdToken();
			String name = MainGame.platformBridge.getGpgDisplayName();
			try {
				authKeys.a("platform");
				authKeys.a("id_token");
				authKeys.a("gpg_display_name");
				authData.put(authKeys.a(0), "android");
				authData.put(authKeys.a(1), token);
				authData.put(authKeys.a(2), name);
				Log2.log("platform = ", "android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.iOS) {
			try {
				authKeys.a("platform");
				authKeys.a("publickeyurl");
				authKeys.a("timestamp");
				authKeys.a("signature");
				authKeys.a("salt");
				authKeys.a("playerid");
				authKeys.a("bundleid");
				authKeys.a("playerusername");
				authKeys.a("playerdisplayname");
				authData.put(authKeys.a(0), "ios");
				authData.put(authKeys.a(1), publicKeyUrl);
				authData.put(authKeys.a(2), Long.toString(timestamp));
				authData.put(authKeys.a(3), signature);
				authData.put(authKeys.a(4), salt);
				authData.put(authKeys.a(5), playerId);
				authData.put(authKeys.a(6), bundleId);
				authData.put(authKeys.a(7), playerUsername);
				authData.put(authKeys.a(8), playerDisplayName);
				Log2.log("platform = ", "ios");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			String token = desktopToken;
			try {
				authKeys.a("platform");
				authKeys.a("id_token");
				authData.put(authKeys.a(0), "desktop");
				authData.put(authKeys.a(1), token);
				Log2.log("platform = ", "desktop");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		socket.a("join", authData.toString());
	}

	public void startSession() {
		socket.a();
		started = true;
	}

	public void stopSession() {
		socket.b();
		started = false;
		joined = false;
		reconnecting = false;
		connectionError = false;
	}

	public void sendMessage(String text) {
		ChatText message = parser.newSimpleMessage();
		message.setText(text);
		JSONObject params = parser.toTextJson(message);
		socket.a("message", params);
	}

	public void sendResourceMessage(UserProfile message) {
		JSONObject params = parser.toDonationJson(message);
		socket.a("message", params);
	}

	public void sendDonation(UserProfile message) {
		JSONObject params = parser.toDonationJson(message);
		socket.a("make_donation", params);
	}

	public void sendClaim(UserProfile message) {
		JSONObject params = parser.toClaimJson(message);
		socket.a("claim", params);
	}

	public void addEventItem(String itemType, int count) {
		JSONObject params = parser.toItemJson(itemType, count);
		socket.a("event_add_item", params);
	}

	public void reconnectClient(String id) {
		socket.a("client_reconnect", id);
	}

	public void disconnect() {
		listener = null;
		if (socket.d()) {
			socket.c();
			socket = null;
		}
	}

}
