// Stand-in for the ironSource mediation SDK (not available here): RewardedVideoManagerListener (adapter to mediation).
package com.ironsource.c.f;

import com.ironsource.c.b_2;
import com.ironsource.c.e.k;

public interface y {
    void a(boolean available, b_2 adapter);

    void a(com.ironsource.c.d.b_2 error, b_2 adapter);

    void a(k placement, b_2 adapter);

    void d(b_2 adapter);

    void g(b_2 adapter);

    void h(b_2 adapter);

    void f(b_2 adapter);
}
