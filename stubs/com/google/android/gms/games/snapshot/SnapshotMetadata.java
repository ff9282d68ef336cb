// Stands in for Google Play games services (com.google.android.gms.games.snapshot): a saved game's metadata.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
    long getLastModifiedTimestamp();
}
