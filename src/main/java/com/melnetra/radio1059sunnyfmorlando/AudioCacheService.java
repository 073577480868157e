/*
 * Runs an Android service that owns an in-memory audio cache, answers AudioCache queries by
 * forwarding them to it, and drives three helper services: a downloader, a saver and a loader.
 * Commands arrive as intents in onStartCommand, or as direct calls from clients bound through
 * onBind. Each helper reports back by broadcast to one of three inner receivers. Those receivers
 * update item status, clear the in-flight save or load state, and re-announce the outcome as
 * AUDIO_CACHE_BROADCAST actions. A save must finish before a file queued by switchFile is loaded.
 * Every status change of the cache is relayed as a STATUS_CHANGE broadcast and to an optional
 * listener.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Forwarding target for every AudioCache method. It is replaced whole when the loader reports
     * LOADED and set to null in onDestroy, so each forwarding method checks it for null first.
     */
    private AudioCache cache;
    private final Handler handler = new Handler();
    /**
     * Set when a save or load request is started and cleared when its outcome broadcast arrives.
     * Duplicate requests are detected by comparing filenames, not by these flags.
     */
    private boolean saving, loading;
    /**
     * File of the save or load currently in flight, with the empty string meaning none. Outcome
     * broadcasts whose EXTRA_FILENAME does not match are ignored. Both are null until onCreate
     * sets them to the empty string.
     */
    private String savingFilename, loadingFilename;
    /**
     * File that switchFile wants loaded once the save of the current file has ended. It is cleared
     * when that load starts or completes.
     */
    private String pendingFilename = "";
    /**
     * File the current cache was loaded from, or empty if none was loaded. switchFile and
     * onDestroy save the cache back to this name.
     */
    private String loadedFilename = "";
    /**
     * External observer. It is kept on the service rather than on the cache, so it survives the
     * cache being swapped by a load.
     */
    private StatusListener listener;

    /**
     * Turns downloader broadcasts into cache status updates and, for DOWNLOADING, DOWNLOADED and
     * ERROR, into matching AudioCache broadcasts.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // This test is a separate if, while the later ones form an else-if chain. Because the
            // action strings differ, at most one branch runs per intent.
            if ("com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);

                // Empty URIs are ignored, and so are URIs the current cache does not hold, such as
                // one absent from a cache loaded after the download began.
                if (fromUri != null && fromUri.length() > 0 && cache.containsItem(fromUri)) {

                    String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);

                    cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);

                    Intent broadcast = new Intent();
                    broadcast.setAction(AUDIO_CACHE_BROADCAST.DOWNLOADING);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
                    broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
                    AudioCacheService.this.sendBroadcast(broadcast);
                }
            }

            if ("com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0 && cache.containsItem(fromUri)) {

                    String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);

                    // Marks the file as present and the item as finished. The autoplay flag from
                    // the downloader is echoed unchanged and defaults to false.
                    cache.setDownloaded(fromUri, true);
                    cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);

                    boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);

                    Intent broadcast = new Intent();
                    broadcast.setAction(AUDIO_CACHE_BROADCAST.DOWNLOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
                    broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
                    broadcast.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
                    AudioCacheService.this.sendBroadcast(broadcast);
                }
            } else if ("com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.CANCELLED".equals(action)) {

                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0 && cache.containsItem(fromUri)) {

                    // A cancelled download only changes the item's status. No AudioCache broadcast
                    // is sent for it here.
                    cache.setStatus(fromUri, CacheItem.Status.CANCELLED);
                }
            } else if ("com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.ERROR".equals(action)) {

                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0 && cache.containsItem(fromUri)) {

                    cache.setStatus(fromUri, CacheItem.Status.ERROR);

                    String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);

                    // A non-empty message is forwarded with the URI as EXTRA_FILE. Otherwise the
                    // generic error broadcast is sent, which carries an empty EXTRA_FILE and no
                    // message.
                    if (message != null && message.length() > 0) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(AUDIO_CACHE_BROADCAST.ERROR);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
                        broadcast.putExtra(AudioCacheService.EXTRA_FILE, fromUri);
                        AudioCacheService.this.sendBroadcast(broadcast);
                    } else {
                        AudioCacheService.this.sendErrorBroadcast();
                    }
                }
            }
        }
    }

    /**
     * Handles the saver's outcome. SAVED, CANCELLED and ERROR each end the current save and then
     * start any load queued by switchFile.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.melnetra.radio1059sunnyfmorlando.AudioCacheSaver.broadcast.SAVED".equals(action)) {

                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

                // Only the outcome for the most recently started save counts. If a save for
                // another name was started later, the earlier save's broadcasts fall through here.
                if (filename != null && filename.equals(savingFilename)) {

                    Intent broadcast = new Intent();
                    broadcast.setAction(AUDIO_CACHE_BROADCAST.SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
                    AudioCacheService.this.sendBroadcast(broadcast);

                    // Clearing the save state before loading means a later saveCache of the same
                    // name is not skipped as a duplicate.
                    saving = false;
                    savingFilename = "";

                    // Example: with "a" loaded, switchFile("b") sets pending to "b" and saves "a".
                    // When SAVED for "a" arrives, "b" is loaded here and pending is emptied.
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.melnetra.radio1059sunnyfmorlando.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

                if (filename != null && filename.equals(savingFilename)) {

                    // A cancelled save is reported as CANCELLED with the filename, and the pending
                    // load still proceeds below.
                    AudioCacheService.this.sendCancelledBroadcast(filename);

                    saving = false;
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.melnetra.radio1059sunnyfmorlando.AudioCacheSaver.broadcast.ERROR".equals(action)) {

                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

                if (filename != null && filename.equals(savingFilename)) {

                    // A failed save is reported as the generic error without a message, yet the
                    // pending load still runs, so the unsaved changes of the old cache are dropped
                    // when the new one arrives.
                    AudioCacheService.this.sendErrorBroadcast();

                    saving = false;
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the loader's outcome. Only LOADED changes the cache; CANCELLED and ERROR leave the
     * previous cache and loadedFilename in place.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.melnetra.radio1059sunnyfmorlando.AudioCacheLoader.broadcast.LOADED".equals(action)) {

                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

                if (filename != null && filename.equals(loadingFilename)) {

                    // From now on, switchFile and onDestroy save the cache back under this name.
                    loadedFilename = filename;

                    // Swaps in the map unparcelled from the loader's broadcast. The cast requires
                    // the loader to send an AudioCacheMap. The relay installed in onCreate belongs
                    // to the old map, so it is attached again below.
                    cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);

                    // If this file was the one queued by switchFile, the queue is emptied so it is
                    // not loaded a second time.
                    if (filename.equals(pendingFilename)) {
                        pendingFilename = "";
                    }

                    // Same relay as in onCreate: the broadcast goes out first, then the external
                    // listener is called.
                    cache.setOnStatusChangeListener(new StatusListener() {
                        @Override
                        public void statusChanged(String location, CacheItem.Status status) {
                            AudioCacheService.this.sendStatusBroadcast(location, status);

                            if (listener != null) {
                                listener.statusChanged(location, status);
                            }
                        }
                    });

                    Intent broadcast = new Intent();
                    broadcast.setAction(AUDIO_CACHE_BROADCAST.LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
                    AudioCacheService.this.sendBroadcast(broadcast);

                    loading = false;
                    loadingFilename = "";
                }
            } else if ("com.melnetra.radio1059sunnyfmorlando.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

                // A cancelled load only reports CANCELLED and ends the load state. The cache and
                // loadedFilename keep their previous values.
                if (filename != null && filename.equals(loadingFilename)) {

                    AudioCacheService.this.sendCancelledBroadcast(filename);

                    loading = false;
                    loadingFilename = "";
                }
            } else if ("com.melnetra.radio1059sunnyfmorlando.AudioCacheLoader.broadcast.ERROR".equals(action)) {

                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

                // A failed load sends the generic error. The previously active cache stays in use.
                if (filename != null && filename.equals(loadingFilename)) {

                    AudioCacheService.this.sendErrorBroadcast();

                    loading = false;
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Gives the service an empty map from construction, so the forwarding methods have a target
     * even before onCreate runs.
     */
    public AudioCacheService() {

        cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service instance.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onCreate() {

        // Replaces a missing cache or the NULL_CACHE sentinel with a fresh empty map.
        if (cache == null || cache == AudioCacheMap.NULL_CACHE) {
            cache = new AudioCacheMap();
        }

        // Relays every status change of the cache, first as a STATUS_CHANGE broadcast, then to the
        // external listener if one is set.
        cache.setOnStatusChangeListener(new StatusListener() {
            @Override
            public void statusChanged(String location, CacheItem.Status status) {
                AudioCacheService.this.sendStatusBroadcast(location, status);

                if (listener != null) {
                    listener.statusChanged(location, status);
                }
            }
        });

        {
            // Each receiver is created and registered only while its field is null, so a second
            // pass over this code does not register it twice.
            if (downloaderReceiver == null) {

                IntentFilter filter = new IntentFilter("com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.DOWNLOADED");
                filter.addAction("com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.DOWNLOADING");
                filter.addAction("com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.CANCELLED");
                filter.addAction("com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.ERROR");
                // All three filters list CATEGORY_DEFAULT alongside their actions, matching the
                // category the outgoing broadcasts in this class add.
                filter.addCategory(Intent.CATEGORY_DEFAULT);

                downloaderReceiver = new FileDownloaderReceiver();

                if (downloaderReceiver != null) {
                    registerAppReceiver(downloaderReceiver, filter);
                }
            }
        }

        {
            if (saverReceiver == null) {

                IntentFilter filter = new IntentFilter("com.melnetra.radio1059sunnyfmorlando.AudioCacheSaver.broadcast.SAVED");
                filter.addAction("com.melnetra.radio1059sunnyfmorlando.AudioCacheSaver.broadcast.CANCELLED");
                filter.addAction("com.melnetra.radio1059sunnyfmorlando.AudioCacheSaver.broadcast.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);

                saverReceiver = new AudioCacheSaverReceiver();

                if (saverReceiver != null) {
                    registerAppReceiver(saverReceiver, filter);

                    // A newly registered saver receiver starts with no save in flight.
                    saving = false;
                    savingFilename = "";
                }
            }
        }

        {
            if (loaderReceiver == null) {

                IntentFilter filter = new IntentFilter("com.melnetra.radio1059sunnyfmorlando.AudioCacheLoader.broadcast.LOADED");
                filter.addAction("com.melnetra.radio1059sunnyfmorlando.AudioCacheLoader.broadcast.CANCELLED");
                filter.addAction("com.melnetra.radio1059sunnyfmorlando.AudioCacheLoader.broadcast.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);

                loaderReceiver = new AudioCacheLoaderReceiver();

                if (loaderReceiver != null) {
                    registerAppReceiver(loaderReceiver, filter);

                    // A newly registered loader receiver starts with no load in flight.
                    loading = false;
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * On Android 13 and later the receiver is registered as not exported, so broadcasts from other
     * apps do not reach it. Older versions use the two-argument form, which has no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AudioCacheService.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AudioCacheService.this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final String action = intent.getAction();

        // START and SET_ITEM only cause the service to be started; they do no further work here.
        if (action.equals(AUDIO_CACHE_ACTION.START)) {

        } else if (action.equals(AUDIO_CACHE_ACTION.SAVE_CACHE)) {

            String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

            if (filename == null || filename.length() == 0) {
                // Without a filename, saving uses this default file, and the load branch below
                // uses the same default.
                filename = "com.melnetra.radio1059sunnyfmorlando_cache.dat";
            }

            AudioCacheService.this.saveCache(filename);

        } else if (action.equals(AUDIO_CACHE_ACTION.LOAD_CACHE)) {

            String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

            if (filename == null || filename.length() == 0) {
                filename = "com.melnetra.radio1059sunnyfmorlando_cache.dat";
            }

            AudioCacheService.this.loadCache(filename);

        } else if (action.equals(AUDIO_CACHE_ACTION.SET_ITEM)) {

        } else if (action.equals(AUDIO_CACHE_ACTION.DOWNLOAD)) {

            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);

            // EXTRA_OVERWRITE becomes checkForOverwrite: when true, the file is fetched again even
            // if a cached copy exists.
            boolean overwrite = intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false);

            boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);

            this.startDownload(fromUri, overwrite, autoplay);

        } else if (action.equals(AUDIO_CACHE_ACTION.DELETE)) {

            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);

            // The boolean result of the deletion request is ignored on this path.
            deleteCachedFile(fromUri);
        }

        // After being killed, the service is not recreated just to redeliver earlier commands.
        return Service.START_NOT_STICKY;
    }

    /**
     * Order matters here. The receivers are unregistered and the save state is cleared first. The
     * cache is then saved while it still exists, and only afterwards detached and set to null,
     * since saveCache does nothing once cache is null.
     */
    @Override
    public void onDestroy() {

        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;

            saving = false;
            // Clearing savingFilename here keeps the duplicate guard in saveCache from skipping
            // the final save below when a save of the same file was still in flight.
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingFilename = "";
        }

        // Does nothing if no file was ever loaded, since loadedFilename is then empty. The saver's
        // outcome is not received, because the receivers are already unregistered.
        saveCache(loadedFilename);

        if (cache != null) {
            cache.setOnStatusChangeListener(null);
            cache = null;
        }
    }

    /**
     * Starts AudioCacheSaver with the whole map parcelled into the intent. The call is a no-op for
     * an empty name or a null cache, and the cast requires the cache to be an AudioCacheMap.
     */
    private void saveCache(String filename) {

        if (filename != null && filename.length() > 0) {
            if (cache != null) {

                // Skips a repeat save of the file already being saved, e.g. two SAVE_CACHE
                // commands for the default file before SAVED arrives. A different name replaces
                // savingFilename, so the earlier save's outcome will be ignored.
                if (filename.equals(savingFilename)) {
                    return;
                }

                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
                intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);

                saving = true;
                savingFilename = filename;

                startService(intent);
            }
        }
    }

    /**
     * Starts AudioCacheLoader for the file. The result arrives later through
     * AudioCacheLoaderReceiver, which replaces the cache. A null cache blocks the request even
     * though no cache data is sent.
     */
    final void loadCache(String filename) {

        if (filename != null && filename.length() > 0) {
            if (cache != null) {

                // Skips a repeat load of the file already being loaded.
                if (filename.equals(loadingFilename)) {
                    return;
                }

                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);

                loading = true;
                loadingFilename = filename;

                startService(intent);

                // Starting a load of the queued file empties the queue, so the saver receiver does
                // not start it again.
                if (filename.equals(pendingFilename)) {
                    pendingFilename = "";
                }
            }
        }
    }

    // Saves the currently loaded cache first; the new file is loaded once saving has finished.
    public final void switchFile(String filename) {

        // Three cases follow. If nothing is loaded, the file is loaded at once. If a different
        // file is loaded, the new one is queued and the current one saved. If the same file is
        // loaded, the queue is emptied.
        if (filename.length() > 0) {

            if (loadedFilename != null && loadedFilename.length() != 0) {

                if (!filename.equals(loadedFilename)) {
                    pendingFilename = filename;
                    // If this file is already being saved, saveCache returns early, and the queued
                    // load then waits for that save's outcome instead.
                    saveCache(loadedFilename);
                } else {
                    pendingFilename = "";
                }
            } else {
                loadCache(filename);
            }
        }
    }

    /**
     * The forwarding queries return neutral defaults once the cache is null: false, NONE, the
     * empty string, or the null cache item.
     */
    @Override
    public final boolean containsItem(String uri) {
        return cache != null ? cache.containsItem(uri) : false;
    }

    @Override
    public final boolean hasCachedFile(String uri) {

        if (cache != null) {
            return cache.hasCachedFile(uri);
        }

        return false;
    }

    @Override
    public final CacheItem.Status getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheItem.Status.NONE;
    }

    @Override
    public final String getPath(String uri) {
        return cache != null ? cache.getPath(uri) : "";
    }

    @Override
    public final String getLabel(String uri) {
        return cache != null ? cache.getLabel(uri) : "";
    }

    @Override
    public final String getDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    @Override
    public final String createFileName(String uri) {
        return cache != null ? cache.createFileName(uri) : "";
    }

    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.getNullCacheItem();
    }

    /**
     * The listener is not passed to the cache. The cache's own relay calls it, so it stays in
     * effect across cache swaps.
     */
    @Override
    public final void setOnStatusChangeListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * The forwarding setters do nothing when the cache is null.
     */
    @Override
    public final void setItemCount(String key, int count) {

        if (cache != null) {
            cache.setItemCount(key, count);
        }
    }

    @Override
    public final void setItemDetails(String key, int count, CacheItem.Status status) {

        if (cache != null) {
            cache.setItemDetails(key, count, status);
        }
    }

    @Override
    public final void setStatus(String key, CacheItem.Status status) {

        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    @Override
    public final void setPath(String key, String path) {

        if (cache != null) {
            cache.setPath(key, path);
        }
    }

    @Override
    public final void setDownloaded(String key, boolean isDownloaded) {

        if (cache != null) {
            cache.setDownloaded(key, isDownloaded);
        }
    }

    /**
     * Returns true when a download was started or a cached copy was found on disk. It returns
     * false for a null cache, an empty URI, or when a download is needed but ConnectivityUtil
     * reports no network.
     */
    public final boolean startDownload(String fromUri, boolean checkForOverwrite, boolean autoPlay) {

        if (cache == null || fromUri == null || fromUri.length() == 0) {
            return false;
        }

        // A forced overwrite, or an item with no cached file, always needs the network. Otherwise
        // the cache's record is checked against the disk first.
        if (checkForOverwrite || !cache.hasCachedFile(fromUri)) {
            if (!ConnectivityUtil.isAvailable()) {
                return false;
            }
        } else {
            String filename = cache.getPath(fromUri);

            // The recorded file still exists, so the item becomes READY and ALREADY_IN_CACHE is
            // sent with its path and the autoplay flag, without using the network.
            if (new File(filename).exists()) {
                cache.setStatus(fromUri, CacheItem.Status.READY);

                Intent broadcast = new Intent();
                broadcast.setAction(AUDIO_CACHE_BROADCAST.ALREADY_IN_CACHE);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
                broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, filename);
                broadcast.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoPlay);
                AudioCacheService.this.sendBroadcast(broadcast);
                return true;
            }

            // The record claims a cached file that is gone from disk, so the download proceeds as
            // if nothing were cached, and only if the network is available.
            if (!ConnectivityUtil.isAvailable()) {
                return false;
            }
        }

        // QUEUED covers the time until the downloader reports DOWNLOADING. cancelDownload leaves
        // items in this state alone.
        cache.setStatus(fromUri, CacheItem.Status.QUEUED);

        File cachePath = new File(cache.getDirectory());
        // Creates the cache directory if needed. The result of mkdirs is not checked.
        cachePath.mkdirs();

        // A fresh target name is created and stored on the item. The TO_PATH extra below reads it
        // back from the cache.
        String toPath = cache.createFileName(fromUri);
        cache.setPath(fromUri, toPath);

        Intent intent = new Intent(this, FileDownloader.class);

        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, cache.getPath(fromUri));
        intent.putExtra("com.melnetra.radio1059sunnyfmorlando.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoPlay);
        intent.putExtra(AudioCacheService.EXTRA_OVERWRITE, false);

        ArrayList<String> privateMimeTypesList = new ArrayList<String>();
        privateMimeTypesList.add("text/html");

        intent.putStringArrayListExtra(
                "com.melnetra.radio1059sunnyfmorlando.extra.UNACCEPTABLE_MIME_TYPES", privateMimeTypesList);

        startService(intent);

        return true;
    }

    /**
     * Only a download in the DOWNLOADING state is sent a CANCEL command. The result comes back as
     * the downloader's CANCELLED broadcast, which sets the item's status.
     */
    public final void cancelDownload(String fromUri) {

        if (cache == null || fromUri == null || fromUri.length() == 0) {
            return;
        }

        CacheItem.Status status = cache.getStatus(fromUri);

        if (status == CacheItem.Status.QUEUED) {

        } else if (status == CacheItem.Status.DOWNLOADING) {

            Intent intent = new Intent("com.melnetra.radio1059sunnyfmorlando.FileDownloader.action.CANCEL",
                    null, this.getApplicationContext(), FileDownloader.class);

            intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);

            startService(intent);
        }
    }

    /**
     * Returns false for a null cache, an empty URI, no network, or no cached file. It returns true
     * once deletion has been started, or when there is no path or no file to delete.
     */
    public final boolean deleteCachedFile(String fromUri) {

        if (cache == null || fromUri == null || fromUri.length() == 0) {
            return false;
        }

        if (!ConnectivityUtil.isAvailable()) {
            return false;
        }

        if (!cache.hasCachedFile(fromUri)) {
            return false;
        }

        final String toPath = cache.getPath(fromUri);

        // An item with no stored path counts as deleted and is left unchanged.
        if (toPath == null || toPath.length() == 0) {
            return true;
        }

        // An existing file is deleted asynchronously and the item is updated in the callback. A
        // file already missing from disk is reset at once to not downloaded and READY.
        if (new File(toPath).exists()) {

            FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {

                @Override
                public void onDeleteFinished(boolean succeeded) {
                    // On success the item is marked not downloaded and READY, and DELETED is sent
                    // with the URI and path. On failure, an ERROR broadcast carries a localized
                    // message naming the path.
                    if (succeeded) {
                        cache.setDownloaded(fromUri, false);
                        cache.setStatus(fromUri, CacheItem.Status.READY);

                        Intent broadcast = new Intent();
                        broadcast.setAction(AUDIO_CACHE_BROADCAST.DELETED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
                        broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
                        AudioCacheService.this.sendBroadcast(broadcast);
                    } else {
                        String message = AudioCacheService.this.getString(R.string.unable_to_delete_file, toPath);

                        Intent broadcast = new Intent();
                        broadcast.setAction(AUDIO_CACHE_BROADCAST.ERROR);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
                        broadcast.putExtra(AudioCacheService.EXTRA_FILE, fromUri);
                        AudioCacheService.this.sendBroadcast(broadcast);
                    }
                }
            }
            );

            // The task is started here and the callback runs once it finishes, so this method
            // returns before the outcome is known.
            deleteTask.execute(new String[]{toPath});

        } else {
            cache.setDownloaded(fromUri, false);
            cache.setStatus(fromUri, CacheItem.Status.READY);
        }

        return true;
    }

    /**
     * Generic error broadcast with an empty EXTRA_FILE and no EXTRA_ERROR_MESSAGE, used when no
     * detail is available.
     */
    final void sendErrorBroadcast() {

        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST.ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILE, "");
        AudioCacheService.this.sendBroadcast(intent);
    }

    // Sends a status changed notification to the parent.
    final void sendStatusBroadcast(String filename, CacheItem.Status status) {

        // The status travels as the enum constant's name, so a receiver can turn it back with
        // CacheItem.Status.valueOf.
        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST.STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_STATUS, status.name());
        intent.putExtra(AudioCacheService.EXTRA_FILE, filename);
        AudioCacheService.this.sendBroadcast(intent);
    }

    /**
     * Reports a cancelled save or load under its filename, using the same action for both.
     */
    final void sendCancelledBroadcast(String filename) {

        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST.CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        AudioCacheService.this.sendBroadcast(intent);
    }

    /**
     * Command actions understood by onStartCommand.
     */
    public interface AUDIO_CACHE_ACTION {

        static final String START = "com.melnetra.radio1059sunnyfmorlando.AudioCache.action.START";
        static final String SAVE_CACHE = "com.melnetra.radio1059sunnyfmorlando.AudioCache.action.SAVE_CACHE";
        static final String LOAD_CACHE = "com.melnetra.radio1059sunnyfmorlando.AudioCache.action.LOAD_CACHE";
        static final String SET_ITEM = "com.melnetra.radio1059sunnyfmorlando.AudioCache.action.SET_ITEM";
        static final String DOWNLOAD = "com.melnetra.radio1059sunnyfmorlando.AudioCache.action.DOWNLOAD";
        static final String DELETE = "com.melnetra.radio1059sunnyfmorlando.AudioCache.action.DELETE";
    }

    /**
     * Actions of the broadcasts this service sends. Each one also carries CATEGORY_DEFAULT.
     */
    public interface AUDIO_CACHE_BROADCAST {

        static final String STATUS_CHANGE = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.STATUS_CHANGE";
        static final String ERROR = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.ERROR";
        static final String ALREADY_IN_CACHE = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.ALREADY_IN_CACHE";
        static final String DOWNLOADING = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.DOWNLOADING";
        static final String DOWNLOADED = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.DOWNLOADED";
        static final String DELETED = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.DELETED";
        static final String SAVED = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.SAVED";
        static final String LOADED = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.LOADED";
        static final String CANCELLED = "com.melnetra.radio1059sunnyfmorlando.AudioCache.broadcast.CANCELLED";
    }

    /**
     * The extra keys below are shared by incoming commands, the helper services' intents and
     * broadcasts, and this service's own broadcasts.
     */
    public static final String EXTRA_ERROR_MESSAGE
            = "com.melnetra.radio1059sunnyfmorlando.extra.ERROR_MESSAGE";

    public static final String EXTRA_STATUS
            = "com.melnetra.radio1059sunnyfmorlando.extra.STATUS";

    /**
     * Read only from DOWNLOAD commands and always sent as false to the downloader, so it has
     * private visibility.
     */
    private static final String EXTRA_OVERWRITE
            = "com.melnetra.radio1059sunnyfmorlando.extra.OVERWRITE";

    public static final String EXTRA_FILENAME
            = "com.melnetra.radio1059sunnyfmorlando.extra.FILENAME";

    public static final String EXTRA_AUDIO_CACHE
            = "com.melnetra.radio1059sunnyfmorlando.extra.AUDIO_CACHE";

    /**
     * Holds the source URI in status and error broadcasts, or the empty string in the generic
     * error broadcast.
     */
    public static final String EXTRA_FILE
            = "com.melnetra.radio1059sunnyfmorlando.extra.FILE";

    public static final String EXTRA_FROM_URI
            = "com.melnetra.radio1059sunnyfmorlando.extra.FROM_URI";

    public static final String EXTRA_TO_PATH
            = "com.melnetra.radio1059sunnyfmorlando.extra.TO_PATH";

    public static final String EXTRA_AUTOPLAY
            = "com.melnetra.radio1059sunnyfmorlando.extra.AUTOPLAY";
}
