package com.melnetra.radio1059sunnyfmorlando;

/**
 * Told of every status change of an AudioCache item.
 */
public interface StatusListener {

    void statusChanged(String location, CacheItem.Status status);
}
