// Stand-in for the ironSource mediation SDK (not available here): IronSourceLogger and its tags.
package com.ironsource.c.d;

public class c_2 {
    public enum a_2 { INTERNAL, ADAPTER_API, ADAPTER_CALLBACK }
}
