// Stand-in for the ironSource mediation SDK (not available here): InterstitialManagerListener (adapter to mediation).
package com.ironsource.c.f;

import com.ironsource.c.b_2;

public interface n {
    void f(b_2 adapter);

    void a(com.ironsource.c.d.b_2 error, b_2 adapter);

    void g(b_2 adapter);

    void b(com.ironsource.c.d.b_2 error, b_2 adapter);

    void h(b_2 adapter);

    void j(b_2 adapter);

    void i(b_2 adapter);

    void c(com.ironsource.c.d.b_2 error, b_2 adapter);
}
