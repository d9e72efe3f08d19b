// Stand-in for expandable-fab's com.nambimobile.widgets.efab.ExpandableFab (library not available): a click shows or hides the FabOptions and Overlay beside it.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ExpandableFab extends FloatingActionButton {
    private OnClickListener listener;

    public ExpandableFab(Context context) {
        super(context);
        init();
    }

    public ExpandableFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnClickListener(v -> {
            setOptionsShown(v, !optionsShown(v));
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /** Keeps the app's listener; the click first toggles the options. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        listener = l;
    }

    public void setEfabIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    static boolean optionsShown(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof FabOption || child instanceof Overlay) {
                return child.getVisibility() == VISIBLE;
            }
        }
        return false;
    }

    /** Shows or hides every FabOption and Overlay in the parent of view. */
    static void setOptionsShown(View view, boolean shown) {
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof FabOption || child instanceof Overlay) {
                child.setVisibility(shown ? VISIBLE : GONE);
            }
        }
    }
}
