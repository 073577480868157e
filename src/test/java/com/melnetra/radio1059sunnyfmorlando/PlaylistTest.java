/*
 * Runs Audio119407_PlaylistManager the way its section does: each test starts LOAD, SAVE, EXPAND
 * or CANCEL intents on ServiceController instances, and run() then idles the worker looper and the
 * main looper. Broadcasts are collected by a receiver registered for the manager's five broadcast
 * actions, and each one carries a STATUS extra naming the outcome. The current playlist is static
 * and outlives each instance, so setUp clears it, and tests set it to stand for the parent that
 * EXPAND fills. A saved file is shared across instances, which lets a second instance load what
 * the first one saved.
 */
package com.melnetra.radio1059sunnyfmorlando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio119407's playlist manager, started as the section starts it, with its broadcasts received
 * the way the section receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Actions append "action.NAME" to this prefix, and broadcasts append "broadcast.NAME".
     */
    private static final String PM = "com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.";
    /**
     * Extra keys use their own prefix, which is the same for every section, as the all-sections
     * test shows.
     */
    private static final String X = "com.melnetra.radio1059sunnyfmorlando.PlaylistManager.extra.";
    private static final String FILE = "Audio119407_playlist.dat";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiver fills this list on the main looper, and run() clears it before it starts any
     * intents.
     */
    private final List<Intent> received = new ArrayList<Intent>();

    @Before
    public void setUp() {
        // The static playlist outlives a test, like a process outlives a service.
        Audio119407_PlaylistManager.setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PM + "broadcast." + b);
        }
        // An intent matches a filter only if the filter holds all of the intent's categories, so
        // the default category that the broadcasts carry must be added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void expandedPlaylistIsSavedAndSurvivesARestartThroughLoad() {
        // Before anything has been saved, LOAD reports NOT_FOUND.
        assertReceived(run(service(), load(FILE)), "PLAYLIST_NOT_LOADED", "NOT_FOUND");

        // EXPAND fills this parent with items taken from the resource arrays.
        Playlist parent = new Playlist();
        parent.id = "Audio119407";
        parent.name = "Audio 119407";
        parent.author = "Author";
        Audio119407_PlaylistManager.setCurrentPlaylist(parent);
        // SAVE_AFTER_EXPANDING makes one run send EXPANDED and then SAVED, in that order.
        List<Intent> got = run(service(), expand(FILE));
        assertEquals(2, got.size());
        assertEquals(PM + "broadcast.PLAYLIST_EXPANDED", got.get(0).getAction());
        assertEquals("Audio119407", got.get(0).getStringExtra(X + "PLAYLIST_ID"));
        assertEquals(PM + "broadcast.PLAYLIST_SAVED", got.get(1).getAction());
        Playlist expanded = Audio119407_PlaylistManager.getCurrentPlaylist();
        // Each row is url|title|description|type|name, and here the name equals the title.
        String rows = "https://example.com/audio119407/1.mp3|Audio 119407 track 1|Placeholder track 1 of section 119407|audio/mpeg|Audio 119407 track 1\n"
                + "https://example.com/audio119407/2.mp3|Audio 119407 track 2|Placeholder track 2 of section 119407|audio/mpeg|Audio 119407 track 2\n";
        assertEquals(rows, rows(expanded));
        // Expansion keeps the parent's name and author.
        assertEquals("Audio 119407/Author", expanded.name + "/" + expanded.author);

        // A restart: no playlist in memory, a new service instance, the file from the save.
        Audio119407_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(PM + "broadcast.PLAYLIST_LOADED", run(service(), load(FILE)).get(0).getAction());
        // Right after a successful load of the just-saved file, the stored status reads FRESH.
        assertEquals(PlaylistStatus.FRESH, Audio119407_PlaylistManager.getStoredStatus(app));
        Playlist loaded = Audio119407_PlaylistManager.getCurrentPlaylist();
        assertEquals(rows, rows(loaded));
        // The id also survives the round trip through the file.
        assertEquals("Audio119407/Audio 119407/Author", loaded.id + "/" + loaded.name + "/" + loaded.author);
    }

    @Test
    public void staleUnreadableAndMissingInputsEndInTheirStatus() throws Exception {
        ServiceController<Audio119407_PlaylistManager> service = service();
        Audio119407_PlaylistManager.setCurrentPlaylist(new Playlist());
        // Saving an empty playlist writes a file that records a save time.
        run(service, new Intent(app, Audio119407_PlaylistManager.class).setAction(PM + "action.SAVE").putExtra(X + "FILENAME", FILE));
        // The save time is wall-clock time, which Robolectric does not fake.
        Thread.sleep(20);
        // A max age of 10 ms against a file at least 20 ms old makes the load report STALE.
        assertReceived(run(service, load(FILE).putExtra(X + "MAX_AGE_MILLISECS", 10L)), "PLAYLIST_NOT_LOADED", "STALE");

        // Bytes that are not a playlist file still end in PLAYLIST_NOT_LOADED, with the status
        // ERROR_LOADING.
        try (OutputStream out = app.openFileOutput("broken.dat", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        assertReceived(run(service, load("broken.dat")), "PLAYLIST_NOT_LOADED", "ERROR_LOADING");
        // An empty file name gives an ERROR broadcast instead of PLAYLIST_NOT_LOADED.
        assertReceived(run(service, load("")), "ERROR", "ERROR_LOADING");

        Audio119407_PlaylistManager.setCurrentPlaylist(null);
        // With no current playlist, there is nothing to expand into, so the result is
        // ERROR_EXPANDING.
        assertReceived(run(service, expand(FILE)), "ERROR", "ERROR_EXPANDING");
    }

    @Test
    public void cancelBeforeLoadOnTheSameInstanceEndsInCancelledLoading() {
        Audio119407_PlaylistManager.setCurrentPlaylist(new Playlist());
        // This writes the file so that a load on its own would succeed, which leaves the cancel as
        // the only reason it fails.
        run(service(), expand(FILE));
        Audio119407_PlaylistManager.setCurrentPlaylist(null);

        Intent cancel = new Intent(app, Audio119407_PlaylistManager.class).setAction(PM + "action.CANCEL");
        // Both intents are queued on one instance before the worker runs. The cancel makes the
        // queued load end in CANCELLED_LOADING and leaves no playlist in memory.
        assertReceived(run(service(), cancel, load(FILE)), "ERROR", "CANCELLED_LOADING");
        assertNull(Audio119407_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void cancelBeforeExpandIsReportedOnceInEverySection() throws Exception {
        for (String id : "119407 119442 119715 119719 119721 119723 119727 119729 119881 119886 119887 119889 120252 256291".split(" ")) {
            AudioSectionActivity section = Robolectric.buildActivity(Class.forName(
                    "com.melnetra.radio1059sunnyfmorlando.Audio" + id).asSubclass(AudioSectionActivity.class)).get();
            // The manager class and its resource arrays come from the section itself, so each
            // section is tested with its own service.
            Class<? extends Service> manager = section.managerClass().asSubclass(Service.class);
            String pm = "com.melnetra.radio1059sunnyfmorlando.Audio" + id + ".PlaylistManager.";
            int[] arrays = section.playlistArrays();
            Intent expand = new Intent(app, manager).setAction(pm + "action.EXPAND")
                    .putExtra(X + "FILES_RES_ID", arrays[0]).putExtra(X + "TITLES_RES_ID", arrays[1])
                    .putExtra(X + "DESCRIPTIONS_RES_ID", arrays[2]).putExtra(X + "TRACK_TYPES_RES_ID", arrays[3])
                    .putExtra(X + "FILENAME", "");
            Intent cancel = new Intent(app, manager).setAction(pm + "action.CANCEL");
            Playlist parent = new Playlist();
            parent.id = "Audio" + id;
            section.setManagerPlaylist(parent);
            // A new instance, and one whose earlier expander the cancel reaches too.
            ServiceController<? extends Service> used = Robolectric.buildService(manager).create();
            // Running one expand on this instance first means the second loop pass covers an
            // instance whose expander has already run.
            run(used, expand);
            // Both the fresh instance and the used one must send exactly one broadcast, ERROR with
            // CANCELLED_EXPANDING, and no EXPANDED after it.
            for (ServiceController<? extends Service> service : List.of(Robolectric.buildService(manager).create(), used)) {
                shadowOf(app).clearBroadcastIntents();
                run(service, cancel, expand);
                List<String> got = new ArrayList<String>();
                for (Intent b : shadowOf(app).getBroadcastIntents()) {
                    // Removing the section's prefix lets one expected list fit every section.
                    got.add(b.getAction().substring(pm.length()) + " " + b.getStringExtra(X + "STATUS"));
                }
                // The id is the message, so a failure names the section.
                assertEquals(id, List.of("broadcast.ERROR CANCELLED_EXPANDING"), got);
            }
            // Clears the static playlist before the next section.
            section.setManagerPlaylist(null);
        }
    }

    private ServiceController<Audio119407_PlaylistManager> service() {
        return Robolectric.buildService(Audio119407_PlaylistManager.class).create();
    }

    private Intent load(String filename) {
        return new Intent(app, Audio119407_PlaylistManager.class).setAction(PM + "action.LOAD").putExtra(X + "FILENAME", filename);
    }

    private Intent expand(String filename) {
        return new Intent(app, Audio119407_PlaylistManager.class).setAction(PM + "action.EXPAND")
                .putExtra(X + "FILES_RES_ID", R.array.audio119407_files)
                .putExtra(X + "TITLES_RES_ID", R.array.audio119407_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.audio119407_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.audio119407_track_types)
                .putExtra(X + "FILENAME", filename)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    /** Starts the intents on one instance, lets its worker thread finish, returns the broadcasts. */
    private List<Intent> run(ServiceController<?> service, Intent... intents) {
        received.clear();
        for (Intent intent : intents) {
            // Each intent is queued for the worker in order, and none of them runs before the idle
            // below.
            service.withIntent(intent).startCommand(0, 1);
        }
        // mServiceLooper is read by reflection. Idling it runs the queued intents, and idling the
        // main looper afterwards delivers their broadcasts to the receiver.
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<Intent>(received);
    }

    private static void assertReceived(List<Intent> got, String broadcast, String status) {
        // Exactly one broadcast is allowed, so an extra broadcast such as SAVED after an error
        // fails the check.
        assertEquals(1, got.size());
        assertEquals(PM + "broadcast." + broadcast, got.get(0).getAction());
        assertEquals(status, got.get(0).getStringExtra(X + "STATUS"));
    }

    private static String rows(Playlist playlist) {
        StringBuilder s = new StringBuilder();
        for (AudioItem i : playlist.items) {
            s.append(i.url).append('|').append(i.title).append('|').append(i.description).append('|')
                    .append(i.type).append('|').append(i.name).append('\n');
        }
        return s.toString();
    }
}
