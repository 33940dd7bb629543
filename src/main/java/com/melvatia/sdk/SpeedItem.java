package com.melvatia.sdk;

/** One candidate in a speed comparison; the game's comparator knows what it holds. */
public class SpeedItem {
}
