package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages loading, saving, and expanding Playlist objects.
 */
public class Audio119719_PlaylistManager extends IntentService {

  /**
   * The last playlist that was loaded or expanded by this PlaylistManager, or set through setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;

  /** The PlaylistLoader that is loading or saving, or has loaded or saved, a playlist. */
  private volatile Playlist.PlaylistLoader playlistLoader;

  /** The PlaylistExpander that is expanding or has expanded a playlist. */
  private volatile Playlist.PlaylistExpander playlistExpander;

  /** Set once a cancel request has been received. */
  private volatile boolean cancelled;

  /** The status of the current playlist. */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * IntentService requires a no-argument constructor so the system can create it; the name passed
   * to super names its worker thread.
   */
  public Audio119719_PlaylistManager() {
    super("Audio119719_PlaylistManager");
  }

  /**
   * Gets the last playlist that was loaded or expanded by this PlaylistManager.
   * @return The last playlist that was loaded or expanded by this PlaylistManager.
   */
  static Playlist getCurrentPlaylist() {
    // Static, so it is shared by the LOAD, EXPAND and SAVE intents and outlives one service
    // instance. It is null until a load or expand succeeds or setCurrentPlaylist is called.
    return currentPlaylist;
  }

  /**
   * Loads a playlist.
   * @param filename The filename of the playlist to load.
   * @param age The maximum age in milliseconds. If greater than zero and the stored playlist is older than this (or
   * dated in the future), the playlist is treated as stale and not returned.
   * @return The playlist, or null.
   */
  private Playlist loadPlaylist(String filename, long age) {

    // Try to load the playlist.
    Playlist loadedPlaylist = null;
    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader != null) {
      try {
        // Taken before loading, so time spent reading the file does not add to the playlist's age.
        long dateTime = System.currentTimeMillis();

        playlistLoader.load(this, filename);

        // If the loader ends cancelled or failed without throwing, the status is left as it was
        // (LOADING when called from onHandleIntent) and null is returned.
        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
          long diff = dateTime - playlistLoader.timestamp;
          // With age 86400000 (one day), a playlist stamped 90000000 ms ago gives diff > age and
          // is stale. A timestamp later than now gives diff < 0 and is also stale. An age of 0 or
          // less turns the check off.
          if (age > 0 && (diff < 0 || diff > age)) {
            this.setStatus(PlaylistStatus.STALE);
          } else {
            loadedPlaylist = playlistLoader.getPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException e) {
        this.setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        this.setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return loadedPlaylist;
  }

  /**
   * Gets the current status of this PlaylistManager.
   * @param context The Service, Activity, or other Context using this playlist manager.
   * @return The current status of this PlaylistManager.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // The status lives in shared preferences, so other components can read it without binding to
    // the service. This name must match the one used in setStatus.
    SharedPreferences prefs = context.getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager", MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      // valueOf throws IllegalArgumentException if the stored string no longer names a
      // PlaylistStatus constant, for example after one is renamed.
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * Gets whether or not a playlist is currently expanding.
   * @return True if a playlist is currently expanding.
   */
  static boolean isExpanding(ContextWrapper context) {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }

  /**
   * Gets whether or not a playlist is currently loading or expanding.
   * @return True if a playlist is currently loading or expanding.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Gets whether or not a playlist is currently saving or expanding.
   * @return True if a playlist is currently saving or expanding.
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Sets the currentPlaylist static field on this class.
   * @param playlist The playlist to set as the new currentPlaylist.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Saves the specified playlist.
   * @param playlist The playlist to save.
   * @param filename The filename to save the playlist to.
   */
  private void savePlaylist(Playlist playlist, String filename) {

    // A null playlist, or a null or empty filename, skips saving and goes straight to ERROR_SAVING
    // below.
    if (playlist != null && filename != null && !"".equals(filename)) {
      this.setStatus(PlaylistStatus.SAVING);

      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader == null) {
        return;
      }
      try {
        playlistLoader.save(this, filename);

        // The playlist has been saved. Store the status in the prefs cache and broadcast an intent to notify any
        // listeners.
        this.setStatus(PlaylistStatus.SAVED);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
        this.sendBroadcast(broadcastIntent);

        // Returning here means the error path below runs only when saving was skipped or threw.
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // If we got here, the playlist did not get saved. Store the status in the prefs cache and broadcast an intent
    // to notify any listeners.
    this.setStatus(PlaylistStatus.ERROR_SAVING);

    // broadcastError reads this.status, so the status must be set before this call.
    this.broadcastError(filename, null);
  }

  /**
   * Sets the current status of this PlaylistManager.
   * @param status The current status of this PlaylistManager.
   */
  private void setStatus(PlaylistStatus status) {
    // The field is set before the prefs so that broadcastError, which reads the field, sees the
    // new value. commit writes synchronously, so getStatus returns the new value once this method
    // returns.
    this.status = status;
    SharedPreferences prefs = this.getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Broadcasts an error for a loading, saving, or expanding failure.
   * @param filename The name of the playlist file that could not be loaded or saved.
   * @param playlistId The ID of the playlist that could not be expanded.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // This reads the field, so callers set the status before calling this method.
    broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.sendBroadcast(broadcastIntent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // Cancel any operation that is currently being performed, if applicable and then do the default behavior.
    if (status != PlaylistStatus.SAVING) {
      if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();
      if ("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.action.LOAD".equals(action)) {
        // Load the playlist.
        this.setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
        // The default of 86400000 ms is 24 hours. Pass 0 or less to accept a playlist of any age.
        long maxAge = intent.getLongExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if (filename != null && !"".equals(filename)) {
          // If a filename was specified, try loading it.
          Playlist loadedPlaylist = this.loadPlaylist(filename, maxAge);

          // Lastly, if we didn't cancel the operation, broadcast an appropriate intent with the result.
          if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled())
              && (playlistExpander == null || !playlistExpander.isCancelled())) {
            if (loadedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent
                  .setAction("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaced only when the load succeeds and was not cancelled. A stale or missing
              // file leaves the previous playlist in place.
              currentPlaylist = loadedPlaylist;
              broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME",
                  filename);
              this.sendBroadcast(broadcastIntent);
            } else {
              Intent broadcastIntent = new Intent();
              broadcastIntent
                  .setAction("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // This is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or LOADING if
              // the loader stopped without throwing.
              broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS",
                  this.status.name());
              broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
              this.sendBroadcast(broadcastIntent);
            }
          } else {
            this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            this.broadcastError(filename, null);
          }
        } else {
          // Reached when the FILENAME extra is missing or empty.
          this.setStatus(PlaylistStatus.ERROR_LOADING);
          this.broadcastError(filename, null);
        }
      } else if ("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.action.EXPAND".equals(action)) {
        // Expand the playlist.
        this.setStatus(PlaylistStatus.EXPANDING);

        // Expansion works on currentPlaylist, so a LOAD or setCurrentPlaylist must come before
        // EXPAND.
        Playlist playlistToExpand = Audio119719_PlaylistManager.getCurrentPlaylist();
        if (playlistToExpand != null) {
          String playlistId = playlistToExpand.id;

          // Resource IDs of the string arrays describing the tracks.
          int filesID = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID",
              0);
          int titlesID = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID",
              0);
          int descsID = intent.getIntExtra(
              "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int typesID = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              0);
          String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
          // A null filename passes the empty check, so here save depends only on the extra.
          // savePlaylist then rejects the null and reports ERROR_SAVING.
          boolean save = !"".equals(filename)
              && intent.getBooleanExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          Playlist expandedPlaylist = null;

          if (cancelled) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlistToExpand.id);
            return;
          } else if (playlistToExpand != null) {
            // expand the playlist
            Resources res = this.getResources();
            if (res != null) {
              playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
              if (playlistExpander != null) {
                String[] files = res.getStringArray(filesID);
                String[] titles = res.getStringArray(titlesID);
                String[] descs = res.getStringArray(descsID);
                String[] types = res.getStringArray(typesID);

                playlistExpander.description = playlistToExpand.description;
                playlistExpander.author = playlistToExpand.author;
                playlistExpander.imageUrl = playlistToExpand.imageUrl;
                playlistExpander.category = playlistToExpand.category;
                expandedPlaylist = playlistExpander.expand(files, titles, descs, types).getPlaylist();
              }
            }
          }

          // Cancellation is checked before the result, so a cancelled expansion reports
          // CANCELLED_EXPANDING even if it returned a playlist.
          if (playlistExpander != null && playlistExpander.isCancelled()) {
            // If we cancelled expanding the playlist, broadcast an appropriate intent.
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            // Otherwise if the expanded playlist is valid, broadcast an
            // intent indicating this.
            this.setStatus(PlaylistStatus.EXPANDED);

            Intent broadcastIntent = new Intent();
            broadcastIntent
                .setAction("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replacing currentPlaylist means a later SAVE intent writes the expanded version.
            currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID",
                expandedPlaylist.id);
            this.sendBroadcast(broadcastIntent);

            if (save) {
              // Save the expanded playlist if requested.
              this.savePlaylist(expandedPlaylist, filename);
            }
          } else {
            // Otherwise if the expanded playlist is not valid, broadcast an
            // appropriate intent.
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, playlistId);
          }
        } else {
          // Otherwise if the current playlist doesn't exist, broadcast an
          // appropriate intent.
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);
        }
      } else if ("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.action.SAVE".equals(action)) {
        // Save the playlist.
        this.setStatus(PlaylistStatus.SAVING);

        String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
        // Saves whatever currentPlaylist holds at this moment. If it is null, the result is
        // ERROR_SAVING.
        this.savePlaylist(currentPlaylist, filename);
      } else if ("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.action.CANCEL".equals(action)) {
        // Nothing to do here; cancellation is handled in onStartCommand.
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      // CANCEL is handled here on the main thread. onHandleIntent takes intents one at a time, so
      // a CANCEL queued there would only run after the work it is meant to stop.
      if ("com.melnetra.radio1059sunnyfmorlando.Audio119719.PlaylistManager.action.CANCEL".equals(action)) {
        // This is never reset, so for the rest of this instance's life later loads report as
        // cancelled and expansions are skipped.
        this.cancelled = true;
        if (this.playlistLoader != null) {
          this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.playlistExpander != null) {
          this.playlistExpander.cancel();
        }
        // stopSelf() with no startId stops the service even when other intents are still queued.
        stopSelf();
      }
    }

    // Passing the intent on still queues CANCEL for onHandleIntent, where it does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

}
