// Stand-in for CrystalRangeSeekbar's com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar (library not available): a bar with a fixed-gap window that is dragged as a whole.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Keeps one window, gap wide (fixGap cut to the range), whose start selectedMin moves while both
 * ends are reported rounded. The setters only store values, so gap and start change only when
 * apply() runs, and the window starts at minValue when no max start value is set. Drawing and
 * dragging share barStart and barLength, which inset the track by half a thumb on each side.
 */
public class CrystalRangeSeekbar extends View {
    private float minValue = 0f;
    private float maxValue = 100f;
    private float fixGap = 0f;
    private Float maxStartValue;
    private float gap;
    private float selectedMin;
    private Drawable leftThumb, leftThumbHighlight, rightThumb, rightThumbHighlight;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pressed;
    private float downX, downMin;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float fixGap) {
        this.fixGap = fixGap;
        return this;
    }

    /** The end of the window; the window then starts a gap before it. */
    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbDrawable(int resId) {
        leftThumb = getContext().getDrawable(resId);
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbHighlightDrawable(int resId) {
        leftThumbHighlight = getContext().getDrawable(resId);
        return this;
    }

    public CrystalRangeSeekbar setRightThumbDrawable(int resId) {
        rightThumb = getContext().getDrawable(resId);
        return this;
    }

    public CrystalRangeSeekbar setRightThumbHighlightDrawable(int resId) {
        rightThumbHighlight = getContext().getDrawable(resId);
        return this;
    }

    /** Values are always reported as Long (the callers cast them), whatever the type asked for. */
    public CrystalRangeSeekbar setDataType(int dataType) {
        return this;
    }

    public void apply() {
        gap = Math.max(0f, Math.min(fixGap, maxValue - minValue));
        float start = maxStartValue != null ? maxStartValue - gap : minValue;
        selectedMin = clamp(start);
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
        requestLayout();
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return Math.round((double) selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round((double) (selectedMin + gap));
    }

    private float clamp(float start) {
        return Math.max(minValue, Math.min(start, Math.max(minValue, maxValue - gap)));
    }

    private int thumbWidth() {
        return leftThumb != null ? leftThumb.getIntrinsicWidth() : (int) (20 * getResources().getDisplayMetrics().density);
    }

    private int thumbHeight() {
        return leftThumb != null ? leftThumb.getIntrinsicHeight() : (int) (20 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = thumbHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float barStart() {
        return getPaddingLeft() + thumbWidth() / 2f;
    }

    private float barLength() {
        return Math.max(0f, getWidth() - getPaddingRight() - thumbWidth() / 2f - barStart());
    }

    private float toX(float value) {
        float range = maxValue - minValue;
        return barStart() + (range > 0 ? (value - minValue) / range * barLength() : 0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = toX(selectedMin);
        float right = toX(selectedMin + gap);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(barStart(), cy, barStart() + barLength(), cy, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(left, cy, right, cy, paint);
        drawThumb(canvas, pressed && leftThumbHighlight != null ? leftThumbHighlight : leftThumb, left, cy);
        drawThumb(canvas, pressed && rightThumbHighlight != null ? rightThumbHighlight : rightThumb, right, cy);
    }

    private void drawThumb(Canvas canvas, Drawable thumb, float cx, float cy) {
        if (thumb == null) {
            canvas.drawCircle(cx, cy, thumbWidth() / 2f, paint);
            return;
        }
        int w = thumb.getIntrinsicWidth();
        int h = thumb.getIntrinsicHeight();
        thumb.setBounds((int) (cx - w / 2f), (int) (cy - h / 2f), (int) (cx + w / 2f), (int) (cy + h / 2f));
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downX = event.getX();
                downMin = selectedMin;
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (barLength() > 0) {
                    // The finger's travel is scaled from track pixels to value units and added to
                    // the start held at touch-down, then clamped. Example: range 0..100, a
                    // 500-pixel track and gap 30, with a 50-pixel drag right from 60, gives 70,
                    // and further drags stay at 70 so the end never passes 100.
                    selectedMin = clamp(downMin + (event.getX() - downX) / barLength() * (maxValue - minValue));
                }
                if (changeListener != null) {
                    changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                pressed = false;
                if (finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
