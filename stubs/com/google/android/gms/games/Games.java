// Stands in for Google Play games services' entry point (com.google.android.gms.games.Games): with no Play
// services here no client is ever connected, so every call answers STATUS_CLIENT_RECONNECT_REQUIRED; an event
// increment only goes to the log. On a client its caller has connected, resolving a snapshot conflict keeps
// the snapshot given, as the service does.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

public final class Games {

    public static final Api API = new Api();

    private static final Status NOT_CONNECTED =
            new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, "Google Play services are not available");

    public static final Players Players = new Players() {
        @Override
        public Player getCurrentPlayer(GoogleApiClient client) {
            return null;
        }

        @Override
        public String getCurrentPlayerId(GoogleApiClient client) {
            return null;
        }
    };

    public static final Events Events = new Events() {
        @Override
        public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload) {
            return new PendingResult<LoadEventsResult>(new LoadEventsResult() {
                @Override
                public EventBuffer getEvents() {
                    return new EventBuffer();
                }

                @Override
                public Status getStatus() {
                    return NOT_CONNECTED;
                }
            });
        }

        @Override
        public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            // Only logged; Play games services record the increment against the event.
            Log.d("GamesEvents", eventId + " +" + incrementAmount);
        }
    };

    public static final Stats Stats = new Stats() {
        @Override
        public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
            return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
                @Override
                public PlayerStats getPlayerStats() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return NOT_CONNECTED;
                }
            });
        }
    };

    public static final Snapshots Snapshots = new Snapshots() {
        @Override
        public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
            return openResult(null, NOT_CONNECTED);
        }

        @Override
        public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, final Snapshot snapshot) {
            if (!client.isConnected()) {
                return openResult(null, NOT_CONNECTED);
            }
            return openResult(snapshot, new Status(GamesStatusCodes.STATUS_OK, "resolved"));
        }

        @Override
        public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
            return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
                @Override
                public Status getStatus() {
                    // Even a connected client gets this, and nothing is written; Play games
                    // services commit the contents and close the snapshot.
                    return NOT_CONNECTED;
                }
            });
        }

        // Empty here; Play games services close the snapshot and drop its unsaved contents.
        @Override
        public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        }

        private PendingResult<OpenSnapshotResult> openResult(final Snapshot snapshot, final Status status) {
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
                @Override
                public Snapshot getSnapshot() {
                    return snapshot;
                }

                @Override
                public Snapshot getConflictingSnapshot() {
                    return null;
                }

                @Override
                public String getConflictId() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    public static final Videos Videos = new Videos() {
        @Override
        public boolean isCaptureSupported(GoogleApiClient client) {
            return false;
        }

        @Override
        public Intent getCaptureOverlayIntent(GoogleApiClient client) {
            return null;
        }
    };

    public interface GetServerAuthCodeResult extends Result {
        String getCode();
    }

    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult() {
            @Override
            public String getCode() {
                return null;
            }

            @Override
            public Status getStatus() {
                return NOT_CONNECTED;
            }
        });
    }

    private Games() {
    }
}
