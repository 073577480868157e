/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast. The last loaded or expanded playlist is held in a
 * static field that other code reads and replaces through the static accessors, and save requests
 * read it too. Each step writes a PlaylistStatus into a private SharedPreferences file, so the
 * static status checks work without a service instance. Cancel requests are handled at once in
 * onStartCommand on the main thread. They mark the running loader or expander as cancelled, and
 * the worker checks those flags once its step returns.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio119729_PlaylistManager extends IntentService {
    /**
     * Action strings pick the branch taken in onHandleIntent; ACTION_CANCEL is also acted on
     * earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.action.CANCEL";

    /**
     * Keys read from incoming request intents; FILENAME, STATUS and PLAYLIST_ID are also written
     * onto the outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLI_SECS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_TITLES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT; ERROR carries the status name plus
     * whichever of filename and playlist id is known.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager.broadcast.ERROR";

    /**
     * Name of the private preferences file that holds the status, and the key under which the
     * status name is stored.
     */
    private static final String STATUS_SETTINGS = "com.melnetra.radio1059sunnyfmorlando.Audio119729.PlaylistManager";
    private static final String STATUS = "STATUS";


    /**
     * The name passed to super names the worker thread that IntentService runs onHandleIntent on.
     */
    public Audio119729_PlaylistManager() {
        super("Audio119729_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio119729_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Replaced only after a successful load or expansion, so a failed request leaves the previous
     * playlist in place for later expand and save requests.
     */
    private static Playlist currentPlaylist = null;

    /*
     Instance variables
     */

    private volatile Playlist.PlaylistLoader loader;
    /**
     * The loader and expander are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy, which is why both fields are volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request and never cleared, so after it every later load in this instance
     * ends as CANCELLED_LOADING and every expansion as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status; setStatus also persists it for the static getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // One day by default.
                final long maxAgeMillis = intent.getLongExtra
                        (EXTRA_MAX_AGE_MILLI_SECS, 86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading finishes, so any of the three cancel signals outranks
                    // a successfully loaded playlist.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // We've been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Playlist was loaded. Broadcast status.
                        final Intent statusIntent = new Intent();
                        statusIntent.setAction(ACTION_PLAYLIST_LOADED);
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so receivers that call getCurrentPlaylist
                        // see the new playlist; the status stays FRESH as loadPlaylist left it.
                        currentPlaylist = playlist;
                        statusIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(statusIntent);
                    } else {
                        // Couldn't load the playlist.
                        final Intent failIntent = new Intent();
                        failIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        failIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
                        // when the loader reports failure without throwing.
                        failIntent.putExtra(EXTRA_STATUS, status.name());
                        failIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(failIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Get the current playlist.
                final Playlist playlist = currentPlaylist;
                final String playlistId;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each id defaults to 0 when its extra is absent, and Resources.getStringArray
                    // throws NotFoundException for an id that does not exist, so all four arrays
                    // must be supplied.
                    final int fileNamesRsrcId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesRsrcId = intent
                            .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsRsrcId = intent
                            .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesRsrcId = intent
                            .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // With the save flag set, an empty filename turns saving off, while a null
                    // filename still turns it on, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !("".equals(filename)) && intent.getBooleanExtra
                                    (EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Get the local playlist.
                    final Playlist expandedPlaylist = expandPlaylist(playlist, fileNamesRsrcId, titlesRsrcId,
                            descriptionsRsrcId, trackTypesRsrcId);
                    // expandPlaylist has already reported a cancel that came before the expansion.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        return;
                    }

                    // A cancel that arrived while the expander was running is caught here, after
                    // expand has returned.
                    if (expander != null && expander.isCancelled()) {
                        // We've been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (expandedPlaylist != null) {
                        // We have the local playlist. Broadcast status.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent statusIntent = new Intent();
                            statusIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            statusIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            sendBroadcast(statusIntent);
                        }
                        // Saving runs on the same worker thread before the next queued request,
                        // moving the status from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            // User wants us to save the expanded playlist, so save it.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Couldn't load the local playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // We don't have a current playlist, so there's nothing to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Get filename.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever currentPlaylist holds at this point; with no playlist yet, the
                // result is ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a load in process if one is in process.
     */
    @Override
    public void onDestroy() {
        // Attempt to cancel the loader if the playlist is not being saved.
        if (status != PlaylistStatus.SAVING) {
            // Skipped while saving because the loader field then holds the loader doing the save,
            // and cancelling it could cut the write short.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                // The loader is cancelled by setting its state, while the expander has its own
                // cancel method.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles a cancel request right away, before the queued intents are worked off.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the running job
        // instead of waiting behind it.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                // If a loader process is running, attempt to cancel it.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                // If an expander process is running, attempt to cancel it.
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service
                stopSelf();
            }
        }
        // The cancel intent is still queued here, and onHandleIntent later takes no action on it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends ACTION_ERROR with the current status name, so setStatus must run first for receivers
     * to see the failing state.
     */
    private void broadcastError(String filename, String playlistId) {
        // We weren't successful. Broadcast an error.
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads the persisted status rather than an instance field, so callers need only a
     * ContextWrapper and see the last status written.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds the expander from the current playlist's id, source and URLs, then feeds it the four
     * string arrays and returns the playlist it produces.
     */
    private Playlist expandPlaylist
            (Playlist playlist, int fileNamesRsrcId,
             int titlesRsrcId, int descriptionsRsrcId, int trackTypesRsrcId) {
        Playlist expandedPlaylist = null;
        // Reports the cancel itself and returns null, which onHandleIntent detects through the
        // CANCELLED_EXPANDING status.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
        } else if (playlist != null) {
            final Resources resources = getResources();
            if (resources != null) {
                // Assigned to the field before expanding so a cancel request or onDestroy can
                // reach it while expand runs.
                expander = new Playlist.PlaylistExpander(playlist.id, playlist.source);
                if (expander != null) {
                    final String[] fileNames = resources.getStringArray(fileNamesRsrcId);
                    final String[] titles = resources.getStringArray(titlesRsrcId);
                    final String[] descriptions = resources.getStringArray(descriptionsRsrcId);
                    final String[] trackTypes = resources.getStringArray(trackTypesRsrcId);

                    // Copy the base URL.
                    expander.baseUrl = playlist.baseUrl;

                    // Copy the name.
                    expander.name = playlist.name;

                    // Copy the type.
                    expander.type = playlist.type;

                    // The destination base URL is copied with the base URL, name and type so the
                    // expanded playlist keeps them.
                    expander.dstBaseUrl = playlist.dstBaseUrl;

                    // Expand the playlist.
                    expandedPlaylist = expander.expand
                            (fileNames, titles, descriptions, trackTypes).getPlaylist();
                }
            }
        }
        return expandedPlaylist;
    }

    /**
     * Returns the playlist only when it is FRESH; a stale, missing, failed or cancelled load
     * returns null, with the status telling which.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;

        // Load the playlist.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the time spent loading is not counted in the age.
                final long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    final long playlistTimestamp = loader.timestamp;
                    // With the one-day default of 86400000 ms, a file stamped two days ago has an
                    // age of 172800000 and is STALE, and a timestamp in the future gives a
                    // negative age and is also STALE.
                    final long playlistAgeMS = currentTimeMillis - playlistTimestamp;
                    // Check file age. A max age of zero or less ignores the age.
                    if (maxAgeMillis > 0 && (playlistAgeMS < 0 || playlistAgeMS > maxAgeMillis)) {
                        // File is too old.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // File is current enough.
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                // FileNotFoundException is caught first because it is a subclass of IOException;
                // it maps to NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * A save needs both a playlist and a non-empty filename; on success it broadcasts
     * PLAYLIST_SAVED, otherwise it broadcasts an error with ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // We are missing the playlist or the filename.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Create a new playlist loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                // No loader, nothing to save with.
            } else {
                // SAVED is set only after save returns, so an IOException leaves the status at
                // ERROR_SAVING instead.
                try {
                    // Save the playlist.
                    loader.save(this, filename);
                    // Broadcast status.
                    setStatus(PlaylistStatus.SAVED);

                    // Create the playlist saved intent.
                    final Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);

                    // Broadcast the playlist saved intent.
                    sendBroadcast(intent);
                } catch (IOException ioException) {
                    // Unable to save the playlist.
                    ioException.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Defaults to UNKNOWN when the key was never written; valueOf works because setStatus stores
     * only enum names.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(STATUS_SETTINGS,
                Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS)) {
            status = PlaylistStatus.valueOf
                    (preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Writes both the field and the preferences, so the worker's view and the static checks agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences preferences = getSharedPreferences(STATUS_SETTINGS,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                // commit writes synchronously, so a getStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }
}
