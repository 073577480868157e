/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, with the static currentPlaylist as the hand-off between them. LOAD fills
 * currentPlaylist, EXPAND reads it as its base and replaces it, and SAVE writes it to a file, so
 * EXPAND and SAVE need a prior successful LOAD or setCurrentPlaylist. Every step goes through
 * setStatus, which writes both the field and the shared preferences, so the static getStatus and
 * is* helpers can query progress without a service instance. Cancellation arrives through
 * onStartCommand on the main thread and reaches the worker only through the volatile fields.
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
 * Audio119723_PlaylistManager is implemented as an [IntentService], and is used to load,
 * expand and save the current playlist.
 *
 * Progress is reported through broadcasts and through a status kept in the shared preferences.
 * Only one intent at a time is handled (units of sequential work).
 */
public class Audio119723_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts are built on START_PREFIX while extras use EXTRA_PREFIX, so receivers
	 * must use these constants rather than rebuilding the strings.
	 */
	private static final String START_PREFIX = "com.melnetra.radio1059sunnyfmorlando.Audio119723.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager";

	static final String ACTION_LOAD							= START_PREFIX + ".action.LOAD";
	static final String ACTION_EXPAND						= START_PREFIX + ".action.EXPAND";
	static final String ACTION_SAVE							= START_PREFIX + ".action.SAVE";
	static final String ACTION_CANCEL						=  START_PREFIX + ".action.CANCEL";
	static final String BROADCAST_PLAYLIST_LOADED			= START_PREFIX + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED		= START_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED			= START_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED			= START_PREFIX + ".broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR						= START_PREFIX + ".broadcast.ERROR";

	/**
	 * Carries PlaylistStatus.name(), read from the status field when the broadcast is built.
	 */
	static final String EXTRA_STATUS						= EXTRA_PREFIX + ".extra.STATUS";
	static final String EXTRA_FILENAME						= EXTRA_PREFIX + ".extra.FILENAME";
	static final String EXTRA_FILES_RES_ID					= EXTRA_PREFIX + ".extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID					= EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID			= EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID			= EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING			= EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID					= EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	/**
	 * If absent, LOAD uses one day (1000 * 60 * 60 * 24 = 86,400,000 ms), and a value of zero or
	 * less disables the age check.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS				= EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

	/**
	 * The status is stored in this preferences file under the key STATUS as the enum constant's
	 * name.
	 */
	private static final String SHARED_PREF_NAME			=  START_PREFIX;
	private static final String SHARED_PREF_STATUS			= "STATUS";

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * The latest expander and loader are kept so that ACTION_CANCEL and onDestroy can reach the
	 * running task from the main thread.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile Playlist.PlaylistLoader playlistFile;

	/* The currently loaded playlist */
	private static Playlist currentPlaylist;

	public Audio119723_PlaylistManager() {
		super("Audio119723_PlaylistManager");
	}

	/**
	 * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only if loading was neither cancelled nor failed and the file is young
	 * enough; otherwise returns null. The status then gives the reason (STALE, NOT_FOUND,
	 * ERROR_LOADING) or stays unchanged if the loader reports cancel or failure without throwing.
	 */
	private Playlist loadPlaylist(final String playlistFileName, final long maxAge) {
		Playlist mPlaylist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The time is taken before loading, so the file's age is measured from when
				// loading started.
				long mCurrMillis = System.currentTimeMillis();
				playlistFile.load(this, playlistFileName);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long mFileAge = mCurrMillis - playlistFile.timestamp;
					// Example: with the default maxAge of 86,400,000 ms, a file stamped two hours
					// earlier has age 7,200,000 and is FRESH. A timestamp in the future gives a
					// negative age and counts as STALE, unless maxAge is zero or less.
					if (maxAge <= 0 || (mFileAge >= 0 && mFileAge <= maxAge)) {
						mPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {// A missing playlist file is only reported through the status
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Any other I/O failure is reported as ERROR_LOADING, and the method returns null.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return mPlaylist;
	}

	/**
	 * Returns UNKNOWN when the key is absent. Enum.valueOf throws IllegalArgumentException if the
	 * stored string is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus statusEnum = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(SHARED_PREF_STATUS))
			statusEnum = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return statusEnum;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null or empty file name produces ERROR_SAVING and an error broadcast without trying to
	 * write. Otherwise the status moves SAVING, then SAVED or ERROR_SAVING, and only success sends
	 * BROADCAST_PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		if ((playlist == null) || (playlistFileName == null) || "".equals(playlistFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The new loader replaces playlistFile, and onDestroy leaves it alone while the status
			// is SAVING.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFileName, null);
				}
			}
		}
	}

	/**
	 * commit() writes synchronously, so a getStatus call made right after this returns already
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			 SharedPreferences.Editor editor = prefs.edit();
			 if (editor != null) {
				 editor.putString(SHARED_PREF_STATUS, newStatus.name());
				 editor.commit();
			 }
		}
	}

	/**
	 * The status extra comes from the field, so callers call setStatus before this.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus loadingStatus = getStatus(context);
		return ((loadingStatus == PlaylistStatus.LOADING) || (loadingStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus savingStatus = getStatus(context);
		return ((savingStatus == PlaylistStatus.SAVING) || (savingStatus == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The loader is not cancelled during SAVING, so a save in progress can finish writing. A
		// pending or running load is cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning())
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending())
				playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
	 * is still busy with an earlier intent. Every intent, including CANCEL, is then passed to
	 * super for queueing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancelled flag so that pending work is abandoned.
				cancelled = true;

				// Cancel the loading and/or expanding tasks, if they are running
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// Stopping the service also leads to onDestroy, which cancels any task still
				// pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time, but the processing happens
	 * on a worker thread that runs independently from other application logic. So, if this code takes a long time, it will hold up other requests
	 * to the same Audio119723_PlaylistManager, but it will not hold up anything else.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist mPlaylist;

		if (intent != null) {
			final String action = intent.getAction();

			// "com.melnetra.radio1059sunnyfmorlando.Audio119723.PlaylistManager.action.LOAD"
			if (ACTION_LOAD.equals(action)) {
				// LOADING is written first so that isLoading reports true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				mPlaylist = null;
				String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				if ((playlistFileName == null) || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				} else {
					mPlaylist = loadPlaylist(playlistFileName, maxAge);
					// Also checks an expander left over from an earlier EXPAND, so its
					// cancellation marks this load as cancelled too.
					if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else {
						if (mPlaylist != null) {
							// Broadcast the intent notifying the activity that the playlist was loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before sending, so receivers calling
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = mPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
							sendBroadcast(broadcastIntent);
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status holds the reason set by loadPlaylist, such as STALE or
							// NOT_FOUND.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			// "com.melnetra.radio1059sunnyfmorlando.Audio119723.PlaylistManager.action.EXPAND".
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works from a local copy so that a concurrent setCurrentPlaylist cannot change
				// the base partway through.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					String basePlaylistId = basePlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
					// An empty name turns saving off. A null name still reads the extra, and if
					// that is true, savePlaylist reports ERROR_SAVING.
					boolean saveAfter = ("".equals(playlistFileName)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// If cancelled before expansion starts, the error is reported and nothing is
					// built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						mPlaylist = null;
						return;
					} else {
						mPlaylist = null;
						Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the base id and title, and then receives
							// the base metadata. The four resource arrays are passed to expand
							// together.
							playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlistExpander.annotation = basePlaylist.annotation;
								playlistExpander.creator = basePlaylist.creator;
								playlistExpander.info = basePlaylist.info;
								playlistExpander.image = basePlaylist.image;
								mPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}
					// Cancellation is checked first, so a cancelled expansion is reported even if
					// it produced a playlist.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
					} else if (mPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// Broadcast the intent notifying the activity that the playlist was expanded
						if (mPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the broadcast, so receivers see
							// the expanded playlist.
							currentPlaylist = mPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, mPlaylist.id);
							sendBroadcast(broadcastIntent);
						}

						// Save to playlist file (if requested)
						if (saveAfter) {
							savePlaylist(mPlaylist, playlistFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				} else {
					// Without a base playlist, the error broadcast carries neither a file name nor
					// a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			// "com.melnetra.radio1059sunnyfmorlando.Audio119723.PlaylistManager.action.SAVE".
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and rejects a null currentPlaylist with
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				mPlaylist = currentPlaylist;
				String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(mPlaylist, playlistFileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

}
