package com.melnetra.radio1059sunnyfmorlando;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
    /**
     * The override has an empty body, so this fragment adds no preferences when
     * onCreatePreferences is called.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
