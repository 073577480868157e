/*
 * Runs on the IntentService worker thread. It flattens the map into a Parcel, writes the
 * marshalled bytes over the named private file, and broadcasts the result with the file name so a
 * receiver can tell which save finished.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the parcelled AUDIO_CACHE to FILENAME in the app's private files and broadcasts SAVED or
 * ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        // Stays ERROR unless both the write and the close succeed; only then is it switched to
        // SAVED.
        String result = "ERROR";

        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
            result = "SAVED";
        } catch (IOException e) {
            // Reported as ERROR below.
        } finally {
            // The Parcel is recycled on every path, including a failed write.
            parcel.recycle();
        }

        // The suffix picks the action, giving a broadcast ending in broadcast.SAVED or
        // broadcast.ERROR.
        Intent broadcast = new Intent("com.melnetra.radio1059sunnyfmorlando.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(broadcast);
    }
}
