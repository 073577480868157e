/*
 * An ImageView that tints its image with a color filter picked from a ColorStateList for the
 * current drawable state. The constructors load the list from the first styleable attribute,
 * either as a color-list resource through AppCompatResources or as an inline color.
 * drawableStateChanged reapplies the tint for stateful lists, and setTintList replaces both the
 * list and the blend mode.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
    private ColorStateList tintList;
    /**
     * SRC_IN keeps the image's shape and replaces its colors with the tint color.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTintAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTintAttributes(context, attrs, defStyle);
    }

    private void applyTint() {
        if (tintList != null) {
            // If no state in the list matches, the color is 0, which is fully transparent.
            int newColor = tintList.getColorForState(getDrawableState(), 0);
            setColorFilter(newColor, tintMode);
        }
    }

    private void loadTintAttributes(Context context, AttributeSet attrs, int defStyle) {
        try {
            if (context != null) {
                TintTypedArray attrValues = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyle, 0);
                // A nonzero resource id means the attribute points to a color resource; 0 means
                // the value is read inline instead.
                int tintListId = attrValues.getResourceId(0, 0);
                if (tintListId != 0) {
                    tintList = android.support.v7.content.res.AppCompatResources.getColorStateList(context, tintListId);
                } else {
                    tintList = attrValues.getColorStateList(0);
                }
                attrValues.recycle();
                applyTint();
            }
        } catch (Resources.NotFoundException ignore) {}
    }

    public final void setTintList(ColorStateList list, PorterDuff.Mode mode) {
        tintList = list;
        tintMode = mode;
        // A null list clears the filter; the mode is still stored.
        if (list != null) {
            int newColor = list.getColorForState(getDrawableState(), 0);
            super.setColorFilter(newColor, mode);
            invalidate();
        } else {
            super.clearColorFilter();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A stateless list gives the same color in every state, so it needs no reapplying.
        if (tintList != null && tintList.isStateful()) {
            applyTint();
        }
    }
}
