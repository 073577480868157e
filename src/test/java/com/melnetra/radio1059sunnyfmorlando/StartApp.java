/*
 * Starts the app from the activity the package manager reports as its launcher, then forces a
 * measure, layout and draw pass of the whole window at the configured display size into a bitmap.
 * The bitmap is saved as a PNG, and the window's view tree is walked for visible, non-empty texts.
 * Those texts are printed top to bottom by their position in the window, so the printout follows
 * the screen from its top edge down.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B -q test -Dtest=StartApp): starts the app in Robolectric from its
 * launcher activity as the system does, prints the texts its screen shows and writes the screen to
 * start.png in the build directory (target/). The screen is tall enough to show every section.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1240dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity from the merged manifest; with no such activity this
        // is null and the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the content views are
        // attached to the decor view before it is measured.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View screen = activity.getWindow().getDecorView();
        // EXACTLY at the display size makes the decor view fill the screen set by the qualifiers:
        // 360dp by 1240dp at mdpi (density 1) gives 360 by 1240 pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        // Layout has to follow measure, and draw reads the positions layout sets; skipping either
        // leaves views at zero size in the picture.
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        // ARGB_8888 takes 4 bytes a pixel, so 360 × 1240 × 4 = 1,785,600 bytes.
        Bitmap shot = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode this draws real pixels into the bitmap.
        screen.draw(new Canvas(shot));
        // The build directory (target/ unless -Dbuild.dir says otherwise) holds test-classes
        File png = new File(new File(StartApp.class.getResource("/").toURI()).getParentFile(), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName());
        ArrayList<TextView> texts = new ArrayList<TextView>();
        collect(screen, texts);
        // List.sort is stable, so texts on the same row keep the order in which the tree walk
        // found them.
        texts.sort(Comparator.comparingInt(StartApp::top));
        for (TextView text : texts) {
            System.out.println("  " + text.getText());
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    // The shown views that show a text
    private static void collect(View view, ArrayList<TextView> texts) {
        // INVISIBLE and GONE both stop here, and the children are skipped with their parent,
        // because they cannot show either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons count too; empty texts are left out so the printout
        // lists only what can be read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * getLocationInWindow puts x in the first slot and y in the second; only y is used, as the
     * sort key.
     */
    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
