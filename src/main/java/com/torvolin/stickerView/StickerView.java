package com.torvolin.stickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one sticker, first fitted into the given frame and centred, then moved with one finger
 * and scaled with two. Only the sticker is drawn (no handles), so capturing the view with
 * View.draw gives just the picture.
 */
public class StickerView extends View {
    private StickerItem sticker;
    private int frameWidth;
    private int frameHeight;
    /**
     * False until place() runs in onDraw; touches are ignored until then.
     */
    private boolean placed;

    private float lastX;
    private float lastY;
    private float lastDistance;
    private boolean scaling;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any previous sticker. It is placed on the next draw, once the view has its size.
     */
    public void addSticker(StickerItem item, int width, int height) {
        sticker = item;
        frameWidth = width;
        frameHeight = height;
        // Placing waits for onDraw because getWidth and getHeight are 0 before layout.
        placed = false;
        invalidate();
    }

    /**
     * Scales the drawable to fit inside the frame, keeping its aspect ratio, and centres it in the
     * view. A drawable without an intrinsic size takes the frame's.
     */
    private void place() {
        // Example: a 400x200 drawable in a 300x300 frame scales by min(0.75, 1.5) = 0.75 to
        // 300x150, then is centred in the view.
        int dw = sticker.drawable.getIntrinsicWidth() > 0 ? sticker.drawable.getIntrinsicWidth() : frameWidth;
        int dh = sticker.drawable.getIntrinsicHeight() > 0 ? sticker.drawable.getIntrinsicHeight() : frameHeight;
        // Bounds stay at the drawable's own size; all scaling and moving lives in the matrix.
        sticker.drawable.setBounds(0, 0, dw, dh);
        float scale = Math.min((float) frameWidth / dw, (float) frameHeight / dh);
        sticker.matrix.reset();
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero frame would divide by zero in place(), so nothing is drawn until addSticker gave
        // a positive size.
        if (sticker == null || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        if (!placed) {
            place();
        }
        // save/restore keeps the sticker's matrix off anything drawn later.
        canvas.save();
        canvas.concat(sticker.matrix);
        sticker.drawable.draw(canvas);
        canvas.restore();
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first draw the matrix is not set up, so touches go to View.
        if (sticker == null || !placed) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts scaling; a third changes nothing.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    scaling = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() >= 2) {
                    float newDistance = distance(event);
                    // A zero distance would give a zero or infinite factor.
                    if (lastDistance > 0 && newDistance > 0) {
                        // Factors multiply move by move: 100 to 120 pixels apart gives 1.2, around
                        // the fingers' midpoint.
                        float factor = newDistance / lastDistance;
                        float midX = (event.getX(0) + event.getX(1)) / 2f;
                        float midY = (event.getY(0) + event.getY(1)) / 2f;
                        sticker.matrix.postScale(factor, factor, midX, midY);
                        invalidate();
                    }
                    lastDistance = newDistance;
                } else if (!scaling) {
                    sticker.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Back to dragging with the finger that stays down, from where it is now.
                if (event.getPointerCount() == 2) {
                    // The count still includes the lifting finger here, so 2 means one stays down.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    scaling = false;
                }
                break;
            default:
                break;
        }
        // Taking the DOWN keeps the later MOVE and POINTER events coming to this view.
        return true;
    }
}
