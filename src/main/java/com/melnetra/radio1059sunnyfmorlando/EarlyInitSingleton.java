package com.melnetra.radio1059sunnyfmorlando;

/**
 * A holder singleton: created when AndromoApplication.onCreate first reads Holder.INSTANCE,
 * before StartupTasks.run.
 */
public class EarlyInitSingleton {
    private EarlyInitSingleton() {
    }

    static class Holder {
        static final EarlyInitSingleton INSTANCE = new EarlyInitSingleton();
    }
}
