/*
 * Keeps an event's properties in a concurrent map, serializes them as JSON on request, and on send
 * hands that map, the event name and the realtime flag to the ReportChannel given at construction,
 * then logs the event. realtime starts from the ReportType and can be overridden at any time
 * before report().
 */
package com.tencent.mna.base.report;

import com.melvatia.sdk.GlobalState;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.ReportBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class DefaultReporter extends AbstractReporter {
    protected ReportType eventType;
    protected ReportChannel channel;
    /**
     * ConcurrentHashMap throws NullPointerException for a null key or value, and that propagates
     * out of put.
     */
    protected Map<String, String> properties = new ConcurrentHashMap<>();
    protected boolean realtime;

    DefaultReporter(ReportType eventType, ReportChannel channel) {
        this.eventType = eventType;
        this.channel = channel;
        // Default taken from the event type; setRealtime replaces it only for this reporter
        // instance.
        this.realtime = eventType.isRealTime();
    }

    @Override
    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    @Override
    public String getContent() {
        // JSONObject copies the map's entries into a JSON object, so the output has one string
        // field per property, and no fixed key order.
        String json = new JSONObject(properties).toString();
        if (null == json) {
            json = "";
        }

        return json;
    }

    @Override
    public String getName() {
        return eventType.getName();
    }

    @Override
    ReportBuilder putProperty(String key, String value) {
        this.properties.put(key, value);
        return this;
    }

    @Override
    ReportBuilder joinProperty(String key, String value, String separator) {
        // Goes back through put so the useReport/forceReport gate applies again. Example:
        // existing "a", value "b", separator "," gives "a,b".
        if (properties.containsKey(key)) {
            put(key, properties.get(key) + separator + value);
        } else {
            put(key, value);
        }
        return this;
    }

    @Override
    void send() {
        try {
            // A Throwable from the channel or from logging is caught here, so report() always
            // returns normally. printEvent runs only when channel.report did not throw, and the
            // channel's boolean result is not checked.
            channel.report(eventType.getName(), properties, realtime);
            printEvent();
        } catch (Throwable t) {
        }
    }

    public Map<String, String> getProperties() {
        // A read-only view rather than a copy, so properties put later are still visible through
        // it.
        return Collections.unmodifiableMap(properties);
    }

    void printEvent() {
        // Logging is skipped entirely at level 0 or below, so iterating over the properties costs
        // nothing in that case.
        if (Logger.getLevel() > 0) {
            StringBuilder sb = new StringBuilder();

            sb.append("[").append(GlobalState.buildTag).append("], ");

            sb.append(channel.getClass().getSimpleName()).append(":::print report event:[");
            sb.append(eventType.getName()).append("] -> ");

            Iterator<Map.Entry<String, String>> iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                String prop = key + ":[" + value + "];";

                // Flushes the buffer before an entry that would push it past 800 characters. For
                // example, with 780 characters buffered and a 25-character entry, the total is
                // 805, so the 780 go out first. An entry longer than 800 on its own is still
                // logged whole.
                if (sb.length() + prop.length() > 800) {
                    Logger.i(sb.toString());
                    sb.delete(0, sb.length());
                }
                sb.append(prop);
            }
            Logger.i(sb.toString());
        }
    }
}
