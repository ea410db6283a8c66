/*
 * Robolectric test of RangeSeekBar's touch handling: a bar laid out at 1000 by 100 px gets two
 * drags, and each listener call is recorded to check the values' type, the min thumb stopping at
 * the max, and the dragging flag.
 */
package com.solmerel.voice.nw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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
        // Measured and laid out by hand so the drags' x coordinates fall on a known 1000 px width.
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

        TestSupport.drag(bar, 998, 600);
        // The min thumb is pulled from the left edge to 900, past the max thumb left at 600, so
        // both values are expected to end the same.
        TestSupport.drag(bar, 2, 900);

        Object[] whileDragging = changes.get(changes.size() - 2);
        assertEquals(Integer.class, whileDragging[0].getClass());
        assertEquals(60, whileDragging[0]);
        assertEquals(60, whileDragging[1]);
        assertEquals(true, whileDragging[2]);
        Object[] released = changes.get(changes.size() - 1);
        assertEquals(60, released[0]);
        assertEquals(60, released[1]);
        assertEquals(false, released[2]);
        // Each drag sends one DOWN, ten MOVE and one UP, so 22 calls fit one per MOVE and one per
        // release over the two drags.
        assertEquals(22, changes.size());
    }
}
