package com.melnetra.radio1059sunnyfmorlando;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the AudioCacheMap parcelled in FILENAME of the app's private files and broadcasts LOADED
 * with it, or ERROR, with FILENAME. A missing file loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        Intent broadcast = new Intent("com.melnetra.radio1059sunnyfmorlando.AudioCacheLoader.broadcast.ERROR");

        try {
            AudioCacheMap cache = new AudioCacheMap();
            File file = getFileStreamPath(filename);
            if (file.exists()) {
                byte[] data = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(openFileInput(filename));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(data, 0, data.length);
                    parcel.setDataPosition(0);
                    cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
                } finally {
                    parcel.recycle();
                }
            }
            broadcast.setAction("com.melnetra.radio1059sunnyfmorlando.AudioCacheLoader.broadcast.LOADED");
            broadcast.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
        } catch (IOException | RuntimeException e) {
            // A file that can't be read or isn't a parcelled map is reported as ERROR.
        }

        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(broadcast);
    }
}
