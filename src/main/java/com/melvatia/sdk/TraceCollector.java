/*
 * Gathers timeout, delay and result strings into three separate Vector lists. Empty input is
 * ignored, as is any add made while the inherited locked flag is set. reset clears the base state
 * and all three lists, and the getters return the live lists rather than copies.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import java.util.List;
import java.util.Vector;

public class TraceCollector extends BaseRecorder {

    private List<String> timeoutList;
    private List<String> delayList;
    private List<String> resultList;

    public TraceCollector() {
        timeoutList = new Vector<>();
        delayList = new Vector<>();
        resultList = new Vector<>();
        locked = false;
    }

    public void addResult(final String result) {
        try {
            // While locked, additions are dropped silently; addTimeout and addDelay use the same
            // check.
            if (this.locked) {
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                resultList.add(result);
            }
        } catch (Throwable e) {

        }
    }

    public void addTimeout(final String timeout) {
        try {
            if (this.locked) {
                return;
            }
            if (!TextUtils.isEmpty(timeout)) {
                timeoutList.add(timeout);
            }
        } catch (Throwable e) {

        }
    }

    public void addDelay(final String delay) {
        try {
            if (this.locked) {
                return;
            }
            if (!TextUtils.isEmpty(delay)) {
                delayList.add(delay);
            }
        } catch (Throwable e) {

        }
    }

    public List<String> getDelayList() {
        return delayList;
    }

    @Override
    public void reset() {
        try {
            // The base state is reset first. The lists are then cleared in place, so references
            // already taken through the getters become empty too.
            super.reset();
            timeoutList.clear();
            delayList.clear();
            resultList.clear();
        } catch (Throwable e) {}
    }

    public List<String> getResultList() {
        return resultList;
    }

    public List<String> getTimeoutList() {
        return timeoutList;
    }
}
