// Stands in for Firebase Performance Monitoring's Trace (com.google.firebase.perf.metrics): it only times itself.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    private long startNanos;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        android.util.Log.d("Trace", name + ": " + (System.nanoTime() - startNanos) / 1000000L + " ms");
    }
}
