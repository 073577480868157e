/*
 * Tests AudioCacheService with a real HttpServer on a free local port. The server has three paths:
 * a small audio file, an HTML page, and a slow audio file held by a latch halfway through.
 * Commands reach the service through onStartCommand. The run() helper repeatedly hands recorded
 * startService intents to one controller per service class and idles the main looper, until a
 * condition holds or 10 s pass. Results are read back through the service's getters and through
 * broadcasts(), which turns the app's broadcast log into short names. The tests cover a download
 * followed by a cache hit, an HTML answer, a cancel mid-transfer, delete, save and load of the
 * item map, and having no network.
 */
package com.melnetra.radio1059sunnyfmorlando;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService with its partner services against a small HTTP server on 127.0.0.1. Robolectric
 * only records startService, so run() plays the system: it starts each recorded service.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Every broadcast action of the service starts with PREFIX plus "broadcast.", which
     * broadcasts() strips off.
     */
    private static final String PREFIX = "com.melnetra.radio1059sunnyfmorlando.AudioCache.";
    /**
     * The bytes are never parsed as audio; tests only compare them byte for byte, and the server
     * labels them audio/mpeg.
     */
    private static final byte[] AUDIO = "ID3 not really an mp3".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, so a second start of the same class reaches the same
     * instance, as startService does on a device.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Holds /slow.mp3 after its first half. tearDown counts it down so the handler thread does not
     * wait out its 10 s.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads it.
     */
    private final List<String> accepts = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", x -> {
            accepts.add(x.getRequestHeaders().getFirst("Accept"));
            x.getResponseHeaders().add("Content-Type", "audio/mpeg");
            x.sendResponseHeaders(200, AUDIO.length);
            x.getResponseBody().write(AUDIO);
            x.close();
        });
        server.createContext("/page", x -> {
            x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // A length of 0 makes HttpServer send a chunked body of any length.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("<html></html>".getBytes());
            x.close();
        });
        // Sends half, waits for the test, then sends the rest.
        server.createContext("/slow.mp3", x -> {
            x.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // The declared length is twice what is sent before the wait, so the client keeps
            // reading until the latch lets the rest through.
            x.sendResponseHeaders(200, 2 * AUDIO.length);
            OutputStream body = x.getResponseBody();
            body.write(AUDIO);
            // Flushing pushes the first half to the client now, so its status can reach
            // DOWNLOADING while the handler waits.
            body.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            body.write(AUDIO);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A null intent only creates the service; it is registered in running so later starts of
        // this class reach this instance.
        cache = start(AudioCacheService.class, null).get();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void downloadEndsInFileThenAlreadyInCache() throws Exception {
        String uri = base + "/a.mp3";
        command(AudioCacheService.AUDIO_CACHE_ACTION.DOWNLOAD, uri, true);
        // The transfer happens in whatever service the cache starts; run() delivers those starts
        // until the status reads DOWNLOADED.
        run(() -> cache.getStatus(uri) == CacheItem.Status.DOWNLOADED);

        String path = cache.getPath(uri);
        assertTrue(path.startsWith(cache.getDirectory() + File.separator));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertTrue(cache.hasCachedFile(uri));
        assertEquals(List.of("audio/*"), accepts);
        // The order matters: each status change is broadcast as STATUS_CHANGE, followed by the
        // broadcast of that outcome.
        assertEquals(List.of("STATUS_CHANGE QUEUED", "STATUS_CHANGE DOWNLOADING", "DOWNLOADING",
                "STATUS_CHANGE DOWNLOADED", "DOWNLOADED"), broadcasts());
        Intent done = last();
        assertEquals(uri, done.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertEquals(path, done.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertTrue(done.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));

        // Cleared so the list holds only the second command's broadcasts.
        shadowOf(app).clearBroadcastIntents();
        command(AudioCacheService.AUDIO_CACHE_ACTION.DOWNLOAD, uri, true);
        // A cached URI moves to READY and is answered at once: no service starts and the server
        // sees no second request.
        assertEquals(List.of("STATUS_CHANGE READY", "ALREADY_IN_CACHE"), broadcasts());
        assertEquals(path, last().getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, accepts.size());
    }

    @Test
    public void htmlAnswerEndsInError() {
        String uri = base + "/page";
        assertTrue(cache.startDownload(uri, false, false));
        // Read before the failure so the test can then check that no file is left at that path.
        String path = cache.getPath(uri);
        run(() -> cache.getStatus(uri) == CacheItem.Status.ERROR);

        assertFalse(new File(path).exists());
        assertFalse(cache.hasCachedFile(uri));
        assertEquals("ERROR", broadcasts().get(broadcasts().size() - 1));
        // The error message names the content type the server returned.
        assertTrue(last().getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
        assertEquals(uri, last().getStringExtra(AudioCacheService.EXTRA_FILE));
    }

    @Test
    public void cancelDuringDownloadEndsCancelled() {
        String uri = base + "/slow.mp3";
        assertTrue(cache.startDownload(uri, false, false));
        // DOWNLOADING means the first half has arrived and the transfer is blocked waiting for the
        // rest.
        run(() -> cache.getStatus(uri) == CacheItem.Status.DOWNLOADING);

        cache.cancelDownload(uri);
        // Waits until a FileDownloader exists and every recorded start, including the one the
        // cancel sends, has been delivered.
        run(() -> running.get(FileDownloader.class) != null && shadowOf(app).peekNextStartedService() == null);
        // Releasing the rest lets the blocked transfer go on, so the download can end in
        // CANCELLED.
        release.countDown();
        run(() -> cache.getStatus(uri) == CacheItem.Status.CANCELLED);
        // A cancelled download keeps no partial file.
        assertFalse(new File(cache.getPath(uri)).exists());
        assertFalse(cache.hasCachedFile(uri));
    }

    @Test
    public void deleteRemovesFile() throws Exception {
        String uri = base + "/b.mp3";
        // The item is marked as a downloaded file without any transfer, so DELETE has something to
        // remove.
        File file = new File(cache.createFileName(uri));
        cache.setPath(uri, file.getPath());
        cache.setDownloaded(uri, true);
        // A path that cannot be deleted (a directory that is not empty) ends in ERROR naming it
        new File(file, "inside").mkdirs();
        command(AudioCacheService.AUDIO_CACHE_ACTION.DELETE, uri, false);
        run(() -> broadcasts().contains("ERROR"));
        // The error message carries the exact path that could not be deleted.
        assertEquals("Unable to delete file " + file.getPath(), last().getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE));
        // The directory is swapped for an empty file, so the second delete can succeed.
        new File(file, "inside").delete();
        file.delete();
        new FileOutputStream(file).close();
        // The item is set back to DOWNLOADED before the second delete.
        cache.setStatus(uri, CacheItem.Status.DOWNLOADED);

        command(AudioCacheService.AUDIO_CACHE_ACTION.DELETE, uri, false);
        run(() -> broadcasts().contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(cache.hasCachedFile(uri));
        // After a delete the item stays in the map as READY, with no cached file.
        assertEquals(CacheItem.Status.READY, cache.getStatus(uri));
        assertEquals(file.getPath(), last().getStringExtra(AudioCacheService.EXTRA_TO_PATH));
    }

    @Test
    public void mapSurvivesSaveAndLoad() {
        String uri = base + "/c.mp3";
        cache.setPath(uri, "/x/c.mp3");
        cache.setDownloaded(uri, true);
        // Count 3 and status DOWNLOADED are set so the reload below can be checked field by field.
        cache.setItemDetails(uri, 3, CacheItem.Status.DOWNLOADED);
        file(AudioCacheService.AUDIO_CACHE_ACTION.SAVE_CACHE, "t.dat");
        run(() -> broadcasts().contains("SAVED"));

        // start() replaces the entry in running, so run() and the helpers now reach the new
        // instance and not the one that saved.
        AudioCacheService other = start(AudioCacheService.class, null).get();
        cache = other;
        file(AudioCacheService.AUDIO_CACHE_ACTION.LOAD_CACHE, "t.dat");
        run(() -> broadcasts().contains("LOADED"));
        CacheItem item = other.getItem(uri);
        assertEquals("/x/c.mp3", item.path);
        assertEquals(3, item.count);
        assertEquals(CacheItem.Status.DOWNLOADED, item.status);
        assertTrue(other.hasCachedFile(uri));

        // A missing file loads as an empty map, and status changes are broadcast again.
        file(AudioCacheService.AUDIO_CACHE_ACTION.LOAD_CACHE, "missing.dat");
        // Loading a missing file clears the item loaded from t.dat.
        run(() -> !other.containsItem(uri));
        shadowOf(app).clearBroadcastIntents();
        other.setStatus(uri, CacheItem.Status.ERROR);
        assertEquals(List.of("STATUS_CHANGE ERROR"), broadcasts());
    }

    @Test
    public void noNetworkRefusesDownload() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that is marked available but whose state is DISCONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String uri = base + "/a.mp3";

        // With no connection the call returns false, adds no item and starts no service.
        assertFalse(cache.startDownload(uri, false, true));
        assertFalse(cache.containsItem(uri));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Start id 1 with flags 0; the URI and the autoplay flag travel as extras.
     */
    private void command(String action, String uri, boolean autoplay) {
        cache.onStartCommand(new Intent(action).putExtra(AudioCacheService.EXTRA_FROM_URI, uri)
                .putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay), 0, 1);
    }

    private void file(String action, String filename) {
        cache.onStartCommand(new Intent(action).putExtra(AudioCacheService.EXTRA_FILENAME, filename), 0, 1);
    }

    /**
     * Only creates the service; recording the controller lets run() send later intents for this
     * class to the same instance.
     */
    private <T extends Service> ServiceController<T> start(Class<T> type, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        running.put(type, controller);
        return controller;
    }

    /** Starts recorded services (one instance per class) and idles the main looper until done holds. */
    private void run(BooleanSupplier done) {
        // Fails after 10 s and lists the broadcasts so far, so a stuck state shows which step was
        // never reached.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; broadcasts " + broadcasts());
            }
            Intent next;
            // Drains every recorded start, finding the service class from the intent's component
            // name.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<? extends Service> type = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Service.class);
                    ServiceController<? extends Service> controller = running.get(type);
                    (controller != null ? controller : start(type, next)).withIntent(next).startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            // Runs work posted to the main thread, then sleeps briefly so the server and transfer
            // threads can move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so main-thread work posted just before the condition became true has also
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's own broadcasts so far, by action and STATUS_CHANGE's status. */
    private List<String> broadcasts() {
        List<String> names = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().startsWith(PREFIX + "broadcast.")) {
                // For example, the action PREFIX + "broadcast.STATUS_CHANGE" with status
                // DOWNLOADING gives "STATUS_CHANGE DOWNLOADING"; a broadcast without a status
                // gives just its action name.
                String name = i.getAction().substring(PREFIX.length() + "broadcast.".length());
                String status = i.getStringExtra(AudioCacheService.EXTRA_STATUS);
                names.add(status != null ? name + " " + status : name);
            }
        }
        return names;
    }

    /**
     * The most recent broadcast of any kind; it throws if nothing has been broadcast yet.
     */
    private Intent last() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        return all.get(all.size() - 1);
    }
}
