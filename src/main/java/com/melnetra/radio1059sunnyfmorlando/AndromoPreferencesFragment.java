package com.melnetra.radio1059sunnyfmorlando;

import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
    /**
     * The override has an empty body, so this fragment adds nothing when a is called.
     */
    @Override // android.support.v7.preference.PreferenceFragmentCompat
    public final void a() {
    }
}
