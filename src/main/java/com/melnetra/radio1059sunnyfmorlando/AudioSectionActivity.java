/*
 * Ties one section's screen to three services: its playlist manager, SoundboardService for
 * playback, and AudioCacheService for downloads. onCreate binds the views, registers one receiver
 * for manager, playback and cache broadcasts, starts and binds the cache service, and asks the
 * manager to LOAD the section's playlist file. onBroadcast then fills items, tracks the playback
 * state, and records cache statuses and local paths. Subclasses supply the section id, manager
 * class, playlist accessors, resource arrays and the track-info callback. Dialog 3 shows progress
 * during a lookup, and dialog 2 shows the rows set through showTrackFields.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The screen of one audio section: its playlist from its own playlist manager, playback through
 * SoundboardService shown in a player panel, track info dialogs and the item downloads of the
 * audio cache. Each Audio<ID> subclass names its manager, arrays and track-info helpers.
 */
public abstract class AudioSectionActivity extends AppCompatActivity {
    /**
     * Prefix for playlist extras; the full key appends a name such as FILENAME or FILES_RES_ID.
     */
    static final String PLAYLIST_EXTRA = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.";
    /**
     * Prefix for SoundboardService actions; PLAY, PAUSE, PLAY_IF_PAUSED and STOP are appended to
     * it.
     */
    static final String SOUNDBOARD_ACTION = "com.melnetra.radio1059sunnyfmorlando.soundboard.action.";
    /**
     * Context menu item ids, which onContextItemSelected matches.
     */
    private static final int MENU_DOWNLOAD = 1;
    private static final int MENU_DELETE = 2;

    /**
     * Backs the adapter directly, so each change to it is followed by notifyDataSetChanged;
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED replace it as a whole.
     */
    final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
    /** Cache statuses by URI, as the audio cache's STATUS_CHANGE broadcasts report them. */
    final HashMap<String, CacheItem.Status> cacheStatus = new HashMap<String, CacheItem.Status>();
    /** Local files by URI, from DOWNLOADED and ALREADY_IN_CACHE; DELETED drops them. */
    final HashMap<String, String> cachedFiles = new HashMap<String, String>();
    /**
     * selectedItem is the last tapped row and playingItem the item the service last reported; both
     * survive recreation, and playingItem is preferred wherever either could be used.
     */
    AudioItem selectedItem, playingItem;
    /**
     * Starts as Stopped, so a fresh screen hides the panel until a state broadcast or saved state
     * says otherwise.
     */
    AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;

    private ArrayAdapter<AudioItem> adapter;
    private TextView emptyText, panelTitle, panelState;
    private SlidingPanel panel;
    private TintableImageView playPauseControl, stopControl, infoControl;
    private LinearLayout infoRows;
    /**
     * Parallel arrays for the info dialog; a label with no matching value shows an empty value.
     */
    private String[] infoLabels, infoValues;
    /**
     * The running lookup, if any; endTrackLookup cancels and clears it.
     */
    private DetailsSource details;
    /**
     * Null until the bind connects and again after a disconnect, so every use checks for null
     * first.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;

    /**
     * Builds both the manager's action and broadcast prefix and the playlist file name; for
     * example, id "abc" gives the file "abc_playlist.dat".
     */
    protected abstract String sectionId();

    protected abstract Class<?> managerClass();

    protected abstract Playlist getManagerPlaylist();

    protected abstract void setManagerPlaylist(Playlist p);

    /**
     * Four resource ids in a fixed order (files, titles, descriptions, track types), read by index
     * 0 to 3 for the EXPAND request.
     */
    protected abstract int[] playlistArrays();

    /**
     * Called once per lookup by startTrackInfo to build that lookup's callback.
     */
    protected abstract DetailsSource.DetailsCallback newDetailsCallback(AudioItem item);

    /**
     * Called from the dismiss listener of info dialog 2.
     */
    protected abstract void onInfoDismissed();

    /**
     * A single receiver passes every registered action to onBroadcast; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(intent);
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of another type is ignored, leaving cacheService null.
            if (binder instanceof ServiceBinder) {
                cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
                // Rows are redrawn because cacheLabel can now ask the service about files cached
                // earlier.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_section);

        Glide.with(this).load(R.drawable.audio_cover).into((AspectRatioImageView) findViewById(R.id.audio_section_header));

        ListView list = (ListView) findViewById(R.id.audio_section_list);
        emptyText = (TextView) findViewById(R.id.audio_section_empty);
        list.setEmptyView(emptyText);
        // The row inflated here is reused when the list recycles it; the status text is recomputed
        // through cacheLabel on every redraw.
        adapter = new ArrayAdapter<AudioItem>(this, R.layout.audio_section_item, items) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.audio_section_item, parent, false);
                }
                AudioItem item = getItem(position);
                ((TextView) view.findViewById(R.id.audio_item_title)).setText(item.title);
                ((TextView) view.findViewById(R.id.audio_item_description)).setText(item.description);
                ((TextView) view.findViewById(R.id.audio_item_status)).setText(cacheLabel(item.url));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap plays at once; null lets play look for a cached local file.
                selectedItem = items.get(position);
                play(selectedItem, null);
            }
        });
        registerForContextMenu(list);

        panel = (SlidingPanel) findViewById(R.id.audio_section_panel);
        panelTitle = (TextView) findViewById(R.id.audio_panel_title);
        panelState = (TextView) findViewById(R.id.audio_panel_state);
        playPauseControl = (TintableImageView) findViewById(R.id.audio_control_play_pause);
        stopControl = (TintableImageView) findViewById(R.id.audio_control_stop);
        infoControl = (TintableImageView) findViewById(R.id.audio_control_info);
        playPauseControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPause();
            }
        });
        stopControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop goes only to the service; the panel changes when the state broadcast comes
                // back.
                startService(new Intent(AudioSectionActivity.this, SoundboardService.class).setAction(SOUNDBOARD_ACTION + "STOP"));
            }
        });
        infoControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info targets the playing item first and otherwise the last tapped one; with
                // neither, nothing happens, and updatePanel also disables the button in that case.
                AudioItem item = playingItem != null ? playingItem : selectedItem;
                if (item != null) {
                    startTrackInfo(item);
                }
            }
        });

        // Restores what onSaveInstanceState stored; a missing state name keeps the current value,
        // Stopped.
        if (savedInstanceState != null) {
            playingItem = savedInstanceState.getParcelable("playingItem");
            selectedItem = savedInstanceState.getParcelable("selectedItem");
            state = AudioService.PlaybackState.valueOf(savedInstanceState.getString("state", state.name()));
        }
        // Must run after the views are found and the saved state is restored, since it reads both.
        updatePanel();

        IntentFilter filter = new IntentFilter();
        String broadcast = managerPrefix() + "broadcast.";
        filter.addAction(broadcast + "PLAYLIST_LOADED");
        filter.addAction(broadcast + "PLAYLIST_NOT_LOADED");
        filter.addAction(broadcast + "PLAYLIST_EXPANDED");
        filter.addAction(broadcast + "ERROR");
        filter.addAction(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioCacheService.AUDIO_CACHE_BROADCAST.STATUS_CHANGE);
        filter.addAction(AudioCacheService.AUDIO_CACHE_BROADCAST.DOWNLOADED);
        filter.addAction(AudioCacheService.AUDIO_CACHE_BROADCAST.ALREADY_IN_CACHE);
        filter.addAction(AudioCacheService.AUDIO_CACHE_BROADCAST.DELETED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 the receiver is registered as not exported, so only the app's own broadcasts
        // reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // The cache service runs while a section is open; LOAD_CACHE without a file name loads
        // its default file.
        Intent cache = new Intent(this, AudioCacheService.class);
        startService(new Intent(cache).setAction(AudioCacheService.AUDIO_CACHE_ACTION.LOAD_CACHE));
        // The startService call keeps the service alive past an unbind, and the binding gives
        // direct reads of cached paths; cacheBound records whether the bind was accepted.
        cacheBound = bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);

        // The manager's answers come back as the manager broadcasts registered above and are
        // handled in onBroadcast.
        startService(new Intent(this, managerClass()).setAction(managerPrefix() + "action.LOAD")
                .putExtra(PLAYLIST_EXTRA + "FILENAME", playlistFile()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Items are Parcelable and go straight into the bundle; the state is saved by enum name
        // for valueOf in onCreate.
        outState.putParcelable("playingItem", playingItem);
        outState.putParcelable("selectedItem", selectedItem);
        outState.putString("state", state.name());
    }

    @Override
    protected void onDestroy() {
        // Cancels and drops any running track lookup before the screen goes away.
        endTrackLookup();
        unregisterReceiver(receiver);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        cacheService = null;
        // A configuration change keeps the cache service running for the new instance; any other
        // destroy stops it.
        if (!isChangingConfigurations()) {
            stopService(new Intent(this, AudioCacheService.class));
        }
        super.onDestroy();
    }

    private String managerPrefix() {
        // Example: sectionId "abc" gives
        // com.melnetra.radio1059sunnyfmorlando.abc.PlaylistManager., which is then followed by
        // action.LOAD, broadcast.ERROR and so on.
        return "com.melnetra.radio1059sunnyfmorlando." + sectionId() + ".PlaylistManager.";
    }

    private String playlistFile() {
        return sectionId() + "_playlist.dat";
    }

    void onBroadcast(Intent intent) {
        String action = intent.getAction();
        String broadcast = managerPrefix() + "broadcast.";
        if ((broadcast + "PLAYLIST_NOT_LOADED").equals(action)) {
            // No fresh file: the playlist is built anew from the section's arrays and saved.
            Playlist parent = new Playlist();
            parent.id = sectionId();
            parent.name = String.valueOf(getTitle());
            // Some managers name the expanded playlist after the parent's title
            parent.title = parent.name;
            setManagerPlaylist(parent);
            int[] arrays = playlistArrays();
            // SAVE_AFTER_EXPANDING with the same file name that LOAD uses lets a later LOAD find
            // the built playlist.
            startService(new Intent(this, managerClass()).setAction(managerPrefix() + "action.EXPAND")
                    .putExtra(PLAYLIST_EXTRA + "FILES_RES_ID", arrays[0])
                    .putExtra(PLAYLIST_EXTRA + "TITLES_RES_ID", arrays[1])
                    .putExtra(PLAYLIST_EXTRA + "DESCRIPTIONS_RES_ID", arrays[2])
                    .putExtra(PLAYLIST_EXTRA + "TRACK_TYPES_RES_ID", arrays[3])
                    .putExtra(PLAYLIST_EXTRA + "FILENAME", playlistFile())
                    .putExtra(PLAYLIST_EXTRA + "SAVE_AFTER_EXPANDING", true));
        } else if ((broadcast + "PLAYLIST_LOADED").equals(action) || (broadcast + "PLAYLIST_EXPANDED").equals(action)) {
            // These broadcasts carry no playlist; it is read from the manager through the
            // subclass, and a null playlist leaves the list unchanged.
            Playlist playlist = getManagerPlaylist();
            if (playlist != null) {
                items.clear();
                items.addAll(playlist.items);
                adapter.notifyDataSetChanged();
            }
        } else if ((broadcast + "ERROR").equals(action)) {
            // Shown through the list's empty view, so it is visible only while items is empty.
            emptyText.setText(R.string.audio_playlist_error);
        } else if (AudioService.BROADCAST_STATE_CHANGED.equals(action)) {
            // Either extra may be missing; a missing extra keeps the previous value, so a
            // broadcast with only a state keeps the current item.
            String name = intent.getStringExtra(AudioService.EXTRA_STATE);
            if (name != null) {
                state = AudioService.PlaybackState.valueOf(name);
            }
            AudioItem item = intent.getParcelableExtra(AudioService.EXTRA_ITEM);
            if (item != null) {
                playingItem = item;
            }
            updatePanel();
        } else if (AudioCacheService.AUDIO_CACHE_BROADCAST.STATUS_CHANGE.equals(action)) {
            String uri = intent.getStringExtra(AudioCacheService.EXTRA_FILE);
            String status = intent.getStringExtra(AudioCacheService.EXTRA_STATUS);
            if (uri != null && status != null) {
                // The name must match a CacheItem.Status constant for valueOf.
                cacheStatus.put(uri, CacheItem.Status.valueOf(status));
                adapter.notifyDataSetChanged();
            }
        } else if (AudioCacheService.AUDIO_CACHE_BROADCAST.DELETED.equals(action)) {
            cachedFiles.remove(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
            adapter.notifyDataSetChanged();
        } else {
            // DOWNLOADED or ALREADY_IN_CACHE: the file is local now, and plays when asked to.
            String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
            if (uri == null || path == null) {
                return;
            }
            cachedFiles.put(uri, path);
            adapter.notifyDataSetChanged();
            // Autoplay plays the first item whose url matches, from the new local path; the
            // context menu's DOWNLOAD requests this.
            if (intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false)) {
                for (AudioItem item : items) {
                    if (uri.equals(item.url)) {
                        play(item, path);
                        break;
                    }
                }
            }
        }
    }

    /** The local file of a downloaded URI that is still on disk, or null. */
    String cachedPath(String uri) {
        // Checks the path recorded from broadcasts first, then the bound service's entry if it
        // reports a cached file; either path must be non-empty and exist on disk, so a recorded
        // path whose file is gone gives null.
        String path = cachedFiles.get(uri);
        if (path == null && cacheService != null && cacheService.hasCachedFile(uri)) {
            path = cacheService.getPath(uri);
        }
        return path != null && path.length() > 0 && new File(path).exists() ? path : null;
    }

    private String cacheLabel(String uri) {
        // Queued, downloading, error and cancelled statuses take precedence over the downloaded
        // label; any other status, or none, falls back to whether a local file exists.
        CacheItem.Status status = cacheStatus.get(uri);
        if (status == CacheItem.Status.QUEUED) {
            return getString(R.string.audio_cache_queued);
        } else if (status == CacheItem.Status.DOWNLOADING) {
            return getString(R.string.audio_cache_downloading);
        } else if (status == CacheItem.Status.ERROR) {
            return getString(R.string.audio_cache_error);
        } else if (status == CacheItem.Status.CANCELLED) {
            return getString(R.string.audio_cache_cancelled);
        }
        return cachedPath(uri) != null ? getString(R.string.audio_cache_downloaded) : "";
    }

    /** Asks SoundboardService to play the item, from the given local file or else from the cache's. */
    void play(AudioItem item, String file) {
        Intent intent = new Intent(this, SoundboardService.class).setAction(SOUNDBOARD_ACTION + "PLAY");
        intent.putExtra(AudioService.EXTRA_ITEM, (Parcelable) item);
        // The service receives a copy of the whole playlist along with the chosen item.
        intent.putParcelableArrayListExtra(AudioService.EXTRA_ITEMS, new ArrayList<AudioItem>(items));
        // A null file lets cachedPath choose the local copy; if there is none, EXTRA_FILE is left
        // out.
        if (file == null) {
            file = cachedPath(item.url);
        }
        if (file != null) {
            intent.putExtra(AudioService.EXTRA_FILE, file);
        }
        startService(intent);
    }

    private void onPlayPause() {
        // Playing pauses, and Paused with a known item resumes it; every other case, such as
        // Stopped, Preparing or Paused with no item, starts a fresh PLAY of the playing or
        // selected item.
        if (state == AudioService.PlaybackState.Playing) {
            startService(new Intent(this, SoundboardService.class).setAction(SOUNDBOARD_ACTION + "PAUSE"));
        } else if (state == AudioService.PlaybackState.Paused && playingItem != null) {
            startService(new Intent(this, SoundboardService.class).setAction(SOUNDBOARD_ACTION + "PLAY_IF_PAUSED")
                    .putExtra(AudioService.EXTRA_ITEM, (Parcelable) playingItem));
        } else {
            AudioItem item = playingItem != null ? playingItem : selectedItem;
            if (item != null) {
                play(item, null);
            }
        }
    }

    /** The panel shows while something plays or is paused, and hides once playback stops. */
    private void updatePanel() {
        boolean stopped = state == AudioService.PlaybackState.Stopped;
        AudioItem item = playingItem != null ? playingItem : selectedItem;
        // Pause is offered only while playing, as in the notification: the service ignores it while preparing
        boolean playing = state == AudioService.PlaybackState.Playing;
        panelTitle.setText(item != null ? item.title : "");
        // Any state other than Stopped, Playing or Preparing is shown as paused.
        panelState.setText(stopped ? R.string.audio_state_stopped : playing ? R.string.audio_state_playing
                : state == AudioService.PlaybackState.Preparing ? R.string.audio_state_preparing : R.string.audio_state_paused);
        playPauseControl.setImageResource(playing ? R.drawable.audio_control_pause : R.drawable.audio_control_play);
        playPauseControl.setContentDescription(getString(playing ? R.string.audio_control_pause : R.string.audio_control_play));
        // Play/pause and info need an item to act on; stop needs only a state other than Stopped.
        playPauseControl.setEnabled(item != null);
        stopControl.setEnabled(!stopped);
        infoControl.setEnabled(item != null);
        if (stopped) {
            panel.hide();
        } else {
            panel.show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both entries appear on every row's menu; the row's position comes back through the menu
        // info.
        menu.add(0, MENU_DOWNLOAD, 0, R.string.audio_download);
        menu.add(0, MENU_DELETE, 1, R.string.audio_delete_download);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // A position beyond the current items falls back to the default handling.
        if (info == null || info.position >= items.size()) {
            return super.onContextItemSelected(menuItem);
        }
        String uri = items.get(info.position).url;
        Intent intent = new Intent(this, AudioCacheService.class).putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
        if (menuItem.getItemId() == MENU_DOWNLOAD) {
            // EXTRA_AUTOPLAY goes with the request so that the file plays in onBroadcast once the
            // cache reports it as local.
            startService(intent.setAction(AudioCacheService.AUDIO_CACHE_ACTION.DOWNLOAD).putExtra(AudioCacheService.EXTRA_AUTOPLAY, true));
            return true;
        } else if (menuItem.getItemId() == MENU_DELETE) {
            startService(intent.setAction(AudioCacheService.AUDIO_CACHE_ACTION.DELETE));
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 3 is the lookup progress and dialog 2 the track info; startTrackInfo and the
        // Audio256291 helpers use the same numbers.
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.audio_getting_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog ends the lookup.
                    endTrackLookup();
                }
            });
            return progress;
        } else if (id == 2) {
            View view = LayoutInflater.from(this).inflate(R.layout.audio_info_dialog, null);
            infoRows = (LinearLayout) view.findViewById(R.id.audio_info_rows);
            // showTrackFields may already have stored rows before this dialog exists, so they are
            // applied as soon as infoRows is known.
            applyTrackFields();
            AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setPositiveButton(android.R.string.ok, null).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onInfoDismissed();
                }
            });
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // showDialog reuses a dialog that was already created, so the rows are rebuilt here
            // each time it is shown again.
            applyTrackFields();
        }
    }

    final void startTrackInfo(AudioItem item) {
        // Ends any earlier lookup so that only one DetailsSource runs; the progress dialog is
        // shown before the new lookup starts.
        endTrackLookup();
        showDialog(3);
        details = new DetailsSource(item, newDetailsCallback(item));
        details.start();
    }

    final void endTrackLookup() {
        if (details != null) {
            details.cancel();
            details = null;
        }
    }

    final void showTrackFields(String[] labels, String[] values) {
        // The arrays are stored so that a dialog created later can apply them, and they are
        // applied now if the dialog view already exists.
        infoLabels = labels;
        infoValues = values;
        applyTrackFields();
    }

    final void refreshScreen() {
        // Redraws both the list rows and the player panel.
        adapter.notifyDataSetChanged();
        updatePanel();
    }

    private void applyTrackFields() {
        // Nothing is drawn until both the dialog view and the labels exist.
        if (infoRows == null || infoLabels == null) {
            return;
        }
        infoRows.removeAllViews();
        // One row per label; for example, 3 labels with 2 values leave the third value empty.
        for (int i = 0; i < infoLabels.length; i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.audio_info_row, infoRows, false);
            ((TextView) row.findViewById(R.id.audio_info_label)).setText(infoLabels[i]);
            ((TextView) row.findViewById(R.id.audio_info_value)).setText(i < infoValues.length ? infoValues[i] : "");
            infoRows.addView(row);
        }
    }
}
