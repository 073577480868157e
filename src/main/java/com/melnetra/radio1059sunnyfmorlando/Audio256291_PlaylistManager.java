/*
 * Runs playlist work in the background: loading a saved playlist, expanding it from string-array
 * resources, and saving it, one queued Intent at a time on the IntentService worker thread. Each
 * step records a PlaylistStatus both in a field and in SharedPreferences, so other components can
 * poll it through the static helpers, and announces the outcome by broadcast. The static
 * loadedPlaylist links the actions: LOAD fills it, EXPAND reads and replaces it, and SAVE writes
 * it out. A CANCEL Intent is handled in onStartCommand on the main thread, flagging the loader or
 * expander that the worker thread is currently using.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.melnetra.radio1059sunnyfmorlando.Playlist.PlaylistExpander;
import com.melnetra.radio1059sunnyfmorlando.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio256291_PlaylistManager extends IntentService {
    // Actions you can ask this class to handle via Intent
    private static final String ACTION_LOAD = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.action.CANCEL";
    // Strings for Intent extras
    public static final String EXTRA_FILENAME = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME";
    /**
     * Maximum age of the saved playlist in milliseconds; zero or a negative value accepts a
     * playlist of any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * These four IDs name string arrays read by getResources().getStringArray during EXPAND, one
     * array each for files, titles, descriptions and track types.
     */
    public static final String EXTRA_FILES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; the playlist is then written
     * after the expanded broadcast.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries the PlaylistStatus name with error and not-loaded broadcasts, so receivers can tell
     * NOT_FOUND, STALE and failures apart.
     */
    public static final String EXTRA_STATUS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS";
    // These are broadcast by PlaylistManager. Filter your broadcast receiver to listen for them
    public static final String BROADCAST_PLAYLIST_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager.broadcast.ERROR";
    /**
     * Name of the private SharedPreferences file whose "STATUS" key holds the last status written
     * by setStatus.
     */
    private static final String PREF_SERVICE_STATUS_NAME = "com.melnetra.radio1059sunnyfmorlando.Audio256291.PlaylistManager";
    /**
     * Set only by a cancel request; nothing here clears it, so any later LOAD or EXPAND handled by
     * the same service instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because the worker thread assigns loader and expander while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status;
    private final static String LOG_TAG = "Audio256291_PlaylistManager";
    /**
     * The name passed to super names the worker thread; the in-memory status starts as UNKNOWN,
     * while the stored status keeps whatever was last committed.
     */
    public Audio256291_PlaylistManager() {
        super(LOG_TAG);
        status = PlaylistStatus.UNKNOWN;
    }
    // The status is kept in SharedPreferences so that other components can read it
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(
                 PREF_SERVICE_STATUS_NAME, MODE_PRIVATE);
        if(settings != null && settings.contains("STATUS")) {
            result = PlaylistStatus.valueOf(settings.getString("STATUS",
                     PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Uses commit, which writes synchronously, so a receiver that calls getStatus after the
     * following broadcast sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences settings = getSharedPreferences(PREF_SERVICE_STATUS_NAME, MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }
    /**
     * Reports the current status field, so callers set the failure status first; filename and
     * playlist ID are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if(playlistID != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        sendBroadcast(broadcastIntent);
    }
    /**
     * Static so the playlist outlives a single service instance and can be read by other
     * components through getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;
    static Playlist getLoadedPlaylist() { return loadedPlaylist; }
    static void setLoadedPlaylist(Playlist pl) { loadedPlaylist = pl; };
    /**
     * Returns the playlist only when the load succeeded and its age passes the check; otherwise
     * returns null with status STALE, NOT_FOUND or ERROR_LOADING. If the loader reports cancelled
     * or failed without throwing, the status stays as the caller set it (LOADING). Example: maxAge
     * 86400000 and a saved timestamp two hours old gives 7200000, which is within the limit, so
     * FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        loader = new PlaylistLoader();
        if(loader != null) {
            try {
                // The time is taken before loading, so the duration of the read does not add to
                // the playlist's age.
                long milliSecsNow = System.currentTimeMillis();
                loader.load(this, filename);
                if(!loader.isCancelled() &&
                    !loader.hasFailed()) {
                    long millisecsPlaylist = milliSecsNow - loader.timestamp;
                    // A timestamp later than now gives a negative age and is treated as STALE
                    // unless the age check is disabled.
                    if(maxAgeMillisecs <= 0 || (millisecsPlaylist >= 0 &&
                            millisecsPlaylist <= maxAgeMillisecs)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE); // saved playlist too old
                    }
                }
            }
            catch(FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    /**
     * Requires a non-null playlist and a non-empty filename; success sets SAVED and broadcasts,
     * and every other path falls through to ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if(pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing loader means a cancel request now reaches this save, although onDestroy
            // leaves it alone while the status is SAVING.
            loader = new PlaylistLoader(pl);
            if(loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here keeps a successful save from reaching the error reporting
                    // below.
                    return;
                }
                catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING); // no playlist, no filename or the write failed
        broadcastError(filename, null);
    }
       @Override
    public void onCreate() {
        super.onCreate();
   }
    @Override
    public void onDestroy() {
        // Cancel a running loader, but not while it is saving a playlist
            if(status != PlaylistStatus.SAVING && loader != null &&
            (loader.isRunning() || loader.isPending())) {
            // The loader is stopped by writing its state field directly, the same way
            // onStartCommand does.
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {
                // Stored before reading extras, so isLoadingOrExpanding is already true while the
                // file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                 86400000L); // one day
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after the load returns; an expander left over from
                    // an earlier EXPAND that was cancelled also counts.
                    if( cancelled == true ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled()) )  {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // A null result is reported as not loaded rather than as an error, with
                        // the status explaining why.
                        if(playlist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so a receiver calling getLoadedPlaylist
                            // finds the new playlist.
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }

                        else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist from an earlier LOAD or setLoadedPlaylist; without one
                // it ends in ERROR_EXPANDING with no ID.
                Playlist playlist = loadedPlaylist;
                String playlistID = null;
                if(playlist != null) {
                    playlistID = playlist.id;
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename is null, not "", so it passes this test; with the flag
                    // set, savePlaylist then rejects the null name and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before this point stops the work before any resources are
                    // read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                        playlist = null;
                        return;
                    } else if(playlist != null) {
                        // Without Resources the playlist becomes null and the request ends in
                        // ERROR_EXPANDING below.
                        Resources res = getResources();
                        if(res != null) {
                          expander = new PlaylistExpander(playlist.id, playlist.name);
                          if(expander != null) {
                            // Each ID must name an existing string-array resource; the default 0
                            // names none, and getStringArray then throws
                            // Resources.NotFoundException.
                            String[] resourceFiles = res.getStringArray(filesResID);
                            String[] titles = res.getStringArray(titlesResID);
                            String[] descriptions = res.getStringArray(descriptionsResID);
                            String[] trackTypes = res.getStringArray(trackTypesResID);
                            // The expander was built with only the ID and name, so the remaining
                            // metadata is copied across before expanding.
                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.genre = playlist.genre;
                            expander.language = playlist.language;
                            playlist = expander.expand(resourceFiles, titles, descriptions,
                                    trackTypes).getPlaylist();
                          }
                        }
                        else {
                            playlist = null;
                        }
                    }
                    // A cancel that arrives during expand takes precedence over any result it
                    // produced.
                    if((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else {
                        if(playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if(playlist != null) {

                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the loaded one, so a later SAVE
                                // writes the expanded version.
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                sendBroadcast(broadcastIntent);
                            }
                           // Saving happens after the expanded broadcast, so receivers see
                           // EXPANDED first and then SAVING followed by SAVED or ERROR_SAVING.
                           if(saveAfterExpanding == true) savePlaylist(playlist, filename);
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist checks the playlist and filename itself, so a SAVE before any LOAD
                // reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if(ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }
    // A cancel request is handled here, before it is queued behind the running work
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the Intent arrives, so it can flag the loader or
        // expander the worker thread is using at that moment.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(loader != null) {
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel Intent is still passed to super, which queues it for onHandleIntent, where
        // the CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
