/*
 * Plain mutable record of one rule: order, expression text, reason text and status, with a
 * toString for logging and no validation.
 */
package com.melvatia.sdk;

/**
 * 规则数据类，存储规则的具体内容
 */
public final class KartinRule {
    public int order;
    public String expression;
    public String reason;
    public int status;

    @Override
    public String toString() {
        return "KartinRule{" +
                "order=" + order +
                ", expression='" + expression + '\'' +
                ", reason='" + reason + '\'' +
                ", status=" + status +
                '}';
    }
}
