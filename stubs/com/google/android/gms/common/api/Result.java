// Stands in for Google Play services' common API (com.google.android.gms.common.api): an operation's outcome.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
