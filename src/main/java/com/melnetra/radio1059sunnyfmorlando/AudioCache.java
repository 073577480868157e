/*
 * Declares an audio cache keyed by source URI, with getters that read one entry by URI and setters
 * that write its count, status, path and downloaded flag by key. Status changes can be reported to
 * a single listener.
 */
package com.melnetra.radio1059sunnyfmorlando;

/**
 * A record of cached audio files, keyed by the URI they were downloaded from.
 */
public interface AudioCache {

    boolean containsItem(String uri);

    boolean hasCachedFile(String uri);

    CacheItem.Status getStatus(String uri);

    String getPath(String uri);

    String getLabel(String uri);

    String getDirectory();

    String createFileName(String uri);

    CacheItem getItem(String uri);

    void setOnStatusChangeListener(StatusListener listener);

    void setItemCount(String key, int count);

    void setItemDetails(String key, int count, CacheItem.Status status);

    void setStatus(String key, CacheItem.Status status);

    void setPath(String key, String path);

    void setDownloaded(String key, boolean isDownloaded);
}
