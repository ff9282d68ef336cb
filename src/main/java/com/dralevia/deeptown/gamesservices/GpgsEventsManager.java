/*
 * Forwards game messages to Play Games event counters and to crash reports. The constructor
 * registers the instance with MessageDispatcher, requests an event load if the client is already
 * connected, and fills a map from message names to event ids. onMessage turns CRYSTALS_RECEIVED
 * and CRYSTALS_SPENT into increments of fixed ids, and GPGS_CUSTOM_EVENT into a one-step increment
 * of the mapped id. It turns CUSTOM_CRUSH_REPORT into a Firebase crash report with regex
 * characters escaped. Every increment goes through incrementEvent, which does nothing while the
 * client is disconnected.
 */
package com.dralevia.deeptown.gamesservices;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.firebase.crash.FirebaseCrash;
import com.gartevik.demolisher.markers.Marker;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

import java.util.ArrayList;
import java.util.HashMap;

public class GpgsEventsManager extends BaseGpgsManager implements MessageObserver {

    /**
     * Maps the string carried by GPGS_CUSTOM_EVENT to an event id; only the six names put in the
     * constructor resolve, and any other name gives null.
     */
    private final HashMap<String, String> eventIdMap;

    private static String crystalsReceivedId = "CgkI09eAysQHEAIQCg";
    private static String crystalsSpentId = "CgkI09eAysQHEAIQCw";

    private static String segmentClearedId = "CgkI09eAysQHEAIQDQ";
    private static String currentPanelLevelId = "CgkI09eAysQHEAIQDg";

    private static String expeditionCompleteId = "CgkI09eAysQHEAIQDw";

    private static String realItemCreatedId = "CgkI09eAysQHEAIQEA";
    private static String upgradeBuildingId = "CgkI09eAysQHEAIQEg";

    private static String chestVideoWatchedId = "CgkI09eAysQHEAIQEw";

    private Marker listener;

    public GpgsEventsManager(GoogleApiClient _client, Activity _activity){
        super(_client, _activity);

        eventIdMap = new HashMap<String, String>();

        MessageDispatcher.register(this);

        // Called here so that constructing the manager triggers an event load when the client is
        // already connected; the listener stays null.
        setListener(null);

        //Events from code
        eventIdMap.put("SEGMENT_CLEARED", segmentClearedId);
        eventIdMap.put("CURRENT_PANEL_LEVEL", currentPanelLevelId);
        eventIdMap.put("EXPEDITION_COMPLETE", expeditionCompleteId);
        eventIdMap.put("REAL_ITEM_CREATED", realItemCreatedId);
        eventIdMap.put("UPGRADE_BUILDING", upgradeBuildingId);
        eventIdMap.put("CHEST_VIDEO_WATCHED", chestVideoWatchedId);

    }

    /**
     * Receives the load result, logs each event in the buffer, and releases the buffer after all
     * of them have been read.
     */
    class EventsLoadCallback implements ResultCallback {
        @Override
        public void onResult(Result result) {
            Events.LoadEventsResult response = (Events.LoadEventsResult) result;
            EventBuffer buffer = response.getEvents();
            ArrayList<com.google.android.gms.games.event.Event> evs = new ArrayList<com.google.android.gms.games.event.Event>(buffer.getCount());
            for (int i=0; i<buffer.getCount(); ++i) {
                System.out.println(">>>>>>>>>>>>>>>>>SHOW"+ buffer.get(i).toString());
                evs.add(buffer.get(i));
            }
            buffer.release();
        }
    }
    /**
     * Stores the listener and, only when connected, starts a forced reload of all events on the UI
     * thread, with EventsLoadCallback handling the answer.
     */
    public void setListener(final Marker listener) {
        this.listener = listener;
        if (isClientConnected()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventsLoadCallback callback = new EventsLoadCallback();
                    PendingResult<Events.LoadEventsResult> pendingResult =
                            Games.Events.load(client, true);
                    pendingResult.setResultCallback(callback);
                }
            });
        }
    }

    /**
     * If connected, adds incrementAmount to the event's counter. The id is passed through unchecked.
     */
    public void incrementEvent(String eventId, int incrementAmount){
        if (!isClientConnected()) return;
        Games.Events.increment(client, eventId, incrementAmount);
    }

    @Override
    public String[] getMessages() {
        return new String[]{"CRYSTALS_RECEIVED", "CRYSTALS_SPENT", "CUSTOM_CRUSH_REPORT", "GPGS_CUSTOM_EVENT"};
    }

    @Override
    public void onMessage(String message, Object obj) {
        System.out.println("EVENTS MANAGER "+message);
        // Each message is tested by its own if. The crystal branches unbox obj as an Integer, so a
        // null or non-Integer payload throws here.
        if (message.equals("CRYSTALS_RECEIVED")) {
            int amount = (Integer) obj;
            incrementEvent(crystalsReceivedId, amount);
        }
        if (message.equals("CRYSTALS_SPENT")) {
            int amount = (Integer) obj;
            incrementEvent(crystalsSpentId, amount);
        }
        if (message.equals("CUSTOM_CRUSH_REPORT")) {
            String msg = (String) obj;
            // A failure while escaping is ignored, so the report then carries the original text.
            try {
                msg = escapeForRegex(msg);
            }catch (Exception e){
            }
            FirebaseCrash.report(new Exception(msg));
        }
        if (message.equals("GPGS_CUSTOM_EVENT")) {
            String msg = (String) obj;
            // The payload is the event name, not its id; it is translated through eventIdMap
            // before the counter is incremented by one.
            incrementEvent(eventIdMap.get(msg), 1);
        }
    }
    /**
     * Puts a backslash before every occurrence of each listed character and returns the new
     * string; for example "a.b(c)" becomes "a\.b\(c\)".
     */
    public String escapeForRegex (String stringToEscape)
    {
        final String BACKSLASH = "\\";
        // Backslash must stay first. If it were escaped later, it would also double the
        // backslashes already inserted for the other characters, turning "(" into "\\(" instead of
        // "\(".
        final String[] charactersToEscape = new String[] { BACKSLASH, "^", "$", "{", "}", "[", "]", "(", ")", ".", "*", "+", "?", "|", "<", ">", "-", "&", ":", "," };

        for (int i=0;i<charactersToEscape.length;i++)
        {
            if (stringToEscape.contains(charactersToEscape[i]))
            {
                stringToEscape = stringToEscape.replace(charactersToEscape[i], BACKSLASH+charactersToEscape[i]);
            }
        }
        return stringToEscape;

    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
