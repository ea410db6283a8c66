// Small working replacement for the daimajia swipe library's SwipeLayout:
// its last child (the surface) is dragged left by touch over its first child (the bottom view),
// and settles open, with the bottom view uncovered, or closed.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown
    }

    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    private OnOpenListener onOpenListener;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // the surface always moves over a bottom view that stays where it is
    public void setShowMode(ShowMode mode) {
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int openOffset() {
        return -getChildAt(0).getWidth();
    }

    /**
     * Jumps open at once, whereas the library's open() slides the surface there with an animation.
     */
    public void open() {
        surface().setTranslationX(openOffset());
        if (onOpenListener != null)
            onOpenListener.onOpen(this);
    }

    public void close() {
        surface().setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX() - surface().getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX - surface().getTranslationX()) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() - surface().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                surface().setTranslationX(Math.max(openOffset(), Math.min(0, ev.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (surface().getTranslationX() < openOffset() / 2f)
                    open();
                else
                    close();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
