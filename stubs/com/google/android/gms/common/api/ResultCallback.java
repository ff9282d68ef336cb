// Stands in for Google Play services' common API (com.google.android.gms.common.api): receives a PendingResult's outcome.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
