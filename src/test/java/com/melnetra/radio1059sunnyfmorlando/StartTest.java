/*
 * Robolectric tests that start the app as the system does and drive its launcher list. Each
 * section is tapped, and any interstitial ad is closed on the way. Audio sections must open their
 * own activity class, and website sections must open WebViewActivity with the URL from their
 * strings. The tests also cover the settings entry of the options menu and runIntent on a website
 * section outside an activity. All of them read the shadow application's queue of started
 * activities; open drains it, so every test begins each check with an empty queue.
 */
package com.melnetra.radio1059sunnyfmorlando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.ListView;

import com.adsdk.InterstitialAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Listed in adapter order: the first 14 entries are audio sections and the last 9 are
     * websites, which is why the test switches at index 14.
     */
    private static final String[] SECTIONS = {"Audio119407", "Audio119442", "Audio119715", "Audio119719",
            "Audio119721", "Audio119723", "Audio119727", "Audio119729", "Audio119881", "Audio119886", "Audio119887",
            "Audio119889", "Audio120252", "Audio256291", "Website366202", "Website366203", "Website366204",
            "Website366205", "Website366206", "Website366207", "Website366208", "Website366209", "Website366210"};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds a string resource by its name, for example "Audio119407_title"; an unknown name gives
     * id 0, and getString then throws Resources.NotFoundException.
     */
    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    // The launcher as the system starts it: the package's MAIN/LAUNCHER activity
    private LauncherActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails unless the manifest marks LauncherActivity as the package's launcher.
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    // Taps a section; an interstitial ad shown on the way is closed as a user does. Returns what opened.
    private Intent open(LauncherActivity launcher, int position) {
        ListView list = launcher.findViewById(R.id.launcher_list);
        // Passing null as the view is enough for the list's item-click listener; the position
        // doubles as the row id.
        list.performItemClick(null, position, position);
        Intent section = null;
        // Loops until the queue is empty, so an activity started while an ad closes is still read
        // by a later round.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(InterstitialAdActivity.class.getName())) {
                Robolectric.buildActivity(InterstitialAdActivity.class, next).setup().get()
                        .findViewById(android.R.id.closeButton).performClick();
            } else {
                // Exactly one non-ad activity is allowed per tap; a second one fails here.
                assertNull("opened twice", section);
                section = next;
            }
        }
        // Null when the tap opened nothing, which the callers then fail on.
        return section;
    }

    @Test
    public void launcherListsAndOpensEachSection() {
        LauncherActivity launcher = launch();
        assertTrue(app instanceof AndromoApplication);
        // The application Robolectric created must be the same instance AndromoApplication hands
        // out statically.
        assertSame(app, AndromoApplication.getAppContext());
        ListView list = launcher.findViewById(R.id.launcher_list);
        assertEquals(SECTIONS.length, list.getAdapter().getCount());
        for (int i = 0; i < SECTIONS.length; i++) {
            assertEquals(string(SECTIONS[i] + "_title"), list.getAdapter().getItem(i));
            Intent opened = open(launcher, i);
            if (i < 14) {
                // Audio sections open the class named after their id, for example
                // com.melnetra.radio1059sunnyfmorlando.Audio119407.
                assertEquals(app.getPackageName() + "." + SECTIONS[i], opened.getComponent().getClassName());
            } else {
                assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(string(SECTIONS[i] + "_webview_content"), opened.getStringExtra(WebViewActivity.EXTRA_URL));
                // Started from an activity, the web intent must not carry FLAG_ACTIVITY_NEW_TASK.
                assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    @Test
    public void sectionsOfEachKindOpen() {
        LauncherActivity launcher = launch();
        // Position 5 in SECTIONS is Audio119723 and position 17 is Website366205, one section of
        // each kind.
        Audio119723 audio = Robolectric.buildActivity(Audio119723.class, open(launcher, 5)).setup().get();
        assertEquals(app.getString(R.string.Audio119723_title), audio.getTitle().toString());
        assertNotNull(audio.findViewById(android.R.id.content));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open(launcher, 17)).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        // The shadow records the last URL given to loadUrl, which must be the section's content
        // string.
        assertEquals(app.getString(R.string.Website366205_webview_content), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void settingsOpenFromTheOptionsMenu() {
        LauncherActivity launcher = launch();
        // RoboMenu is an in-memory menu, so the options menu can be inflated and its items found
        // without a window.
        RoboMenu menu = new RoboMenu(launcher);
        assertTrue(launcher.onCreateOptionsMenu(menu));
        assertTrue(launcher.onOptionsItemSelected(menu.findItem(R.id.launcher_settings)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.settings_title), settings.getTitle().toString());
        // The settings screen hosts its preferences fragment directly in the content frame.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof AndromoPreferencesFragment);
    }

    @Test
    public void webSectionOutsideAnActivityGetsATaskAndAnEmptyUrlOpensNothing() {
        // The application context is not an activity, so starting from it needs a new task, which
        // the next assertion checks.
        new Website366205().runIntent(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Resources real = app.getResources();
        // Every getString through these resources returns "", giving the section an empty URL.
        Resources empty = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return "";
            }
        };
        Context emptyApp = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return empty;
            }
        };
        // Only getApplicationContext() is redirected, so the empty strings are reached only
        // through lookups made on the application context.
        new Website366205().runIntent(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return emptyApp;
            }
        });
        // An empty URL must start no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
