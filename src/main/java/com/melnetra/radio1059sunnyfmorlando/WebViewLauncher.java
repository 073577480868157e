package com.melnetra.radio1059sunnyfmorlando;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a web section's URL in the app's own web screen.
 */
public class WebViewLauncher {
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        // Started from outside an activity, the screen needs a task of its own
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
