/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and keeps the latest playlist in a static field that other components read. A LOAD reads a saved
 * file through PlaylistLoader and rejects it if it is older than a maximum age. An EXPAND builds a
 * fuller playlist from the loaded one plus four string-array resources via PlaylistExpander, and
 * can then save it; a SAVE writes the loaded playlist to a file. Each step writes a status into
 * private SharedPreferences, so static helpers can query progress without a service instance, and
 * results go out as broadcasts. A CANCEL intent takes effect as soon as it arrives, flagging the
 * service and any running loader or expander.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.melnetra.radio1059sunnyfmorlando.Playlist.PlaylistExpander;
import com.melnetra.radio1059sunnyfmorlando.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio120252_PlaylistManager extends IntentService {
    
    /**
     * Replaced after a successful load or expansion, or through setLoadedPlaylist from elsewhere
     * in the package. An EXPAND works on whatever this holds at the time.
     */
    private static Playlist loadedPlaylist;
    
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy, on the
     * main thread, read them to cancel the work in progress.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Set when a CANCEL arrives and never cleared by this class; LOAD and EXPAND check it after
     * their slow steps.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status that setStatus also persists; onDestroy reads it to leave a
     * save running, and error broadcasts report it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Null until a load or expansion succeeds or setLoadedPlaylist is called.
     */
    static Playlist getLoadedPlaylist() {
            return loadedPlaylist;
            }
    
    /**
     * Returns null unless the file loads without being cancelled or failing and is within
     * maxAgeMillisecs. Sets STALE, FRESH, NOT_FOUND or ERROR_LOADING, or leaves the status as it
     * was when the loader reports it was cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
            Playlist playlist = null;

            // Kept in the field rather than a local, so a CANCEL or onDestroy can mark this loader
            // cancelled while load is running.
            loader = new PlaylistLoader();
            if (loader != null) {
                try {
                    // The time is taken before loading. Example with the default maxAge of
                    // 86400000 ms: a timestamp 3600000 ms before now gives age 3600000, which is
                    // within range, so the playlist is built and status becomes FRESH. A timestamp
                    // later than now gives a negative age and STALE.
                    long now = System.currentTimeMillis();
                    loader.load(this, filename);
                    if (!loader.isCancelled() && !loader.hasFailed()) {

                        long age = now - loader.timestamp;
                        // A maxAgeMillisecs of zero or less turns the age check off, so any file
                        // that loads is accepted.
                        if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                            setStatus(PlaylistStatus.STALE);
                            
                        } else {
                            playlist = loader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    }
                } catch (FileNotFoundException e) {
                    setStatus(PlaylistStatus.NOT_FOUND);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            // When the loader reports cancellation or failure without throwing, the status stays
            // LOADING, as set by the caller.
            return playlist;
        }
    
    /**
     * Reads the status persisted by setStatus, so it works from any component with a context
     * whether or not the service is running. With no stored value it returns UNKNOWN, and a stored
     * name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = context.getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager", Context.MODE_PRIVATE);
        boolean containsStatus = prefs != null ? prefs.contains("STATUS") : false;

        if (containsStatus) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
   
    
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }
    
    /**
     * Writes through a PlaylistLoader kept in the loader field, which onDestroy leaves alone while
     * status is SAVING. A null playlist, a null or empty filename, or an IOException each leave
     * error set, giving ERROR_SAVING and an error broadcast with the filename. Success gives SAVED
     * and a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {        
        boolean error = true;
        
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                    
                    error = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Stores the status in the field and in SharedPreferences. commit writes synchronously, so a
     * receiver of any broadcast sent afterwards sees the new value through getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        
        SharedPreferences prefs = getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager", Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = ((prefs != null) ? prefs.edit() : null);
        if (editor != null) {
            editor.putString("STATUS", status.name());
            editor.commit();
        }
    }
    
    /**
     * Sends the ERROR broadcast with the current status name, which tells receivers which step
     * failed or was cancelled. The filename and playlist id extras are added only when they are
     * not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }
    
    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio120252_PlaylistManager() {
        super("Audio120252_PlaylistManager");
    }
    
    /**
     * These three helpers test the persisted status, so they reflect the last status written
     * rather than whether a worker is running right now.
     */
    static boolean isExpanding(ContextWrapper context) {
            return getStatus(context) == PlaylistStatus.EXPANDING;
            }

            static boolean isLoadingOrExpanding(ContextWrapper context) {
                PlaylistStatus status = getStatus(context);
                return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
            }

            static boolean isSavingOrExpanding(ContextWrapper context) {
                PlaylistStatus status = getStatus(context);
                return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
            }

            
    @Override
    public void onCreate() {
        super.onCreate();
        
    }
    
    @Override
    public void onDestroy() {
        
        // A save in progress is left to finish, while a load is marked cancelled through its state
        // field, the same way onStartCommand cancels it.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        if (intent != null) {
            final String requestedAction = intent.getAction();
            
            // Intents are handled one at a time in arrival order, so a LOAD queued before an
            // EXPAND finishes first and sets loadedPlaylist for it.
            if ("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.action.LOAD".equals(requestedAction)) {
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;

                String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
                // Without this extra, files up to 86400000 ms old are accepted.
                long maxAge = intent.getLongExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    
                    // check that we haven't been cancelled while loading the playlist
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        
                    } else {
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                        // The broadcast passes it on.
                        if (playlist == null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                            
                        } else {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before the broadcast goes out, so a
                                // receiver can fetch it through getLoadedPlaylist.
                                setLoadedPlaylist(playlist);
                                broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                            }
                        }
                    }
                } else {
                    // no filename supplied
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                
                
            } else if ("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.action.EXPAND".equals(requestedAction)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                // Without a loaded playlist the request fails at once, with ERROR_EXPANDING and an
                // error broadcast carrying neither filename nor id.
                Playlist sourcePlaylist = loadedPlaylist;
                if (sourcePlaylist != null) {
                    Playlist playlist = null;
                    String sourcePlaylistId = sourcePlaylist.id;
                    
                    // Each of the four extras must name a string-array resource and defaults to 0
                    // when absent. getStringArray throws Resources.NotFoundException for an id
                    // that names no such resource.
                    int files = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypes = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
                    // A missing filename is not equal to the empty string, so it passes this test;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    
                    // check that we haven't been cancelled while loading or waiting for Playlist to be loaded
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                        return;
                        
                    } else if (sourcePlaylist != null)  {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Held in the field so a CANCEL or onDestroy can stop expansion. The
                            // source's creator, date, genre and url are copied onto it so the
                            // expanded playlist carries them.
                            expander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            
                            if (expander != null) {
                                String[] trkfiles = resources.getStringArray(files);
                                String[] titleStrings = resources.getStringArray(titles);
                                String[] descriptionStrings = resources.getStringArray(descriptions);
                                String[] trackTypeStrings = resources.getStringArray(trackTypes);

                                expander.creator = sourcePlaylist.creator;
                                expander.date = sourcePlaylist.date;
                                expander.genre = sourcePlaylist.genre;
                                expander.url = sourcePlaylist.url;
                                playlist = expander.expand(trkfiles, titleStrings, descriptionStrings, trackTypeStrings).getPlaylist();
                            }
                        }
                    }
                    
                    // check that we haven't been cancelled while expanding
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                        
                    } else {
                        if (playlist == null) {
                            // error
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, sourcePlaylistId);
                            
                        } else {
                            // The expanded playlist replaces the loaded one, and the broadcast
                            // carries its id. A requested save runs after the broadcast and moves
                            // the status on to SAVING, then to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                setLoadedPlaylist(playlist);
                                broadcast.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                sendBroadcast(broadcast);
                            }
                            
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                } else {
                    // no playlist loaded to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                
            } else if ("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.action.SAVE".equals(requestedAction)) {
                // Saves whatever loadedPlaylist holds, so a SAVE with nothing loaded ends with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                
                String filename  = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
                savePlaylist(loadedPlaylist, filename);
                
            } else if ("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.action.CANCEL".equals(requestedAction)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        if (intent != null) {
            final String requestedAction = intent.getAction();
            
            // CANCEL is caught here, on the main thread, because onHandleIntent would reach it
            // only after the queued work ahead of it had run. It sets the flag, cancels any loader
            // or expander, and stopSelf requests that the service stop.
            if ("com.melnetra.radio1059sunnyfmorlando.Audio120252.PlaylistManager.action.CANCEL".equals(requestedAction)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
                
            }
        }

        // The CANCEL intent is still queued, and onHandleIntent does nothing when it reaches it.
        return super.onStartCommand(intent, flags, startId);
    }
}
