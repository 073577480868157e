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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted on
 * in onStartCommand on the main thread, because a queued CANCEL would only run after the work it
 * is meant to stop. Status is persisted so the static helpers can read it from any component.
 */
public class Audio119881_PlaylistManager extends IntentService
{
	private static final String PREFS_FILE =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager";

	private static final String PREFS_KEY_STATUS = "STATUS";

	private static final String CANCEL =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.action.CANCEL";

	private static final String LOAD =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.action.LOAD";

	private static final String SAVE =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.action.SAVE";

	private static final String EXPAND =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.action.EXPAND";

	private static final String PLAYLIST_LOADED =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String PLAYLIST_NOT_LOADED =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String PLAYLIST_EXPANDED =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String PLAYLIST_SAVED =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String ERROR =
		"com.melnetra.radio1059sunnyfmorlando.Audio119881.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_PLAYLIST_ID =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_MAX_AGE_MILLISECS =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_STATUS =
		"com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS";

	/**
	 * 86400000 ms is 24 hours, the default maximum age for LOAD.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Static, so it outlives the service instance. It is replaced only after a successful LOAD or
	 * EXPAND, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;

	private volatile Playlist.PlaylistExpander playlistExpander;

	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio119881_PlaylistManager()
	{
	    super("Audio119881_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	private Playlist loadPlaylist(
		String file, long maxAgeMillis)
	{
		// If a filename is provided, attempt to load the playlist from the
		// file. Return the result, which may be null if no playlist instance
		// could be created or if there was an error/cancellation while
		// loading.

		Playlist playlist = null;

		playlistFile = new Playlist.PlaylistLoader();

		if (playlistFile != null)
		{
			try
			{
				// The time is taken before loading, so age is measured from the start of the load.
				long currentTime = System.currentTimeMillis();

				playlistFile.load(this, file);

				// On cancel or failure the status is left as it was (LOADING when called from
				// LOAD), and null is returned.
				if (
					!playlistFile.isCancelled() &&
					!playlistFile.hasFailed())
				{
					// Playlist loaded. Check the fetch time and the maximum
					// age parameter (0 or less means no limit) to determine
					// if it is fresh enough to use.

					long age = currentTime - playlistFile.timestamp;

					// With maxAge 86400000, a fetch 25 hours old gives age 90000000, so the status
					// is STALE and null is returned. A fetch time after currentTime gives a
					// negative age, which is also stale unless maxAge is 0 or less.
					if (
						maxAgeMillis <= 0 ||
						(age >= 0 && age <= maxAgeMillis))
					{
						playlist = playlistFile.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
					else
						// Playlist is too old.
						updateStatus(PlaylistStatus.STALE);
				}
			}
			catch (FileNotFoundException e)
			{
				// File could not be found.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// Some other error occurred.
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return
			playlist;
	}

	/**
	 * PlaylistStatus.valueOf throws IllegalArgumentException if the stored string names no current
	 * enum constant.
	 */
	static PlaylistStatus readStatus(
		ContextWrapper context)
	{
		// Read back and return the current playlist status from shared
		// preferences.

		PlaylistStatus stored = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(
			PREFS_FILE, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREFS_KEY_STATUS))
			stored = PlaylistStatus.valueOf(
				prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

		return
			stored;
	}

	static void setCurrentPlaylist(
		Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	private void savePlaylist(
		Playlist playlist, String file)
	{
		// Attempt to save the provided playlist to the file specified.

		if (playlist != null && file != null && !"".equals(file))
		{
			updateStatus(PlaylistStatus.SAVING);

			playlistFile = new Playlist.PlaylistLoader(playlist);

			if (playlistFile == null)
				return;

			try
			{
				// Write the playlist to local storage.
				playlistFile.save(this, file);

				// Playlist written to disk.
				updateStatus(PlaylistStatus.SAVED);

				// Broadcast an intent notifying any registered receivers
				// that the playlist was written to storage.

				Intent broadcast = new Intent();

				broadcast.setAction(PLAYLIST_SAVED);
				broadcast.addCategory(
					Intent.CATEGORY_DEFAULT);

				broadcast.putExtra(EXTRA_FILENAME, file);

				sendBroadcast(broadcast);
				return;
			}
			catch (IOException e)
			{
				// Some other error occurred.
				e.printStackTrace();
			}
		}

		// Saving failed.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(file, null);
	}

	/**
	 * The field is set first so that broadcasts on this thread report the new status. commit()
	 * writes synchronously, so readStatus elsewhere sees the value once this returns.
	 */
	private void updateStatus(
		PlaylistStatus newStatus)
	{
		// Store status in an instance field and persist to shared
		// preferences.

		status = newStatus;

		SharedPreferences prefs = getSharedPreferences(
			PREFS_FILE, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(
					PREFS_KEY_STATUS, newStatus.name());

				editor.commit();
			}
		}
	}

	private void broadcastError(
		String filename, String playlistID)
	{
		// Broadcast information on the current status of the playlist manager
		// service.

		Intent broadcast = new Intent();

		broadcast.setAction(ERROR);
		broadcast.addCategory(
			Intent.CATEGORY_DEFAULT);

		// Carries the status last set by updateStatus, so callers must update the status before
		// broadcasting.
		broadcast.putExtra(EXTRA_STATUS, status.name());

		if (null != filename)
			broadcast.putExtra(
				EXTRA_FILENAME, filename);

		if (null != playlistID)
			broadcast.putExtra(
				EXTRA_PLAYLIST_ID, playlistID);

		sendBroadcast(broadcast);
	}

	static boolean isExpanding(
		ContextWrapper context)
	{
		return
			readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(
		ContextWrapper context)
	{
		// A playlist is considered to be loading if its status is LOADING or
		// EXPANDING.

		PlaylistStatus current =
			readStatus(context);

		return
			current == PlaylistStatus.LOADING ||
			current == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as saving because an EXPAND can end with a save.
	 */
	static boolean isSaving(
		ContextWrapper context)
	{
		// A playlist is considered to be saving if its status is SAVING or
		// EXPANDING.

		PlaylistStatus current =
			readStatus(context);

		return
			current == PlaylistStatus.SAVING ||
			current == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
	    super.onCreate();
	}

	/**
	 * A loader is not cancelled while the status is SAVING, so a write in progress is allowed to
	 * finish.
	 */
	@Override
	public void onDestroy()
	{
		// Stop loader if running.
		if (
			status != PlaylistStatus.SAVING &&
			playlistFile != null &&
			(playlistFile.isPending() ||
			 playlistFile.isRunning()))
		{
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (playlistExpander != null &&
			(playlistExpander.isPending() ||
			 playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(
		Intent intent)
	{
		if (intent == null)
			return;

		String action = intent.getAction();

		if (LOAD.equals(action))
		{
			// Update status to LOADING and persist.
			updateStatus(PlaylistStatus.LOADING);

			// Get the filename from the intent.
			String file = intent.getStringExtra(EXTRA_FILENAME);

			// Get the maximum allowable age parameter from the intent.
			long maxAge = intent.getLongExtra(
				EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

			if (file != null && !"".equals(file))
			{
				// Attempt to load the playlist from the file specified.
				Playlist playlist = loadPlaylist(file, maxAge);

				// Any cancellation wins, even if a playlist was returned. In that case
				// currentPlaylist is not replaced.
				if (
					cancelled ||
					(playlistFile != null &&
					 playlistFile.isCancelled()) ||
					(playlistExpander != null &&
					 playlistExpander.isCancelled()))
				{
					// Update status to CANCELLED_LOADING and persist.
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(file, null);
				}
				else if (playlist != null)
				{
					// Playlist loaded successfully. Broadcast an intent
					// notifying any registered receivers.

					Intent broadcast = new Intent();

					broadcast.setAction(PLAYLIST_LOADED);
					broadcast.addCategory(
						Intent.CATEGORY_DEFAULT);

					// Set the static current playlist instance.
					currentPlaylist = playlist;

					broadcast.putExtra(EXTRA_FILENAME, file);
					sendBroadcast(broadcast);
				}
				else
				{
					// Playlist not loaded. Broadcast an intent notifying
					// any registered receivers.

					Intent broadcast = new Intent();

					broadcast.setAction(PLAYLIST_NOT_LOADED);
					broadcast.addCategory(
						Intent.CATEGORY_DEFAULT);

					// Here status is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the
					// loader failed or was cancelled without throwing.
					broadcast.putExtra(EXTRA_STATUS, status.name());

					broadcast.putExtra(EXTRA_FILENAME, file);
					sendBroadcast(broadcast);
				}
			}
			else
			{
				// No filename was provided.
				updateStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(file, null);
			}
		}
		else if (EXPAND.equals(action))
		{
			// Update status to EXPANDING and persist.
			updateStatus(PlaylistStatus.EXPANDING);

			// Expand the current playlist using the string array resources
			// passed in through the intent. Then, if the save after
			// expanding flag has been passed in through the intent, save the
			// expanded copy to the file specified.

			Playlist expanded = null;

			// Get the current playlist held in memory. Will save off its ID
			// for later if expansion fails.

			Playlist playlist = currentPlaylist;

			// currentPlaylist is read once, so a concurrent setCurrentPlaylist cannot change the
			// playlist during expansion.
			if (playlist == null)
			{
				// There is no playlist to expand.
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			String playlistID;
			int filesID, titlesID, descriptionsID, trackTypesID;

			// Unpack the parameters from the intent.

			playlistID = playlist.id;

			// All four resource IDs default to 0. getStringArray throws
			// Resources.NotFoundException for an invalid ID, so callers must pass all four.
			filesID = intent.getIntExtra(
				EXTRA_FILES_RES_ID, 0);

			titlesID = intent.getIntExtra(
				EXTRA_TITLES_RES_ID, 0);

			descriptionsID = intent.getIntExtra(
				EXTRA_DESCRIPTIONS_RES_ID, 0);

			trackTypesID = intent.getIntExtra(
				EXTRA_TRACK_TYPES_RES_ID, 0);

			String saveTo = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test, because !"".equals(null) is true. The later save
			// then ends in ERROR_SAVING.
			boolean shouldSaveAfterExpanding = !"".equals(saveTo)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled)
			{
				// Update status to CANCELLED_EXPANDING and persist.
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistID);
				return;
			}
			else if (playlist != null)
			{
				// Get the application resources.
				Resources resources = getResources();

				if (resources != null)
				{
					playlistExpander =
							new Playlist.PlaylistExpander(
									playlist.id,
									playlist.title);

					if (playlistExpander != null)
					{
						// Read string array resources specified by the
						// resource IDs that were passed in through the
						// intent.

						String[] filesArray = resources.getStringArray(
							filesID);

						String[] titlesArray = resources.getStringArray(
							titlesID);

						String[] descriptionsArray = resources.getStringArray(
							descriptionsID);

						String[] trackTypesArray = resources.getStringArray(
							trackTypesID);

						// Supply the necessary values from the current
						// playlist instance and then attempt to expand it.

						playlistExpander.description =
						playlist.description;

						playlistExpander.image =
						playlist.image;

						playlistExpander.creator =
						playlist.creator;

						playlistExpander.date =
						playlist.date;

						// Expand the current playlist.
						expanded = playlistExpander.expand(
								filesArray, titlesArray, descriptionsArray,
								trackTypesArray).getPlaylist();
					}
				}
			}

			// A cancelled expander takes precedence over a non-null result.
			if ((playlistExpander != null &&
				 playlistExpander.isCancelled()))
			{
				// Update status to CANCELLED_EXPANDING and persist.
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistID);
			}
			else if (expanded != null)
			{
				// Expansion was successful. Update status to EXPANDED and
				// persist.
				updateStatus(PlaylistStatus.EXPANDED);

				// Broadcast an intent notifying any registered receivers.

				if (expanded != null)
				{
					// Broadcast to anyone listening that the playlist has
					// been expanded.

					Intent broadcast = new Intent();

					broadcast.setAction(PLAYLIST_EXPANDED);
					broadcast.addCategory(
						Intent.CATEGORY_DEFAULT);

					// Set the static current playlist instance to the
					// expanded copy.
					currentPlaylist = expanded;

					broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					sendBroadcast(broadcast);
				}

				// Save the expanded playlist if necessary.
				if (shouldSaveAfterExpanding)
					savePlaylist(expanded, saveTo);
			}
			else
			{
				// Update status to ERROR_EXPANDING and persist.
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistID);
			}
		}
		else if (SAVE.equals(action))
		{
			// Update status to SAVING and persist.
			updateStatus(PlaylistStatus.SAVING);

			// Save the current playlist instance to the file specified.

			// Get the current playlist held in memory.
			Playlist playlist = currentPlaylist;

			// Get the filename from the intent.
			String saveTo =
				intent.getStringExtra(EXTRA_FILENAME);

			// Save the playlist.
			savePlaylist(playlist, saveTo);
		}
		else if (CANCEL.equals(action))
		{
			// Cancellation is handled in onStartCommand.
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			// The cancelled flag is never reset. Every later LOAD or EXPAND handled by this
			// instance is reported as cancelled.
			if (CANCEL.equals(action))
			{
				// Set the volatile cancelled flag so that the handler method
				// reports any pending work as cancelled.
				cancelled = true;

				// If a playlist loader or expander exists, cancel it.
				if (playlistFile != null)
				{
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

	    // CANCEL is still passed to super, so it is also queued to onHandleIntent, where it does
	    // nothing.
	    return
	    	super.onStartCommand(intent, flags, startId);
	}
}
