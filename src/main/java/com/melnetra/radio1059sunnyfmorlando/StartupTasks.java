package com.melnetra.radio1059sunnyfmorlando;

/**
 * The app's start-up hook, run once from AndromoApplication.onCreate.
 */
final class StartupTasks {
    static void run() {
        // One receiver for the whole app, on the application context: it keeps the item an
        // interstitial ad pauses. AndromoApplication.onTerminate unregisters it.
        InterstitialHelperBase.registerReceiver(AndromoApplication.getAppContext());
    }
}
