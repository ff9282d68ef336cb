// Stand-in for the ironSource mediation SDK (not available here): RewardedVideoListener (mediation to the app).
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;
import com.ironsource.c.e.k;

public interface x {
    void h();

    void i();

    void b(boolean available);

    void j();

    void k();

    void a(k placement);

    void e(b_2 error);
}
