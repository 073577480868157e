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
 * This class performs IO-intensive operations for playlists, such as loading, expanding and saving them.
 */
public class Audio119442_PlaylistManager extends IntentService
{
  /**
   * Reference to the currently loaded Playlist.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Used to parse and load playlists from a file.
   */
  private volatile Playlist.PlaylistLoader loader;

  /**
   * Used to expand playlists.
   */
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Cancellation flag.
   */
  private volatile boolean cancelled;

  /**
   * This manager's current status.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Class constructor.
   */
  public Audio119442_PlaylistManager()
  {
    // The name only labels the worker thread. IntentService handles queued intents one at a time
    // on that thread, while onStartCommand and onDestroy run on the main thread, so the shared
    // fields are volatile.
    super("Audio119442_PlaylistManager");
  }

  /**
   * Returns a reference to the currently loaded playlist (or null if no playlist is loaded).
   * @return A reference to the currently loaded playlist (or null if no playlist is loaded).
   */
  static Playlist getCurrentPlaylist()
  {
    // Static, so the playlist outlives this service instance and is shared by every instance in
    // the process. It is null until a load or expansion succeeds or setCurrentPlaylist is called.
    return currentPlaylist;
  }

  /**
   * Returns the read-only current status of the playlist manager.
   * @param context The context for which this method is being called.
   * @return The read-only current status of the playlist manager.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Reads the same preferences file that setStatus writes, so the status is visible without a
    // running service and survives its destruction. A missing STATUS key gives UNKNOWN.
    SharedPreferences prefs = context.getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager", Context.MODE_PRIVATE);

    if (prefs != null)
    {
      if (prefs.contains("STATUS"))
        status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * Sets a reference to the currently loaded playlist.
   * @param playlist the currently loaded playlist.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Checks the stored status to see whether a playlist is being loaded or expanded.
   * @param context The context for which this method is being called.
   * @return True if the stored status is LOADING or EXPANDING.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  /**
   * Overridden method called when this service is created.
   */
  @Override
  public void onCreate() 
  {
    super.onCreate();
  }

  /**
   * Overridden method called when this service is destroyed.
   */
  @Override
  public void onDestroy() 
  {
    // While the status is SAVING the loader is left alone, so destroying the service does not mark
    // a save in progress as cancelled.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if (expander != null && (expander.isRunning() || expander.isPending()))
      expander.cancel();
    super.onDestroy();
  }

  /**
   * Called every time a service is started. The Intent has all the required data to know what to do.
   * @param intent The required data for the servise to know what to do.
   */
  @Override
  protected void onHandleIntent(Intent intent) 
  {
    if (intent != null) 
    {
      final String action = intent.getAction();

    if ("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.action.LOAD".equals(action)) 
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
        // The default age limit is 86400000 ms, which is 24 hours. Zero or a negative value
        // disables the limit in loadPlaylist.
        long maxAge = intent.getLongExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);

        Playlist playlist = null;
        // A null or empty filename never reaches the loader and is reported as ERROR_LOADING.
        if (filename != null && !"".equals(filename))
        {
          playlist = loadPlaylist(filename, maxAge);
          // A CANCEL can arrive on the main thread while loading runs, so all three flags are
          // checked after the load returns.
          if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
          {
            if (playlist != null)
            {
              Intent intentToSend = new Intent();
              intentToSend.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
              intentToSend.addCategory("android.intent.category.DEFAULT");
              // The playlist is published before the broadcast so receivers calling
              // getCurrentPlaylist see it. The status stays FRESH.
              currentPlaylist = playlist;
              intentToSend.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(intentToSend);
            }
            else
            {
              Intent intentToSend = new Intent();
              intentToSend.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
              intentToSend.addCategory("android.intent.category.DEFAULT");
              // The status tells receivers why nothing was loaded: NOT_FOUND, STALE,
              // ERROR_LOADING, or still LOADING when the loader failed without throwing.
              intentToSend.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", status.name());
              intentToSend.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(intentToSend);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.action.EXPAND".equals(action)) 
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        String playlistId = null;

        Playlist expandedPlaylist = null;

        if (playlist != null)
        {
          playlistId = playlist.id;

          // All four ids must name string-array resources. The 0 defaults are not valid resource
          // ids.
          int fileNamesResId = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

          String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
          // A null filename still passes this test. savePlaylist then rejects it and reports
          // ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else
          {
            if (playlist != null)
            {
              Resources res = getResources();
              if (res != null)
              {
                expander = new Playlist.PlaylistExpander(playlist.id, playlist.baseUrl);
                if (expander != null)
                {
                  String[] fileNames = res.getStringArray(fileNamesResId);
                  String[] titles = res.getStringArray(titlesResId);
                  String[] descriptions = res.getStringArray(descriptionsResId);
                  String[] trackTypes = res.getStringArray(trackTypesResId);
                  expander.fileRoot = playlist.fileRoot;
                  expander.titleRoot = playlist.titleRoot;
                  expander.descRoot = playlist.descRoot;
                  expander.trackRoot = playlist.trackRoot;
                  expandedPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes).getPlaylist();
                }
              }
            }
          }

          // Cancellation is checked before the result, so a cancelled expansion is reported as
          // CANCELLED_EXPANDING even if it returned a playlist.
          if (expander != null && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            Intent intentToSend = new Intent();
            intentToSend.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
            intentToSend.addCategory("android.intent.category.DEFAULT");
            // The expanded playlist replaces the current one before the broadcast, so receivers
            // see it through getCurrentPlaylist.
            currentPlaylist = expandedPlaylist;
            intentToSend.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            sendBroadcast(intentToSend);

            // Saving happens after the EXPANDED broadcast, so the status then moves on to SAVED or
            // ERROR_SAVING.
            if (saveAfterExpanding)
              savePlaylist(expandedPlaylist, filename);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.action.SAVE".equals(action)) 
      {
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME");
        // Saves whatever playlist is current. When none is loaded this reports ERROR_SAVING.
        savePlaylist(currentPlaylist, filename);
      }
      else if ("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  /**
   * Overridden method called when this service is (re)started.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
    // Runs on the main thread before the intent is queued, so a CANCEL can reach a load or
    // expansion already running in onHandleIntent.
    if (intent != null)
    {
      final String action = intent.getAction();

      if ("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.action.CANCEL".equals(action))
      {
        // Never reset, so once it is set, every later LOAD or EXPAND handled by this instance
        // reports cancellation.
        cancelled = true;
        if (loader != null)
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null)
          expander.cancel();
        // stopSelf() without a start id stops the service even with requests still queued.
        stopSelf();
      }
    }

    // CANCEL intents are still queued, and onHandleIntent ignores them.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Loads a playlist from a file.
   * @param filename Name or path of the file to be loaded.
   * @param maxAge Maximum age (in milliseconds) of a valid playlist being loaded.
   * @return A reference to the just loaded playlist. Returns null if the playlist file was not found or could not be loaded.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist loadedPlaylist = null;
    loader = new Playlist.PlaylistLoader();

    if (loader != null)
    {
      try 
      {
        // Time is taken before loading, so the load's own duration does not count towards the
        // playlist's age.
        long currentTime = System.currentTimeMillis();
        loader.load(this, filename);

        // A cancelled or failed load returns null and leaves the status unchanged.
        if (!loader.isCancelled() && !loader.hasFailed())
        {
          long timeElapsed = currentTime - loader.timestamp;            
          // Example: with maxAge 86400000 and a file last modified 25 hours ago, timeElapsed is
          // 90000000, so the playlist is STALE. A timestamp in the future gives a negative age,
          // which is also STALE unless maxAge <= 0.
          if (maxAge <= 0 || (timeElapsed >= 0 && timeElapsed <= maxAge))
          {
            /** 
             * If maxAge <= 0, it means that the maximum age is disabled (i.e. accept any age). If maxAge > 0, the playlist is only allowed to be up to maxAge milliseconds old.
             */
            loadedPlaylist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH); 
          } 
          else
          {
            loadedPlaylist = null;
            setStatus(PlaylistStatus.STALE);
          }
        }
      } 
      catch (FileNotFoundException ex) 
      {
        // FileNotFoundException is a subclass of IOException, so this catch must stay first for
        // NOT_FOUND to be reported.
        setStatus(PlaylistStatus.NOT_FOUND);
      } 
      catch (IOException ex) 
      {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      } 
    }

    return loadedPlaylist;
  }

  /**
   * Saves a playlist to disk.
   * @param playlist The playlist object to be saved.
   * @param filename The name or path of the file where the playlist should be saved to.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    boolean success = false;

    if (playlist != null && filename != null && !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);
      // The field is replaced so that onDestroy and a CANCEL can reach the saving loader.
      loader = new Playlist.PlaylistLoader(playlist);

      if (loader != null)
      {
        try
        {
          loader.save(this, filename);
          success = true;
          setStatus(PlaylistStatus.SAVED);
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }
    }

    if (success)
    {
      Intent intentToSend = new Intent();
      intentToSend.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
      intentToSend.addCategory("android.intent.category.DEFAULT");
      intentToSend.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
      sendBroadcast(intentToSend);
    }
    else
    {
      // Covers a null playlist, a null or empty filename and an IOException from save.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Sets the current status of the manager and saves it to the shared preferences.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    // commit() writes synchronously, so the stored status is current before any broadcast that
    // follows and before other components read it through getStatus.
    SharedPreferences prefs = getSharedPreferences("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager", Context.MODE_PRIVATE);

    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null)
      {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Sends a broadcast notifying an error.
   * @param filename The name of the playlist file involved, or null.
   * @param playlistId The id of the playlist involved, or null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intentToSend = new Intent();
    intentToSend.setAction("com.melnetra.radio1059sunnyfmorlando.Audio119442.PlaylistManager.broadcast.ERROR"); 
    intentToSend.addCategory("android.intent.category.DEFAULT");
    // Carries the in-memory status, so callers must set the error status before calling this.
    intentToSend.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
      intentToSend.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intentToSend.putExtra("com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    sendBroadcast(intentToSend);
  }
}
