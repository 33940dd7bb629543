package com.melvatia.sdk;

public interface SpeedComparator {
    int compare(SpeedItem one, SpeedItem other);
}
