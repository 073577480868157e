/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread and
 * reports each outcome by broadcast. Every step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static getters can report progress to other components without
 * binding to the service. A successful load or expansion replaces the static currentPlaylist. An
 * expansion works on whatever playlist is current at that moment, and a save writes it. A cancel
 * request arrives through onStartCommand on the main thread and flags the loader and expander the
 * worker thread is using.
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
public class Audio119727_PlaylistManager extends IntentService {
	/** Actions handled by this Service */
	private static final String ACTION_LOAD = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.action.CANCEL";
	
	/** Broadcast actions sent by this Service */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_ERROR = "com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager.broadcast.ERROR";

	/** Intent extras related to when a broadcast Intent is received */
	public static final String EXTRA_STATUS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID";
	
	/** Intent extras used to carry specific parameters */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * These fields are volatile because onStartCommand and onDestroy read or change them on the
	 * main thread while onHandleIntent works on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static, so the playlist outlives any single service instance. Other classes in the package
	 * reach it through the getter and setter below.
	 */
	private static Playlist currentPlaylist;

	public Audio119727_PlaylistManager() {
		super("Audio119727_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the status that setStatus last committed. Before the first write the key is missing
	 * and UNKNOWN is returned. setStatus stores name(), so valueOf gets back the same constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
	    
	    return status;
	}

	/**
	 * LOADING and EXPANDING both count as loading, so a caller sees one busy state across the
	 * whole fetch-then-expand sequence.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus fStatus = getStatus(context);
		return (fStatus == PlaylistStatus.LOADING || fStatus == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus fStatus = getStatus(context);
		return (fStatus == PlaylistStatus.EXPANDING); 
	}
	
	/**
	 * EXPANDING counts as saving too, because an expansion may end in a save when
	 * saveAfterExpanding is set.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus fStatus = getStatus(context);
		return (fStatus == PlaylistStatus.SAVING || fStatus == PlaylistStatus.EXPANDING); 
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
	        // This runs before the base class queues the intent, so the flags take effect while
	        // onHandleIntent may still be busy on the worker thread. The queued CANCEL intent
	        // later reaches onHandleIntent, where it does nothing.
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	        	
	        	if (playlistLoader != null) {
	        		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}
	        	
	        	if (playlistExpander != null) {
	        		playlistExpander.cancel();
	        	}
	        	
	        	// Stopping the service leads to onDestroy, which also cancels a pending or running
	        	// expander.
	        	stopSelf();
	        }
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// cancel any ongoing loads except if we are saving
		if (status != PlaylistStatus.SAVING) {
	    	// Only a loader that is pending or running is marked. A finished loader keeps its
	    	// final state, so later isCancelled checks still report what really happened.
	    	if (playlistLoader != null) {
	    		if (playlistLoader.isPending() || playlistLoader.isRunning()) {
	    			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // mark the loader as cancelled
	    		}
	    	}
		}
		
		// Expander is always cancellable
    	if (playlistExpander != null) {
    		if (playlistExpander.isPending() || playlistExpander.isRunning()) {
    			playlistExpander.cancel();
    		}
    	}
		
    	super.onDestroy();
	}

	/**
	 * Handles the load, expand and save requests sent to this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {
	        	// The status is committed before any work, so isLoading is already true while the
	        	// file is being read.
	        	setStatus(PlaylistStatus.LOADING);
	        	
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// With no max-age extra, a file up to 86,400,000 ms old is accepted.
	        	final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 1 day
	        	
	        	if (filename != null && !"".equals(filename)) {
		            final Playlist loaded = loadPlaylist(filename, maxAgeMilliSecs);
		            
		            // If we get a cancel during load we scrap anything loaded
		            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
		            	// The load result is discarded even when it succeeded, because a cancel
		            	// can arrive on the main thread while load runs. The cancelled flag is
		            	// never reset, so this instance rejects every later load after a cancel.
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(filename, null);
		            }
		            // If the load did not get cancelled
		            else if (loaded != null) {
		            	final Intent broadcastIntent = new Intent();
		            	broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
		            	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            	
		            	currentPlaylist = loaded;	
		    	        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		            	sendBroadcast(broadcastIntent);
		            }
		            else {
		            	// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
		            	// ERROR_LOADING. If the loader failed without throwing, it is still
		            	// LOADING.
		            	final Intent broadcastIntent = new Intent();
		            	broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
		            	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		            	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		            	sendBroadcast(broadcastIntent);
		            }
	        	}
	        	else {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
	        	}
	        } 
	        else if (ACTION_EXPAND.equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);
	        	
	        	// The static is copied once, so a load finishing elsewhere can't change the
	        	// playlist partway through this expansion.
	        	final Playlist toExpand = currentPlaylist;
	        	
	        	if (toExpand != null) {
		        	final String playlistToExpand = toExpand.id;
		        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        			        	
		        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
		        	// A null filename passes this test, because "".equals(null) is false.
		        	// savePlaylist then rejects it and reports ERROR_SAVING.
		        	final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
	
		        	Playlist expanded = null;
		        	
		        	if (cancelled) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, toExpand.id);
		        		return;
		        	}
		        	else {
			        	if (toExpand != null) {
			        		final Resources res = this.getResources();
			        		
				            if (res != null) {		            	
			            		// The new expander is stored in the field before expand runs, so a
			            		// cancel from onStartCommand or onDestroy can reach it
			            		// mid-expansion.
			            		playlistExpander = new Playlist.PlaylistExpander(toExpand.id, toExpand.name);
			            		
			            		if (playlistExpander != null) {
			            			String[] files = res.getStringArray(filesResId);
			            			String[] titles = res.getStringArray(titlesResId);
			            			String[] descriptions = res.getStringArray(descriptionsResId);
			            			String[] trackTypes = res.getStringArray(trackTypesResId);
			            				
			            			// Metadata that expand does not receive is copied from the
			            			// source playlist, so the expanded result keeps it.
			            			playlistExpander.description = toExpand.description;
			            			playlistExpander.category = toExpand.category;
			            			playlistExpander.source = toExpand.source;
			            			playlistExpander.artwork = toExpand.artwork;
			            			
			            			// The four string arrays go to expand in this order. A
			            			// resource id that cannot be resolved makes getStringArray
			            			// throw Resources.NotFoundException.
			            			expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
			            		}
				            }
			        	}
		        	}
		        	
		        	// If we get a cancel during expansion we scrap anything expanded
		        	if ((playlistExpander != null && playlistExpander.isCancelled())) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistToExpand);
		        	}
		        	// If the expansion did not get cancelled
		        	else if (expanded != null) {
		        		// EXPANDED is committed before the broadcast and before any save, so a
		        		// receiver that checks the status sees the finished expansion.
		        		setStatus(PlaylistStatus.EXPANDED);
			            
			            if (expanded != null) {
			            	final Intent broadcastIntent = new Intent();
			            	broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
			            	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            	
			            	currentPlaylist = expanded;	
				            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
			            	sendBroadcast(broadcastIntent);
			            }
			            
			            if (saveAfterExpanding) {
			            	// The save runs on the same worker thread and changes the status to
			            	// SAVING, then to SAVED or ERROR_SAVING.
			            	savePlaylist(expanded, filename);
			            }
		        	}
		        	else {
		        		// Broadcast an expanding error
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistToExpand);
		        	}
	        	}
	        	else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	        	}
	        } 
	        else if (ACTION_SAVE.equals(action)) {
	        	// A save uses the current playlist as it is. When nothing is current, savePlaylist
	        	// reports ERROR_SAVING.
	        	setStatus(PlaylistStatus.SAVING);
	        	final Playlist toSave = currentPlaylist;
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	
	            savePlaylist(toSave, filename);
	        } 
	        else if (ACTION_CANCEL.equals(action)) {
	        	// Cancelling is handled in onStartCommand
	        }
		}
	}
	
	/**
	 * Returns the playlist only when the file loaded and is young enough. In every other case it
	 * returns null, with the reason left in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {		
        Playlist loaded = null;
        
        // A new loader replaces any earlier one, so the cancel paths always target the load in
        // progress.
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
        	try {
        		// The start time is taken before load, so age is measured against when the request
        		// began, not when reading ended.
        		final long startMillis = System.currentTimeMillis();
	        	playlistLoader.load(this, filename);
	            // load can leave the loader cancelled or failed without throwing, so both states
	            // are checked before the age test.
	            if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
	            	// The Android system time that the file was last modified
	        		long ageMillis = startMillis - playlistLoader.timestamp;
	        		
	        		// If maxAgeMilliSecs is zero or negative, the age test is skipped. With a
	        		// limit of 86,400,000 and a timestamp 3,600,000 ms before the start, the age
	        		// is 3,600,000 and the playlist is FRESH. A timestamp later than the start
	        		// gives a negative age, and the playlist is then STALE.
	        		if (maxAgeMilliSecs <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMilliSecs)) {
	        			// getPlaylist is called only after the age test passes, so a stale file is
	        			// never converted.
	        			loaded = playlistLoader.getPlaylist(this);
	        			setStatus(PlaylistStatus.FRESH);
	        		}
	        		else {
	        			setStatus(PlaylistStatus.STALE);
	        		}
	        	}
        	} catch (FileNotFoundException e) {
        		setStatus(PlaylistStatus.NOT_FOUND);
        	} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        
        return loaded;
	}
	
	/**
	 * Every failure falls through to ERROR_SAVING and an error broadcast: a null playlist, a null
	 * or empty filename, or an IOException. Only success returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set again here because the expand path reaches this method with the status
			// at EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			
			// The loader that wraps the playlist replaces the field, so onDestroy sees status
			// SAVING and leaves this loader uncancelled.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			if (playlistLoader == null) {
				return;
			}
			
    		try {
				playlistLoader.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
	            final Intent saveIntent = new Intent();
	            saveIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
	            saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            saveIntent.putExtra(EXTRA_FILENAME, filename);
	            sendBroadcast(saveIntent);
	            return;
    		} catch (IOException e) {
	            // saving failed
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Updates the field and the shared preference together. commit writes synchronously, so
	 * getStatus in another component already sees the new value when the matching broadcast
	 * arrives.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
        
		SharedPreferences prefs = getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119727.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null) {
		    	editor.putString("STATUS", status.name());
		        editor.commit();
		    }
		}
	}
	
	/**
	 * The filename and playlist id extras are added only when they are non-null, so receivers must
	 * allow for either one being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		// DANGER: CALL THIS FUNCTION ONLY AFTER A CALL TO setStatus(status of failure, obviously)
		
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorIntent);
	}
}
