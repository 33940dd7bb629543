/*
 * Result codes of the QoS tool, each carrying a fixed number; getKeyStr gives that number as text,
 * for example "1002" for ERROR_CONFIG_PARAM_INVALID.
 */
package com.belmeno.tgpatask.transceivertool.constant;

public enum ErrorCode {
    SUCCESS(0),
    ERROR_CONFIG_FUNC_CLOSE(1001),
    ERROR_CONFIG_PARAM_INVALID(1002),
    ERROR_PARAM_TASK_INVALID(1003),
    ERROR_NETENV_UNSUPPORT(1004),
    ERROR_HTTP_RESP_NULL(1005),
    ERROR_HTTP_RESP_INVALID(1006);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }
}
