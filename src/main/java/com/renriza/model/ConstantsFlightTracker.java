/*
 * Maps each flight status key to a display label and an ARGB colour. The static block fills two
 * plain maps through put, then publishes them as read-only views. This way both maps always hold
 * the same nine keys, and callers cannot change them.
 */
package com.renriza.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Flight status keys (FidsData.remarksCode) with the Spanish text and the colour shown for each.
 * Both maps hold the same keys, and get() gives null for any other key.
 */
public class ConstantsFlightTracker {
    public static final String SCHEDULED = "scheduled";
    public static final String ON_TIME = "ontime";
    public static final String DELAYED = "delayed";
    public static final String BOARDING = "boarding";
    public static final String DEPARTED = "departed";
    public static final String LANDED = "landed";
    public static final String ARRIVED = "arrived";
    public static final String CANCELLED = "cancelled";
    public static final String DIVERTED = "diverted";

    public static final Map<String, String> textStatus;
    public static final Map<String, Integer> colorStatus;

    static {
        // Both maps are filled first and only then wrapped. The final fields therefore only ever
        // expose the complete, unmodifiable maps.
        Map<String, String> text = new HashMap<>();
        Map<String, Integer> color = new HashMap<>();
        put(text, color, SCHEDULED, "Programado", 0xFF9B9B9B);
        put(text, color, ON_TIME, "A tiempo", 0xFF5BB318);
        put(text, color, DELAYED, "Retrasado", 0xFFF5A623);
        put(text, color, BOARDING, "Abordando", 0xFF23B7C9);
        put(text, color, DEPARTED, "Despegó", 0xFF4A90E2);
        put(text, color, LANDED, "Aterrizó", 0xFF3FAE8C);
        put(text, color, ARRIVED, "En puerta", 0xFF7ED321);
        put(text, color, CANCELLED, "Cancelado", 0xFFFF3B30);
        put(text, color, DIVERTED, "Desviado", 0xFFD35BC9);
        // Lookups are exact and case-sensitive. For example, colorStatus.get("ontime") gives
        // 0xFF5BB318, while get("OnTime") gives null.
        textStatus = Collections.unmodifiableMap(text);
        colorStatus = Collections.unmodifiableMap(color);
    }

    /**
     * Writing each key to both maps in a single call is what keeps textStatus and colorStatus in
     * step.
     */
    private static void put(Map<String, String> text, Map<String, Integer> color, String code, String label, int argb) {
        text.put(code, label);
        color.put(code, argb);
    }
}
