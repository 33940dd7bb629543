/*
 * Contract for supplying the current RuleInfo and an Accelerator result object.
 */
package com.melvatia.sdk;

public interface ConfigProvider {
    RuleInfo getRuleInfo();
    Accelerator getResultInfo();
}
