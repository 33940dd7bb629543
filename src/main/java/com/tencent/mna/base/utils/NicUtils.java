/*
 * Records each network interface's up/down state and sorted addresses in a name-ordered snapshot,
 * so two snapshots taken at different times can be diffed into change entries and joined into one
 * string. Callers take snapshot twice, pass both to compare, then hand the list to format.
 */
package com.tencent.mna.base.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Snapshots of the network interfaces, and what changed between two of them. */
public final class NicUtils {
    private NicUtils() {
    }

    public static class NicSnapshot {
        /** interface name -> "up|down addresses" */
        final Map<String, String> nics = new TreeMap<>();
    }

    public static NicSnapshot snapshot() {
        NicSnapshot snapshot = new NicSnapshot();
        // Any exception ends the walk and keeps what was recorded so far, so a failed read can
        // yield an empty or partial snapshot.
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                List<String> addresses = new ArrayList<>();
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    addresses.add(address.getHostAddress());
                }
                // Sorting makes the stored text independent of enumeration order, so only a real
                // change in addresses or state yields "~".
                Collections.sort(addresses);
                snapshot.nics.put(nic.getName(), (nic.isUp() ? "up " : "down ") + addresses);
            }
        } catch (Exception ignored) {
        }
        return snapshot;
    }

    /** "+name" for a new interface, "-name" for a gone one, "~name" for one whose state or addresses changed. */
    public static List<String> compare(NicSnapshot before, NicSnapshot after) {
        List<String> changes = new ArrayList<>();
        // Entries come in TreeMap name order, with removals last: before {eth0, wlan0} and after
        // {rmnet0, wlan0 changed} give "+rmnet0", "~wlan0", then "-eth0".
        for (Map.Entry<String, String> nic : after.nics.entrySet()) {
            String old = before.nics.get(nic.getKey());
            if (old == null) {
                changes.add("+" + nic.getKey());
            } else if (!old.equals(nic.getValue())) {
                changes.add("~" + nic.getKey());
            }
        }
        for (String name : before.nics.keySet()) {
            if (!after.nics.containsKey(name)) {
                changes.add("-" + name);
            }
        }
        return changes;
    }

    public static String format(List<String> changes) {
        return String.join(";", changes);
    }
}
