package com.melnetra.radio1059sunnyfmorlando;

/**
 * A holder singleton: created when AndromoApplication.onCreate first reads Holder.INSTANCE,
 * after StartupTasks.run has returned.
 */
public class LateInitSingleton {
    private LateInitSingleton() {
    }

    static class Holder {
        static final LateInitSingleton INSTANCE = new LateInitSingleton();
    }
}
