package com.tdatamaster.tdm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TDataMaster analytics SDK, which the network SDK's Tdm report channel finds by
 * reflection. It keeps each event it receives instead of sending it.
 */
public class TDataMaster {
    private static final TDataMaster INSTANCE = new TDataMaster();
    /** Each event received: "srcId|name" and its properties. */
    public final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();

    public static TDataMaster getInstance() {
        return INSTANCE;
    }

    public synchronized void reportEvent(int srcId, String name, Map<String, String> properties) {
        events.add(Map.entry(srcId + "|" + name, new HashMap<>(properties)));
    }
}
