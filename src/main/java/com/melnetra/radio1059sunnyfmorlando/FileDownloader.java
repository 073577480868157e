/*
 * The cancelled set is shared by two threads: onStartCommand adds to it on the main thread as each
 * intent arrives, and the worker thread polls it while copying bytes. A CANCEL intent is also
 * queued like any download, and only when the worker reaches it is its URI taken out of the set
 * again. Every outcome is a broadcast whose action is the BROADCAST prefix plus a status name,
 * carrying the source URI and target path so receivers can match it to their request.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI into the file TO_PATH, one download at a time on the worker thread, and
 * broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. A CANCEL for a URI is noted at once,
 * so a download of it that is running or queued before the CANCEL stops.
 */
public class FileDownloader extends IntentService {

    private static final String ACTION_CANCEL = "com.melnetra.radio1059sunnyfmorlando.FileDownloader.action.CANCEL";
    private static final String EXTRA_ACCEPT_HEADER = "com.melnetra.radio1059sunnyfmorlando.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.melnetra.radio1059sunnyfmorlando.extra.UNACCEPTABLE_MIME_TYPES";

    private static final String BROADCAST = "com.melnetra.radio1059sunnyfmorlando.FileDownloader.broadcast.";

    // URIs cancelled until their CANCEL reaches the worker thread.
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the intent waits in the worker's queue, so a download of the same URI
        // that is already copying sees the flag on its next read.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);

        // By the time a CANCEL reaches the worker, every intent queued before it has run, so
        // removing the URI here lets a later download of the same URI proceed.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.remove(fromUri);
            return;
        }

        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
        String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        File file = new File(toPath);

        // DOWNLOADING goes out before the connection is opened, so an ERROR broadcast for a bad
        // URL or a failed response still follows a DOWNLOADING one.
        sendBroadcast(broadcast("DOWNLOADING", fromUri, toPath));

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Any status other than 200 becomes an IOException, so a 404 ends in the catch below
            // with the message "HTTP 404 for" and the URI.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + fromUri);
            }
            String type = connection.getContentType();
            // Only the media type is compared: "audio/mpeg; charset=x" becomes "audio/mpeg", so
            // list entries must be lowercase and have no parameters to match.
            if (type != null && unacceptable != null
                    && unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT))) {
                throw new IOException("Unacceptable content type " + type + " for " + fromUri);
            }

            boolean stopped = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // The flag is checked before each read, so a cancel stops the copy within one
                // 8192-byte chunk; stopped stays false when the loop ends because read returned
                // -1.
                while (!(stopped = cancelled.contains(fromUri)) && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }

            // A cancelled copy is deleted, so no truncated file is left at the target path.
            if (stopped) {
                file.delete();
                sendBroadcast(broadcast("CANCELLED", fromUri, toPath));
            } else {
                // The autoplay flag from the request is passed on only with a successful download.
                sendBroadcast(broadcast("DOWNLOADED", fromUri, toPath)
                        .putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay));
            }
        } catch (IOException e) {
            // This covers a malformed URL, connection and stream failures and the two checks
            // above; the partial file is removed and the exception's toString, with its class
            // name, becomes the message.
            file.delete();
            sendBroadcast(broadcast("ERROR", fromUri, toPath)
                    .putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * For example, name DOWNLOADED gives the action made of the BROADCAST prefix followed by
     * DOWNLOADED.
     */
    private Intent broadcast(String name, String fromUri, String toPath) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        return intent;
    }
}
