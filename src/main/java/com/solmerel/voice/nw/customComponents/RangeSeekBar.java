/*
 * Holds a range as two whole numbers from 0 to 100, with min never above max. It maps them
 * linearly to x positions inset by half a thumb and draws dimmed areas outside the range with
 * solid bars at both ends. A touch down picks the thumb to drag, moves update that thumb and
 * redraw, and lift or cancel reports the final range. Moves also report, flagged as dragging, only
 * when notifyWhileDragging is on. Values reach the listener boxed as Integer.
 */
package com.solmerel.voice.nw.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// the trim bar: two thumbs over 0 to 100 percent of the recording, drawn over the waveform
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean isDragging);
    }

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private int defaultColor = Color.WHITE;
    private int minValue = 0, maxValue = MAX;
    private boolean notifyWhileDragging = false;
    private boolean draggingMin, draggingMax;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb is 4 dp wide, for example 8 px at density 2.
        thumbWidth = 4 * getResources().getDisplayMetrics().density;
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float valueToX(int value) {
        // For example, with width 408 and thumb 8, value 0 sits at x 4, 50 at 204 and 100 at 404,
        // so a thumb's centre never leaves the view.
        return thumbWidth / 2 + value * (getWidth() - thumbWidth) / MAX;
    }

    private int xToValue(float x) {
        // The inverse of valueToX, clamped to 0..100 and rounded, so touches past either end pin
        // the value there. For example, x 106 with width 408 and thumb 8 gives 25.5, which rounds
        // to 26.
        float value = (x - thumbWidth / 2) * MAX / (getWidth() - thumbWidth);
        return Math.round(Math.max(0, Math.min(MAX, value)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When both thumbs are equally far from the touch, the min thumb wins.
                boolean minIsNearer = Math.abs(event.getX() - valueToX(minValue)) <= Math.abs(event.getX() - valueToX(maxValue));
                // thumbs that meet at the end can only be moved apart by the min thumb, and at the start by the max thumb
                if (minValue == maxValue)
                    minIsNearer = event.getX() < valueToX(minValue) || maxValue == MAX;
                draggingMin = minIsNearer;
                draggingMax = !minIsNearer;
                // Keeps a scrolling parent from taking the gesture once a thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int value = xToValue(event.getX());
                // Each thumb is clamped by the other, so a min thumb dragged past max stops there
                // instead of swapping with it.
                if (draggingMin)
                    minValue = Math.min(value, maxValue);
                else if (draggingMax)
                    maxValue = Math.max(value, minValue);
                invalidate();
                if (notifyWhileDragging && listener != null)
                    listener.onRangeSeekBarValuesChanged(this, minValue, maxValue, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingMin = draggingMax = false;
                if (listener != null)
                    listener.onRangeSeekBarValuesChanged(this, minValue, maxValue, false);
                return true;
        }
        // Other actions, such as a second pointer going down, fall through to View's default
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = valueToX(minValue), maxX = valueToX(maxValue);
        paint.setColor(defaultColor);
        // setColor also resets alpha, so alpha is set after it: 120 of 255 for the dimmed areas,
        // then fully opaque for the thumbs.
        paint.setAlpha(120);
        canvas.drawRect(0, 0, minX, getHeight(), paint);
        canvas.drawRect(maxX, 0, getWidth(), getHeight(), paint);
        paint.setAlpha(255);
        canvas.drawRect(minX - thumbWidth / 2, 0, minX + thumbWidth / 2, getHeight(), paint);
        canvas.drawRect(maxX - thumbWidth / 2, 0, maxX + thumbWidth / 2, getHeight(), paint);
    }
}
