/*
 * Fetches the player's Play Games statistics and the current player, and hands the statistics to
 * the game as PLAYER_STATS_RECEIVED once both the data has arrived and GAME_STARTED has been seen.
 * loadStats starts the asynchronous load, and its callback copies the returned values into a
 * PlayerPredictedStats. Whichever of the two events comes second does the dispatch. The callback
 * dispatches if statsReady is already set; otherwise onMessage dispatches the stored stats when
 * GAME_STARTED arrives.
 */
package com.dralevia.deeptown.gamesservices;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.gpgs.PlayerPredictedStats;

public class PlayerStatsManager extends BaseGpgsManager implements MessageObserver {

    /**
     * Null until a successful load returns non-null stats; onMessage reads it to decide whether to
     * dispatch.
     */
    private PlayerPredictedStats predictedStats;

    private Player player;

    /**
     * Set by onMessage and never cleared; it tells the load callback that the game has started and
     * can take the stats straight away.
     */
    private boolean statsReady;

    public PlayerStatsManager(GoogleApiClient _client, Activity _activity){
        super(_client, _activity);
        predictedStats = null;

        statsReady = false;
    }

    /**
     * Requests stats without forcing a reload, so a cached copy may be returned. The current
     * player is read synchronously, and only when the Games API is connected, which leaves player
     * null otherwise.
     */
    public void loadStats(){

        ResultCallback<Stats.LoadPlayerStatsResult> statsCallback = new ResultCallback<Stats.LoadPlayerStatsResult>() {
            @Override
            public void onResult(Stats.LoadPlayerStatsResult result) {
                handleStatsResult(result);
            }

            public void handleStatsResult(Stats.LoadPlayerStatsResult result) {
                // Check the result of the operation
                Status status = result.getStatus();
                // A failed status only logs its message; predictedStats keeps its earlier value
                // and nothing is dispatched.
                if (status.isSuccess()) {
                    // Get the player stats from the result
                    PlayerStats stats = result.getPlayerStats();
                    // A success that carries null stats also leaves predictedStats unchanged and
                    // dispatches nothing.
                    if (stats != null) {
                        predictedStats = new PlayerPredictedStats();
                        predictedStats.averageSessionLength = stats.getAverageSessionLength();
                        predictedStats.churnProbability = stats.getChurnProbability();
                        predictedStats.daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
                        predictedStats.highSpenderProbability = stats.getHighSpenderProbability();
                        predictedStats.numberOfPurchases = stats.getNumberOfPurchases();
                        predictedStats.numberOfSessions = stats.getNumberOfSessions();
                        predictedStats.sessionPercentile = stats.getSessionPercentile();
                        predictedStats.spendPercentile = stats.getSpendPercentile();
                        predictedStats.spendProbability = stats.getSpendProbability();
                        predictedStats.totalSpendNext28Days = stats.getTotalSpendNext28Days();

                        // Before GAME_STARTED the stats are only stored, and onMessage sends them
                        // later.
                        if (statsReady){
                            MessageDispatcher.dispatch("PLAYER_STATS_RECEIVED", predictedStats);
                        }
                        System.out.println(predictedStats.toString());
                    }
                } else {
                    // Something went wrong, log the status message
                    Log.d("PlayerStatsManager",
                            "Failed to fetch Stats Data status: " + status.getStatusMessage());

                }
            }
        };
        PendingResult<Stats.LoadPlayerStatsResult> statsResult = Games.Stats.loadPlayerStats(client, false);
        // Set the results callback to get the stats.
        statsResult.setResultCallback(statsCallback);

        if (client.hasConnectedApi(Games.API)) {
            player = Games.Players.getCurrentPlayer(client);
        }
    }

    /**
     * Returns null until loadStats has run with the Games API connected.
     */
    public String getPlayerName(){
        if(player != null) {
            return player.getDisplayName();
        } else {
            return null;
        }
    }


    @Override
    public String[] getMessages() {
        return new String[]{"GAME_STARTED"};
    }

    @Override
    public void onMessage(String message, Object obj) {
        if (message.equals("GAME_STARTED")){
            if(predictedStats != null){
                MessageDispatcher.dispatch("PLAYER_STATS_RECEIVED", predictedStats);
            }

        }
        // Runs for every delivered message, though GAME_STARTED is the only one subscribed. If the
        // stats arrive after this point, the callback dispatches them itself.
        statsReady = true;
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
