// Stand-in for the ironSource mediation SDK (not available here): ErrorBuilder.
package com.ironsource.c.h;

public class b_2 {
    public static com.ironsource.c.d.b_2 b(String key, String providerName, String optionalMessage) {
        return new com.ironsource.c.d.b_2(505, providerName + " - " + key + " is not set"
                + (optionalMessage == null ? "" : ": " + optionalMessage));
    }

    public static com.ironsource.c.d.b_2 a(String adUnit) {
        return new com.ironsource.c.d.b_2(509, adUnit + ": no ads to show");
    }

    public static com.ironsource.c.d.b_2 f(String message) {
        return new com.ironsource.c.d.b_2(510, "Load failed: " + message);
    }

    public static com.ironsource.c.d.b_2 b(String message, String adUnit) {
        return new com.ironsource.c.d.b_2(508, adUnit + " init failed: " + message);
    }
}
