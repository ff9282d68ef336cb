// Stands in for Google Play services' common API (com.google.android.gms.common.api): names one API a client may connect to.
package com.google.android.gms.common.api;

public final class Api {
}
