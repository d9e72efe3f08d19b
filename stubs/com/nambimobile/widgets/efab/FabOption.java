// Stand-in for expandable-fab's com.nambimobile.widgets.efab.FabOption (library not available): starts hidden; a click hides the options again.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabOption extends FloatingActionButton {
    private OnClickListener listener;

    public FabOption(Context context) {
        super(context);
        init();
    }

    public FabOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(GONE);
        super.setOnClickListener(v -> {
            ExpandableFab.setOptionsShown(v, false);
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /** Keeps the app's listener; the click first hides the options. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        listener = l;
    }

    public void setFabOptionIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setFabOptionColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
