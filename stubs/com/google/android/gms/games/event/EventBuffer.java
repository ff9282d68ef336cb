// Stands in for Google Play games services (com.google.android.gms.games.event): loaded events.
package com.google.android.gms.games.event;

import java.util.ArrayList;
import java.util.List;

public final class EventBuffer {
    private final List<Event> events = new ArrayList<Event>();

    public int getCount() {
        return events.size();
    }

    public Event get(int index) {
        return events.get(index);
    }

    public void release() {
        events.clear();
    }
}
