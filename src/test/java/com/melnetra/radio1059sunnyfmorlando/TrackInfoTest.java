/*
 * Tests the track-info flow of the audio sections. Metadata is registered on Robolectric's
 * MediaMetadataRetriever shadow under the item's URL. startTrackInfo then does its lookup on
 * another thread, and the test pumps the main looper until dialog 2 appears. The dialog's texts
 * are checked against the tags, the item's own data and each section's chosen extra field. Further
 * tests cover an item with no tags, a source that throws and must lead to a toast, and which
 * status codes keep their message on the activity.
 */
package com.melnetra.radio1059sunnyfmorlando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    // section id, label of the field it takes from the tags besides artist and album, and whether
    // its last field is the item's description (D) or URL (U)
    private static final String[][] SECTIONS = {
        {"119407", "Genre", "D"}, {"119442", "Genre", "D"}, {"119715", "Title", "D"},
        {"119719", "Genre", "D"}, {"119721", "Year", "U"}, {"119723", "Genre", "D"},
        {"119727", "Genre", "D"}, {"119729", "Genre", "U"}, {"119881", "Genre", "D"},
        {"119886", "Track", "D"}, {"119887", "Details", "U"}, {"119889", "Year", "D"},
        {"120252", "Artwork", "U"}, {"256291", "Genre", "U"},
    };
    /**
     * Maps each field label to the value registered for it in the first test: Details expects the
     * composer tag and Artwork the has-image value.
     */
    private static final Map<String, String> TAGS = new HashMap<>();

    static {
        TAGS.put("Title", "Tag Title");
        TAGS.put("Genre", "Tag Genre");
        TAGS.put("Year", "1999");
        TAGS.put("Track", "7");
        TAGS.put("Details", "Tag Composer");
        TAGS.put("Artwork", "yes");
    }

    /**
     * Builds Audio plus the id by reflection; asSubclass throws ClassCastException if that class
     * is not an AudioSectionActivity.
     */
    private static AudioSectionActivity open(String id) throws Exception {
        Class<? extends AudioSectionActivity> c = Class.forName(
                "com.melnetra.radio1059sunnyfmorlando.Audio" + id).asSubclass(AudioSectionActivity.class);
        return Robolectric.buildActivity(c).setup().get();
    }

    /** The section's item {@code index} as its string arrays define it. */
    private static AudioItem item(AudioSectionActivity a, String id, int index) {
        String[] v = new String[4];
        String[] kinds = {"files", "titles", "descriptions", "track_types"};
        for (int i = 0; i < 4; i++) {
            // Array names are built as audio, the id, an underscore and the kind, for example
            // audio119407_titles; an index past the array's end throws.
            int res = a.getResources().getIdentifier("audio" + id + "_" + kinds[i], "array",
                    a.getPackageName());
            v[i] = a.getResources().getStringArray(res)[index];
        }
        return new AudioItem(v[0], v[1], v[2], v[3]);
    }

    private static DataSource source(AudioItem item) {
        // Metadata and exceptions registered on the shadow retriever are keyed by this source: the
        // item's URL with an empty header map.
        return DataSource.toDataSource(item.url, new HashMap<String, String>());
    }

    private static void tag(AudioItem item, int key, String value) {
        ShadowMediaMetadataRetriever.addMetadata(source(item), key, value);
    }

    /** Runs the main looper while the lookup's thread works, until done holds or 5 s passed. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; on timeout it returns quietly, so the caller's
        // assertions report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the tasks posted to the main looper so far, letting the worker thread's results
            // reach the UI.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Every text in dialog 2 while it shows, one per line; "" otherwise. */
    private static String dialogText(AudioSectionActivity a) {
        // Null when dialog id 2 was never created through the activity's managed dialogs.
        Dialog d = shadowOf(a).getDialogById(2);
        StringBuilder out = new StringBuilder();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Takes every TextView, including empty and hidden ones and button labels, because only
        // containment is checked.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void everySectionShowsTheTagsOfItsItem() throws Exception {
        // Every section gets all eight tags, so whichever extra field it shows has a value to
        // match.
        for (String[] s : SECTIONS) {
            AudioSectionActivity a = open(s[0]);
            AudioItem item = item(a, s[0], 0);
            tag(item, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tag Title");
            tag(item, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag Artist");
            tag(item, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tag Album");
            tag(item, MediaMetadataRetriever.METADATA_KEY_GENRE, "Tag Genre");
            tag(item, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
            tag(item, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, "7");
            tag(item, MediaMetadataRetriever.METADATA_KEY_COMPOSER, "Tag Composer");
            tag(item, MediaMetadataRetriever.METADATA_KEY_HAS_IMAGE, "yes");

            a.startTrackInfo(item);
            // The artist appears only once the lookup has finished and the dialog shows.
            idleUntil(() -> dialogText(a).contains("Tag Artist"));

            String text = dialogText(a);
            // For a row such as {"119721", "Year", "U"}, the dialog must contain the title, the
            // artist, the album, "1999", "Year" and the item's URL.
            String last = s[2].equals("D") ? item.description : item.url;
            for (String expected : new String[] {item.title, "Tag Artist", "Tag Album",
                    TAGS.get(s[1]), s[1], last}) {
                assertTrue("Audio" + s[0] + " dialog 2 lacks " + expected + ":\n" + text,
                        text.contains(expected));
            }
            // Finishing each activity before the next section keeps its dialogs from lingering
            // between iterations.
            a.finish();
        }
    }

    @Test
    public void itemWithoutTagsShowsOnlyItsOwnData() throws Exception {
        // Item 1 gets no tags registered, so the lookup finds nothing for it.
        Audio119407 a = (Audio119407) open("119407");
        AudioItem item = item(a, "119407", 1);

        a.startTrackInfo(item);
        idleUntil(() -> a.infoDialogShown);

        String text = dialogText(a);
        assertTrue(text, text.contains(item.title) && text.contains(item.description));
        // Passes only if all four fields are empty strings; a null field would add the text "null"
        // and fail.
        assertEquals("", a.infoArtist + a.infoAlbum + a.infoGenre + a.infoComment);
    }

    @Test
    public void failingItemToastsAndKeepsItsMessage() throws Exception {
        Audio119407 a = (Audio119407) open("119407");
        AudioItem item = item(a, "119407", 0);
        // The shadow retriever throws this exception when it is given the item's source.
        ShadowMediaMetadataRetriever.addException(source(item), new IllegalArgumentException("no media"));

        a.startTrackInfo(item);
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(a.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // dialog 3 is gone and dialog 2 was never made
        assertNull(shadowOf(a).getDialogById(3));
        assertNull(shadowOf(a).getDialogById(2));
        assertFalse(a.infoDialogShown);
        // the source reported the failure with code -1, which S1 keeps
        assertEquals("no media", a.trackInfoMessage);
    }

    @Test
    public void statusMessageIsKeptForCodesMinusOneAndMinusThreeOnly() throws Exception {
        Audio119407 a = (Audio119407) open("119407");
        DetailsSource.DetailsCallback s1 = a.newDetailsCallback(item(a, "119407", 0));
        // Codes -3 and -1 store their message; -2 and 0 leave "first" in place, and a later -1
        // replaces it.
        s1.onStatus("first", -3);
        assertEquals("first", a.trackInfoMessage);
        s1.onStatus("dropped", -2);
        s1.onStatus("dropped", 0);
        assertEquals("first", a.trackInfoMessage);
        s1.onStatus("second", -1);
        assertEquals("second", a.trackInfoMessage);
    }
}
