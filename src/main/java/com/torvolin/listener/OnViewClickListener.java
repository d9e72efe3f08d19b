/*
 * Callbacks for a tap and a long press on a view at a position.
 */
package com.torvolin.listener;

import android.view.View;

public interface OnViewClickListener {
    void onItemClicked(View v, int position);
    void onItemLongClicked(View v, int position);
}
