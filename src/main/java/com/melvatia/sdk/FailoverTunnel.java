/*
 * Wraps two RuleInfo routes so that send and describe go to whichever one the last connect chose,
 * starting with primary. connect tries primary first, falls back to backup, and is the only place
 * that changes current.
 */
package com.melvatia.sdk;

public class FailoverTunnel implements RuleInfo {

    private RuleInfo primary;

    private RuleInfo backup;

    private RuleInfo current;

    public FailoverTunnel(RuleInfo primary, RuleInfo backup) {
        this.primary = primary;
        this.backup = backup;

        this.current = primary;
    }

    @Override
    public int send(int fd) {
        return current.send(fd);
    }

    @Override
    public String describe() {
        return current.describe();
    }

    @Override
    public int connect() {
        int res = -1;
        if (primary != null && primary.connect() == 0) {
            res = 0;
            current = primary;
        } else {
            // With no backup, the -1 result is returned and current stays as it was.
            if (this.backup != null) {
                res = backup.connect();
                current = backup;
            }
        }
        return res;
    }
}
