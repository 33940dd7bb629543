/*
 * Turns ping's text output into one JSON object by matching each line against fixed patterns and
 * overwriting defaults. Missing data keeps its default, and any exception is swallowed so the
 * caller always gets an object.
 */
package vng.com.gtsdk.core.helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the output of ping (iputils, busybox or toybox) into {"host","ip","transmitted",
 * "received","loss" (%),"time_ms","min","avg","max","mdev" (ms, -1 when absent),"replies":
 * [{"seq","ttl","time"}],"error" ("" when none)}.
 */
public class PingParser {
    private static final Pattern HEADER = Pattern.compile("^PING (\\S+) \\(([^)]+)\\)");
    private static final Pattern REPLY = Pattern.compile("icmp_seq=(\\d+) ttl=(\\d+) time=([\\d.]+)");
    private static final Pattern STATS = Pattern.compile("(\\d+) packets transmitted, (\\d+) (?:packets )?received.*?([\\d.]+)% packet loss(?:, time (\\d+)ms)?");
    private static final Pattern RTT = Pattern.compile("(?:rtt|round-trip) min/avg/max(?:/mdev)? = ([\\d.]+)/([\\d.]+)/([\\d.]+)(?:/([\\d.]+))?");
    private static final Pattern UNKNOWN_HOST = Pattern.compile("ping: (?:unknown host (\\S+)|(\\S+): Name or service not known)");

    public static JSONObject parse(String output) {
        JSONObject result = new JSONObject();
        try {
            // Defaults describe a run with no results: loss 100 and rtt values -1, so output
            // without a statistics line reads as total loss.
            result.put("host", "").put("ip", "").put("transmitted", 0).put("received", 0).put("loss", 100.0)
                    .put("time_ms", 0).put("min", -1).put("avg", -1).put("max", -1).put("mdev", -1).put("error", "");
            JSONArray replies = new JSONArray();
            result.put("replies", replies);
            if (output == null || output.trim().isEmpty()) {
                return result.put("error", "no output");
            }
            for (String line : output.split("\n")) {
                Matcher m;
                // Patterns are tried in this order and a line fills at most one group of fields.
                if ((m = HEADER.matcher(line)).find()) {
                    result.put("host", m.group(1)).put("ip", m.group(2));
                } else if ((m = REPLY.matcher(line)).find()) {
                    replies.put(new JSONObject().put("seq", Integer.parseInt(m.group(1))).put("ttl", Integer.parseInt(m.group(2)))
                            .put("time", Double.parseDouble(m.group(3))));
                } else if ((m = STATS.matcher(line)).find()) {
                    // "4 packets transmitted, 3 received, 25% packet loss, time 3004ms" gives 4,
                    // 3, 25.0 and 3004; without the time part time_ms is 0.
                    result.put("transmitted", Integer.parseInt(m.group(1))).put("received", Integer.parseInt(m.group(2)))
                            .put("loss", Double.parseDouble(m.group(3))).put("time_ms", m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
                } else if ((m = RTT.matcher(line)).find()) {
                    // A "round-trip min/avg/max = 1.0/2.0/3.0 ms" line has no fourth number, so
                    // mdev stays -1.
                    result.put("min", Double.parseDouble(m.group(1))).put("avg", Double.parseDouble(m.group(2)))
                            .put("max", Double.parseDouble(m.group(3))).put("mdev", m.group(4) == null ? -1 : Double.parseDouble(m.group(4)));
                } else if ((m = UNKNOWN_HOST.matcher(line)).find()) {
                    // Either form names the host: "ping: unknown host h" and "ping: h: Name or
                    // service not known" both give host "h".
                    result.put("host", m.group(1) != null ? m.group(1) : m.group(2)).put("error", "unknown host");
                } else if (line.contains("Destination Host Unreachable") || line.contains("Request timeout")) {
                    // A later matching line replaces an earlier message.
                    result.put("error", line.trim());
                }
            }
            // Packets sent but none received, with no other error, gives "100% packet loss"; an
            // error already found keeps its text.
            if (result.getInt("transmitted") > 0 && result.getInt("received") == 0 && result.getString("error").isEmpty()) {
                result.put("error", "100% packet loss");
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
