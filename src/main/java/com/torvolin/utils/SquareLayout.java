/*
 * A LinearLayout whose height is forced to equal its width. onMeasure measures children with the
 * resolved width as an exact size in both directions. onLayout also writes that width into the
 * layout params height and lays children out within a square.
 */
package com.torvolin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The width from the layout bounds becomes the side. The bottom passed to the superclass
        // is replaced by top plus that width.
        int h = right - left;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = h;
        setLayoutParams(lp);
        setMeasuredDimension(h, h);
        super.onLayout(changed, left, top, right, top + h);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The resolved width is reused as an EXACTLY spec for both dimensions. For example, a
        // width spec of AT_MOST 400 measures children at 400 by 400.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth();
        // Force the height to match the width
        final int newMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        super.onMeasure(newMeasureSpec, newMeasureSpec);
    }
}
