/*
 * Holds the cache entries in a HashMap keyed by source URI. Getters read through getItem, which
 * falls back to CacheItem.getNullCacheItem() for an unknown URI. Every setter goes through take,
 * so writing to an unknown key creates its entry, and setStatus is the only setter that notifies
 * the listener. writeToParcel and CREATOR share one field order, and AudioCacheSaver and
 * AudioCacheLoader use them to store and restore the map.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The AudioCache kept in memory: CacheItems by URI. Setting anything on a URI not yet in the map
 * takes it in. It is parcelled for the saver and loader services; the listener is not.
 */
public class AudioCacheMap implements AudioCache, Parcelable {

    // Marks a cache that has not been set up.
    public static final AudioCacheMap NULL_CACHE = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Not parcelled, so a map rebuilt by CREATOR has no listener until one is set again.
     */
    private StatusListener listener;

    public AudioCacheMap() {
    }

    @Override
    public boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean hasCachedFile(String uri) {
        // For a URI not in the map, these getters read the fallback item from getItem, so no
        // containsItem check is needed first.
        return getItem(uri).downloaded;
    }

    @Override
    public CacheItem.Status getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getLabel(String uri) {
        return getItem(uri).label;
    }

    @Override
    public String getDirectory() {
        // Resolved on each call as the subdirectory "audio" of the application context's cache
        // directory; nothing here creates the directory.
        return new File(AndromoApplication.getAppContext().getCacheDir(), "audio").getPath();
    }

    // A new, unused file name inside the cache directory.
    @Override
    public String createFileName(String uri) {
        // The uri argument plays no part: the name is a random UUID, so two calls for the same URI
        // give different paths.
        return new File(getDirectory(), UUID.randomUUID().toString()).getPath();
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.getNullCacheItem();
    }

    @Override
    public void setOnStatusChangeListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItemCount(String key, int count) {
        take(key).count = count;
    }

    @Override
    public void setItemDetails(String key, int count, CacheItem.Status status) {
        take(key).count = count;
        // The count is stored first, so a listener called from setStatus already sees the new
        // count on the item.
        setStatus(key, status);
    }

    @Override
    public void setStatus(String key, CacheItem.Status status) {
        take(key).status = status;
        if (listener != null) {
            listener.statusChanged(key, status);
        }
    }

    @Override
    public void setPath(String key, String path) {
        take(key).path = path;
    }

    @Override
    public void setDownloaded(String key, boolean isDownloaded) {
        take(key).downloaded = isDownloaded;
    }

    // The item of the key, added first if the map does not have it yet; labelled by its file name.
    private CacheItem take(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            // Example: a key ending in /a/song.mp3 gets the label "song.mp3"; a key with no path
            // segment gives a null name, which is stored as an empty label.
            String name = Uri.parse(key).getLastPathSegment();
            item = new CacheItem(name != null ? name : "");
            items.put(key, item);
        }
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The entry count comes first, then six values per entry in the fixed order that
        // createFromParcel reads back; changing one side alone breaks stored cache files.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.label);
            out.writeString(item.path);
            out.writeString(item.status.name());
            out.writeInt(item.downloaded ? 1 : 0);
            out.writeInt(item.count);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Counts down from the stored entry count, so a count of 0 yields an empty map.
            for (int i = in.readInt(); i > 0; i--) {
                String key = in.readString();
                CacheItem item = new CacheItem(in.readString());
                item.path = in.readString();
                // Status is stored by enum name, so valueOf throws for a name that is no longer a
                // constant, and the loader's catch reports that as ERROR.
                item.status = CacheItem.Status.valueOf(in.readString());
                item.downloaded = in.readInt() != 0;
                item.count = in.readInt();
                // Writes the map directly instead of through take, so no listener fires and the
                // label comes from the parcel rather than from the URI.
                map.items.put(key, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
