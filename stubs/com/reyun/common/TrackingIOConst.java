package com.reyun.common;

/**
 * Stand-in for the TrackingIO SDK's settings (an analytics service's SDK that no registry
 * serves): only the switch the app sets.
 */
public class TrackingIOConst {

    /** When on, the stand-in logs each call it takes. */
    public static boolean DebugMode = false;
}
