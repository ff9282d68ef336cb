// Stands in for Google Play services' tasks (com.google.android.gms.tasks): an operation that has completed,
// successfully or not; listeners are told at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // Runs at once, unlike Play services' main-thread callback.
        listener.onComplete(this);
        return this;
    }
}
