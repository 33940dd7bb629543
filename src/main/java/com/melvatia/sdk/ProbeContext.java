package com.melvatia.sdk;

/** What a jump check probes with: the lag diagnosis of this game session. */
public class ProbeContext {
    private final KartinApi kartin;

    public ProbeContext(KartinApi kartin) {
        this.kartin = kartin;
    }

    public KartinApi.QueryResult queryPrecise(int callFrom, long curServTime, long pvpDuration, String triggerDelay, long curTime) {
        return kartin.query(callFrom, curServTime, pvpDuration, triggerDelay, curTime);
    }

    /** The target of a check: whether the game is in a PvP match, and the stage flag reported with it. */
    public static class ProbeTarget {
        private final boolean inPvp;
        private final int flag;

        public ProbeTarget(boolean inPvp, int flag) {
            this.inPvp = inPvp;
            this.flag = flag;
        }

        public boolean isInPvp() {
            return inPvp;
        }

        public int getFlag() {
            return flag;
        }
    }
}
