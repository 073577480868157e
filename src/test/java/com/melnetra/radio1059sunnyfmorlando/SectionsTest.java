/*
 * Walks the app as a user would: from the launcher into each audio section, then through tapping,
 * the info dialog, downloading and deleting through AudioCacheService broadcasts, the sliding
 * panel's fade and state save, control tint, aspect-ratio measuring and a drawn screenshot.
 * Robolectric only records started services, so open() takes each recorded intent and runs every
 * playlist-manager intent synchronously through onHandleIntent, and the other tests pull recorded
 * intents with nextStarted. Broadcasts are sent with the default category and followed by a
 * main-looper idle so the section's receivers run before the checks.
 */
package com.melnetra.radio1059sunnyfmorlando;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adsdk.InterstitialAdActivity;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Opens the section at the launcher's position as a user does (closing an ad shown on the way)
     *  and lets its own manager serve the LOAD and EXPAND it sends. */
    AudioSectionActivity open(int position) throws Exception {
        // The package's launch intent makes the launcher the app's main activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        ((ListView) launcher.findViewById(R.id.launcher_list)).performItemClick(null, position, position);
        Intent section = shadowOf(app).getNextStartedActivity();
        // An ad activity can come between the launcher and the section. Closing it starts the
        // section, which then becomes the next started activity.
        if (section.getComponent().getClassName().equals(InterstitialAdActivity.class.getName())) {
            Robolectric.buildActivity(InterstitialAdActivity.class, section).setup().get()
                    .findViewById(android.R.id.closeButton).performClick();
            section = shadowOf(app).getNextStartedActivity();
        }
        AudioSectionActivity a = Robolectric.buildActivity(Class.forName(section.getComponent().getClassName())
                .asSubclass(AudioSectionActivity.class), section).setup().get();
        // Drains every started service, so any later nextStarted call sees only services started
        // after open returns.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = sent.getComponent().getClassName();
            if (name.endsWith("_PlaylistManager")) {
                Object manager = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                // onHandleIntent is protected, so it is called by reflection, on this thread,
                // instead of through the worker looper.
                Method handle = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, sent);
            }
            // Idling after each intent lets the section receive the manager's broadcasts before
            // the next started intent is taken.
            ShadowLooper.idleMainLooper();
        }
        return a;
    }

    ListView list(AudioSectionActivity a) {
        ListView list = a.findViewById(R.id.audio_section_list);
        // A ListView creates child rows only after it is measured and laid out, and getChildAt
        // depends on those rows.
        list.measure(exactly(480), exactly(600));
        list.layout(0, 0, 480, 600);
        return list;
    }

    static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    void send(Intent broadcast) {
        app.sendBroadcast(broadcast.addCategory(Intent.CATEGORY_DEFAULT));
        ShadowLooper.idleMainLooper();
    }

    Intent nextStarted(Class<?> service) {
        // Started intents for other services are consumed here, not kept.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            if (sent.getComponent().getClassName().equals(service.getName())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void eachSectionListsItsArraysAndPlaysATappedItem() throws Exception {
        // The launcher lists the 14 audio sections first.
        for (int position = 0; position < 14; position++) {
            AudioSectionActivity a = open(position);
            int[] arrays = a.playlistArrays();
            String[] files = a.getResources().getStringArray(arrays[0]);
            String[] titles = a.getResources().getStringArray(arrays[1]);
            String[] descriptions = a.getResources().getStringArray(arrays[2]);
            ListView list = list(a);
            assertEquals(titles.length, list.getCount());
            // Row 1 is checked, so each section needs at least two items.
            View row = list.getChildAt(1);
            assertEquals(titles[1], text(row, R.id.audio_item_title));
            assertEquals(descriptions[1], text(row, R.id.audio_item_description));

            // The tap starts SoundboardService with PLAY, the tapped item and the whole list.
            list.performItemClick(row, 1, 1);
            Intent play = nextStarted(SoundboardService.class);
            assertEquals("com.melnetra.radio1059sunnyfmorlando.soundboard.action.PLAY", play.getAction());
            AudioItem item = play.getParcelableExtra(AudioService.EXTRA_ITEM);
            assertEquals(files[1], item.url);
            assertEquals(titles.length, play.getParcelableArrayListExtra(AudioService.EXTRA_ITEMS).size());

            // The service plays it and its state broadcast brings up the panel with the title.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[1]), new ShadowMediaPlayer.MediaInfo(60000, 0));
            // The service is built with the PLAY intent and started once, and the idle then
            // delivers its state broadcast to the section.
            SoundboardService service = Robolectric.buildService(SoundboardService.class, play).create().startCommand(0, 1).get();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, a.findViewById(R.id.audio_section_panel).getVisibility());
            assertEquals(titles[1], text(a.getWindow().getDecorView(), R.id.audio_panel_title));
            // Stops the service and idles before the next position is opened.
            service.stop();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void playlistErrorShowsAMessageAndInfoControlShowsTheItemsInfo() throws Exception {
        Audio119407 a = (Audio119407) open(0);
        // An ERROR broadcast from the section's own manager makes the empty view show the playlist
        // error text.
        send(new Intent("com.melnetra.radio1059sunnyfmorlando.Audio119407.PlaylistManager.broadcast.ERROR"));
        assertEquals(a.getString(R.string.audio_playlist_error), text(a.getWindow().getDecorView(), R.id.audio_section_empty));

        ListView list = list(a);
        list.performItemClick(list.getChildAt(1), 1, 1);
        a.findViewById(R.id.audio_control_info).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The info control first shows dialog id 3 as a progress dialog.
        assertSame(progress, shadowOf(a).getDialogById(3));
        assertTrue(progress.isShowing());
        // The item has no tags, so dialog 2 follows with the item's own title and description.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Dialog info = ShadowDialog.getLatestDialog();
        // (Robolectric's removeDialog forgets the dialog without dismissing it.)
        assertNull(shadowOf(a).getDialogById(3));
        ViewGroup rows = info.findViewById(R.id.audio_info_rows);
        // Six rows, with the title first and the description last.
        assertEquals(6, rows.getChildCount());
        assertEquals("Title", text(rows.getChildAt(0), R.id.audio_info_label));
        assertEquals(a.items.get(1).title, text(rows.getChildAt(0), R.id.audio_info_value));
        assertEquals(a.items.get(1).description, text(rows.getChildAt(5), R.id.audio_info_value));
        assertTrue(a.infoDialogShown);
        info.dismiss();
        ShadowLooper.idleMainLooper();
        // The flag is cleared once the dismissal has run on the main looper.
        assertFalse(a.infoDialogShown);
    }

    @Test
    public void downloadsFromTheLongPressMenuAndPlaysTheFileWhenDone() throws Exception {
        AudioSectionActivity a = open(0);
        ListView list = list(a);
        String url = a.items.get(0).url;
        // The long-press menu holds download at item 0 and delete at item 1.
        list.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent download = nextStarted(AudioCacheService.class);
        assertEquals(AudioCacheService.AUDIO_CACHE_ACTION.DOWNLOAD, download.getAction());
        assertEquals(url, download.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertTrue(download.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));

        // STATUS_CHANGE names the item by its URL in EXTRA_FILE and updates that row's status
        // text.
        send(new Intent(AudioCacheService.AUDIO_CACHE_BROADCAST.STATUS_CHANGE)
                .putExtra(AudioCacheService.EXTRA_FILE, url).putExtra(AudioCacheService.EXTRA_STATUS, "DOWNLOADING"));
        assertEquals(a.getString(R.string.audio_cache_downloading), text(list(a).getChildAt(0), R.id.audio_item_status));

        File file = new File(a.getCacheDir(), "one.mp3");
        // An empty file in the cache directory serves as the downloaded file.
        new FileOutputStream(file).close();
        send(new Intent(AudioCacheService.AUDIO_CACHE_BROADCAST.STATUS_CHANGE)
                .putExtra(AudioCacheService.EXTRA_FILE, url).putExtra(AudioCacheService.EXTRA_STATUS, "DOWNLOADED"));
        // DOWNLOADED with autoplay makes the section start playback with EXTRA_FILE set to the
        // file's path.
        send(new Intent(AudioCacheService.AUDIO_CACHE_BROADCAST.DOWNLOADED).putExtra(AudioCacheService.EXTRA_FROM_URI, url)
                .putExtra(AudioCacheService.EXTRA_TO_PATH, file.getPath()).putExtra(AudioCacheService.EXTRA_AUTOPLAY, true));
        assertEquals(file.getPath(), nextStarted(SoundboardService.class).getStringExtra(AudioService.EXTRA_FILE));
        assertEquals(a.getString(R.string.audio_cache_downloaded), text(list(a).getChildAt(0), R.id.audio_item_status));

        // A later tap plays the downloaded file too; once deleted, the URL again.
        list(a).performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(file.getPath(), nextStarted(SoundboardService.class).getStringExtra(AudioService.EXTRA_FILE));
        list.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(AudioCacheService.AUDIO_CACHE_ACTION.DELETE, nextStarted(AudioCacheService.class).getAction());
        // After DELETED, a tap plays from the URL again, without EXTRA_FILE.
        send(new Intent(AudioCacheService.AUDIO_CACHE_BROADCAST.DELETED).putExtra(AudioCacheService.EXTRA_FROM_URI, url));
        list(a).performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(nextStarted(SoundboardService.class).hasExtra(AudioService.EXTRA_FILE));
    }

    @Test
    public void panelFadesOutShowsAtOnceAndKeepsItsVisibilityAcrossRestore() throws Exception {
        // The section is built directly, without the launcher, and its panel starts out GONE.
        AudioSectionActivity a = Robolectric.buildActivity(Audio119442.class).setup().get();
        SlidingPanel panel = a.findViewById(R.id.audio_section_panel);
        assertEquals(View.GONE, panel.getVisibility());
        panel.show();
        assertEquals(View.VISIBLE, panel.getVisibility());

        panel.hide();
        // hide() fades the panel, so it stays VISIBLE until the fade ends, while the saved state
        // already records GONE.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, restored(a, panel));
        // 400 ms of looper time is enough for the fade to end.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, panel.getVisibility());

        // A show during the fade keeps the panel, though the cut fade ends (real View code here).
        ShadowView.setUseRealViewAnimations(true);
        try {
            panel.show();
            panel.hide();
            // Started and reporting through the main looper, as drawing does on a device
            Animation fade = panel.getAnimation();
            fade.setListenerHandler(new Handler(Looper.getMainLooper()));
            fade.getTransformation(SystemClock.uptimeMillis(), new Transformation());
            panel.show();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, panel.getVisibility());
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        // After that show, the saved state records VISIBLE.
        assertEquals(View.VISIBLE, restored(a, panel));
    }

    /** Saves the panel's state through a parcel and restores it into a new panel. */
    int restored(AudioSectionActivity a, SlidingPanel panel) {
        SparseArray<Parcelable> states = new SparseArray<Parcelable>();
        panel.saveHierarchyState(states);
        Parcel parcel = Parcel.obtain();
        // The round trip through a Parcel checks that the saved state can be written and then read
        // back with SlidingPanel's class loader.
        parcel.writeParcelable(states.get(panel.getId()), 0);
        parcel.setDataPosition(0);
        states.put(panel.getId(), parcel.readParcelable(SlidingPanel.class.getClassLoader()));
        SlidingPanel fresh = new SlidingPanel(a, null);
        fresh.setId(panel.getId());
        // Starting from INVISIBLE means the returned visibility can only come from the restore.
        fresh.setVisibility(View.INVISIBLE);
        fresh.restoreHierarchyState(states);
        return fresh.getVisibility();
    }

    @Test
    public void controlTintFollowsPressedAndDisabledStates() throws Exception {
        TintableImageView stop = Robolectric.buildActivity(Audio119715.class).setup().get().findViewById(R.id.audio_control_stop);
        stop.setEnabled(true);
        assertEquals(tint(R.color.audio_control_normal), stop.getColorFilter());
        stop.setPressed(true);
        // Pressed overrides the normal tint while the control is enabled.
        assertEquals(tint(R.color.audio_control_pressed), stop.getColorFilter());
        stop.setEnabled(false);
        // Disabled wins over pressed. Each tint is compared as an SRC_IN filter through
        // PorterDuffColorFilter equality.
        assertEquals(tint(R.color.audio_control_disabled), stop.getColorFilter());
    }

    PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(app.getColor(color), PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void aspectRatioFitsTheDrawableWithinTheAncestorsCap() throws Exception {
        Context a = app;
        FrameLayout ancestor = new FrameLayout(a);
        // This id matches relativeViewId, so the view uses this ancestor for its height cap.
        ancestor.setId(R.id.audio_section_root);
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(1000, 200));
        // The view may adjust both dimensions, and its height is capped at 0.5 of the ancestor's
        // height.
        AspectRatioImageView view = new AspectRatioImageView(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjustDimensions, "width|height").addAttribute(R.attr.heightRatio, "0.5")
                .addAttribute(R.attr.relativeViewId, "@id/audio_section_root").build());
        ShapeDrawable d = new ShapeDrawable();
        d.setIntrinsicWidth(100);
        d.setIntrinsicHeight(50);
        view.setImageDrawable(d);
        FrameLayout inner = new FrameLayout(a);
        inner.addView(view);
        ancestor.addView(inner);
        // Space 400x400, capped at half of the ancestor's 200 px height: 200x100.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST);
        view.measure(spec, spec);
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
        // A 2000 px ancestor lifts the cap to 1000, so the 400 px space now limits the size: width
        // 400 and height 400 × 50/100 = 200.
        ancestor.getLayoutParams().height = 2000;
        view.measure(spec, spec);
        assertEquals(400, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotOfOneSection() throws Exception {
        AudioSectionActivity a = open(0);
        // A Playing broadcast for item 0 brings up the panel, so it appears in the picture.
        send(new Intent(AudioService.BROADCAST_STATE_CHANGED).putExtra(AudioService.EXTRA_STATE, "Playing")
                .putExtra(AudioService.EXTRA_ITEM, (Parcelable) a.items.get(0)));
        View header = a.findViewById(R.id.audio_section_header);
        // Waits up to 50 × 50 ms for Glide to load the header image off the main thread, advancing
        // the main looper on each pass.
        for (int i = 0; i < 50 && ((AspectRatioImageView) header).getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(((AspectRatioImageView) header).getDrawable() instanceof GlideBitmapDrawable);
        View v = a.getWindow().getDecorView();
        v.measure(exactly(480), exactly(800));
        v.layout(0, 0, 480, 800);
        // The header must be taller than zero and no taller than a third of the 800 px window.
        assertTrue(header.getHeight() > 0 && header.getHeight() <= 800 / 3);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Written to the build directory (target/ unless -Dbuild.dir says otherwise)
        File png = new File(new File(SectionsTest.class.getResource("/").toURI()).getParentFile(), "audio-section.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
