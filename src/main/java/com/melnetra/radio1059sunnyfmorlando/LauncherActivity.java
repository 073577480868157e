/*
 * Screen rows are built from two parallel lists filled in onCreate, so a row's position picks its
 * action. Audio rows start their activity by an explicit Intent, while website rows create a new
 * Website object on each tap and call its runIntent. Each tap hands its action to
 * InterstitialHelper.show instead of running it directly.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The app's start screen: lists its 23 sections and opens the chosen one through the interstitial
 * helper. Its options menu opens the settings.
 */
public class LauncherActivity extends AppCompatActivity {
    /**
     * titles and actions must stay the same length and in the same order, since row i shows
     * titles[i] and runs actions[i]; only add() appends, and it appends to both.
     */
    private final ArrayList<String> titles = new ArrayList<String>();
    private final ArrayList<Runnable> actions = new ArrayList<Runnable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
        // The order of these calls is the order of the rows: 14 audio sections first, then 9
        // website sections.
        addAudio(R.string.Audio119407_title, Audio119407.class);
        addAudio(R.string.Audio119442_title, Audio119442.class);
        addAudio(R.string.Audio119715_title, Audio119715.class);
        addAudio(R.string.Audio119719_title, Audio119719.class);
        addAudio(R.string.Audio119721_title, Audio119721.class);
        addAudio(R.string.Audio119723_title, Audio119723.class);
        addAudio(R.string.Audio119727_title, Audio119727.class);
        addAudio(R.string.Audio119729_title, Audio119729.class);
        addAudio(R.string.Audio119881_title, Audio119881.class);
        addAudio(R.string.Audio119886_title, Audio119886.class);
        addAudio(R.string.Audio119887_title, Audio119887.class);
        addAudio(R.string.Audio119889_title, Audio119889.class);
        addAudio(R.string.Audio120252_title, Audio120252.class);
        addAudio(R.string.Audio256291_title, Audio256291.class);
        add(R.string.Website366202_title, () -> new Website366202().runIntent(this));
        add(R.string.Website366203_title, () -> new Website366203().runIntent(this));
        add(R.string.Website366204_title, () -> new Website366204().runIntent(this));
        add(R.string.Website366205_title, () -> new Website366205().runIntent(this));
        add(R.string.Website366206_title, () -> new Website366206().runIntent(this));
        add(R.string.Website366207_title, () -> new Website366207().runIntent(this));
        add(R.string.Website366208_title, () -> new Website366208().runIntent(this));
        add(R.string.Website366209_title, () -> new Website366209().runIntent(this));
        add(R.string.Website366210_title, () -> new Website366210().runIntent(this));
        // The adapter is set only after every entry is added, so it shows the full titles list.
        ListView list = findViewById(R.id.launcher_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        // The section opens as the helper's timing says: before, after or instead of an ad
        list.setOnItemClickListener((parent, view, position, id) ->
                InterstitialHelper.getInstance().show(this, actions.get(position)));
    }

    /**
     * The action is stored, not run: the activity starts only when the helper runs it after a tap.
     */
    private void addAudio(int titleId, Class<?> activity) {
        add(titleId, () -> startActivity(new Intent(this, activity)));
    }

    /**
     * Each title string is resolved once, when the entry is added in onCreate.
     */
    private void add(int titleId, Runnable action) {
        titles.add(getString(titleId));
        actions.add(action);
    }

    /**
     * Returning true makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.launcher_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item goes to the superclass, and true
        // reports it as consumed.
        if (item.getItemId() == R.id.launcher_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
