// Stand-in for the ironSource mediation SDK (not available here): OfferwallListener.
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface r {
    void a(boolean available);

    void e();

    void a(b_2 error);

    boolean a(int credits, int totalCredits, boolean totalCreditsFlag);

    void b(b_2 error);

    void f();
}
