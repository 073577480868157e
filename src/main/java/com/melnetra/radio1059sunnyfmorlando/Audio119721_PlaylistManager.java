/*
 * Runs playlist jobs one intent at a time on an IntentService worker thread and reports each
 * outcome by broadcast. LOAD reads a playlist file and publishes it in a static field shared with
 * other classes, but only if the file is young enough. EXPAND builds a final playlist from that
 * stored one plus four string-array resources, and can then save it. SAVE writes the stored
 * playlist to a file. Every step records a status both in a field and in SharedPreferences, so the
 * static query methods can read it from any context, while CANCEL is acted on in onStartCommand
 * before it is queued.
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

public class Audio119721_PlaylistManager extends IntentService
{
	// action strings
	private static final String BASE_NAME = "com.melnetra.radio1059sunnyfmorlando.Audio119721.PlaylistManager"; // SharedPreferences name, also the prefix of actions and broadcasts
	
	private static final String ACTION_LOAD   = BASE_NAME + ".action.LOAD";
	private static final String ACTION_EXPAND = BASE_NAME + ".action.EXPAND";
	private static final String ACTION_SAVE   = BASE_NAME + ".action.SAVE";
	private static final String ACTION_CANCEL = BASE_NAME + ".action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED     = BASE_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BASE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED   = BASE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED      = BASE_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR               = BASE_NAME + ".broadcast.ERROR";
	
	// extra strings
	private static final String EXTRA_BASE_NAME = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager";
	
	/**
	 * Extra keys use EXTRA_BASE_NAME, a prefix different from BASE_NAME, so senders must build
	 * keys from it and not from the action prefix.
	 */
	private static final String EXTRA_FILENAME             = EXTRA_BASE_NAME + ".extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS    = EXTRA_BASE_NAME + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID         = EXTRA_BASE_NAME + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID        = EXTRA_BASE_NAME + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID  = EXTRA_BASE_NAME + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID   = EXTRA_BASE_NAME + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_NAME + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS               = EXTRA_BASE_NAME + ".extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID          = EXTRA_BASE_NAME + ".extra.PLAYLIST_ID";
	
	// constants
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Equals 86,400,000 ms; the L on the first factor keeps the whole product in long arithmetic.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60 * 60 * 1000; // one day
	
	// member fields
	private volatile PlaylistStatus             status    = PlaylistStatus.UNKNOWN; // current status, also saved in SharedPreferences
	/**
	 * Replaced on every load and every save; volatile because onStartCommand and onDestroy read it
	 * on the main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader    loader;
	private volatile Playlist.PlaylistExpander  expander;
	
	/**
	 * Static, so the playlist outlives this service instance and is reachable through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist                     currentPlaylist;
	
	/**
	 * Set on the main thread by CANCEL and read by the worker thread, hence volatile.
	 */
	private volatile boolean                    cancelled;

	public Audio119721_PlaylistManager()
	{
		// The name given to super becomes the name of the worker thread.
		super("Audio119721_PlaylistManager");
	} 

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// CANCEL must be handled here because IntentService queues intents, and a cancel passed on
		// to onHandleIntent would wait behind the very job it should stop.
		if(intent != null)
		{
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				// The loader is stopped by writing its state field, the expander through cancel().
				if(loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(expander != null)
					expander.cancel();
	    	    stopSelf();
			}
        }
    	// The CANCEL intent is still queued here, but onHandleIntent does nothing with it.
    	return super.onStartCommand(intent, flags, startId);
	}
		
	@Override
	public void onDestroy()
	{
		// loader:
		
		// If the loader exists and is not finished, stop it.
		// Note: if the status is “saving”, the loader is writing the playlist
		// and is not stopped.
		
		if(status != PlaylistStatus.SAVING)
			if(loader != null)
				if(loader.isPending() || loader.isRunning()) // only stop the loader if it has not finished
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		// expander:
		
		if(expander != null)
			if(expander.isPending() || expander.isRunning())
				expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
        	if(ACTION_LOAD.equals(action))
        	{
        		// Status is set before the extras are read, so isLoading is already true while the
        		// file is read.
        		setStatus(PlaylistStatus.LOADING);
        		
        		String filename           = intent.getStringExtra(EXTRA_FILENAME);
        	    // A missing extra means one day; zero or a negative value turns the age check off
        	    // in loadPlaylist.
        	    long maxAgeMillisecs =
        	 intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

        	    if((filename != null) && !"".equals(filename))
        	    {
        	    	// retrieve playlist from file
        	    	Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);
    	    
    	 			// Cancellation is checked after the load returns, so a playlist that finished
    	 			// loading despite a cancel is not published.
    	 			if(cancelled ||
    	 			   ((loader != null) && loader.isCancelled()) ||
    	 			   ((expander != null) && expander.isCancelled()))
    	 			{
    	 				setStatus(PlaylistStatus.CANCELLED_LOADING);
    	 				broadcastError(filename, null);
    	 			}
    	 			else
    	        	if(loaded == null)
        	    	{
        	    		// The status extra lets receivers tell NOT_FOUND, STALE or ERROR_LOADING
        	    		// apart; a load that failed without an exception leaves it at LOADING.
        	    		Intent broadcastIntent = new Intent();
        	    		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    	    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
         	    		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	    			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	    			sendBroadcast(broadcastIntent);
    	    		}
        	    	else if(loaded != null)
        	    	{
        	 			Intent broadcastIntent = new Intent();
        	    		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
    	    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	    			if(loaded != null) // always true here
        	    		{
        	    			// Only a successful load replaces the shared playlist; loadPlaylist
        	    			// has already set the status to FRESH.
        	    			currentPlaylist = loaded;
        	    			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            	    		sendBroadcast(broadcastIntent);
        	    		}
        	    	}
        	    }
        	    else
        	    {
        	    	setStatus(PlaylistStatus.ERROR_LOADING);
        	    	broadcastError(filename, null);
        	    }
        	} 
        	else if(ACTION_EXPAND.equals(action))
        	{
        		setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist expanded = null;
            	// Reads the static field once, so this branch keeps working on one playlist even
            	// if setCurrentPlaylist replaces it meanwhile.
            	Playlist pl = currentPlaylist;
            	String playlistID;
            	if(pl != null)
            	{
            		playlistID = pl.id;
            		// expand raw playlist entries to final playlist
            		final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            		final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            		final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            		String filename = intent.getStringExtra(EXTRA_FILENAME);
            		// A null filename passes this test, because "".equals(null) is false;
            		// savePlaylist then reports ERROR_SAVING.
            		final boolean shouldSaveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            		if(cancelled) // check for cancellation
            		{
    	       			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, pl.id);
            			return;
            		}
            		else
	    			if(pl != null)
    				{
    	    			Resources r = getResources();
    	    			if(r != null)
    	    			{
    	    				// Stored in the field rather than a local so that CANCEL and onDestroy
    	    				// can reach it while expand runs.
    	    				expander = new Playlist.PlaylistExpander(pl.id, pl.name);
    	    				if(expander != null)
    	    				{
    	    					final String[] files        = r.getStringArray(filesResId);
    	    					final String[] titles       = r.getStringArray(titlesResId);
    	    					final String[] descriptions = r.getStringArray(descsResId);
    	    					final String[] trackTypes   = r.getStringArray(typesResId);
    	    					// The expander is built from id and name only, so the remaining
    	    					// metadata is copied across before expanding.
    	    					expander.description = pl.description;
    	    					expander.imageUrl    = pl.imageUrl;
    	    					expander.author      = pl.author;
    	    					expander.category    = pl.category;
    	    					expanded = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
    	    				}
    	    			}
    				}
            		// Cancellation is tested before success, so the result of a cancelled
            		// expansion is dropped.
            		if((expander != null) && expander.isCancelled())
            		{
    	       			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistID);
            		}
            		else if(expanded != null)
            		{
            			setStatus(PlaylistStatus.EXPANDED);
       	    			if(expanded != null) // always true here
       	    			{
                    		Intent broadcastIntent = new Intent();
         	    			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
     	    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
         	    			// The shared playlist is replaced before the broadcast, so receivers
         	    			// calling getCurrentPlaylist already get the expanded one.
         	    			currentPlaylist               = expanded;
         	    			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
         	    			sendBroadcast(broadcastIntent);
       	    			}
         	    		if(shouldSaveAfterExpanding)
         	    		{
         	    			// Saving runs after the EXPANDED broadcast, moving the status from
         	    			// EXPANDED to SAVED or ERROR_SAVING.
         	    			savePlaylist(expanded, filename);
         	    		}
            		}
            		else
            		{
        	       			setStatus(PlaylistStatus.ERROR_EXPANDING);
         	       			broadcastError(null, playlistID);
            		}
            	}
            	else
            	{
    	       			// No playlist has been loaded or set, so there is no id to report.
    	       			setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
        	}
        	else if(ACTION_SAVE.equals(action))
        	{
        		setStatus(PlaylistStatus.SAVING);
           	 	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// currentPlaylist may be null here, which savePlaylist reports as ERROR_SAVING.
            	savePlaylist(currentPlaylist, filename);
        	}
        	else if(ACTION_CANCEL.equals(action))
            {
        		// cancelling is handled in onStartCommand()
            }
		}
    }

	// load the playlist from the given file; returns null if it is missing, stale or could not be read
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist loaded = null;
		// Kept in the field so that CANCEL or onDestroy can cancel it while load runs.
		loader = new Playlist.PlaylistLoader();
 		if(loader != null)
 		{
			try
			{
				// The time is taken before loading, so the time spent reading does not add to the
				// playlist's age.
				final long now = System.currentTimeMillis();
 				loader.load(this, filename);
				// A failed or cancelled load returns null and leaves the status at LOADING.
				if(!loader.isCancelled() && !loader.hasFailed())
				{
					long playlistAge = now - loader.timestamp;
					// Example: with one day allowed and a timestamp 1,000 ms before now, age is
					// 1,000 and the playlist is FRESH; a timestamp in the future gives a negative
					// age and STALE.
					if((maxAgeMillisecs <= 0) ||
					   ((playlistAge >= 0) && (playlistAge <= maxAgeMillisecs)))
					{
						loaded = loader.getPlaylist(this);
						 
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
			}
			catch(FileNotFoundException e)
			{
				// Caught before IOException because FileNotFoundException is a subclass of it and
				// would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
 		}
		return loaded;
	}
	 
	// save the playlist to the given file and broadcast the result
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename skips straight to the error report at the
		// end.
		if((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Assigning the wrapping loader to the field while status is SAVING makes onDestroy
			// leave it running.
			loader = new Playlist.PlaylistLoader(playlist);
        
			if(loader == null)
				return;
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
        		Intent broadcastIntent = new Intent();
        		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        	    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    			sendBroadcast(broadcastIntent);
	    		// Returning here is what skips the error report; an IOException falls through to
	    		// it.
	    		return;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	 
	 
	private void setStatus(PlaylistStatus status)
	{
		// The field is set first, because broadcastError reads it for its status extra.
		this.status = status;
	    // save status so that service remembers it
		SharedPreferences prefs = getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null)
			{
				// Stored by enum name and read back with valueOf in getStatus, so renaming a
				// constant makes a value saved under its old name throw IllegalArgumentException
				// there.
				prefsEditor.putString(PREF_STATUS, status.name());
				// commit writes synchronously on the worker thread, so getStatus called right
				// afterwards already sees the new value.
				prefsEditor.commit();
			}
		}
	}

	// gives other classes access to the current playlist
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	 
	// lets other classes replace the current playlist
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as loading.
		return (status == PlaylistStatus.LOADING) ||
		       (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as saving, since an expansion may end by saving.
		return (status == PlaylistStatus.SAVING) ||
		       (status == PlaylistStatus.EXPANDING);
	}

	static PlaylistStatus getStatus(ContextWrapper context)
	{
		// Returns UNKNOWN when this service has never saved a status.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
		                   context.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
		if((prefs != null) && prefs.contains(PREF_STATUS))
			status = 
			PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	private void broadcastError(String filename, String playlistID)
	{
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status held in the field, so callers set the error status before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistID != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		sendBroadcast(broadcastIntent);
	}

}
