/*
 * Stores and restores the game's data as one Play Games snapshot in response to messages. The
 * constructor registers with MessageDispatcher. SAVED_GAMES_LOAD runs loadSnapshot, and
 * SAVED_GAMES_SAVE runs saveSnapshot with the game's serialized data; both create the snapshot
 * when it is missing. Each path opens the snapshot with a blocking await inside an AsyncTask's
 * background step, settles conflicts by keeping the newer copy, and answers with SAVED_GAMES_*
 * messages. Loaded text goes to the libGDX application thread through Gdx.app.postRunnable, while
 * a save is written and committed on the UI thread.
 */
package com.dralevia.deeptown.gamesservices;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Loads and saves the single snapshot named com.dralevia.deeptown.snapshot when asked by message.
 */
public class SavedGamesManager extends BaseGpgsManager implements MessageObserver {
    
    public SavedGamesManager(GoogleApiClient _client, Activity _activity){
        super(_client, _activity);
        MessageDispatcher.register(this);
    }

    /**
     * Blocks on await until the open finishes, so it is called only from the background step of
     * the AsyncTasks here. It returns null when the open fails.
     */
    private Snapshot openSnapshot(boolean createIfMissing) {
        // Open the saved game using its name.
        Log.d("AndroidGPGSBase", "openSnapshot ");
        Snapshots.OpenSnapshotResult result = Games.Snapshots.open(client, "com.dralevia.deeptown.snapshot", createIfMissing).await();
        Snapshot snapshot = processOpenResult(result);
        return snapshot;
    }
    /**
     * OK and contents-unavailable statuses both return the opened snapshot. A conflict is resolved
     * and its outcome processed again, and any other status gives null.
     */
    private Snapshot processOpenResult(Snapshots.OpenSnapshotResult result) {
        Snapshot mResolvedSnapshot = null;
        int status = result.getStatus().getStatusCode();
        Log.d("AndroidGPGSBase", "processSnapshotOpenResult: " + status);
        switch (status) {
            case GamesStatusCodes.STATUS_OK:
                Log.d("AndroidGPGSBase", "STATUS_OK");
                mResolvedSnapshot = result.getSnapshot();
                break;
            case GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE:
                Log.d("AndroidGPGSBase", "STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE");
                mResolvedSnapshot = result.getSnapshot();
                break;
            case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
                Log.d("AndroidGPGSBase", "STATUS_SNAPSHOT_CONFLICT");
                // resolveSnapshotConflict calls back into this method, so a resolve that meets
                // another conflict is handled in another round until a non-conflict status comes
                // back.
                mResolvedSnapshot = resolveSnapshotConflict(result);
                break;
            default:
                mResolvedSnapshot = null;
        }
        return mResolvedSnapshot;
    }

    // Keeps the snapshot with the later lastModified timestamp
    private Snapshot resolveSnapshotConflict(Snapshots.OpenSnapshotResult result){
        Snapshot snapshot = result.getSnapshot();
        Snapshot conflictSnapshot  = result.getConflictingSnapshot();
        Snapshot resolvedSnapshot;

        long nowPlease = snapshot.getMetadata().getLastModifiedTimestamp();
        long futurePlease = conflictSnapshot.getMetadata().getLastModifiedTimestamp();

        // Ties keep the primary snapshot. For example, timestamps 5000 and 5000 keep snapshot,
        // while 5000 and 7000 keep conflictSnapshot.
        if (nowPlease >= futurePlease) {
            resolvedSnapshot = snapshot;
        } else {
            resolvedSnapshot = conflictSnapshot;
        }

        // Blocks for the resolution just as openSnapshot does, so this also runs only in the
        // background step.
        Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(client, result.getConflictId(), resolvedSnapshot).await();
        resolvedSnapshot = processOpenResult(resolveResult);
        return resolvedSnapshot;
    }

    /**
     * Answers SAVED_GAMES_ERROR when not connected, so neither SAVED_GAMES_DATA_LOADED nor
     * SAVED_GAMES_NO_DATA is sent.
     */
    public void loadSnapshot(final boolean createIfMissing){

        if (!isClientConnected()) {
            Log.d("AndroidGPGSBase", "NOT SIGNED IN: LOAD");
            MessageDispatcher.sendEmpty("SAVED_GAMES_ERROR");
            return;
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Runs inside doInBackground. A null snapshot and a read failure both end in
            // SAVED_GAMES_NO_DATA, which is sent from the background thread.
            protected Void readSnapshot(Void... params) {
                Snapshot snap = openSnapshot(createIfMissing);
                if (snap != null) {

                    try {
                        byte[] data = snap.getSnapshotContents().readFully();
                        // The bytes are decoded as UTF-8 into a String before posting, so the text
                        // stays valid after the finally block closes the snapshot.
                        final String fData = new String(data, Charset.forName("UTF-8"));
                        // The dispatch is posted to run on the libGDX application thread rather
                        // than on this background thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("AndroidGPGSBase", "Send loaded data");
                                MessageDispatcher.dispatch("SAVED_GAMES_DATA_LOADED", fData);
                            }
                        });
                    } catch (IOException e) {
                        Log.e("AndroidGPGSBase", "Error while reading Snapshot.", e);
                        MessageDispatcher.sendEmpty("SAVED_GAMES_NO_DATA");
                    }catch (NullPointerException e){
                        Log.e("AndroidGPGSBase", "Error while reading Snapshot.", e);
                        MessageDispatcher.sendEmpty("SAVED_GAMES_NO_DATA");
                    } finally {
                        // Discards and closes the snapshot whether the read succeeded or failed; a
                        // load never writes changes back.
                        Games.Snapshots.discardAndClose(client, snap);
                    }
                }
                else{
                    MessageDispatcher.sendEmpty("SAVED_GAMES_NO_DATA");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onLoadComplete(aVoid);
            }

            protected void onLoadComplete(Void aVoid) {
            }

            @Override
            protected Void doInBackground(Void... params) {
                return readSnapshot(params);
            }
        };

        task.execute();
    }

    /**
     * Answers SAVED_GAMES_ERROR when not connected. The snapshot is opened in the background; writing and
     * committing happen in onPostExecute on the UI thread.
     */
    public void saveSnapshot(final byte[] bytes, final boolean createIfMissing){
        if (!isClientConnected()) {
            Log.d("AndroidGPGSBase", "NOT SIGNED IN: SAVE");
            MessageDispatcher.sendEmpty("SAVED_GAMES_ERROR");
            return;
        }


        AsyncTask<Void, Void, Snapshot> task =  new AsyncTask<Void, Void, Snapshot>() {
            // Called from doInBackground, where the blocking open is allowed; its result travels
            // to onPostExecute.
            protected Snapshot openSnapshotForSave(Void... v) {
                // Perform the long running operation
                return openSnapshot(createIfMissing);
            }

            @Override
            protected void onPostExecute(Snapshot snapshot) {
                commitSnapshot(snapshot);
            }

            // Called on the UI thread with the opened snapshot or null. A null snapshot only logs
            // an error and sends no message, so the caller hears neither SAVED_GAMES_SAVE_DONE nor
            // SAVED_GAMES_ERROR.
            protected void commitSnapshot(Snapshot snapshot) {
                if (snapshot != null) {
                    snapshot.getSnapshotContents().writeBytes(bytes);

                    // The metadata description records the current time of this save.
                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();

                    // commitAndClose is asynchronous; its callback only logs the commit status.
                    Games.Snapshots.commitAndClose(client, snapshot, metadataChange).
                            setResultCallback(new ResultCallback() {
                                @Override
                                public void onResult(Result result) {
                                    onCommitResult((Snapshots.CommitSnapshotResult) result);
                                }

                                public void onCommitResult(Snapshots.CommitSnapshotResult result) {
                                    Log.i("AndroidGPGSBase", "Snapshot committed, result = " + result.getStatus());
                                }
                            });

                    // Sent as soon as the commit is requested, before the commit result arrives,
                    // so it does not confirm that the commit succeeded.
                    MessageDispatcher.sendEmpty("SAVED_GAMES_SAVE_DONE");
                } else {
                    Log.e("AndroidGPGSBase", "Error opening snapshot: " + snapshot);
                }
            }

            @Override
            protected Snapshot doInBackground(Void... v) {
                return openSnapshotForSave(v);
            }
        };

        task.execute();
    }

    @Override
    public String[] getMessages() {
        return new String[]{"SAVED_GAMES_LOAD", "SAVED_GAMES_SAVE"};
    }

    @Override
    public void onMessage(String message, Object obj) {
        if (message.equals("SAVED_GAMES_LOAD")){
            Log.d("AndroidGPGSBase", "SAVED_GAMES_LOAD ");
            loadSnapshot(true);
        }

        if (message.equals("SAVED_GAMES_SAVE")){
            Log.d("AndroidGPGSBase", "SAVED_GAMES_SAVE ");
            // The bytes are taken from the game's data source on the calling thread before the
            // task starts, so later changes are not included in this save.
            saveSnapshot(MessageDispatcher.getGame().dataSource.toBytes(), true);
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
