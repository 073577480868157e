package com.melnetra.radio1059sunnyfmorlando;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
    @Override // com.bumptech.glide.d.a
    public final void a(f_2 builder) {
        // Prefer full 32-bit ARGB color and alpha over lower-memory decode formats.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
