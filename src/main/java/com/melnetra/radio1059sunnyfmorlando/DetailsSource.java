package com.melnetra.radio1059sunnyfmorlando;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads one item's media tags off the main thread and reports them to its callback on the main
 * thread: onResult(TrackResult) when the item could be read, else onStatus(message, -1) followed by
 * onResult(null). After cancel() nothing more is reported.
 */
public class DetailsSource {
    public interface DetailsCallback {
        void onResult(TrackResult r);

        void onStatus(String message, int code);
    }

    private final AudioItem item;
    private final DetailsCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public DetailsSource(AudioItem item, DetailsCallback cb) {
        this.item = item;
        this.callback = cb;
    }

    public void start() {
        new Thread(this::read, "DetailsSource").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void read() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.url, new HashMap<String, String>());
            TrackResult result = new TrackResult(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER),
                    // "yes" when the media embeds a picture
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_IMAGE));
            post(() -> callback.onResult(result));
        } catch (RuntimeException e) {
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            post(() -> callback.onStatus(message, -1));
            post(() -> callback.onResult(null));
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing left to free
            }
        }
    }

    private void post(Runnable report) {
        mainHandler.post(() -> {
            if (!cancelled) {
                report.run();
            }
        });
    }

    /**
     * Hands a lookup's result on, on the main thread: no result runs error, a result with tags goes
     * to the listener as a TrackInfo, a result without tags runs fallback.
     */
    static void deliver(TrackResult r, TrackInfoListener listener, Runnable fallback,
            Runnable error) {
        if (r == null) {
            error.run();
        } else if (r.hasTags()) {
            listener.onTrackInfo(new TrackInfo(r));
        } else {
            fallback.run();
        }
    }
}
