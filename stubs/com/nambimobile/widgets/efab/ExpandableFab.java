// Stand-in for expandable-fab's com.nambimobile.widgets.efab.ExpandableFab (library not available): a click shows or hides the FabOptions and Overlay of its window.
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
        // State is taken from the visibility of the first FabOption or Overlay found in the
        // window, not kept by the fab's own layout as in the library.
        View option = findOption(view.getRootView());
        return option != null && option.getVisibility() == VISIBLE;
    }

    private static View findOption(View view) {
        if (view instanceof FabOption || view instanceof Overlay) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View option = findOption(group.getChildAt(i));
                if (option != null) {
                    return option;
                }
            }
        }
        return null;
    }

    /** Shows or hides every FabOption and Overlay in the window of view. */
    static void setOptionsShown(View view, boolean shown) {
        // Reaches every option and overlay in the window, not only those in this fab's
        // ExpandableFabLayout as the library does.
        showOptions(view.getRootView(), shown);
    }

    private static void showOptions(View view, boolean shown) {
        if (view instanceof FabOption || view instanceof Overlay) {
            view.setVisibility(shown ? VISIBLE : GONE);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                showOptions(group.getChildAt(i), shown);
            }
        }
    }
}
