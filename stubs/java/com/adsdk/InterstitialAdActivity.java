// Stand-in for an ad network SDK, which is not rebuilt here: the full-screen screen of an
// interstitial ad, a plain placeholder that stays until the user closes it.
package com.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class InterstitialAdActivity extends Activity {
    private InterstitialAd ad;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = InterstitialAd.showing;
        InterstitialAd.showing = null;
        if (ad == null) {
            // Nothing to show, e.g. recreated after its ad already ended
            finish();
            return;
        }
        FrameLayout screen = new FrameLayout(this);
        screen.setBackgroundColor(Color.rgb(38, 50, 56));
        TextView text = new TextView(this);
        text.setText("Advertisement");
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        screen.addView(text, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        screen.addView(close, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(screen);
        ad.listener.onAdShown();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (!closed) {
            closed = true;
            finish();
            ad.listener.onAdClosed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gone without the user closing it (e.g. recreated or killed): the show failed
        if (ad != null && !closed) {
            ad.listener.onAdFailed();
        }
    }
}
