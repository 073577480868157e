package com.melnetra.radio1059sunnyfmorlando;

/**
 * One cached URI: where its file is, how it is shown, and how far its download has got.
 */
public class CacheItem {

    public enum Status { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR }

    public String path = "";
    public String label;
    public Status status = Status.NONE;
    public boolean downloaded;
    public int count;

    public CacheItem(String label) {
        this.label = label;
    }

    // Stands for a URI that is not in the cache.
    public static CacheItem getNullCacheItem() {
        return new CacheItem("");
    }
}
