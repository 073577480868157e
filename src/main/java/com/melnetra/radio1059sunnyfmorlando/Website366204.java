/*
 * Opens the URL from the string resource Website366204_webview_content in WebViewLauncher, and
 * does nothing when that string is empty.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;

public class Website366204 {
    public void runIntent(Context context) {
        String url = context.getApplicationContext().getResources().getString(R.string.Website366204_webview_content);
        if ((url != null) && (!url.equals(""))) {
            WebViewLauncher.open(context, url);
        }
    }
}
