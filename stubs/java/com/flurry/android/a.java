// Stand-in for the Flurry analytics SDK (obfuscated as com.flurry.android.a), which is not rebuilt
// here: only the members AndromoApplication calls. It keeps what it is given and sends nothing.
package com.flurry.android;

import android.content.Context;

public class a {
    static String version;
    static String apiKey;

    // The listener told about analytics sessions
    public interface Listener {
        void onSessionStarted();
    }

    // The agent's settings, as set before init
    public static class a_2 {
        public static Listener a;
        public boolean b = false;           // logging enabled
        public int c = android.util.Log.WARN; // log level
        public long d = 10000;              // session continues within this many ms
        public boolean e = true;            // reports uncaught exceptions
        public boolean f = false;           // pulse enabled
        public boolean g = true;            // logs events
        public boolean h = false;           // performance metrics
    }

    public static void a(String agentVersion) {
        version = agentVersion;
    }

    // Init: starts a local session and tells the listener; nothing leaves the device
    public static void a(Listener listener, boolean logEnabled, int logLevel, long continueSessionMillis,
            boolean captureExceptions, boolean pulseEnabled, boolean logEvents, boolean performanceMetrics,
            Context context, String key) {
        apiKey = key;
        if (listener != null) {
            listener.onSessionStarted();
        }
    }
}
