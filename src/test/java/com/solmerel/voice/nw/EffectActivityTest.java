/*
 * Robolectric tests that drive EffectActivity through its UI, starting from a 1.5 s, 8000 Hz WAV
 * of a rising ramp. They cover the effect grid and playback, range trimming of rendered output,
 * the custom editor, saving and reopening, sharing, setting a ringtone and discarding on back.
 * Each test starts from TestSupport.freshStart, launches MainActivity and seeds MainActivity's
 * static amplitude points and sample rate the way a recording would. Background work is awaited by
 * polling, which runs the main looper between short sleeps. Rendered files are checked through
 * their WAV header fields and first samples.
 */
package com.solmerel.voice.nw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.adapters.CustomEffectAdapter;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.helpers.VConstants;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.Effect;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

    private static final int RATE = 8000;
    private File wav;
    private ActivityController<EffectActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // RATE × 3 / 2 = 12000 samples, 1.5 s. Sample i is i × 7 cast to short, which wraps once i
        // passes 4681. Expected samples are cast the same way, so the wrap matches.
        short[] voice = new short[RATE * 3 / 2];
        for (int i = 0; i < voice.length; i++)
            voice[i] = (short) (i * 7);
        // The file goes into the same "recordings" folder that FileHelper.filePathForFileName
        // resolves names in, so the test that saves a record by wav.getName() finds it.
        wav = new File(TestSupport.context().getFilesDir(), "recordings/voice.wav");
        TestSupport.writeWav(wav, RATE, voice);
    }

    // MainActivity as the app starts it, then the effect screen for the recording
    private EffectActivity openEffectScreen() {
        return openEffectScreen(new Intent());
    }

    private EffectActivity openEffectScreen(Intent extras) {
        TestSupport.launchMain();
        // Ten points, 1000 to 10000, stand in for the frame peaks a recorder adds.
        for (int i = 1; i <= 10; i++)
            MainActivity.mPointsAmplitude.add(i * 1000);
        MainActivity.mSampleRate = RATE;
        // new Intent(extras) copies the caller's extras before the class and the recording path
        // are set.
        return startEffectScreen(new Intent(extras).setClass(TestSupport.context(), EffectActivity.class)
                .putExtra("mRecordFilePath", wav.getAbsolutePath()));
    }

    // the effect screen is ready once it draws the wave and plays its effect
    private EffectActivity startEffectScreen(Intent intent) {
        // setup() runs the activity through create, start, resume and visible before window focus
        // is sent.
        controller = Robolectric.buildActivity(EffectActivity.class, intent).setup();
        TestSupport.idle();
        controller.windowFocusChanged(true);
        EffectActivity activity = controller.get();
        waitUntil(() -> activity.isSoundIsPlaying);
        return activity;
    }

    private static void waitUntil(BooleanSupplier condition) {
        // 600 rounds of 10 ms give roughly six seconds, plus looper time, before the test fails.
        for (int i = 0; i < 600; i++) {
            TestSupport.idle();
            if (condition.getAsBoolean())
                return;
            sleep(10);
        }
        fail("timed out");
    }

    // the value the native library asked for, from EffectActivity's log of each parameter it hands over
    private static float askedValue(int component) {
        // Stays NaN if nothing was logged, and the last matching entry wins. The closing quote in
        // the prefix keeps Index='1' from matching Index='10'. The regex keeps what is between
        // Value=' and the next quote.
        float value = Float.NaN;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stampa"))
            if (item.msg.startsWith("<FilterElement Index='" + component + "'"))
                value = Float.parseFloat(item.msg.replaceAll(".*Value='([^']*)'.*", "$1"));
        return value;
    }

    @Test
    public void effectScreenDrawsTheWaveAndPlaysTheTappedEffect() {
        EffectActivity activity = openEffectScreen();

        // 1.5 s shows as 00:01, so the label counts whole seconds.
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.timeT)).getText().toString());
        assertNotNull(((BitmapDrawable) activity.mAmplitudeView.getDrawable()).getBitmap());
        RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Eight cells: normal at 0, effects 1 to 6, custom at 7.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals("normal_icon", ((Effect) activity.mEffects.get(0)).getResName());
        assertEquals("effect_icon_6", ((Effect) activity.mEffects.get(6)).getResName());
        assertEquals("custom_icon", ((Effect) activity.mEffects.get(7)).getResName());
        // Effect 1 is active when the screen opens, with 0.6 asked for component 0.
        assertEquals(1, activity.currentEffectID);
        assertEquals(0.6f, askedValue(0), 1e-4);

        // Clearing the log means askedValue only sees what the tap asks for; NaN > 0 is false, so
        // the wait holds until a new value arrives.
        ShadowLog.reset();
        grid.getChildAt(3).findViewById(R.id.effectI).performClick();
        waitUntil(() -> askedValue(0) > 0);
        assertTrue(((Effect) activity.mEffects.get(3)).isSelected());
        assertEquals(3, activity.currentEffectID);
        assertEquals(1.8f, askedValue(0), 1e-4);
        assertEquals(1024f, askedValue(1), 1e-2);
    }

    @Test
    public void rangeBarShowsTheTimesAndLimitsWhatIsRendered() throws Exception {
        EffectActivity activity = openEffectScreen();
        TextView time = activity.findViewById(R.id.timeT);
        View bar = activity.findViewById(R.id.rangeSekkBarR);

        // The left thumb moves from x = 1 to the middle. The kept 50% of 1.5 s is 0.75 s, which
        // shows as 00:00.
        TestSupport.drag(bar, 1, bar.getWidth() / 2f);
        assertEquals(50, activity.minRangePercent);
        assertEquals("00:00", time.getText().toString());
        // The right thumb moves to 85%, keeping 35% of 1.5 s (0.525 s), which still shows as
        // 00:00.
        TestSupport.drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.85f);
        assertEquals(85, activity.maxRangePercent);
        assertEquals("00:00", time.getText().toString());

        ByteBuffer rendered = share(activity);
        // 12000 × 35 / 100 = 4200 samples × 2 bytes = 8400 at data size offset 40. The first
        // sample at offset 44 is input sample 6000 (the 50% point), 6000 × 7 cast to short.
        assertEquals((RATE * 3 / 2) * 35 / 100 * 2, rendered.getInt(40));
        assertEquals((short) ((RATE * 3 / 4) * 7), rendered.getShort(44));
    }

    @Test
    public void customEditorTicksSliderGroupsLoopsAndStoresTheParameters() {
        EffectActivity activity = openEffectScreen();
        activity.findViewById(R.id.editI).performClick();
        // the editor opens at the first group that effect 1 uses, PITCH; HIGH PASS follows it
        RecyclerView list = waitForCustomEditor(activity, 7);
        // Position 6 is the HIGH PASS header; the slider row under it is at 7.
        HeaderCustomEffectItem highPass = (HeaderCustomEffectItem) activity.mCustomEffectItems.get(6);
        assertEquals("HIGH PASS", highPass.getText());
        assertFalse(highPass.isChecked());

        // Moving a slider in an unchecked group checks that group and turns on native effect 2.
        moveSlider(list, 7);
        assertTrue(highPass.isChecked());
        assertTrue(activity.fmodEffectActive(2));

        CheckBox loop = activity.findViewById(R.id.customLoopC);
        CheckBox play = activity.findViewById(R.id.customPlayI);
        // With loop on, play stops and then restarts playback. Still playing after 2.5 s, longer
        // than the 1.5 s recording, shows it loops; turning loop off lets it end.
        loop.performClick();
        play.performClick();
        waitUntil(() -> !activity.isSoundIsPlaying);
        play.performClick();
        waitUntil(() -> activity.isSoundIsPlaying);
        sleep(2500);
        TestSupport.idle();
        assertTrue(activity.isSoundIsPlaying);
        loop.performClick();
        waitUntil(() -> !activity.isSoundIsPlaying);

        // Confirming makes the custom cell the current effect, id 200.
        activity.findViewById(R.id.customCheckI).performClick();
        assertEquals(200, activity.currentEffectID);
        assertTrue(((Effect) activity.mEffects.get(7)).isSelected());
        // The checked groups are stored as eleven semicolon-separated flags under a key starting
        // with "default".
        String groups = TestSupport.context().getSharedPreferences(VConstants.SH_PR_NAME, 0)
                .getString("default" + VConstants.SH_PR_CUSTOM_EFF_HEDERINC, "");
        assertEquals("0;1;1;1;0;0;0;0;0;0;0", groups);
    }

    @Test
    public void saveRefusesAnEmptyNameStoresTheRecordingAndReopensIt() {
        EffectActivity activity = openEffectScreen();
        RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
        // Cell 7 is the custom effect; tapping it opens the editor.
        grid.getChildAt(7).findViewById(R.id.effectI).performClick();
        RecyclerView list = waitForCustomEditor(activity, 2);
        moveSlider(list, 2);
        // The value of native property 41 after the slider move is kept to compare once the record
        // is reopened.
        float multiply = activity.fmodGetPropertyValue(41);
        activity.findViewById(R.id.customCheckI).performClick();
        waitUntil(() -> !activity.customEffectOpen);

        activity.findViewById(R.id.saveI).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.nameE);
        // The name field opens with the newRecording text.
        assertEquals(activity.getString(R.string.newRecording), name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.saveB).performClick();
        assertEquals(activity.getString(R.string.saveDialogEmptyName), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("Deep voice");
        dialog.findViewById(R.id.saveB).performClick();
        assertFalse(dialog.isShowing());
        // A successful save ends the effect screen and starts MyRecordingsActivity, which is built
        // from that intent next.
        assertTrue(activity.isFinishing());

        Intent myRecordings = shadowOf(activity).getNextStartedActivity();
        MyRecordingsActivity recordings = Robolectric.buildActivity(MyRecordingsActivity.class, myRecordings).setup().get();
        TestSupport.idle();
        RecyclerView rows = recordings.findViewById(R.id.my_recycler_view);
        rows.getChildAt(0).findViewById(R.id.myRecContainerR).performClick();
        // The rate is set to 44100 so the assert below shows that reopening restores the record's
        // 8000.
        MainActivity.mSampleRate = 44100;
        EffectActivity reopened = startEffectScreen(shadowOf(recordings).getNextStartedActivity());
        assertEquals("Deep voice", ((TextView) reopened.findViewById(R.id.titleT)).getText().toString());
        assertEquals(200, reopened.currentEffectID);
        assertEquals(RATE, MainActivity.mSampleRate);
        assertTrue(reopened.fmodEffectActive(0));
        // The stored parameter comes back within 0.05 of the slider value.
        assertEquals(multiply, reopened.fmodGetPropertyValue(41), 0.05f);

        // saving again under the name it already has is refused
        reopened.findViewById(R.id.saveI).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.saveB).performClick();
        assertEquals(activity.getString(R.string.saveDialogNameExists), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());

        // a name that ends a saved one is a new recording of its own
        ((EditText) again.findViewById(R.id.nameE)).setText("voice");
        again.findViewById(R.id.saveB).performClick();
        // The names are listed in save order.
        assertEquals(Arrays.asList("Deep voice", "voice"), SaveEffectHelper.getInstance(reopened).loadRecordNames());
    }

    @Test
    public void shareRendersTheEffectAndOffersItToOtherApps() throws Exception {
        // Builds custom parameters by hand: the FREQUENCY group checked, with one MULTIPLY
        // component for native property 41. They are saved directly with effect 200 and RATE, then
        // opened through the mMyRecordName extra.
        ArrayList<Object> doubleSpeed = new ArrayList<>();
        HeaderCustomEffectItem frequency = new HeaderCustomEffectItem("FREQUENCY");
        frequency.setIsChecked(true);
        doubleSpeed.add(frequency);
        doubleSpeed.add(new ComponentCustomEffectItem("MULTIPLY", 3, 0.5f, 2, 41));
        SaveEffectHelper saved = SaveEffectHelper.getInstance(TestSupport.context());
        saved.saveRecord("Fast", wav.getName(), new ArrayList<Integer>(), 200, RATE);
        saved.saveCustomEffectParamsForRecordName("Fast", doubleSpeed);
        EffectActivity activity = openEffectScreen(new Intent().putExtra("mMyRecordName", "Fast"));

        ByteBuffer rendered = share(activity);
        assertEquals(RATE, rendered.getInt(24));
        // Double speed halves the length: 12000 / 2 = 6000 samples × 2 bytes = 12000. The rate at
        // offset 24 is unchanged.
        assertEquals((RATE * 3 / 2) / 2 * 2, rendered.getInt(40));
        // The second output sample at offset 46 is input sample 2, that is 2 × 7 = 14, so every
        // other sample is kept.
        assertEquals((short) (2 * 7), rendered.getShort(46));

        // Sharing wraps an ACTION_SEND in a chooser. The stream is a content URI from the app's
        // ".provider" authority with a read grant.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void ringtoneIsRenderedAndSetAsTheChosenSound() {
        EffectActivity activity = openEffectScreen();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the media store holds the rendered file: no provider answers, the content resolver itself does
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        RoboCursor media = new RoboCursor();
        media.setColumnNames(Arrays.asList("TITLE", MediaStore.Audio.Media._ID));
        // The media row's _ID of 7 is what makes the expected URI end in /7.
        media.setResults(new Object[][]{{"VoiceEffect.wav", 7}});
        shadowOf(activity.getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media);

        activity.findViewById(R.id.ringToneI).performClick();
        String setAs = activity.getString(R.string.set_ringtone_as);
        waitUntil(() -> setAs.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the "set as" list is the notification sound, as the asserts below check.
        shadowOf(choice).clickOnItem(1);

        assertEquals(Uri.parse("content://media/external/audio/media/7"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(activity.getString(R.string.infoSetNotification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnAnUnsavedRecordingAsksAndYesDeletesIt() {
        EffectActivity activity = openEffectScreen();
        // A screen opened without a record name counts as unsaved, so back asks first, and the
        // file is still there until the answer.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notSaveDialogMessage), shadowOf(ask).getMessage().toString());
        assertTrue(wav.exists());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        // The file is checked only after pause and stop have run.
        controller.pause().stop();
        assertFalse(wav.exists());
    }

    private ByteBuffer share(EffectActivity activity) throws Exception {
        // Storage permission is granted because the render goes to the external music path from
        // FileHelper.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File rendered = new File(FileHelper.filePathForSaveExternal(activity));
        sleep(250);
        TestSupport.idle();
        activity.findViewById(R.id.shareI).performClick();
        // The started chooser shows the render is done, so the whole file is then read, with
        // little-endian order for the WAV fields.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return ByteBuffer.wrap(Files.readAllBytes(rendered.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static RecyclerView waitForCustomEditor(EffectActivity activity, int shownPosition) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Waits until the list's adapter has become the custom editor's and the wanted row is laid
        // out.
        waitUntil(() -> list.getAdapter() instanceof CustomEffectAdapter && list.getLayoutManager().findViewByPosition(shownPosition) != null);
        return list;
    }

    // a finger moves the slider of the row at that position to about three fifths
    private static void moveSlider(RecyclerView list, int position) {
        SeekBar slider = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.seekBar);
        // Drags from 10% to 60% of the bar's width.
        TestSupport.drag(slider, slider.getWidth() * 0.1f, slider.getWidth() * 0.6f);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
