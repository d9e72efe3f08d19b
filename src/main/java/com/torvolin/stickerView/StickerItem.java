package com.torvolin.stickerView;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * One drawable shown by StickerView, with the matrix that places, moves and scales it.
 */
public class StickerItem {
    final Drawable drawable;
    /**
     * Starts as identity; StickerView resets and sets it when it places the sticker.
     */
    final Matrix matrix = new Matrix();

    public StickerItem(Drawable drawable) {
        this.drawable = drawable;
    }
}
