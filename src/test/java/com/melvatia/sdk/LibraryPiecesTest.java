/*
 * Checks pieces that work on their own with plain inputs: DelayStats summaries, TraceCollector
 * once locked, FailoverTunnel switching to its backup, the call order in SpeedComparatorContext,
 * and ConfigStore reading one part of a split value.
 */
package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The public pieces a game can use on its own. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void delayStatsGivesPercentilesSpreadAndLoss() {
        DelayStats stats = new DelayStats(100);
        for (int i = 1; i <= 10; i++) {
            // The secondary delays are 10 through 80 and two of 600, so the max is 600, the min
            // 10, and the mean (360 + 1200) / 10 = 156. The sorted fifth value is 50, and the top
            // values are 600. Two of ten count as lost, giving 0.2, shown as 20. All first delays
            // are 60.
            stats.addSamplePair(i <= 8 ? i * 10 : 600, 60); // two delays at or over the 500 ms threshold
        }
        String delays = stats.describeSecondary();
        assertTrue(delays, delays.startsWith("fMax=600,fMin=10,fAve=156,fP50=50,fP95=600,fP99=600,"));
        assertTrue(delays, delays.endsWith(",fLoss=20,fCnt=10")); // a share of 0.2, shown in percent
        assertEquals(0.2, stats.getSecondaryStats().getLossRate(), 1e-9);
        assertTrue(stats.describeFirst().startsWith("dMax=60,dMin=60,"));
        // A DelayStats with no samples describes its first series as "".
        assertEquals("", new DelayStats(10).describeFirst());
    }

    @Test
    public void traceCollectorTakesNoMoreOnceLocked() {
        TraceCollector collector = new TraceCollector();
        collector.addDelay("12");
        // Setting the public locked field makes addDelay ignore later values; earlier ones stay.
        collector.locked = true;
        collector.addDelay("13");
        assertEquals(List.of("12"), collector.getDelayList());
    }

    @Test
    public void failoverTunnelUsesTheBackupWhenThePrimaryFails() {
        List<String> calls = new ArrayList<>();
        RuleInfo down = rule("primary", -1, calls);
        RuleInfo up = rule("backup", 0, calls);
        FailoverTunnel tunnel = new FailoverTunnel(down, up);
        assertEquals("primary", tunnel.describe());
        // connect tries the primary, and on its -1 it moves to the backup, which returns 0. From
        // then on describe and send use the backup only; if both fail, connect returns -1.
        assertEquals(0, tunnel.connect());
        assertEquals("backup", tunnel.describe());
        assertEquals(5, tunnel.send(5));
        assertEquals(List.of("connect primary", "connect backup", "send backup 5"), calls);
        assertEquals(-1, new FailoverTunnel(down, rule("b2", -1, calls)).connect());
    }

    /**
     * The fake records each connect and send by name, so the test can check which side was used
     * and in what order.
     */
    private static RuleInfo rule(String name, int connectResult, List<String> calls) {
        return new RuleInfo() {
            public int send(int fd) { calls.add("send " + name + " " + fd); return fd; }
            public String describe() { return name; }
            public int connect() { calls.add("connect " + name); return connectResult; }
        };
    }

    @Test
    public void speedComparatorContextToldTheListenerFirst() {
        List<String> calls = new ArrayList<>();
        // The first lambda is the listener and the second the comparator; compareSpeeds calls the
        // listener before comparing, and the same item compares as 0.
        SpeedComparatorContext context = new SpeedComparatorContext((a, b) -> calls.add("pre"),
                (a, b) -> { calls.add("compare"); return a == b ? 0 : 1; });
        SpeedItem item = new SpeedItem();
        assertEquals(0, context.compareSpeeds(item, item));
        assertEquals(List.of("pre", "compare"), calls);
    }

    @Test
    public void configStoreReadsOnePartOfASplitValue() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ConfigStore.writeStringConfig(context, "bands", "3_7_20");
        // "3_7_20" split on "_" gives part 1 = "7". The stored value has only three parts, so
        // asking for part 5 falls back to that part of the default, "f".
        assertEquals("7", ConfigStore.readSplitStringConfig(context, "bands", "", 1, "_"));
        assertEquals("f", ConfigStore.readSplitStringConfig(context, "bands", "a_b_c_d_e_f", 5, "_")); // the default's part
    }
}
