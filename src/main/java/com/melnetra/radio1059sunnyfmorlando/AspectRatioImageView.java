/*
 * An ImageView that sizes itself from its drawable's aspect ratio. The constructor reads a bit
 * mask choosing which dimensions to derive, an optional ancestor id and width and height ratios.
 * onMeasure starts from the measure-spec sizes minus padding and may shrink them to a fraction of
 * that ancestor's size. It then scales the drawable into that space and passes EXACTLY specs to
 * ImageView.onMeasure. With no drawable, no adjust bits or a non-positive intrinsic size it
 * measures like a plain ImageView.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private final boolean adjustHeight;
    private final boolean adjustWidth;
    private final double heightRatio;
    private final int relativeViewId;
    private final double widthRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        int adjustDimensions = ta.getInt(0, 0);
        // Bit 1 sets adjustWidth and bit 2 sets adjustHeight, so a value of 3 enables both and the
        // default 0 enables neither.
        this.adjustWidth = (adjustDimensions & 1) == 1;
        this.adjustHeight = (adjustDimensions & 2) == 2;
        // -1 means no ancestor is used; both ratios default to 1.0.
        this.relativeViewId = ta.getResourceId(2, -1);
        this.widthRatio = ta.getFloat(3, 1.0f);
        this.heightRatio = ta.getFloat(1, 1.0f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        int horizontalBorderWidth = getPaddingLeft() + getPaddingRight();
        int verticalBorderWidth = getPaddingTop() + getPaddingBottom();
        // Space available for the image itself, excluding padding; the spec modes play no part.
        double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalBorderWidth;
        double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalBorderWidth;
        // Limit the available space by the size of the ancestor with the configured id
        if (this.relativeViewId != -1 && (this.widthRatio != 1.0d || this.heightRatio != 1.0d)) {
            for (View parentView = (View) getParent(); parentView != null; parentView = (View) parentView.getParent()) {
                if (parentView.getId() == this.relativeViewId) {
                    ViewGroup.LayoutParams relativeLayoutParams = parentView.getLayoutParams();
                    if (relativeLayoutParams != null) {
                        double relativeMaxWidth;
                        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so the
                        // ancestor's last measured size is used instead; e.g. measured width 1000,
                        // widthRatio 0.5 and 20 px of padding give 480.
                        if (relativeLayoutParams.width > 0) {
                            relativeMaxWidth = relativeLayoutParams.width * this.widthRatio - horizontalBorderWidth;
                        } else {
                            relativeMaxWidth = parentView.getMeasuredWidth() * this.widthRatio - horizontalBorderWidth;
                        }
                        double relativeMaxHeight;
                        if (relativeLayoutParams.height > 0) {
                            relativeMaxHeight = relativeLayoutParams.height * this.heightRatio - verticalBorderWidth;
                        } else {
                            relativeMaxHeight = parentView.getMeasuredHeight() * this.heightRatio - verticalBorderWidth;
                        }
                        // A limit replaces the spec-derived one only when it is positive and
                        // smaller, so the ancestor can only shrink the space.
                        maxHeight = relativeMaxHeight > 0.0d && maxHeight > relativeMaxHeight ? relativeMaxHeight : maxHeight;
                        maxWidth = relativeMaxWidth > 0.0d && maxWidth > relativeMaxWidth ? relativeMaxWidth : maxWidth;
                    }
                    // Only the nearest ancestor carrying the id is used.
                    break;
                }
            }
        }
        Drawable d = getDrawable();
        if (d != null) {
            if (this.adjustWidth && this.adjustHeight) {
                double dWidth = d.getIntrinsicWidth();
                double dHeight = d.getIntrinsicHeight();
                // A drawable without an intrinsic size reports a non-positive value and falls back
                // to default measuring.
                if (dWidth > 0.0d && dHeight > 0.0d) {
                    // The smaller scale keeps the image inside both limits; e.g. a 200x100
                    // drawable in 400x400 space gives scale min(2, 4) = 2, so 400x200 plus
                    // padding. Adding 0.5 rounds to nearest.
                    double scale = Math.min(Math.abs(maxWidth / dWidth), Math.abs(maxHeight / dHeight));
                    super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) (dWidth * scale + 0.5d) + horizontalBorderWidth, MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec((int) (scale * dHeight + 0.5d) + verticalBorderWidth, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (this.adjustWidth) {
                double currentWidth = d.getIntrinsicWidth();
                // Width bit only: the width spec is kept and the height becomes maxWidth times
                // height/width; e.g. 300 px of space and a 200x100 drawable give 150 plus vertical
                // padding.
                if (currentWidth > 0.0d) {
                    super.onMeasure(widthMeasureSpec,
                            View.MeasureSpec.makeMeasureSpec((int) (maxWidth * d.getIntrinsicHeight() / currentWidth + 0.5d) + verticalBorderWidth,
                                    MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (this.adjustHeight) {
                double currentHeight = d.getIntrinsicHeight();
                // Height bit only: the height spec is kept and the width is derived from
                // maxHeight; e.g. 100 px and a 200x100 drawable give 200 plus horizontal padding.
                if (currentHeight > 0.0d) {
                    super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) (d.getIntrinsicWidth() * maxHeight / currentHeight + 0.5d)
                            + horizontalBorderWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
