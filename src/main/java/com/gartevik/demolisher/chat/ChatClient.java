/*
 * Wraps a Socket.IO client for guild chat. The constructor creates the socket and registers every
 * event handler, startSession connects, join sends platform-specific credentials, and the public
 * send methods emit outgoing events. Incoming payloads are turned into model objects by one shared
 * MessageParser and handed to a single ChatListener. The started, reconnecting, connectionError
 * and reconnectScheduled flags, together with a ten-second Timer task, decide when a connection
 * lost while the device is offline is reported through onJoin. cancel resets the flags but keeps
 * the socket, while disconnect drops the listener and closes the socket for good.
 */
package com.gartevik.demolisher.chat;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.net.NetworkPools;
import com.gartevik.demolisher.util.Log2;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatClient {

	/**
	 * Values copied into the auth payload by join when running on iOS; timestamp is sent as its
	 * decimal string.
	 */
	private String bundleId;
	private String signature;
	private long timestamp;
	private String salt;
	private String publicKeyUrl;
	private String playerId;
	private String playerUsername;
	private String playerDisplayName;
	private String desktopToken = "johndoe";
	/**
	 * Reused across joins: join first removes every key listed in authKeys, then writes the
	 * current platform's fields before emitting.
	 */
	private final JSONObject authData = new JSONObject();
	private io.socket.client.Socket socket;
	private ChatListener listener;
	/**
	 * Set by join and cleared by cancel.
	 */
	public boolean joined;
	/**
	 * Passed to onHistory with each history event and reset to false right after.
	 */
	private boolean loadingHistory = false;

	private final MessageParser parser = new MessageParser();

	/**
	 * Keys that join has written into authData, so the next join can remove them before adding new
	 * ones.
	 */
	private final Array<String> authKeys = new Array<String>();

	/**
	 * True between startSession and cancel; the connection handlers ignore events while it is
	 * false.
	 */
	private boolean started = false;
	/**
	 * Set by reconnect_attempt; the next connect clears it and notifies the listener through
	 * onMessage.
	 */
	private boolean reconnecting = false;
	/**
	 * Set by reconnectTask when the device is still offline after the delay; while set, reconnect
	 * attempts stop scheduling, and the next connect_error reports onJoin(false).
	 */
	private boolean connectionError = false;
	/**
	 * Keeps repeated reconnect_attempt events from re-queuing reconnectTask while one is already
	 * pending.
	 */
	private boolean reconnectScheduled = false;

	/**
	 * A dedicated Timer, so clear and stop only ever affect reconnectTask.
	 */
	private final Timer timer = new Timer();

	/**
	 * Fires ten seconds after scheduleReconnect and turns a continued offline state into
	 * connectionError.
	 */
	private final Timer.Task reconnectTask = new Timer.Task() {
		@Override
		public void run() {

			// still offline after the delay: report the connection error on the next attempt
			if (!MainGame.platformBridge.isOnline()) {
				connectionError = true;				
			}

			// Clearing the flag lets a later reconnect_attempt queue another check; stopping the
			// timer ends this cycle.
			reconnectScheduled = false;
			cancelReconnect();
		}
	};

	/**
	 * After construction the socket exists and its handlers are registered, but nothing connects
	 * until startSession.
	 */
	public ChatClient(ChatListener list) {
		this.listener = list;
		connectSocket();

	}

	/**
	 * clear drops any pending run first, so at most one reconnectTask is queued and each call
	 * restarts the ten-second countdown.
	 */
	private void scheduleReconnect() {
		timer.clear();
		timer.scheduleTask(reconnectTask, 10f);
		timer.start();
	}

	/**
	 * stop pauses the timer so a queued task does not fire; scheduleReconnect clears and restarts
	 * it.
	 */
	private void cancelReconnect() {
		timer.stop();
	}

	private void connectSocket() {
		try {
			// IO.socket only builds the client; the connection is opened later by startSession.
			socket = io.socket.client.IO.socket(NetworkPools.serverUrl("http://203.0.113.10:3002"));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		registerHandlers();
	}

	private void registerHandlers() {

		// Only a connect that follows a reconnect attempt clears the retry state and forwards the
		// connect arguments to onMessage; the first connect after startSession is just logged.
		socket.on("connect", new io.socket.emitter.Emitter.Listener() {
			@Override
			public void call(Object... args) {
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
		}).on("disconnect", new io.socket.emitter.Emitter.Listener() {
			// A disconnect while offline starts the ten-second check that may set connectionError.
			@Override
			public void call(Object... args) {
				if (started) {
					Log2.log("socket io   disconnected");
					if (!MainGame.platformBridge.isOnline()) {
						scheduleReconnect();
					}
				}
			}

		}).on("connect_error", new io.socket.emitter.Emitter.Listener() {
			// Example: offline, reconnect_attempt schedules the task, and ten seconds later the
			// device is still offline, so connectionError is set; the next connect_error then
			// calls onJoin(false) and clears both flags so the cycle can repeat.
			@Override
			public void call(Object... args) {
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
		}).on("reconnect_attempt", new io.socket.emitter.Emitter.Listener() {
			// Once connectionError is set, attempts neither mark reconnecting nor schedule timers
			// until a connect_error clears it.
			@Override
			public void call(Object... args) {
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
		}).on("error", new io.socket.emitter.Emitter.Listener() {
			@Override
			public void call(Object... objects) {
			}
		}).on("error1", new io.socket.emitter.Emitter.Listener() {
			// Logged only; the listener is not told. The cast expects a JSONObject as the first
			// argument.
			@Override
			public void call(Object... objects) {
				JSONObject data = (JSONObject) objects[0];
				Log2.log("chat error = " + data.toString());
			}
		}).on("history", new io.socket.emitter.Emitter.Listener() {
			// The list passed on is the parser's shared list, which is cleared and refilled by the
			// next history event.
			@Override
			public void call(Object... args) {
				try {
					ArrayList<ChatMessage> chatMessages = parser.parseHistory(args);
					listener.onHistory(chatMessages, loadingHistory);
					loadingHistory = false;
					Log2.log("history received");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).on("message", new io.socket.emitter.Emitter.Listener() {
			// Each live chat message is parsed and handed to onLeave.
			@Override
			public void call(Object... args) {
				try {
					ChatMessage message = parser.parseChatMessage(args);
					Log2.log("chat common data = ", message.text);
					listener.onLeave(message);
					Log2.log("message received");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).on("donation_received_by_client", new io.socket.emitter.Emitter.Listener() {
			// params holds resource_name then resource_amount; if a key is missing, its slot stays
			// null and onDonationReceived still runs.
			@Override
			public void call(Object... args) {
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
		}).on("get_donation", new io.socket.emitter.Emitter.Listener() {
			@Override
			public void call(Object... args) {
				try {
					UserProfile message = parser.parseDonation(args);
					listener.onDonation(message);
					Log2.log("get donation callback");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).on("updated_donations", new io.socket.emitter.Emitter.Listener() {
			@Override
			public void call(Object... args) {
				try {
					ArrayList<UserProfile> donations = parser.parseDonations(args);
					listener.onDonations(donations);
					Log2.log("update donation callback");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).on("claim", new io.socket.emitter.Emitter.Listener() {
			@Override
			public void call(Object... args) {
				try {
					UserProfile claim = parser.parseClaim(args);
					listener.onClaim(claim);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).on("event_state", new io.socket.emitter.Emitter.Listener() {
			// If parsing throws JSONException, score stays null and onEventState still receives
			// it.
			@Override
			public void call(Object... args) {
				RewardData score = null;
				try {
					score = parser.parseEventState(args);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onEventState(score);
			}
		}).on("guild_state", new io.socket.emitter.Emitter.Listener() {
			// As with event_state, a JSONException leads to onGuildState(null).
			@Override
			public void call(Object... args) {
				GuildInfo info = null;
				try {
					info = parser.parseGuildState(args);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onGuildState(info);
			}
		}).on("item_accept", new io.socket.emitter.Emitter.Listener() {
			// Reads accepted.item_id and accepted.count from the payload's string form with
			// libGDX's JsonReader, then applies the change through postRunnable.
			@Override
			public void call(Object... args) {
				JsonReader json = new JsonReader();
				JsonValue jsonData = json.parse(args[0].toString());
				String itemID = jsonData.get("accepted").getString("item_id");
				int count = jsonData.get("accepted").getInt("count");
				// the save and what listens to it change on the game's thread, not the socket's
				com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() { public void run() {
				// The material is removed before saving so the save includes it, and the listener
				// hears only after the save.
				MessageDispatcher.getGame().gameData.removeMaterial(itemID, count);
				MessageDispatcher.getGame().dataSource.save();
				listener.onItemAccepted(itemID);
				}});
			}
		});

	}

	/**
	 * Builds authData for the running application type and emits it under join.
	 */
	public void join() {
		joined = true;
		// drop the auth fields sent by a previous join
		for (int i = 0; i < authKeys.size; i++) {
			String key = authKeys.get(i);
			authData.remove(key);
		}
		// Android sends the ID token and display name from the platform bridge.
		if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
			String token = MainGame.platformBridge.getIdToken();
			String name = MainGame.platformBridge.getGpgDisplayName();
			try {
				authKeys.add("platform");
				authKeys.add("id_token");
				authKeys.add("gpg_display_name");
				authData.put(authKeys.get(0), "android");
				authData.put(authKeys.get(1), token);
				authData.put(authKeys.get(2), name);
				Log2.log("platform = ", "android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.iOS) {
			try {
				authKeys.add("platform");
				authKeys.add("publickeyurl");
				authKeys.add("timestamp");
				authKeys.add("signature");
				authKeys.add("salt");
				authKeys.add("playerid");
				authKeys.add("bundleid");
				authKeys.add("playerusername");
				authKeys.add("playerdisplayname");
				authData.put(authKeys.get(0), "ios");
				authData.put(authKeys.get(1), publicKeyUrl);
				authData.put(authKeys.get(2), Long.toString(timestamp));
				authData.put(authKeys.get(3), signature);
				authData.put(authKeys.get(4), salt);
				authData.put(authKeys.get(5), playerId);
				authData.put(authKeys.get(6), bundleId);
				authData.put(authKeys.get(7), playerUsername);
				authData.put(authKeys.get(8), playerDisplayName);
				Log2.log("platform = ", "ios");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Any other application type is treated as desktop and uses the token held by the
			// game's action dispatcher.
			String token = MessageDispatcher.getGame().actionDispatcher.desktopToken;
			try {
				authKeys.add("platform");
				authKeys.add("id_token");
				authData.put(authKeys.get(0), "desktop");
				authData.put(authKeys.get(1), token);
				Log2.log("platform = ", "desktop");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Sent as a JSON string, whereas the other emits in this class pass JSONObject values.
		socket.emit("join", authData.toString());
	}

	/**
	 * Requests the connection; started turns on the handlers' processing.
	 */
	public void startSession() {
		socket.connect();
		started = true;
	}

	/**
	 * Disconnects but keeps the socket and listener, so startSession can connect again later.
	 */
	public void cancel() {
		socket.disconnect();
		started = false;
		joined = false;
		reconnecting = false;
		connectionError = false;
	}

	/**
	 * Wraps the text in a pooled ChatText and emits it as a simple_message payload.
	 */
	public void sendMessage(String text) {
		ChatText message = parser.newSimpleMessage();
		message.setText(text);
		JSONObject params = parser.toTextJson(message);
		socket.emit("message", params);
	}

	/**
	 * Sends the donation JSON on the ordinary message channel, while donate uses make_donation.
	 */
	public void send(UserProfile message) {
		JSONObject params = parser.toDonationJson(message);
		socket.emit("message", params);
	}

	public void donate(UserProfile message) {
		JSONObject params = parser.toDonationJson(message);
		socket.emit("make_donation", params);
	}

	public void claim(UserProfile message) {
		JSONObject params = parser.toClaimJson(message);
		socket.emit("claim", params);
	}

	/**
	 * Emits event_add_item with item_id and count.
	 */
	public void donate(String itemType, int count) {
		JSONObject params = parser.toItemJson(itemType, count);
		socket.emit("event_add_item", params);
	}

	public void reconnectClient(String id) {
		// The id is sent as a plain string, not wrapped in JSON.
		socket.emit("client_reconnect", id);
	}

	/**
	 * Unlike cancel, this drops the listener and closes and clears the socket.
	 */
	public void disconnect() {
		listener = null;
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

}
