// Stand-in for expandable-fab's com.nambimobile.widgets.efab.Overlay (library not available): starts hidden; a click hides the options.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Overlay extends View {
    private OnClickListener listener;

    public Overlay(Context context) {
        super(context);
        init();
    }

    public Overlay(Context context, AttributeSet attrs) {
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
}
