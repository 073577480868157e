package com.melnetra.radio1059sunnyfmorlando;

/**
 * Told of every status change of an AudioCache item.
 */
public interface StatusListener {

    void StatusChanged(String location, CacheItem.Status status);
}
