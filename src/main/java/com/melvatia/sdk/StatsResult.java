package com.melvatia.sdk;

/** Percentiles, spread and loss of a series of delays. */
public class StatsResult {
    private final int p50, p95, p99, count, min, max;
    private final double variance, lossPercent, average;

    /** lossPercent on a 0-100 scale. */
    public StatsResult(int p50, int p95, int p99, double variance, double lossPercent, int count, int min, int max, double average) {
        this.p50 = p50;
        this.p95 = p95;
        this.p99 = p99;
        this.variance = variance;
        this.lossPercent = lossPercent;
        this.count = count;
        this.min = min;
        this.max = max;
        this.average = average;
    }

    public int getP50() { return p50; }
    public int getP95() { return p95; }
    public int getP99() { return p99; }
    public int getCount() { return count; }
    public int getMin() { return min; }
    public int getMax() { return max; }
    public double getVariance() { return variance; }
    public double getAverage() { return average; }

    /** The share of lost values, 0..1. */
    public double getLossRate() {
        return lossPercent / 100.0;
    }
}
