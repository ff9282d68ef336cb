// Stand-in for the ironSource mediation SDK (not available here): LogListener.
package com.ironsource.c.d;

public interface e_2 {
    void b(c_2.a_2 tag, String message, int logLevel);
}
