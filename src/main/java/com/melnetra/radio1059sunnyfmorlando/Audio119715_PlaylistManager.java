/*
 * Runs as an IntentService that loads a saved playlist from a file, expands the loaded playlist
 * into tracks from string-array resources, and saves it, reporting each outcome as a broadcast.
 * Work intents run one at a time on the worker thread through onHandleIntent. A cancel intent is
 * intercepted in onStartCommand on the main thread and flags whichever loader or expander is
 * active. The loaded playlist sits in a static field that outlives service instances; expand and
 * save read it, so a load or setLoadedPlaylist must come first. Each status change is written to
 * shared preferences so other components can query progress through the static helpers.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio119715_PlaylistManager extends IntentService {
	/**
	 * Written on the main thread by a cancel and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled = false;
	/**
	 * In-memory copy of the last status written by setStatus; broadcasts send its name as
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so a loaded or expanded playlist survives after the service stops between intents.
	 */
	private static Playlist loadedPlaylist = null;
	/**
	 * Holds the loader for both loading and saving, so onDestroy checks the status before
	 * cancelling it.
	 */
	private volatile Playlist.PlaylistLoader loader = null;	
	/**
	 * Kept in a field so onStartCommand and onDestroy can cancel an expansion running on the
	 * worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander = null;
	private static final String PREFS_NAME = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	private static final String ACTION_PM_LOAD = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.action.LOAD";
	private static final String ACTION_PM_EXPAND = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.action.EXPAND";
	private static final String ACTION_PM_SAVE = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.action.SAVE";
	private static final String ACTION_PM_CANCEL = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.action.CANCEL";
	private static final String PLAYLIST_LOADED_ACTION = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_ACTION = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_ACTION = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_ACTION = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_MANAGER_ERROR_ACTION = "com.melnetra.radio1059sunnyfmorlando.Audio119715.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public Audio119715_PlaylistManager() {
		// The name is passed to IntentService, which uses it for its worker thread.
		super("Audio119715_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_PM_CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				// stopSelf() without a start id asks the service to stop even if other intents are
				// still queued.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader field holds the save loader, so it is left alone rather than
		// marked cancelled.
		if((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {		
		if(intent != null) {
			final String action = intent.getAction();						
			if(ACTION_PM_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);		
				final String filename = intent.getStringExtra(EXTRA_FILENAME);												
				// Default maximum age is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					(24L * 60L * 60L * 1000L));
				boolean canceledDuringLoading = false;
				Playlist savedPlaylist = null;			
				if((filename != null) && !("".equals(filename))) {
					savedPlaylist = loadPlaylist(filename, maxAgeMillis);
					// Checked after the load returns because a cancel can arrive from
					// onStartCommand while it blocks.
					if(cancelled || (loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						canceledDuringLoading = true;
					}
				}
				// Cancellation is reported first; it can only be set when a non-empty filename was
				// given. A load that returns null without cancellation ends in the not-loaded
				// broadcast, whose status tells why: STALE, NOT_FOUND, ERROR_LOADING, or still
				// LOADING if the loader failed without an exception.
				if(canceledDuringLoading) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else if(savedPlaylist != null) {
					final Intent loadedIntent = new Intent();
					loadedIntent.setAction(PLAYLIST_LOADED_ACTION);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before the broadcast so receivers calling getLoadedPlaylist see the
					// new playlist; status stays FRESH from loadPlaylist.
					loadedPlaylist = savedPlaylist;
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(loadedIntent);
				}
				else {
					final Intent loadedIntent = new Intent();
					loadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra(EXTRA_STATUS, status.name());
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(loadedIntent);
				}
			}																
			else if(ACTION_PM_EXPAND.equals(action)) {
				boolean savePlaylist = false;
				setStatus(PlaylistStatus.EXPANDING);
				boolean canceledDuringExpanding = false;
				// Reads the static field once so a concurrent setLoadedPlaylist cannot swap the
				// source mid-expansion.
				Playlist sourcePlaylist = loadedPlaylist;
				if(sourcePlaylist != null) {									
					boolean cancelledByUser = false;
					Playlist expandedPlaylist = null;
					
					final String sourcePlaylistId = sourcePlaylist.id;		
					// Each resource id defaults to 0 when the extra is absent; the four arrays are
					// handed to expand side by side.
					final int playlistTracksResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int playlistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int playlistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int playlistTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);				
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so a requested save then reaches
					// savePlaylist and ends in ERROR_SAVING.
					if(!("".equals(saveFilename))) {
						savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}				
					// A cancel received before expansion starts skips the work and is reported once.
					if(cancelled) {						
						cancelledByUser = true;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					}
							
					if(!cancelledByUser) {
						if(sourcePlaylist != null) {
							/* extract data for each track from string-array */				
							final Resources resources = getResources();
							String[] files = null;
							String[] titles = null;
							String[] descriptions = null;
							String[] trackTypes = null;						
							if(resources != null) {
								// Assigned to the field before expand runs so a cancel on the main
								// thread can reach it.
								expander = new Playlist.PlaylistExpander(sourcePlaylist.id,
									sourcePlaylist.title);
								if(expander != null) {
									files = resources.getStringArray(playlistTracksResId);
									titles = resources.getStringArray(playlistTitlesResId);
									descriptions = resources.getStringArray(playlistDescriptionsResId);
									trackTypes = resources.getStringArray(playlistTrackTypesResId);
									// The constructor takes only id and title, so the remaining
									// metadata is copied across here.
									expander.description =
										sourcePlaylist.description;
									expander.source =
										sourcePlaylist.source;
									expander.category =
										sourcePlaylist.category;
									expander.artwork =
										sourcePlaylist.artwork;
									expandedPlaylist = expander.expand(files, titles, descriptions,
										trackTypes).getPlaylist();
								}
							}																
						}
					}
					// Tested before the result, so an expansion cancelled part-way is not
					// published even if expand returned a playlist.
					if(expander != null && expander.isCancelled()) {
						canceledDuringExpanding = true;
					}
					if(canceledDuringExpanding) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
					else if(expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the source, so a later save intent writes
						// the expanded form.
						loadedPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
							expandedPlaylist.id);
						sendBroadcast(expandedIntent);
						// The save runs after the EXPANDED broadcast, so listeners see EXPANDED
						// before SAVING and then SAVED or ERROR_SAVING.
						if(savePlaylist) {
							savePlaylist(expandedPlaylist, saveFilename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);					
					}
				}
				else {
					// no playlist loaded
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_PM_SAVE.equals(action)) {
				// With no playlist loaded or no filename, savePlaylist moves the status straight
				// from SAVING to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);																
			}
			else if(ACTION_PM_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when loading succeeds and the file is fresh; otherwise returns null
	 * and leaves the reason in the status.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {			
			try {			
				// Taken before the load so the time spent loading does not count toward the file's
				// age.
				final long now = System.currentTimeMillis();
				loader.load(this, fileName);
				// Cancellation and failure without an exception leave the status at the caller's
				// LOADING.
				if(loader.isCancelled()) {	// canceled
					playlist = null;
				}
				else if(loader.hasFailed()) {	// error
					playlist = null;
				}
				else {	// successfully loaded
					long modifiedTime = loader.timestamp;
					long ageMillisec = (now - modifiedTime);
					// A max age of 0 or less disables the check. With 86,400,000 ms allowed, a
					// timestamp 90,000,000 ms old is STALE, and a future timestamp gives a
					// negative age, which is also STALE.
					if(maxAgeMilliseconds > 0 && (ageMillisec < 0 || ageMillisec > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch(FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Success returns early after the SAVED broadcast; a null playlist, a null or empty name, or
	 * an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, final String fileName) {		
		if(playlistToSave != null && fileName != null && !("".equals(fileName))) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any earlier load loader in the shared field with one wrapping the playlist
			// to save.
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if(loader != null) {
				try {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					final Intent savedIntent = new Intent();
					savedIntent.setAction(PLAYLIST_SAVED_ACTION);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(savedIntent);
					return;
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);		
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Lets a caller supply a playlist for expand or save without going through a load intent.
	 */
	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * The current status goes out as the error reason; filename and playlist id are added only
	 * when non-null.
	 */
	private void broadcastError(String playlistFileName, String sourcePlaylistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(PLAYLIST_MANAGER_ERROR_ACTION);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if(playlistFileName != null) {
			errorIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		}
		if(sourcePlaylistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID,
				sourcePlaylistId);
		}
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Reads the persisted status, so it works from any component without a running service;
	 * returns UNKNOWN when nothing was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;		
		final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
			MODE_PRIVATE);
		if(sp != null) {
			if(sp.contains(PREFS_STATUS)) {
				final String currentStatusStr = sp.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
				currentStatus = PlaylistStatus.valueOf(currentStatusStr);
			}
		}
		return currentStatus;
	}
	
	/**
	 * Updates the field and the preference together; commit writes synchronously on the calling
	 * thread before returning.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		final SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(sp != null) {
			final SharedPreferences.Editor spe = sp.edit();
			if(spe != null) {
				spe.putString(PREFS_STATUS, newStatus.name());
				spe.commit();
			}
		}
	}
	
	/**
	 * True only while an expansion is recorded as in progress.
	 */
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus currentStatus = getStatus(context);
		return (currentStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * True while a load or an expansion is recorded as in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus currentStatus = getStatus(context);
		return (currentStatus == PlaylistStatus.LOADING) ||
			(currentStatus == PlaylistStatus.EXPANDING);		
	}
	
	/**
	 * True while a save or an expansion is recorded as in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus currentStatus = getStatus(context);
		return currentStatus == PlaylistStatus.SAVING ||
			currentStatus == PlaylistStatus.EXPANDING;
	}
	
}
