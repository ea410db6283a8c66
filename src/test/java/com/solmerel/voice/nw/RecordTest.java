/*
 * Robolectric tests of recording from the main screen. setUp feeds ShadowAudioRecord from a fixed
 * ten-frame voice array, so one test can check that two taps write exactly those samples into a
 * mono 16-bit WAV at MainActivity.mSampleRate, leave one peak per frame in mPointsAmplitude and
 * open EffectActivity; the other checks the permission request and the rationale dialog after a
 * denial.
 */
package com.solmerel.voice.nw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * 2205 samples, a twentieth of a second at 44100 Hz.
     */
    private static final int FRAME = 44100 / 20;
    // ten frames of voice, frame k peaks at 1000 * (k + 1)
    private final short[] voice = new short[FRAME * 10];
    private int fed = 0;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // Signs alternate sample by sample and the size grows with i % 7, so i = 6 gives 1000 * 1
        // * 6 / 6 = 1000 and i = 5 gives -5000 / 6 = -833; frame 9's peak of 10000 stays within
        // short range.
        for (int i = 0; i < voice.length; i++)
            voice[i] = (short) ((i % 2 == 0 ? 1 : -1) * 1000 * (i / FRAME + 1) * (i % 7) / 6);
        // the shadow asks the provider for a source at every read: what was fed is counted here
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                // Hands out what is left, at most size samples; once all 22050 are fed, every read
                // returns 0.
                int n = Math.min(size, voice.length - fed);
                System.arraycopy(voice, fed, data, offset, n);
                fed += n;
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void tapsRecordTheMicrophoneToAWavAndOpenTheEffectScreen() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = TestSupport.launchMain().get();

        activity.findViewById(R.id.recordI).performClick();
        TestSupport.idle();
        TextView timer = activity.findViewById(R.id.tapToRecordingT);
        assertEquals("00:00", timer.getText().toString());
        File wav = waitForFile(activity);
        // Letting one second pass on the main looper is expected to move the timer to 00:01.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("00:01", timer.getText().toString());

        activity.findViewById(R.id.recordI).performClick();
        Intent effect = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(wav.getAbsolutePath(), effect.getStringExtra("mRecordFilePath"));

        // Offsets follow the 44-byte WAV header: 4 holds 36 plus the data size, 22 the channels,
        // 24 the sample rate, 34 the bits per sample, 40 the data size; here data is 22050 * 2 =
        // 44100 bytes and the file 44144.
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + voice.length * 2, file.limit());
        assertEquals(36 + voice.length * 2, file.getInt(4));
        assertEquals(1, file.getShort(22));
        assertEquals(MainActivity.mSampleRate, file.getInt(24));
        assertEquals(16, file.getShort(34));
        assertEquals(voice.length * 2, file.getInt(40));
        short[] recorded = new short[voice.length];
        file.position(44);
        file.asShortBuffer().get(recorded);
        assertArrayEquals(voice, recorded);
        // One amplitude per frame, each that frame's peak.
        assertEquals(Arrays.asList(1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000), MainActivity.mPointsAmplitude);
    }

    @Test
    public void withoutThePermissionTheTapAsksAndADenialExplainsWhy() {
        MainActivity activity = TestSupport.launchMain().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);

        activity.findViewById(R.id.recordI).performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Robolectric does not answer the request, so the denial is delivered by calling the
        // callback directly.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_MIC_CODE, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_mic), shadowOf(dialog).getMessage().toString());
    }

    /**
     * The file grows without the main looper running, so it is polled every 10 ms, up to 200 times
     * or about 2 s, until it reaches 44144 bytes; a shorter file is still returned and then fails
     * the size check.
     */
    private File waitForFile(MainActivity activity) throws InterruptedException {
        File wav = new File(activity.mRecordFilePath);
        for (int i = 0; i < 200 && wav.length() < 44 + voice.length * 2; i++)
            Thread.sleep(10);
        return wav;
    }
}
