/*
 * Callback receiving a chosen string value and its position.
 */
package com.torvolin.listener;

public interface OnItemSelectListener {
    void onItemSelected(String value, int position);
}
