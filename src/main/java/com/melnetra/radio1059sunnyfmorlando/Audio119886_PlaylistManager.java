/*
 * Runs playlist work on a background worker thread: loading a saved playlist, expanding the loaded
 * one from string-array resources, and saving it, with the current playlist held in a static field
 * that other package code reads and sets. Each request is an intent whose action picks the job,
 * and onHandleIntent runs the jobs one at a time. A cancel request is handled earlier, in
 * onStartCommand on the main thread, so it can flag a running loader or expander while the worker
 * is busy. Progress goes through storeStatus into both a volatile field and shared preferences, so
 * the static isLoading-style helpers can read it from any context. Results are announced by
 * broadcasts for loaded, expanded, saved or not loaded, or by a generic error carrying the status
 * name. Expanding uses the playlist left by an earlier load or by setLoadedPlaylist, so a load
 * normally comes first.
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
public class Audio119886_PlaylistManager extends IntentService {
	/**
	 * Shared across service instances; replaced by a successful load or expand or by
	 * setLoadedPlaylist, and read by the expand and save requests.
	 */
	private static Playlist loadedPlaylist = null;

	/**
	 * Replaced by each load or save; volatile because onStartCommand and onDestroy mark it
	 * cancelled from the main thread while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel request and stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value stored by storeStatus; broadcasts read this field, not the
	 * preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.action.LOAD".equals(action)) {
				// Stored before any work so isLoading reports true at once.
				storeStatus(PlaylistStatus.LOADING);

				// Load the playlist
				String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
				// Default of 86400000 ms is 24 hours; a value of zero or less turns off the
				// staleness check in loadPlaylist.
				long maxAge = intent.getLongExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((filename == null) || ("".equals(filename))) {
					storeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked after the load returns, because a cancel can arrive
					// mid-load; either the service flag or a cancelled loader or expander outranks
					// any result.
					if ((cancelled) || ((store != null) && (store.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						storeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null result covers not found, stale, failed or I/O error; the status
						// set by loadPlaylist travels in the broadcast so receivers can tell
						// which.
						if (playlist == null) {
                            // Playlist not found
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        } else {
							// Playlist found
							if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before the broadcast so a receiver calling
                                // getLoadedPlaylist sees the new playlist.
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
						}
					}
				}
			} else if ("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the playlist
				storeStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = loadedPlaylist;
				if (playlist == null) {
					storeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String id = playlist.id;
					// Each resource id defaults to 0, so the caller must pass all four array ids
					// for getStringArray to resolve them.
					int filesResId = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty test here; savePlaylist later turns it into
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel seen before expansion starts leaves loadedPlaylist unchanged and
					// reports the source id.
					if (cancelled) {
						storeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						playlist = null;
						return;
					} else {
						// Expand the loaded playlist
						Playlist source = playlist;
						// Cleared so that, if resources are unavailable, the null result reaches
						// the ERROR_EXPANDING branch below.
						playlist = null;
						Resources resources = getResources();
						if (resources != null) {
							// Kept in the field so onStartCommand and onDestroy can cancel it
							// during expand.
							expander = new Playlist.PlaylistExpander(source.id, source.name);
							if (expander != null) {
								// Define the attribute items
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Set the defaults
								expander.location = source.location;
								expander.description = source.description;
								expander.image = source.image;
								expander.options = source.options;

								playlist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}

					// A cancel during expansion outranks the result, and loadedPlaylist keeps the
					// unexpanded source.
					if ((expander != null) && (expander.isCancelled())) {
						storeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Uses the id captured earlier, because the local playlist may be null by
						// now.
						broadcastError(null, id);
					} else {
						if (playlist == null) {
							storeStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
						} else {
							storeStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                sendBroadcast(broadcastIntent);
                            }
							// Runs after the expanded broadcast, so the status moves from EXPANDED
							// to SAVING and then to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
					}
				}
			} else if ("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.action.SAVE".equals(action)) {
				storeStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
				// Saves whatever is currently loaded; with nothing loaded, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			} else if ("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Returns the stored playlist only when the loader finished without cancel or failure and its
	 * timestamp is within maxAge; otherwise returns null with status STALE, NOT_FOUND or
	 * ERROR_LOADING, or still LOADING after a cancel or failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				// Taken before the load so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if ((store.isCancelled()) || (store.hasFailed())) {
					// Cancelled
				} else {
					long age = now - store.timestamp;
					// With maxAge 86400000 and a timestamp 90000000 ms before now, age 90000000
					// exceeds maxAge and the playlist is STALE; a timestamp in the future gives a
					// negative age and is stale too.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						storeStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						storeStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own status.
				storeStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				storeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Preferences outlive the service, so when no job runs this returns the last status from an
	 * earlier run, or UNKNOWN if none was ever stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager", Context.MODE_PRIVATE);
		if ((sharedPrefs != null) && (sharedPrefs.contains("STATUS"))) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/** package */ static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, fails before any loader is created.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			storeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			storeStatus(PlaylistStatus.SAVING);

			// Replaces the field; onDestroy leaves this loader uncancelled while the status is
			// SAVING.
			store = new Playlist.PlaylistLoader(playlist);
			if (store == null) {
				// Shouldn't have gotten here
			} else {
				try {
					store.save(this, filename);
					// Stored before the broadcast so receivers that read the status see SAVED.
					storeStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					storeStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Updates the field first for broadcasts, then commits to preferences synchronously so a read
	 * right after sees the new value.
	 */
	private void storeStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sharedPrefs = getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Filename and id are added only when non-null, so receivers must check for missing extras.
	 */
	private void broadcastError(String filename, String id) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
		}
		if (id != null) {
			broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading as well.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as saving too, matching an expand that may end with a save.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	public Audio119886_PlaylistManager() {
		// Names the worker thread that runs onHandleIntent.
		super("Audio119886_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled, so its write can finish; a pending or running
		// expander is cancelled either way.
		if (!(status == PlaylistStatus.SAVING)) {
			if ((store != null) && ((store.isPending()) || (store.isRunning()))) {
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.melnetra.radio1059sunnyfmorlando.Audio119886.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the service to stop, which leads to onDestroy.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
