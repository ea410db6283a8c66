/*
 * Fits the text inside the view by shrinking its size. The size read at construction is the
 * ceiling and is never raised afterwards. Each text change requests a layout, and each layout runs
 * resizeText to pick the largest size that fits the inner box.
 */
package com.solmerel.voice.nw.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

// a TextView that shrinks its text size until its text fits its bounds
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first measure, or with empty text, there is nothing to fit, so the size is
        // left as it is.
        if (width <= 0 || height <= 0 || getText().length() == 0)
            return;
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float size = maxTextSize;
        TextPaint paint = new TextPaint(getPaint());
        // Steps down one pixel at a time. For example, a 48 px ceiling at scaled density 2 gives a
        // 16 px floor: it tries 48, 47 and so on, and stops at the first size that fits both the
        // height and the line limit. If nothing fits, it ends at 16 px, which is used without
        // being tested.
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            if (layout.getHeight() <= height && layout.getLineCount() <= Math.max(1, getMaxLines()))
                break;
            size -= 1;
        }
        if (size != getTextSize())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
