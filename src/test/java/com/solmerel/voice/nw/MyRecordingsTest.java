/*
 * Robolectric test of the recordings list: two WAVs of known length are written and saved, the
 * list is reached from the main screen's recordings entry, and its first row is checked for its
 * texts, opened into EffectActivity, swiped open and deleted, with the other recording left
 * intact.
 */
package com.solmerel.voice.nw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyRecordingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void listsRecordingsNewestFirstOpensOneAndSwipeDeletes() throws Exception {
        SaveEffectHelper saved = SaveEffectHelper.getInstance(TestSupport.context());
        File older = new File(FileHelper.filePathForFileName(TestSupport.context(), "older.wav"));
        File newer = new File(FileHelper.filePathForFileName(TestSupport.context(), "newer.wav"));
        // At 8000 Hz, 8000 samples last 1 s and 16000 last 2 s, which the list is expected to show
        // as 00:01 and 00:02.
        TestSupport.writeWav(older, 8000, new short[8000]);
        TestSupport.writeWav(newer, 8000, new short[16000]);
        // Newer is saved second yet expected first in the list, so the order checked is newest
        // first, not save order.
        saved.saveRecord("Older", older.getName(), new ArrayList<Integer>(), 100, 8000);
        saved.saveRecord("Newer", newer.getName(), new ArrayList<Integer>(), 3, 8000);

        MainActivity main = TestSupport.launchMain().get();
        main.findViewById(R.id.myR).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The activity is built by hand from the captured intent, since Robolectric only records
        // the start.
        MyRecordingsActivity activity = Robolectric.buildActivity(MyRecordingsActivity.class, open).setup().get();
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);

        View first = list.getChildAt(0);
        assertEquals("Newer", ((TextView) first.findViewById(R.id.recordNameT)).getText().toString());
        assertEquals("00:02", ((TextView) first.findViewById(R.id.recordDurationT)).getText().toString());
        assertEquals("Older", ((TextView) list.getChildAt(1).findViewById(R.id.recordNameT)).getText().toString());
        assertEquals("00:01", ((TextView) list.getChildAt(1).findViewById(R.id.recordDurationT)).getText().toString());

        first.findViewById(R.id.myRecContainerR).performClick();
        Intent effect = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), effect.getStringExtra("mRecordFilePath"));
        assertEquals("Newer", effect.getStringExtra("mMyRecordName"));

        View surface = first.findViewById(R.id.myRecContainerR);
        View delete = first.findViewById(R.id.deleteI);
        // Count taken before the delete, so exactly one item fewer can be expected.
        int items = list.getAdapter().getItemCount();
        // The finger goes down 10 px inside the row's right edge and moves 300 px left; the row is
        // expected to settle with its surface shifted by exactly the delete button's width, within
        // half a pixel.
        TestSupport.drag(first, first.getWidth() - 10, first.getWidth() - 310);
        assertEquals(-delete.getWidth(), surface.getTranslationX(), 0.5f);

        delete.performClick();
        TestSupport.idle();
        assertEquals(items - 1, list.getAdapter().getItemCount());
        assertFalse(saved.isRecordExists("Newer"));
        assertTrue(saved.isRecordExists("Older"));
        assertFalse(newer.exists());
        assertTrue(older.exists());
    }
}
