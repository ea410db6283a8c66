package com.solmerel.voice.nw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solmerel.voice.nw.customComponents.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    private final List<Object[]> changes = new ArrayList<>();

    @Test
    public void minThumbStopsAtMaxAndTheListenerHearsIntegersWhileDraggingAndOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RangeSeekBar bar = new RangeSeekBar(activity, null);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        activity.setContentView(bar);
        bar.setNotifyWhileDragging(true);
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar b, Object minValue, Object maxValue, boolean isDragging) {
                changes.add(new Object[]{minValue, maxValue, isDragging});
            }
        });

        drag(bar, 998, 600);
        drag(bar, 2, 900);

        Object[] whileDragging = changes.get(changes.size() - 2);
        assertEquals(Integer.class, whileDragging[0].getClass());
        assertEquals(60, whileDragging[0]);
        assertEquals(60, whileDragging[1]);
        assertEquals(true, whileDragging[2]);
        Object[] released = changes.get(changes.size() - 1);
        assertEquals(60, released[0]);
        assertEquals(60, released[1]);
        assertEquals(false, released[2]);
        assertEquals(6, changes.size());
    }

    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, 50, 0));
    }
}
