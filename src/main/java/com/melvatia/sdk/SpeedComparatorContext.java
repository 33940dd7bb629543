package com.melvatia.sdk;

/**
 * 速度比较器上下文
 * 封装了速度项的预比较流程，支持先执行预比较监听器，再应用具体的比较逻辑
 */
public class SpeedComparatorContext {
    private final PreCompareListener preCompareListener;
    private final SpeedComparator comparator;

    /**
     * 构造速度比较器上下文
     *
     * @param listener 预比较监听器，可为null
     * @param comparator 实际的比较器
     */
    public SpeedComparatorContext(final PreCompareListener listener, final SpeedComparator comparator) {
        this.preCompareListener = listener;
        this.comparator = comparator;
    }

    /**
     * 对两个速度项进行比较
     * 流程：先执行预比较监听器（如果有），再应用比较器比较
     *
     * @param one 第一个速度项
     * @param other 第二个速度项
     * @return 负数、0或正数，表示one与other的比较结果
     */
    public int compareSpeeds(final SpeedItem one, final SpeedItem other) {
        // 执行预比较监听器
        if (preCompareListener != null) {
            // The listener runs on every call, even when the comparator is null.
            preCompareListener.onPreCompare(one,other);
        }

        // 执行比较器
        if (comparator != null) {
            return comparator.compare(one, other);
        }

        // 如果没有比较器，返回0（不改变顺序）
        Logger.e("SpeedComparatorContext exception: comparator is null");
        // With no comparator every pair compares as equal, and an error is logged for each
        // comparison.
        return 0;
    }
}
