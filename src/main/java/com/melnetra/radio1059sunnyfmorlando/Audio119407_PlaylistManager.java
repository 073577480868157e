/*
 * Loads, expands and saves a Playlist on an IntentService worker thread and reports each outcome
 * by broadcast. onHandleIntent takes one intent at a time. LOAD reads a file into the static
 * currentPlaylist. EXPAND builds a new playlist from string-array resources, reusing the current
 * playlist's metadata, and may save it. SAVE writes the current playlist to a file. Every step
 * records a PlaylistStatus in a field and in private SharedPreferences, which the static queries
 * read. CANCEL is acted on in onStartCommand on the main thread, where it flags the loader and
 * expander as cancelled.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio119407_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a service instance; callers read it through getCurrentPlaylist. It is
     * replaced only after a successful load or expansion, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * Nothing here resets it, so later LOAD or EXPAND intents in the same instance report
     * cancellation.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the status last written by updateStatus; error broadcasts send its name.
     */
    private volatile PlaylistStatus status;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audio119407_PlaylistManager() {
        super("Audio119407_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns a playlist only when loading succeeds and the file is fresh enough; otherwise it
     * returns null and the status gives the reason. A cancelled or failed loader returns null
     * without changing the status, so LOADING stays set.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist loaded = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                long time = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    loaded = null;
                } else {
                    // Age is measured from the time taken before loading, and a max age of 0 or
                    // less turns the check off. A timestamp in the future counts as stale, and so
                    // does a file stamped 25 hours earlier under the default one-day limit.
                    long age = time - this.loader.timestamp;
                    if (max_age_millisecs > 0 && (age < 0 || age > max_age_millisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        loaded = this.loader.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Returns the status persisted by updateStatus, or UNKNOWN if none is stored. Enum valueOf
     * throws IllegalArgumentException for a string that names no constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            ret = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null filename and an empty filename each give ERROR_SAVING and an error
     * broadcast. A successful save broadcasts PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else if ("".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory("android.intent.category.DEFAULT");
                broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit() writes synchronously, so the stored status is in place before any broadcast that
     * follows.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences preferences = getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name always goes into the broadcast so receivers can tell the failures apart;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String expanded_playlist_id) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
        }
        if (expanded_playlist_id != null) {
            broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", expanded_playlist_id);
        }
        sendBroadcast(broadcast);
    }

    /**
     * These checks read the persisted status rather than the field, so they need no reference to
     * the running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus stored = getStoredStatus(contextWrapper);
        return stored == PlaylistStatus.LOADING || stored == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus stored = getStoredStatus(contextWrapper);
        return stored == PlaylistStatus.SAVING || stored == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A loader is marked cancelled only when it is still pending or running and no save is
        // under way. A pending or running expander is cancelled in the same way.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isPending() && !this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (!(this.expander == null || (!this.expander.isPending() && !this.expander.isRunning()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        if (intent != null) {
            String action = intent.getAction();
            if ("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
                // The default maximum age is one day (86400000 ms).
                long max_age_millisecs = intent.getLongExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loaded = loadPlaylist(filename, max_age_millisecs);
                // Cancellation is checked after loading returns, so a cancel during loading gives
                // CANCELLED_LOADING even if a playlist was read. A stale or missing file gives
                // PLAYLIST_NOT_LOADED carrying its status, not an error broadcast.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loaded != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    // currentPlaylist is set before the broadcast, so receivers can read it
                    // through getCurrentPlaylist.
                    currentPlaylist = loaded;
                    broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", this.status.name());
                    broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
            } else if ("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // The current playlist is the parent; without one, expansion fails at once.
                Playlist parentPlaylist = currentPlaylist;
                if (parentPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String parentPlaylistId = parentPlaylist.id;
                // Resource ids default to 0, and getStringArray throws Resources.NotFoundException
                // for an id that does not exist.
                int filenames_res_id = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID", 0);
                int titles_res_id = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptions_res_id = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int track_types_res_id = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
                // An empty filename turns saving off. A null filename still reads the flag, and
                // savePlaylist then fails with ERROR_SAVING.
                boolean save_after_expanding = "".equals(filename) ? false : intent.getBooleanExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                if (this.cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, parentPlaylist.id);
                    playlist = null;
                    return;
                } else if (parentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources == null) {
                        playlist = null;
                    } else {
                        this.expander = new Playlist.PlaylistExpander(parentPlaylist.id, parentPlaylist.name);
                        if (this.expander == null) {
                            playlist = null;
                        } else {
                            String[] filenames = resources.getStringArray(filenames_res_id);
                            String[] titles = resources.getStringArray(titles_res_id);
                            String[] descriptions = resources.getStringArray(descriptions_res_id);
                            String[] trackTypes = resources.getStringArray(track_types_res_id);
                            // The expanded playlist takes the parent's description, cover art,
                            // author and category; id and name went to the constructor.
                            this.expander.description = parentPlaylist.description;
                            this.expander.coverArt = parentPlaylist.coverArt;
                            this.expander.author = parentPlaylist.author;
                            this.expander.category = parentPlaylist.category;
                            playlist = this.expander.expand(filenames, titles, descriptions, trackTypes).getPlaylist();
                        }
                    }
                }
                if (this.expander != null && this.expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, parentPlaylistId);
                } else if (playlist != null) {
                    updateStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        // Replacing currentPlaylist makes the expanded list the parent of any
                        // later EXPAND and the target of SAVE.
                        currentPlaylist = playlist;
                        broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        sendBroadcast(broadcast);
                    }
                    // Saving follows the EXPANDED broadcast, so receivers get that first and then
                    // SAVED or an error.
                    if (save_after_expanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, parentPlaylistId);
                }
            } else if ("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.action.SAVE".equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; when it is null the result is
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME"));
            } else {
                "com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so CANCEL takes effect while the worker may
     * still be busy with an earlier intent. The CANCEL intent is still passed to super, and
     * onHandleIntent then does nothing with it. stopSelf() leads to onDestroy, which cancels any
     * remaining loader or expander work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
