// Stand-in for the ironSource mediation SDK (not available here): ConfigValidationResult, valid until an error is set.
package com.ironsource.c.a;

import com.ironsource.c.d.b_2;

public class c_2 {
    private b_2 error;

    public void a(b_2 error) {
        this.error = error;
    }

    public boolean b() {
        return error == null;
    }

    public b_2 getError() {
        return error;
    }
}
