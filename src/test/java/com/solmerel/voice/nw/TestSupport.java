package com.solmerel.voice.nw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.solmerel.voice.nw.helpers.LoadingManagerNEW;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.parsers.EffectParamsParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Map;

// shared steps of the tests: a fresh app state, the start from the launcher, WAV files
final class TestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // the app's singletons outlive a test inside one sandbox; each test starts from none.
    // The app's endless animations (record pulse, loading spinner) advance only while a test lets time pass.
    static void freshStart() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Each class must keep a static field named sInstance. A rename makes every test fail in
        // setUp with NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{SaveEffectHelper.class, LoadingManagerNEW.class, ShareManager.class, EffectParamsParser.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the folders of the first app it served; each test's app has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // These static fields also outlive a test. RecordTest checks the WAV header against
        // mSampleRate, so it is reset here.
        MainActivity.mPointsAmplitude.clear();
        MainActivity.mSampleRate = 44100;
    }

    static ActivityController<MainActivity> launchMain() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs the posted start callbacks before focus, then idles again so work started by focus
        // also runs.
        idle();
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    // runs what is due on the main thread and lets a few frames pass
    static void idle() {
        // With the choreographer paused, this 100 ms is also the only way frames advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // a finger put down at fromX, moved to toX in steps and lifted, halfway down the view
    static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // Halfway down keeps every event inside the view.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static void writeWav(File file, int sampleRate, short[] samples) throws IOException {
        // 44 bytes of header before the 16-bit samples.
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVE".getBytes());
        // fmt chunk size 16, format 1 (PCM), one channel.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        // The byte rate is rate * 2 for mono 16-bit, e.g. 8000 gives 16000. The block align is 2.
        b.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples)
            b.putShort(s);
        // Creates the recordings folder, which may not exist before the app has saved anything.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
