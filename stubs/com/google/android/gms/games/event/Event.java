// Stands in for Google Play games services (com.google.android.gms.games.event): one event counter.
package com.google.android.gms.games.event;

public interface Event {
}
