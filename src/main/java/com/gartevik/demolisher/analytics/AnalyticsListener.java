/*
 * Turns game messages from MessageDispatcher into analytics events sent through the game's
 * platformBridge. A single lazily built instance registers itself as an observer when it is
 * constructed. onMessage then matches the message name against the six names from getMessages and
 * builds event names plus string parameter maps. The track and send helpers are public, so other
 * code can send events directly through the same bridge. Most events carry the current segment
 * number, read from the game logic at the moment the message arrives.
 */
package com.gartevik.demolisher.analytics;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.CrystalPackVO;
import com.gartevik.demolisher.data.vo.OfferVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.util.ParamMap;

import java.util.HashMap;

public class AnalyticsListener implements MessageObserver {

	/**
	 * Set on the first getInstance call and cleared by resetInstance.
	 */
	private static AnalyticsListener instance;

	/**
	 * Private so instances come only from getInstance; constructing one is what subscribes it to
	 * MessageDispatcher.
	 */
	private AnalyticsListener() {
		MessageDispatcher.register(this);
	}

	/**
	 * Builds the listener on the first call and returns the same one afterwards until
	 * resetInstance clears it.
	 */
	public static AnalyticsListener getInstance() {
		if (instance == null) instance = new AnalyticsListener();
		return instance;
	}

	@Override
	public String[] getMessages() {
		// The message names onMessage handles; each branch there compares against one of these
		// strings.
		return new String[] {
				"GAME_STARTED",
				"EXPEDITION_DISCOVERY_COMPLETE",
				"PURCHASE_PRODUCT",
				"PURCHASE_SUCCESSFUL",
				"REMOTE_CONFIG_RECEIVED",
				"OPEN_VIDEO_RECORD_VIEW"
		};
	}

	@Override
	public MessageMode[] getModes() {
		return null;
	}
	
	/**
	 * message must not be null, because each branch calls equals on it. The cast of data depends
	 * on the message: a ParamMap for the discovery message and a pack id String for both purchase
	 * messages. Each branch is a separate if, but the names differ, so at most one matches.
	 */
	@Override
	public void onMessage(String message, Object data) {
		if (message.equals("GAME_STARTED")) {
			sendEventValue("AB_TEST_GROUP", MessageDispatcher.getGame().gameData.getAbTestGroup());
		}

		if (message.equals("EXPEDITION_DISCOVERY_COMPLETE")) {
			ParamMap params = (ParamMap) data;
			// The segment becomes text by concatenation, so segment 3 is sent as "3"; the
			// expedition name comes from the map's discovery_id entry.
			trackEventTwoPairs("EXPEDITION_DISCOVERY_COMPLETE", "SEGMENT_NUM", "" + MessageDispatcher.getGame().getGameLogic().getCurrentSegment(),
					"EXPEDITION_NAME", params.get("discovery_id"));
		}

		if (message.equals("PURCHASE_PRODUCT")) {
			String packId = (String) data;
			// Sent as PACK_PURCHASE_CLICKED when the purchase starts, before it is known whether
			// it succeeds.
			trackEventTwoPairs("PACK_PURCHASE_CLICKED", "SEGMENT_NUM", ""+MessageDispatcher.getGame().getGameLogic().getCurrentSegment(),
					"PURCHASED_PACK_ID", packId);
		}
		
		if (message.equals("PURCHASE_SUCCESSFUL")) {
			String packId = (String) data;
			// Cost stays 0 if the shop has no item for the id, or if the item is neither a crystal
			// pack nor an offer.
			float packCost = 0f;
			Object pack = MessageDispatcher.getGame().saveData.getShopItem(packId);
			if (pack instanceof CrystalPackVO) {
				packCost = ((CrystalPackVO) pack).getCost();
			} else if (pack instanceof OfferVO) {
				// Offer cost is stored as text; Float.parseFloat throws NumberFormatException if
				// it is not a number, and neither event below is then sent.
				packCost = Float.parseFloat(((OfferVO) pack).cost);
			}

			// A cost of 4.99f becomes the string "4.99" here, while the revenue event below
			// receives the float itself.
			trackEventThreePairs("PACK_PURCHASE_COMPLETE", "SEGMENT_NUM", ""+MessageDispatcher.getGame().getGameLogic().getCurrentSegment(),
					"PURCHASED_PACK_ID", packId, "PURCHASED_PACK_COST", packCost + "");

			// Second event for the same purchase, carrying the cost as revenue with the segment
			// and pack id as parameters.
			sendRevenueEvent(packCost, "SEGMENT_NUM", ""+MessageDispatcher.getGame().getGameLogic().getCurrentSegment(), "PURCHASED_PACK_ID", packId);
		}

		if (message.equals("REMOTE_CONFIG_RECEIVED")){
			// Reports the remote flag as the text "true" or "false".
			sendEventValue("SHOP_CHESTS_FIRST", String.valueOf(RemoteConfigConst.getConstBooleanValue("shop_chests_first")));
		}

		if (message.equals("OPEN_VIDEO_RECORD_VIEW")) {
			trackEventPair("GPGS_VIDEO_BUTTON_CLICKED", "SEGMENT_NUM", "" + MessageDispatcher.getGame().getGameLogic().getCurrentSegment());
		}
	}
	
	/**
	 * Puts each title/value pair into a map and passes it to sendEventMap; if two titles are
	 * equal, the later value replaces the earlier one, so the event carries fewer pairs. The
	 * smaller variants below work the same way.
	 */
	public void trackEventFourPairs(String eventTitle, String param1Title, String param1Value, String param2Title, String param2Value, String param3Title, String param3Value, String param4Title, String param4Value) {
		HashMap<String, String> paramMap = new HashMap<String, String>(4);
		paramMap.put(param1Title, param1Value);
		paramMap.put(param2Title, param2Value);
		paramMap.put(param3Title, param3Value);
		paramMap.put(param4Title, param4Value);
		sendEventMap(eventTitle, paramMap);
	}
	
	public void trackEventThreePairs(String eventTitle, String param1Title, String param1Value, String param2Title, String param2Value, String param3Title, String param3Value) {
		HashMap<String, String> paramMap = new HashMap<String, String>(3);
		paramMap.put(param1Title, param1Value);
		paramMap.put(param2Title, param2Value);
		paramMap.put(param3Title, param3Value);
		sendEventMap(eventTitle, paramMap);
	}
	
	public void trackEventTwoPairs(String eventTitle, String param1Title, String param1Value, String param2Title, String param2Value) {
		HashMap<String, String> paramMap = new HashMap<String, String>(2);
		paramMap.put(param1Title, param1Value);
		paramMap.put(param2Title, param2Value);
		sendEventMap(eventTitle, paramMap);
	}
	
	public void trackEventPair(String eventTitle, String param1Title, String param1Value) {
		HashMap<String, String> paramMap = new HashMap<String, String>(1);
		paramMap.put(param1Title, param1Value);
		sendEventMap(eventTitle, paramMap);
	}
	
	/**
	 * Every map-based event ends here; the call goes to the platformBridge of whatever game
	 * MessageDispatcher currently returns.
	 */
	public void sendEventMap(String eventTitle, HashMap<String, String> parameters) {
		MessageDispatcher.getGame().platformBridge.sendEvent(eventTitle, parameters);
	}
	
	public void sendEventValue(String eventTitle, String value) {
		MessageDispatcher.getGame().platformBridge.sendEvent(eventTitle, value);
	}
	
	/**
	 * Unlike sendEventMap, this uses the bridge's revenue call, so the amount travels as a number
	 * next to the parameters.
	 */
	public void sendRevenueEvent(float value, String param1Title, String param1Value, String param2Title, String param2Value) {
		HashMap<String, String> paramMap = new HashMap<String, String>(2);
		paramMap.put(param1Title, param1Value);
		paramMap.put(param2Title, param2Value);
		MessageDispatcher.getGame().platformBridge.sendRevenue(value, paramMap);
	}
	
	
	/**
	 * The next getInstance call then builds a fresh listener, whose constructor registers it with
	 * MessageDispatcher again.
	 */
	public static void resetInstance() {
		instance = null;
	}
}
