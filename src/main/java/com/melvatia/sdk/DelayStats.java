/*
 * Collects up to a fixed number of samples and summarises them on demand. Each sample is packed
 * into one int, with a first value in bits 0-15 and an optional second value in bits 16-31. The
 * stats getters call refresh, which unpacks the words and runs computeStats twice: once over the
 * first values and once over the non-zero second values. Both results are kept until the next add,
 * a reset or a read with a different threshold. The describe methods format those results as
 * key=value strings.
 */
package com.melvatia.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DelayStats extends BaseRecorder {

    /**
     * Hard limit on stored samples. Once count reaches it, further adds are dropped silently, and
     * the array grows toward it from min(16, capacity).
     */
    private int capacity;

    private int[] samples;

    private int count;

    private int maxValue;
    private int maxValueAlt;
    private StatsResult overallStats;
    private StatsResult secondaryStats;
    /**
     * True means overallStats and secondaryStats are current for cachedThreshold; every added sample
     * clears it.
     */
    private boolean statsCurrent;


    /**
     * A read with a different threshold recomputes even while statsCurrent is true.
     */
    private int cachedThreshold;

    public DelayStats(int capacity) {
        this.capacity = capacity;
        samples = new int[Math.min(16, capacity)];
        count = 0;
        locked = false;
        maxValue = 0;
        maxValueAlt = 0;
        overallStats = null;
        secondaryStats = null;
        statsCurrent = false;
        cachedThreshold = 0;
    }

    /**
     * Grows by half, capped at capacity but never below minCapacity: with capacity 100 the length
     * goes 16, 24, 36, 54, 81, 100.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity > samples.length) {
            int newCapacity = samples.length + (samples.length >> 1);
            if (newCapacity > capacity) {
                newCapacity = capacity;
            }
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            samples = Arrays.copyOf(samples, newCapacity);
        }
    }

    public synchronized void addSample(int sample) {
        try {
            // Nothing is stored while the inherited locked flag is set or the buffer is full.
            if (!locked && count < capacity) {
                ensureCapacity(count + 1);

                int clippedSample = clampDelay(sample);
                // Masking keeps bits 16-31 zero, so this sample has no second value and
                // getSampleNames prints only this number.
                samples[count++] = clippedSample & 0xFFFF;
                if (clippedSample > maxValue) {
                    maxValue = clippedSample;
                }
                statsCurrent = false;
            }
        } catch (Throwable ignored) {
        }
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Threshold 500 equals the value clampDelay substitutes for negative input, so every such
     * sample counts toward loss.
     */
    public synchronized StatsResult getFirstStats() {
        return getFirstStats(500);
    }

    public int getMaxValueAlt() {
        return maxValueAlt;
    }

    /**
     * Reports the second-value statistics with f-prefixed keys, truncating average and variance to
     * int and scaling loss by 100 before truncation. Returns an empty string when no stats exist
     * or no sample has a non-zero second value.
     */
    public String describeSecondary() {
        StatsResult sStats = getSecondaryStats();
        if (sStats == null || sStats.getCount() == 0) {
            return "";
        }
        int sAvg = (int) sStats.getAverage();
        int sVariance = (int) sStats.getVariance();
        int sLoss = (int) (sStats.getLossRate() * 100.0);
        return "fMax=" + sStats.getMax() + ",fMin=" + sStats.getMin() + ",fAve=" + sAvg + ",fP50=" + sStats.getP50() +
                ",fP95=" + sStats.getP95() + ",fP99=" + sStats.getP99() + ",fVar=" + sVariance + ",fLoss=" + sLoss +
                ",fCnt=" + sStats.getCount();
    }

    public synchronized StatsResult getSecondaryStats() {
        return getSecondaryStats(500);
    }

    /**
     * A sample prints as its first value, or as second_first when the second value is non-zero;
     * for example, the pair (30, 60) becomes 30_60. Any failure yields an empty list.
     */
    public synchronized List<String> getSampleNames() {
        try {
            List<String> names = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int packed = samples[i];
                int delay = (packed >> 16) & 0xFFFF;
                int fps = packed & 0xFFFF;
                if (delay == 0) {
                    names.add(String.valueOf(fps));
                } else {
                    names.add(delay + String.valueOf('_') + fps);
                }
            }
            return names;
        } catch (Throwable ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns early when the cached results match fpsThreshold. Both public callers hold the lock
     * before calling it.
     */
    private void refresh(int fpsThreshold) {
        try {
            if (statsCurrent && cachedThreshold == fpsThreshold && overallStats != null && secondaryStats != null) {
                return;
            }
            int[] fpsSamples = new int[count];
            for (int i = 0; i < count; i++) {
                fpsSamples[i] = samples[i] & 0xFFFF;
            }
            overallStats = computeStats(fpsSamples, count, fpsThreshold);

            // Non-zero second values are compacted to the front and counted in alt, so
            // computeStats reads only alt entries and ignores the zero tail.
            int[] delaySamples = new int[count];
            int alt = 0;
            for (int i = 0; i < count; i++) {
                int delay = (samples[i] >> 16) & 0xFFFF;
                if (delay > 0) {
                    delaySamples[alt++] = delay;
                }
            }
            secondaryStats = computeStats(delaySamples, alt, fpsThreshold);
            // Set only after both results are built; if computeStats throws, the next read
            // retries.
            statsCurrent = true;
            cachedThreshold = fpsThreshold;
        } catch (Throwable ignored) {
        }
    }

    public synchronized StatsResult getFirstStats(int fpsThreshold) {
        refresh(fpsThreshold);
        return overallStats;
    }

    public synchronized StatsResult getSecondaryStats(int fpsThreshold) {
        refresh(fpsThreshold);
        return secondaryStats;
    }

    /**
     * Same format as describeSecondary but for the first values, with d-prefixed keys.
     */
    public String describeFirst() {
        StatsResult stats = getFirstStats();
        if (stats == null || stats.getCount() == 0) {
            return "";
        }
        int oAvg = (int) stats.getAverage();
        int oVariance = (int) stats.getVariance();
        int oLoss = (int) (stats.getLossRate() * 100.0);
        return "dMax=" + stats.getMax() + ",dMin=" + stats.getMin() + ",dAve=" + oAvg + ",dP50=" + stats.getP50() +
                ",dP95=" + stats.getP95() + ",dP99=" + stats.getP99() + ",dVar=" + oVariance + ",dLoss=" + oLoss +
                ",dCnt=" + stats.getCount();
    }

    /**
     * Negative inputs become 500. The delay is shifted into bits 16-31 and fps is masked into bits
     * 0-15.
     */
    public synchronized void addSamplePair(int delay, int fps) {
        try {
            if (!locked && count < capacity) {
                ensureCapacity(count + 1);

                int clippedDelay = clampDelay(delay);
                int clippedFps = clampDelay(fps);
                samples[count++] = (clippedDelay << 16) | (clippedFps & 0xFFFF);
                if (clippedDelay > maxValueAlt) {
                    maxValueAlt = clippedDelay;
                }
                if (clippedFps > maxValue) {
                    maxValue = clippedFps;
                }
                statsCurrent = false;
            }
        } catch (Throwable ignored) {
        }
    }

    private int valueAt(int[] sorted, int index) {
        int length = sorted.length;
        if (index >= 0 && index < length) {
            return sorted[index];
        }
        return 0;
    }

    /**
     * Percentiles use nearest rank on a sorted copy, at index ceil(p*n)-1: for n = 10, p50 is
     * element 4, and p95 and p99 are both element 9. Average and population variance (divided by
     * n) use the unsorted values. A length of 0, or one beyond the array, gives an all-zero result
     * with count 0.
     */
    private StatsResult computeStats(int[] values, int length, int threshold) {
        if (length > 0 && length <= values.length) {
            int[] sorted = Arrays.copyOf(values, length);
            Arrays.sort(sorted);

            int p50 = valueAt(sorted, (int) Math.ceil(0.5 * length) - 1);
            int p95 = valueAt(sorted, (int) Math.ceil(0.95 * length) - 1);
            int p99 = valueAt(sorted, (int) Math.ceil(0.99 * length) - 1);
            int min = valueAt(sorted, 0);
            int max = valueAt(sorted, length - 1);

            long total = 0L;
            for (int i = 0; i < length; i++) {
                total += values[i];
            }
            double average = total / (double) length;

            double sqDiffSum = 0.0;
            for (int i = 0; i < length; i++) {
                double diff = values[i] - average;
                sqDiffSum += diff * diff;
            }
            double variance = sqDiffSum / (double) length;

            // Loss is the share of values at or above threshold, in percent: threshold 500 with
            // values 100, 600, 700, 200 gives 50.0.
            int atOrAboveThreshold = 0;
            for (int i = 0; i < length; i++) {
                if (values[i] >= threshold) {
                    atOrAboveThreshold++;
                }
            }
            double lossPercent = atOrAboveThreshold * 100.0 / length;

            return new StatsResult(p50, p95, p99, variance, lossPercent, length, min, max, average);
        }
        return new StatsResult(0, 0, 0, 0.0, 0.0, 0, 0, 0, 0.0);
    }

    @Override
    public synchronized void reset() {
        try {
            super.reset();
            // cachedThreshold is kept, but statsCurrent=false forces the next read to recompute.
            samples = new int[Math.min(16, capacity)];
            count = 0;
            maxValue = 0;
            maxValueAlt = 0;
            statsCurrent = false;
            overallStats = null;
            secondaryStats = null;
        } catch (Throwable ignored) {
        }
    }

    private static int clampDelay(int value) {
        return value < 0 ? 500 : value;
    }
}
