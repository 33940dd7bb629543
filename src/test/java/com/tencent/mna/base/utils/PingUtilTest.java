/*
 * Runs real ping commands through PingUtil and checks the parsed results: average and per-packet
 * delays, and the command line built from count, interval and timeout. It also checks that
 * unusable hosts are refused with -3, how pingEdge chooses between a main and a backup address,
 * and a traceroute to loopback with the hop lookups built on it.
 */
package com.tencent.mna.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pings only 127.0.0.1 and localhost. */
@RunWith(RobolectricTestRunner.class)
public class PingUtilTest {

    @Test
    public void pingGivesTheAverageDelayAndEachPacket() {
        assertTrue(PingUtil.ping("127.0.0.1", 2) > 0);
        // Count 3, interval 200 ms and timeout 1000 ms become -c 3, -i 0.200 and -W 1.000 in the
        // command asserted below.
        PingUtil.PingResult result = PingUtil.pingWithTimeout("127.0.0.1", 3, 200, 1000);
        assertEquals(3, result.results.size());
        for (int delay : result.results) {
            assertTrue(delay >= 0 && delay < 1000);
        }
        assertEquals("ping -c 3 -W 1.000 -i 0.200 127.0.0.1", result.targetCmd);
        // screenOutput is the raw command output, with its summary line.
        assertTrue(result.screenOutput.contains("rtt min/avg/max/mdev"));
        assertTrue(result.avgDelay > 0);
        // joinResults joins the per-packet delays with _, one part per packet.
        assertEquals(result.results.size(), result.joinResults().split("_").length);
    }

    @Test
    public void badHostsAreRefusedWithoutPinging() {
        assertEquals(-3, PingUtil.ping("", 1));
        assertEquals(-3, PingUtil.ping("0.0.0.0", 1));
        // Refused hosts get -3, and no command is built.
        PingUtil.PingResult result = PingUtil.pingWithTimeout("255.255.255.255", 1, 200, 1000);
        assertEquals(-3, result.avgDelay);
        assertEquals("", result.targetCmd);
    }

    @Test
    public void pingEdgeTakesTheFirstWhenFasterOrTheBackupFails() {
        // An empty backup leaves the first address as the answer.
        PingUtil.PingEdgeResult edge = PingUtil.pingEdge("127.0.0.1", "", 1);
        assertEquals("127.0.0.1", edge.ip);
        assertTrue(edge.delay > 0);
        // the first fails: the backup (a name, resolved) is taken
        edge = PingUtil.pingEdge("0.0.0.0", "localhost", 1);
        assertEquals("127.0.0.1", edge.ip);
        assertTrue(edge.delay > 0);
        // the backup fails: the first is kept
        edge = PingUtil.pingEdge("127.0.0.1", "0.0.0.0", 1);
        assertEquals("127.0.0.1", edge.ip);
        assertTrue(edge.delay > 0);
    }

    @Test
    public void traceOnLoopbackEndsAtOnceAtTheDestination() {
        PingUtil.TraceResult trace = PingUtil.getTraceResult("127.0.0.1", PingUtil.TraceTarget.OUTER_WLAN_LAST, 0, 30);
        // Loopback is reached in one hop, which is also the destination.
        assertEquals(1, trace.traceIps.size());
        assertTrue(trace.finalIp.isDstHop);
        assertEquals("127.0.0.1", trace.hops.outerLast.traceIp);
        // loopback is an inner address: it is the first inner hop too
        assertEquals("127.0.0.1", trace.hops.innerFirst.traceIp);
        assertEquals("", trace.hops.outerSecondLast.traceIp);
        // serialize gives hop@ip@delay, here one hop with one delay.
        assertTrue(trace.serialize().matches("1@127\\.0\\.0\\.1@\\d+"));

        PingUtil.pingTraceHops(trace, 2);
        // After pingTraceHops with 2, the hop carries two delays joined by _.
        assertTrue(trace.serialize().matches("1@127\\.0\\.0\\.1@\\d+_\\d+"));

        assertEquals("127.0.0.1", PingUtil.getInnerLanFirstIp("127.0.0.1", ""));
        // no outer hop before the destination
        assertEquals("", PingUtil.getInnerLanLastIp("127.0.0.1", ""));
        assertEquals("", PingUtil.getOuterWlanFirstIp("127.0.0.1", ""));
        assertEquals("", PingUtil.getOuterWlanLastIp("127.0.0.1", ""));
        // no VPN open: an address is its own trace target
        assertEquals("127.0.0.1", PingUtil.resolveIp("127.0.0.1", "localhost"));
    }
}
