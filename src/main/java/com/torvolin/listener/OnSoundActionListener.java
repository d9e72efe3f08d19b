/*
 * Callbacks to remove or play an item at a position, and to dismiss or cancel.
 */
package com.torvolin.listener;

import android.view.View;

public interface OnSoundActionListener {
    void onItemRemove(View v, int position);
    void onItemPlay(View v, int position);
    void onDismiss();
    void onCancel();
}
