/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts that carry the filename or playlist id. Each step
 * records a PlaylistStatus in an instance field and in private shared preferences. Other
 * components poll the stored copy through the static getStatus helpers, while error and not-loaded
 * broadcasts read the field. A successful load or expansion replaces the static current playlist,
 * which an expansion takes as input and a plain save writes out. Cancel intents are caught in
 * onStartCommand on the main thread and flag the running loader or expander, which the worker
 * checks after each step.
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

public class Audio119887_PlaylistManager extends IntentService {
    // Values for the action in the intent sent to this class
    private static final String ACTION_LOAD = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.action.CANCEL";

    // Values for information inside the intent sent to this class
    private static final String EXTRA_FILENAME = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Shared preferences and extras that include the status of PlaylistManager
    private static final String PREF = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final String EXTRA_STATUS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS";

    // Values for broadcasts sent by this class
    private static final String BROADCAST_PLAYLIST_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.melnetra.radio1059sunnyfmorlando.Audio119887.PlaylistManager.broadcast.ERROR";

    // Value for extras included in broadcasts sent by this class
    private static final String EXTRA_PLAYLIST_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID";

    // MaxAge values in milliseconds
    private static final long DAY = (24 * 60 * 60 * 1000); // 1 day in milliseconds

    // Currently loaded playlist
    private static Playlist currentPlaylist = null;    // Once the playlist is loaded or expanded, store it here
    // so it can be accessed by other activities.

    // Keep track of cancelling the loading or expanding of a playlist
    private volatile Playlist.PlaylistLoader playlistFile = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes these fields on the worker thread; playlistFile holds the loader of the latest load
     * or save.
     */
    private volatile boolean cancelled = false;
    private volatile Playlist.PlaylistExpander playlistExpander = null;

    /**
     * Mirrors the last value passed to setStatus; broadcasts read this field, while other
     * components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio119887_PlaylistManager() {
        super("Audio119887_PlaylistManager");
    }

    /**
     * Static, so the playlist outlives a single service instance; expand and save requests read
     * it, and successful loads and expansions replace it before broadcasting.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as both loading and saving, so isLoading and isSaving are both true
        // during an expansion.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the persisted status and returns UNKNOWN when none is stored; Enum.valueOf throws
     * IllegalArgumentException if the stored string names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = contextWrapper.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        if (pref != null) {
            if (pref.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here, so they take effect while another intent
        // is still being handled on the worker thread.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            // Nothing in this class clears the flag, so later load and expand intents handled by
            // this same instance also report cancellation.
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            // Once the service stops, onDestroy cancels any loader or expander still pending or
            // running.
            stopSelf();
        }

        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {    // Don't interrupt a playlist that is being saved
            if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the status, unlike the loader above.
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so pollers see it while the file is read; loadPlaylist
                // then replaces it with FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leaves it on
                // a silent failure.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the age limit is DAY, 86,400,000 ms.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY);

                // A null or empty filename skips loading and reports ERROR_LOADING.
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Cancellation from any source wins over the load result, so a playlist read
                    // before the cancel arrived is discarded.
                    if (!cancelled && ((playlistFile == null) || !playlistFile.isCancelled()) && ((playlistExpander == null) || !playlistExpander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before sending so receivers calling getCurrentPlaylist get the
                            // new playlist.
                            currentPlaylist = loadedPlaylist;

                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status tells receivers why no playlist came back: STALE,
                            // NOT_FOUND, ERROR_LOADING, or still LOADING when the loader failed
                            // without throwing.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);

                // Local snapshot of the static field, so the whole expansion works on one playlist
                // even if setCurrentPlaylist is called meanwhile.
                Playlist currentPlaylist = Audio119887_PlaylistManager.currentPlaylist;

                if (null != currentPlaylist) {
                    String id = currentPlaylist.id;
                    // The ids default to 0, which getStringArray rejects with
                    // Resources.NotFoundException, so callers must supply all four arrays.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still yields true here when the flag is set; savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before expansion began aborts with CANCELLED_EXPANDING
                    // and the current playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (null != currentPlaylist) {
                        Resources resources = getResources();

                        if (null != resources) {
                            // Stored in the field before expanding so a cancel from onStartCommand
                            // or onDestroy can reach it; the constructor takes only id and title,
                            // so the other metadata is copied below.
                            playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (null != playlistExpander) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.creator = currentPlaylist.creator;
                                playlistExpander.annotation = currentPlaylist.annotation;
                                playlistExpander.info = currentPlaylist.info;
                                playlistExpander.image = currentPlaylist.image;

                                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }

                    // A cancelled expander wins even if it returned a playlist.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            Audio119887_PlaylistManager.currentPlaylist = expandedPlaylist;

                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            sendBroadcast(broadcast);
                        }

                        // The status then moves from EXPANDED to SAVING and then SAVED or
                        // ERROR_SAVING, with a second broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current; with none set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Reads the status field, so callers must call setStatus first; filename and id are attached
     * only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcast);
    }

    /**
     * Rejects a null playlist or a null or empty filename. The new loader goes into playlistFile,
     * and onDestroy leaves it running while status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (null != playlistFile) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    // On any IOException the status becomes ERROR_SAVING and the error broadcast
                    // carries the filename.
                    e.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns the playlist only when the file loads and is young enough; otherwise returns null
     * and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        playlistFile = new Playlist.PlaylistLoader();
        if (null != playlistFile) {
            try {
                // Taken before load, so time spent reading does not add to the age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // If the loader was cancelled or failed without throwing, the status stays as the
                // caller set it and null is returned.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long ageMilliSecs = now - playlistFile.timestamp;

                    // A limit of 0 or less accepts any age. With DAY and a file stamped 90,000,000
                    // ms ago, the age exceeds 86,400,000, so the status is STALE and null is
                    // returned; a timestamp later than now gives a negative age, also STALE.
                    if ((maxAgeMilliSecs <= 0) || ((ageMilliSecs >= 0) && (ageMilliSecs <= maxAgeMilliSecs))) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }

                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * The field is set first, then persisted; commit writes synchronously, so a getStatus call
     * after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            if (edit != null) {
                edit.putString(PREF_STATUS, status.name());
                edit.commit();
            }
        }
    }
}
