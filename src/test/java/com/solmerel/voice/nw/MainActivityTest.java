/*
 * Robolectric tests of the main screen, each launched through TestSupport.launchMain after
 * freshStart has reset shared state. One follows the home screen from its first views through the
 * privacy link's intent, the recordings entry appearing after a saved record, and back; the other
 * walks the consent dialog through accepting and then withdrawing.
 */
package com.solmerel.voice.nw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmerel.voice.nw.helpers.SaveEffectHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void startShowsHomeScreenAndLinksThePrivacyPolicy() {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity activity = controller.get();

        assertEquals(activity.getString(R.string.tapToRecord), ((TextView) activity.findViewById(R.id.tapToRecordingT)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordI).getVisibility());
        assertNotNull(activity.findViewById(R.id.animOneI).getAnimation());
        // No record has been saved yet in this test, so the recordings entry is expected hidden;
        // after saveRecord below it is expected visible.
        assertEquals(View.GONE, activity.findViewById(R.id.myR).getVisibility());
        // the loading overlay is gone once the ad library says there is no start ad
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        activity.findViewById(R.id.privacyPolicyTextView).performClick();
        // Robolectric starts nothing here; the shadow only records the intent, and
        // getNextStartedActivity hands it back.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacyPolicyUrl), browser.getDataString());

        SaveEffectHelper.getInstance(activity).saveRecord("Mine", "rec.wav", new ArrayList<Integer>(), 1, 44100);
        // Paused and resumed, not relaunched: the test expects the resume path alone to pick up
        // the new record.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myR).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentIsAskedOnFirstStartAndAgainAfterWithdraw() {
        MainActivity activity = TestSupport.launchMain().get();
        View withdraw = activity.findViewById(R.id.withdrawT);
        // launchMain has already idled the main looper, so work posted at start has run and the
        // dialog exists.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        assertEquals(View.GONE, withdraw.getVisibility());

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, withdraw.getVisibility());

        withdraw.performClick();
        TestSupport.idle();
        AlertDialog askedAgain = ShadowAlertDialog.getLatestAlertDialog();
        // The reference check proves a new dialog was built rather than the first one still
        // showing.
        assertTrue(askedAgain != consent && askedAgain.isShowing());
        assertEquals(View.GONE, withdraw.getVisibility());
    }
}
