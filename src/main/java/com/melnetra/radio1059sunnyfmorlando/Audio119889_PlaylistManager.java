package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>Loads, expands and saves Playlists in the background.</p>
 * 
 */
public class Audio119889_PlaylistManager extends IntentService {

    /**
     * Status is persisted under this preferences file so other components can read it through
     * getStatus without holding a reference to the service.
     */
    private static final String PREFS_NAME = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager";
    private static final String STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.action.CANCEL";

    private static final String ACTION_PLAYLIST_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.melnetra.radio1059sunnyfmorlando.Audio119889.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Default maximum age of a stored playlist: 24 hours.
     */
    private static final long default_maxAgeMS = 86400000L;

    /**
     * The pre-existing Playlist to expand or resave in a new format.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The status of the most-recent action. Default is unknown. Status can also be retrieved from SharedPreferences so other objects can check the current status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader used for the most recent load or save.
     * 
     * @see #onDestroy()
     * @see #loadPlaylist(String, long)
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * The expander used for the most recent expansion.
     * 
     * @see #onDestroy()
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Whether an outstanding load/import/expansion was stopped before it finished naturally.
     */
    private volatile boolean cancelled;
    
    /**
     * Creates the service and names its worker thread.
     */
    public Audio119889_PlaylistManager() {
        // IntentService runs onHandleIntent for queued intents one at a time on a single worker
        // thread with this name.
        super("Audio119889_PlaylistManager");
    }

    /**
     * <p>Returns the last Playlist handled by the <code>PlaylistManager</code>.</p>
     * 
     * @return The last Playlist handled by the <code>PlaylistManager</code>.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * <p>Gets the last-known status of this <code>PlaylistManager</code> asynchronously called to perform a task (e.g., load/import a Playlist to open, update/save a Playlist, etc.)</p>
     * 
     * @param context Context in which this <code>PlaylistManager</code> is running.
     * @return The last-known status of this <code>PlaylistManager</code>.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key or missing preferences file gives UNKNOWN.
        if(null == prefs || !prefs.contains(STATUS))
            return status;
        
        // setStatus stores the enum's name(), which valueOf maps back; any other stored string
        // would make valueOf throw IllegalArgumentException.
        status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        
        return status;
    }

    /**
     * <p>Helper method to load/import a Playlist. Deserializes a Playlist from a file.</p>
     * 
     * @param source File containing a serialized Playlist object.
     * @param maxAge Maximum number of milliseconds the stored playlist is considered fresh; zero or less disables the check.
     * @return Returns the deserialized Playlist, or null.
     */
    private Playlist loadPlaylist(String source, long maxAge) {
        Playlist playlist = null;
        // Stored in the field so onStartCommand and onDestroy, which run on the main thread, can
        // mark it cancelled while load() runs here.
        playlistStore = new Playlist.PlaylistLoader();
        if(null == playlistStore)
            return playlist;

        try {
            // The clock is read before load(), so age is measured from when the load started.
            // Example: maxAge 86,400,000 and a timestamp 25 hours old gives 90,000,000, which is
            // more than maxAge, so the status is STALE and null is returned.
            long last = System.currentTimeMillis();
            playlistStore.load(this, source);
            // A cancelled or failed load without an exception returns null and leaves the status
            // as it was.
            if(!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                last -= playlistStore.timestamp;
                
                // A negative age means the timestamp is later than the clock. It is treated as
                // stale unless maxAge is zero or less.
                if(maxAge > 0
                        && (last < 0 || last > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only a fresh load yields a playlist. A stale one is read but discarded.
                    playlist = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return playlist;
    }
    
    /**
     * <p>Sets the currently-loaded Playlist.</p>
     * 
     * @param playlist The currently-loaded Playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio119889_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * <p>Helper method to save/export a Playlist. Serializes a Playlist to a file.</p>
     * 
     * @param playlist The Playlist to save.
     * @param destination File where the serialized Playlist object will be saved.
     */
    private void savePlaylist(Playlist playlist, String destination) {
        // A null or empty destination is reported as ERROR_SAVING. A null destination is sent
        // without a filename extra.
        if(null == playlist ||
                null == destination || "".equals(destination)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(destination, null);
            return;
        }
        
        // SAVING is set before the save starts, so onDestroy leaves this loader running and the
        // save can finish.
        setStatus(PlaylistStatus.SAVING);
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if(null == playlistStore) {
            return;
        }
        
        try {
            playlistStore.save(this, destination);
            // SAVED is committed before the broadcast, so receivers calling getStatus see the
            // final state.
            setStatus(PlaylistStatus.SAVED);
            
            Intent playlistSaved = new Intent();
            playlistSaved.setAction(ACTION_PLAYLIST_SAVED);
            playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
            playlistSaved.putExtra(EXTRA_FILENAME, destination);
            sendBroadcast(playlistSaved);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(destination, null);
        }
    }
    
    /**
     * <p>Sets the status and saves it to SharedPreferences.</p>
     * 
     * @param status A status that describes recently-completed operation of this <code>PlaylistManager</code>.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads this.status. commit() writes
        // synchronously, so the stored value is current before any broadcast that follows.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(null == prefs)
            return;
        
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if(null == prefsEditor)
            return;
        
        prefsEditor.putString(STATUS, status.name());
        prefsEditor.commit();
    }

    /**
     * <p>Fills an Intent and sends it, reporting an error performing a load, save, or expand operation relevant to the subject file or playlist named by the Intent.</p>
     * 
     * @param filename The playlist file to which the Intent relates, if there is one.
     * @param playlistId The playlist to which the Intent relates, if there is one.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must call setStatus before this method, because the extra reports the current
        // status.
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if(null != filename)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if(null != playlistId)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }
    
    /**
     * <p>Returns whether a Playlist is currently being expanded.</p>
     * 
     * @param context Context in which this status query is invoked.
     * @return Whether a Playlist is currently being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so it works from any context without binding to the service.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * <p>Returns whether currently loading or expanding a Playlist.</p>
     * 
     * @param context Context in which this status query is invoked.
     * @return Whether currently loading or expanding a Playlist.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * <p>Returns whether currently saving or expanding a Playlist.</p>
     * 
     * @param context Context in which this status query is invoked.
     * @return Whether currently saving or expanding a Playlist.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // A loader that is saving is not cancelled. The expander is cancelled regardless.
        if(status != PlaylistStatus.SAVING) {
            if(null != playlistStore &&
                    (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        
        if(null != expander) {
            if(expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String source = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the 24-hour default applies.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, default_maxAgeMS);
                if(null == source || "".equals(source)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(source, null);
                    return;
                }
                Playlist playlist = loadPlaylist(source, maxAge);
                
                // Cancellation overrides any result. A playlist loaded before the cancel is
                // discarded and reported as CANCELLED_LOADING.
                if(cancelled ||
                        (playlistStore != null && playlistStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(source, null);
                    return;
                }
                
                if(playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist changes only on a successful load. The broadcast carries
                    // the filename, so receivers read the playlist itself through
                    // getCurrentPlaylist.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, source);
                    sendBroadcast(broadcast);
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // EXTRA_STATUS tells receivers why nothing was loaded, for example STALE or
                    // NOT_FOUND.
                    broadcast.putExtra(EXTRA_STATUS, this.status.name());
                    broadcast.putExtra(EXTRA_FILENAME, source);
                    sendBroadcast(broadcast);
                }
            } else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the static field once so the whole expansion works on one playlist.
                Playlist current = currentPlaylist;
                String playlistId = null;
                Playlist playlist = null;
                if(null == current) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistId = current.id;
                }
                // All four array resource IDs must be supplied. 0 is never a valid resource ID, so
                // getStringArray would throw Resources.NotFoundException.
                int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String destination = intent.getStringExtra(EXTRA_FILENAME);
                // A save follows only when SAVE_AFTER_EXPANDING is true and the destination is not
                // empty. A null destination passes this test, and savePlaylist then reports
                // ERROR_SAVING.
                boolean saveAfter = "".equals(destination) ||
                        !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ?
                        false :
                            true;
                
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if(null != current) {
                    Resources rsrc = getResources();
                    if(null != rsrc) {
                        // Kept in the field so a cancel arriving through onStartCommand or
                        // onDestroy can reach the running expansion.
                        expander = new Playlist.PlaylistExpander(playlistId, current.name);
                        if(null != expander) {
                            String[] fileNames = rsrc.getStringArray(fileNamesResId);
                            String[] titles = rsrc.getStringArray(titlesResId);
                            String[] descriptions = rsrc.getStringArray(descriptionsResId);
                            String[] trackTypes = rsrc.getStringArray(trackTypesResId);
                            expander.description = current.description;
                            expander.category = current.category;
                            expander.author = current.author;
                            expander.artwork = current.artwork;
                            // The expansion runs synchronously on the worker thread.
                            playlist = expander.expand(fileNames, titles, descriptions, trackTypes).getPlaylist();
                        }
                    }
                }
                
                // A cancel that arrives during expansion discards the result.
                if(null != expander && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                
                if(null != playlist) {
                    setStatus(PlaylistStatus.EXPANDED);
                    
                    if(null != playlist) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces currentPlaylist before the optional save,
                        // so later ACTION_SAVE intents save the expanded version.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        sendBroadcast(broadcast);
                    }
                    // The status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING
                    // after the EXPANDED broadcast has been sent.
                    if(saveAfter) {
                        savePlaylist(playlist, destination);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String destination = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, destination);
            } else if(ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // the worker is still busy with an earlier intent.
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                // This volatile flag stays set for the rest of this service instance and is read
                // by the worker thread.
                cancelled = true;
                if(null != playlistStore) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(null != expander) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags,  startId);
    }

}
