/*
 * Sets up process-wide state when the application starts. Multidex is installed while the base
 * context is attached. onCreate then stores the application Context and Resources in static
 * fields, loads the early singleton holders, makes the Flurry library calls, runs
 * StartupTasks.run() and only then loads the late singleton holders. getAppContext returns null
 * until onCreate has run.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.leakcanary.RefWatcher;

public class AndromoApplication extends AirBopApplication {
    private static Context appContext;
    private static Resources appResources;
    private RefWatcher watcher;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, after super.attachBaseContext has supplied the base context
        // and before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The watcher is RefWatcher.DISABLED, so no leak watching happens through this field.
        watcher = RefWatcher.DISABLED;
        appResources = getResources();
        appContext = getApplicationContext();
        // Reading the holders makes sure the singletons are created during startup
        EarlyInitSingleton first = EarlyInitSingleton.Holder.INSTANCE;
        EarlyInitSingleton second = EarlyInitSingleton.Holder.INSTANCE;
        EarlyInitSingleton third = EarlyInitSingleton.Holder.INSTANCE;
        EarlyInitSingleton fourth = EarlyInitSingleton.Holder.INSTANCE;
        com.flurry.android.a.a("5.0.11");
        com.flurry.android.a.a_2 flurryConfig = new com.flurry.android.a.a_2();
        flurryConfig.b = false;
        flurryConfig.c = 2;
        com.flurry.android.a.a_2.a = new FlurryCallbacks();
        com.flurry.android.a.a(com.flurry.android.a.a_2.a, flurryConfig.b, flurryConfig.c, flurryConfig.d,
                flurryConfig.e, flurryConfig.f, flurryConfig.g, flurryConfig.h, this, "YOUR_FLURRY_API_KEY");
        StartupTasks.run();
        // Read after StartupTasks.run() returns, so the late singletons are created only once
        // those tasks have run.
        LateInitSingleton fifth = LateInitSingleton.Holder.INSTANCE;
        LateInitSingleton sixth = LateInitSingleton.Holder.INSTANCE;
    }

    @Override
    public void onTerminate() {
        // Uses the static context stored in onCreate, and is called before super.onTerminate.
        InterstitialHelperBase.unregisterReceiver(getAppContext());
        super.onTerminate();
    }

}
