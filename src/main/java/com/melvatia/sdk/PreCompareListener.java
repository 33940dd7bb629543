package com.melvatia.sdk;

public interface PreCompareListener {
    void onPreCompare(SpeedItem one, SpeedItem other);
}
