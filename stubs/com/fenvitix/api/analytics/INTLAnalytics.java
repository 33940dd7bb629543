package com.fenvitix.api.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK core's analytics module, which the network SDK's Intl report channel
 * finds by reflection. It keeps each event it receives instead of sending it.
 */
public class INTLAnalytics {
    /** Each event received: "name|channel|extra" and its properties. */
    public static final List<Map.Entry<String, HashMap<String, String>>> events = new ArrayList<>();

    public static synchronized void reportEvent(String name, HashMap<String, String> properties, String channel, String extra) {
        events.add(Map.entry(name + "|" + channel + "|" + extra, properties));
    }
}
