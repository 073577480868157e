/*
 * Asks Glide to prefer 32-bit ARGB_8888 decoding, which keeps full color and alpha in the loaded
 * bitmaps; registerComponents adds no components.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
