/*
 * A LinearLayout that fades out when hidden and reappears at once when shown, with its hidden
 * state kept across instance-state save and restore. hide() starts one shared fade animation, and
 * hideListener sets the panel GONE when that fade ends. show() detaches the listener and clears
 * the animation before making the panel visible, so a fade already running cannot hide it again
 * afterwards. The saved visibility is read back in onRestoreInstanceState, which also rebuilds the
 * hidden flag from it.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    /**
     * Fade length in milliseconds, applied on every hide(); it is read from the layout attribute
     * and stays 300 when the attribute is absent.
     */
    private int animationDuration = 300;
    /**
     * Set as soon as hide() is called rather than when the fade ends, so a second hide() during a
     * running fade returns early.
     */
    private boolean hidden = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attrValues = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Index 0 is the first attribute declared in the SlidingPanel styleable; recycle() must
        // follow each read.
        animationDuration = attrValues.getInt(0, 300);
        attrValues.recycle();

        // The panel loads this animation once and reuses it for every fade; hide() and show()
        // switch its listener between hideListener and null.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    /**
     * Fades the panel out; the listener sets it GONE when the fade ends. A panel that is not
     * visible is only marked hidden.
     */
    public void hide() {
        if (hidden) {
            return;
        }
        hidden = true;
        // A panel that is INVISIBLE or GONE keeps that visibility, because no fade is started and
        // nothing will set it GONE.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        fadeAnimation.setDuration(animationDuration);
        fadeAnimation.setAnimationListener(hideListener);
        startAnimation(fadeAnimation);
    }

    /**
     * Shows the panel at once, cutting short a running fade without letting it set GONE.
     */
    public void show() {
        fadeAnimation.setAnimationListener(null);
        clearAnimation();
        hidden = false;
        setVisibility(View.VISIBLE);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // A panel still fading out is saved as the GONE it is about to be.
        state.visibility = hidden ? View.GONE : getVisibility();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Any saved value other than VISIBLE marks the panel hidden, so a later hide() does
        // nothing until show() is called.
        hidden = saved.visibility != View.VISIBLE;
        setVisibility(saved.visibility);
    }

    /**
     * Saves the panel's visibility after the superclass state; the Parcel constructor must read
     * values in the same order that writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int visibility;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.visibility = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.visibility);
        }

        /**
         * Parcelable requires this creator to rebuild a SavedState from a Parcel during restore.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    Animation.AnimationListener hideListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };
}
