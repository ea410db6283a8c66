/*
 * Loads a recorded sound file named in the launch intent, draws its waveform, and plays it through
 * native FMOD methods, either with a preset effect or with a custom chain of filters whose values
 * the user tunes. The effects grid and the custom parameter list share one RecyclerView, and
 * openCustomEffect and openAllEffect swap between them at the end of a slide animation. Play, stop
 * and export run as WorkTaskFmod background tasks, and the public fmod* methods let the native
 * side read the checked effect groups, parameter values, loop flag and trim range, and report
 * start, stop and export results. The waveform is built only after the first window focus, when
 * view sizes are known, and its completion starts the first playback. Banners, native ad slots and
 * interstitials are driven by callbacks inherited from CMSActivity.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.adapters.AdapterWithNative;
import com.solmerel.voice.nw.adapters.CustomEffectAdapter;
import com.solmerel.voice.nw.adapters.EffectsAdapter;
import com.solmerel.voice.nw.customComponents.AmplitudeSurfaceView;
import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.customComponents.RangeSeekBar;
import com.solmerel.voice.nw.customComponents.SaveDialog;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.LoadingManagerNEW;
import com.solmerel.voice.nw.helpers.PathToBitmapHelper;
import com.solmerel.voice.nw.helpers.PixelUtil;
import com.solmerel.voice.nw.helpers.ResHelper;
import com.solmerel.voice.nw.helpers.RingtoneSeter;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.helpers.TimeConvertorHelper;
import com.solmerel.voice.nw.helpers.VConstants;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.Effect;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;
import com.solmerel.voice.nw.parsers.EffectParamsParser;
import com.cms.CMSActivity;
import com.cms.CMSMain;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.fmod.FMOD;

/**
 * Receives clickOnPlay from the effects grid, onCustomEffectSeekBarChanged from the custom list
 * and onShareTaskFinished from ShareManager, so all user choices come back into this activity.
 */
public class EffectActivity extends CMSActivity implements EffectsAdapter.EffectsAdapterInterface, CustomEffectAdapter.CustomEffectAdapterInterface, ShareManager.IShareTaskStatus {
    RelativeLayout bannerR;
    /**
     * Set to true as soon as openCustomEffect starts, but cleared only when the slide-down in
     * openAllEffect ends. It also decides whether fmodSoundLoopActive honours the loop checkbox.
     */
    boolean customEffectOpen = false;
    /**
     * Becomes true once custom values are committed with the check button, or when a loaded record
     * already uses the custom effect. After that, tapping the custom tile plays the sound instead
     * of opening the editor.
     */
    boolean customEffectSaved = false;
    /**
     * True once the sound belongs to a named saved record. It picks the record name rather than
     * "default" as the key for custom values, skips the unsaved-exit prompt, and keeps onStop from
     * deleting the sound file.
     */
    boolean isSavedUse = false;
    /**
     * Makes sure setUpAndDrawSignal runs only once, on the first window focus.
     */
    boolean isSignalDraw = false;
    Animation animDown, animUp, footerDown, footerUp;
    LinearLayout footerL;
    ImageView progressBarI;
    Animation loadingAnimation;
    RelativeLayout amplitudeContainerR;
    RelativeLayout centerContainerR;
    /**
     * Debounce flag shared by the edit, share, ringtone and effect-tile taps. It is set on a tap
     * and cleared by a CountDownTimer, so a second tap on any of these inside that window is
     * ignored.
     */
    boolean clickEditOrShareOrRingtone = false;
    /**
     * A value of -1 means no effect has been chosen yet. In that case fillEffects picks the tile
     * at index 1, the first sorted resource effect.
     */
    int currentEffectID = -1;
    /**
     * Index in mCustomEffectItems of the first header that a preset switched on. openCustomEffect
     * scrolls to it, and -1 means there is no scroll target.
     */
    int currentCustomEffectComponentHeaderID = -1;
    String soundPath;
    Bundle mBundle;
    int soundDuration;
    ImageView mAmplitudeView;
    AmplitudeSurfaceView mAmplitudeSurfaceView;
    /**
     * The trim range is kept as whole percentages of the sound, from 0 to 100. The same numbers go
     * to the surface view and, as floats, to the native side through fmodGetStartPosition and
     * fmodGetEndPosition.
     */
    int minRangePercent = 0;
    int maxRangePercent = 100;
    /**
     * The resampled, jittered points that are actually drawn. saveRecord stores them with the
     * record so a later open can redraw the same shape.
     */
    ArrayList<Integer> mDrawnAmpPoints = new ArrayList<Integer>();
    /**
     * Both limits start at 0, so the drawn range always includes 0 even when every point is
     * positive.
     */
    int maxAmp = 0;
    int minAmp = 0;
    PathToBitmapHelper pathToBitmapHelper;
    String myRecordName;
    //UI
    TextView timeT;
    AutoResizeTextView titleT;
    ImageView progressBarMainI;
    ImageView backI;
    ImageView customCheckI;
    CheckBox customLoopC;
    CheckBox customPlayI;
    Animation editAnimationBlink;
    ImageView editI;
    ImageView saveI;
    ImageView shareI;
    ImageView ringToneI;
    //RECYCLERS
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mCustomEffectsLayoutManager;
    RecyclerView.LayoutManager mEffectsLayoutManager;
    CustomEffectAdapter mCustomEffectAdapter;
    /**
     * A mixed list of headers, components, and native-ad or empty placeholders. The order of the
     * headers gives the effect index used by fmodEffectActive, and each component's filter
     * property index is the key for fmodGetPropertyValue.
     */
    ArrayList<Object> mCustomEffectItems = new ArrayList<>();
    /**
     * Effect tiles, plus ad or empty placeholder rows at the positions recorded in
     * nativePositions.
     */
    ArrayList<Object> mEffects = new ArrayList<>();
    //PERMISSIONS
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    static final int REQUEST_WRITE_SETTINGS_CODE = 103;
    /**
     * Set just before stopSound whenever a sound is playing, marking the stop as one this activity
     * asked for. fmodSoundStoped clears it again.
     */
    boolean isStopCallFromPlay = false;
    /**
     * Set in fmodSoundStarted and cleared in fmodSoundStoped. The stop paths read it to decide
     * whether to set isStopCallFromPlay.
     */
    boolean isSoundIsPlaying = false;
    /**
     * Chooses what fmodFinishSaveing does with the exported file: open the share sheet when true,
     * or show the ringtone-type dialog when false. It also picks which text the permission dialogs
     * show.
     */
    boolean saveForShare = true;
    /**
     * Adapter positions of full-width placeholder rows in mEffects. The grid's span lookup reads
     * this list on every layout, so it must match the current contents of mEffects.
     */
    ArrayList<Integer> nativePositions = new ArrayList<Integer>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        // Hardware volume keys change the music stream, which is the stream playback uses here.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // FMOD.init runs before any native call and is paired with FMOD.close in onDestroy.
        FMOD.init(this);
        bannerR = findViewById(R.id.bannerR);
        animDown = AnimationUtils.loadAnimation(this, R.anim.translate_y_down);
        animUp = AnimationUtils.loadAnimation(this, R.anim.translate_y_up);
        footerDown = AnimationUtils.loadAnimation(this, R.anim.translate_y_down);
        footerUp = AnimationUtils.loadAnimation(this, R.anim.translate_y_up);
        footerL = findViewById(R.id.footerL);
        progressBarI = findViewById(R.id.progressBarI);
        // This spinner runs from creation until WorkTaskCreateBitmap.onPostExecute stops it, once
        // the waveform bitmaps are ready.
        loadingAnimation = AnimationUtils
                .loadAnimation(this, R.anim.loading_rotate);
        progressBarI.startAnimation(loadingAnimation);
        progressBarMainI = findViewById(R.id.progressBarMainI);
        // The main spinner stays hidden until fmodCallLoading shows it during an export.
        progressBarMainI.setVisibility(View.GONE);
        centerContainerR = findViewById(R.id.centerContainerR);
        customLoopC = findViewById(R.id.customLoopC);
        customPlayI = findViewById(R.id.customPlayI);
        titleT = findViewById(R.id.titleT);
        titleT.setTextColor(ContextCompat.getColor(this, R.color.headerTitleColor));
        titleT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        timeT = findViewById(R.id.timeT);
        timeT.setTextColor(ContextCompat.getColor(this, R.color.playTimeColor));
        timeT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        backI = findViewById(R.id.backI);
        backI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        customCheckI = findViewById(R.id.customCheckI);
        // The edit button fades from fully visible to invisible over 200 ms and reverses 5 times,
        // giving 6 passes of about 1.2 s. It is used to point at the edit button after a preset is
        // chosen.
        editAnimationBlink = new AlphaAnimation(1.0f, 0.0f);
        editAnimationBlink.setDuration(200);
        editAnimationBlink.setInterpolator(new LinearInterpolator());
        editAnimationBlink.setRepeatCount(5);
        editAnimationBlink.setRepeatMode(Animation.REVERSE);
        editI = findViewById(R.id.editI);
        saveI = findViewById(R.id.saveI);
        shareI = findViewById(R.id.shareI);
        shareI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share path. If storage permission is missing, the export continues from
                // onRequestPermissionsResult; otherwise it starts at once. Either way the timer
                // re-enables taps after 200 ms.
                if (!clickEditOrShareOrRingtone){
                    clickEditOrShareOrRingtone = true;
                    saveForShare = true;
                    if (ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EffectActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_EXTERNAL_STORAGE_CODE);
                    } else
                        saveForShareOrRingtone();
                    new CountDownTimer(200, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            clickEditOrShareOrRingtone = false;
                        }
                    }.start();
                }
            }
        });
        ringToneI = findViewById(R.id.ringToneI);
        ringToneI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ringtone path. Same debounce as share, but checkPermissionAndRun also needs the
                // system write-settings permission before it checks storage.
                if (!clickEditOrShareOrRingtone){
                    clickEditOrShareOrRingtone = true;
                    saveForShare = false;
                    checkPermissionAndRun();
                    new CountDownTimer(200, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            clickEditOrShareOrRingtone = false;
                        }
                    }.start();
                }
            }
        });
        saveI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the dialog opens, and the stop is marked as internal
                // when a sound was playing.
                if (isSoundIsPlaying)
                    isStopCallFromPlay = true;
                stopSound();
                final SaveDialog saveDialog = new SaveDialog(EffectActivity.this, titleT.getText().toString());
                saveDialog.setSaveDialogInterface(new SaveDialog.SaveDialogInterface() {
                    // Written in save and read in finish, so the decision in finish depends on
                    // save having run first.
                    boolean myRecordingsExists;
                    @Override
                    public void save(String name) {
                        // Checked before saveRecord so it reflects whether any recording existed
                        // before this one. If none did, finish opens the recordings list and
                        // closes this screen; otherwise it shows an interstitial.
                        myRecordingsExists = SaveEffectHelper.getInstance(EffectActivity.this).checkIfMyRecordingExists();
                        myRecordName = name;
                        SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName(myRecordName, mCustomEffectItems);
                        // Only the file name after the last separator is stored, for example
                        // "/a/b/rec_1.wav" becomes "rec_1.wav". The drawn points, the chosen
                        // effect id and the shared sample rate are stored with it.
                        SaveEffectHelper.getInstance(EffectActivity.this).saveRecord(name, soundPath.substring(soundPath.lastIndexOf(File.separator) + 1), mDrawnAmpPoints, currentEffectID, MainActivity.mSampleRate);
                        isSavedUse = true;
                    }

                    @Override
                    public void finish(String recordName) {
                        titleT.setText(recordName);
                        if (!myRecordingsExists){
                            Intent i = new Intent(EffectActivity.this, MyRecordingsActivity.class);
                            startActivity(i);
                            EffectActivity.this.finish();
                        }
                        else
                            CMSMain.showInterstitialForActionID(EffectActivity.this, getString(R.string.cms_back_id));
                        Toast.makeText(EffectActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void cancel() {
                        CMSMain.showInterstitialForActionID(EffectActivity.this, getString(R.string.cms_back_id));
                    }
                });
                saveDialog.show();
                // The window layout and full-screen flag are set after show.
                saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                saveDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        amplitudeContainerR = findViewById(R.id.amplitudeContainerR);
        amplitudeContainerR.setBackgroundColor(ContextCompat.getColor(this, R.color.waveBgdColor));
        // The static waveform image is added first and the surface view on top of it.
        // setZOrderOnTop makes the surface view's progress animation draw over the image.
        mAmplitudeView = new ImageView(this);
        amplitudeContainerR.addView(mAmplitudeView);
        mAmplitudeSurfaceView = new AmplitudeSurfaceView(this);
        mAmplitudeSurfaceView.setZOrderOnTop(true);
        amplitudeContainerR.addView(mAmplitudeSurfaceView);
        //set up amplitudes
        mBundle = getIntent().getExtras();
        // Everything that needs the sound runs only when the intent carries mRecordFilePath.
        // Without it soundPath stays null and onWindowFocusChanged still gates drawing on mBundle.
        if (mBundle != null && mBundle.getString("mRecordFilePath") != null) {
            soundPath = mBundle.getString("mRecordFilePath");
            // This duration is the base for every percent-to-time conversion in the range listener
            // below.
            soundDuration = FileHelper.getDuration(soundPath);
            timeT.setText(TimeConvertorHelper.convert(soundDuration));
            RangeSeekBar rangeSeekBar = findViewById(R.id.rangeSekkBarR);
            rangeSeekBar.setDefaultColor(ContextCompat.getColor(this, R.color.waveCuttingColor));
            rangeSeekBar.setNotifyWhileDragging(true);
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue,boolean isDragging) {
                    // The values arrive as Objects and are cast to int percentages.
                    int min = (int) minValue;
                    int max = (int) maxValue;
                    // While dragging, the label shows the moved thumb's own time; with duration
                    // 8000, min 25 shows (25*8000)/100 = 2000. On release it shows the trimmed
                    // length: min 25, max 75 gives 6000 - 2000 = 4000. Multiplying before dividing
                    // keeps integer precision.
                    if (isDragging) {
                        // The minimum is checked first, so if one event changed both values only
                        // the minimum is applied in that event.
                        if (minRangePercent != min){
                            minRangePercent = min;
                            timeT.setText(TimeConvertorHelper.convert((minRangePercent * soundDuration) / 100));
                            if (mAmplitudeSurfaceView != null)
                                mAmplitudeSurfaceView.setStartOffset(minRangePercent);
                        }
                        else if (maxRangePercent != max){
                            maxRangePercent = max;
                            timeT.setText(TimeConvertorHelper.convert((maxRangePercent * soundDuration) / 100));
                            if (mAmplitudeSurfaceView != null)
                                mAmplitudeSurfaceView.setEndOffset(maxRangePercent);
                        }
                    }
                    else
                        timeT.setText(TimeConvertorHelper.convert(((max * soundDuration) / 100) - ((min * soundDuration) / 100)));
                }
            });
            // Opening a saved record restores its amplitude points into MainActivity's shared
            // list, along with its sample rate and effect id. A record saved with the custom
            // effect marks customEffectSaved, so its saved values play without opening the editor.
            if (mBundle.containsKey("mMyRecordName")) {
                isSavedUse = true;
                myRecordName = mBundle.getString("mMyRecordName");
                titleT.setText(myRecordName);
                // The shared list is cleared first so the points from the previous screen are not
                // appended to. setUpAndDrawSignal consumes these points later.
                MainActivity.mPointsAmplitude.clear();
                MainActivity.mPointsAmplitude.addAll(SaveEffectHelper.getInstance(EffectActivity.this).getAmpPointsForRecordName(mBundle.getString("mMyRecordName")));
                MainActivity.mSampleRate = SaveEffectHelper.getInstance(EffectActivity.this).getSampleRateForRecordName(mBundle.getString("mMyRecordName"));
                currentEffectID = SaveEffectHelper.getInstance(EffectActivity.this).getEffectIdForRecordName(mBundle.getString("mMyRecordName"));
                if (currentEffectID == VConstants.CUSTOM_EFFECT_ID)
                    customEffectSaved = true;
            }
            else
                myRecordName = getString(R.string.newRecording);
            // For a new recording the title shown when leaving the custom editor is the default
            // new-recording string.
            Log.d("SampleRate", String.valueOf(MainActivity.mSampleRate));
        }
        //set up RecyclerView
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mCustomEffectsLayoutManager = new LinearLayoutManager(this);
        // The grid has 4 columns, and placeholder rows take all 4 through the span lookup set in
        // createEmptyOrNativeForEffectsList.
        mEffectsLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mEffectsLayoutManager);
        //Sort Effects
        Collections
                .sort(MainActivity.resourcesNames, new Comparator<String>() {
                    // Resource names are ordered by the number ResHelper extracts, so a name
                    // holding 2 comes before one holding 10, unlike plain string order.
                    public int compare(String first, String second) {
                        return ResHelper.extractNumber(first) > ResHelper.extractNumber(second) ? 1
                                : -1;
                    }
                });

        // fillEffects must run before the placeholder insert, because
        // createEmptyOrNativeForEffectsList only inserts into the list it finds.
        fillEffects();
        //Native Ads
        createEmptyOrNativeForEffectsList(false);
        // The grid starts with empty placeholders; nativeAvaiableForActionID rebuilds the list
        // with ad items when an ad arrives. These settings style the ad rows.
        AdapterWithNative.NativeAdSettings effectsNativeAdSettings = new AdapterWithNative.NativeAdSettings();
        effectsNativeAdSettings.setBgdColor(ContextCompat.getColor(this, R.color.nativeEffectsBgdColor));
        effectsNativeAdSettings.setTitleColor(ContextCompat.getColor(this, R.color.nativeEffectsTitleColor));
        effectsNativeAdSettings.setCtaTextColor(ContextCompat.getColor(this, R.color.nativeEffectsCtaTextColor));
        effectsNativeAdSettings.setCtaBgdColor(ContextCompat.getColor(this, R.color.nativeEffectsCtaBgdColor));
        effectsNativeAdSettings.setRadius(getResources().getBoolean(R.bool.nativeEffectsCtaRadius));
        effectsNativeAdSettings.setStroke(getResources().getBoolean(R.bool.nativeEffectsCtaStroke));
        effectsNativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(this, R.color.nativeEffectsCtaStrokeColor));
        // mAdapter holds the same mEffects list that later rebuilds change, which is why they call
        // notifyDataSetChanged on it.
        mAdapter = new EffectsAdapter(this, mEffects, this, effectsNativeAdSettings, false);
        mRecyclerView.setAdapter(mAdapter);
        // Scrolls the grid to the selected tile. This matters when a saved record starts on an
        // effect far down the list.
        mEffectsLayoutManager.scrollToPosition(getEffectOffsetForEffectId());
        // set up custom Effect
        customEffectSetup();
        // customEffectSetup has already filled the default parameter list here. The play toggle
        // then follows its own checked state: unchecked stops, checked plays.
        customPlayI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked state is read after the click has toggled it, so it tells the new
                // desired state.
                if (!customPlayI.isChecked())
                    stopSound();
                else
                    playSound();
            }
        });
        customLoopC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the loop flag to the surface view. The native side reads it separately
                // through fmodSoundLoopActive, which only honours it while the editor is open.
                if (mAmplitudeSurfaceView != null)
                    mAmplitudeSurfaceView.setIsLoop(customLoopC.isChecked());
            }
        });
        editI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the editor and starting playback are delayed by 50 ms, and the flag is
                // cleared 200 ms after that, so taps are blocked for about 250 ms in total.
                if (!clickEditOrShareOrRingtone){
                    clickEditOrShareOrRingtone = true;
                    new CountDownTimer(50, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            openCustomEffect();
                            playSound();
                            new CountDownTimer(200, 10) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    clickEditOrShareOrRingtone = false;
                                }
                            }.start();
                        }
                    }.start();
                }
            }
        });
        customCheckI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current custom values under the record name, or under "default" for an
                // unsaved recording. fillCustomEffectParamsForEffectId reads them back from the
                // same key.
                if (isSavedUse)
                    SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName(myRecordName, mCustomEffectItems);
                else
                    SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName("default", mCustomEffectItems);
                customEffectSaved = true;
                // getEffectOffsetForEffectId runs before and after currentEffectID changes, so the
                // first pair deselects the old tile and the second selects the custom tile.
                if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect)
                    ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(false);
                currentEffectID = VConstants.CUSTOM_EFFECT_ID;
                if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect)
                    ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(true);
                // Returns to the grid, which also stops playback.
                openAllEffect();
            }
        });
    }

    /**
     * Rebuilds the tiles in the order Normal, the sorted resource effects, then Custom; three
     * names give [normal, n1, n2, n3, custom]. Placeholders are removed as well, so callers add
     * them again afterwards.
     */
    private void fillEffects() {
        mEffects.clear();
        for (int i = 0; i < MainActivity.resourcesNames.size(); i++)
            mEffects.add(new Effect(MainActivity.resourcesNames.get(i), ResHelper.extractNumber(MainActivity.resourcesNames.get(i))));
        //Add Normal
        mEffects.add(0, new Effect("normal_icon", VConstants.NORMAL_EFFECT_ID));
        //Add Custom
        mEffects.add(new Effect("custom_icon", VConstants.CUSTOM_EFFECT_ID));
        // With no effect chosen yet, index 1 is picked, which is the first sorted resource effect,
        // or Custom when there are no resource names.
        if (currentEffectID == -1
                && mEffects.size() > 1
                && mEffects.get(1) instanceof Effect)
            currentEffectID = ((Effect) mEffects.get(1)).getEffectId();
        // If currentEffectID matches no tile, the offset lookup returns 0 and the Normal tile is
        // marked selected.
        if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect)
            ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(true);
    }

    /**
     * Must run after the surface view is laid out, because the target point count and the bitmap
     * bounds come from its width and height. onWindowFocusChanged provides that timing.
     */
    private void setUpAndDrawSignal() {
        // Aims for 5 drawn points per pixel of width; a 200 px view gives 1000 points.
        int numbOfPointsMax = 5 * mAmplitudeSurfaceView.getWidth();
        int step = -1;
        int mods = 0; // 0 = Increase Points, 1 = Decrease Points
        // With more source points than the target, the data is thinned: 3500 points and a target
        // of 1000 give step 3 and source indexes 0, 3, ..., 2997.
        if (MainActivity.mPointsAmplitude.size() > numbOfPointsMax) {
            step = MainActivity.mPointsAmplitude.size() / numbOfPointsMax;
            mods = 1;
        } else {
            // With fewer points, each is repeated: 250 points and a target of 1000 give step 4, so
            // indexes 0,0,0,0,1,.... An empty list leaves step at -1, which the next check raises
            // to 1.
            if (MainActivity.mPointsAmplitude.size() > 0)
                step = numbOfPointsMax / MainActivity.mPointsAmplitude.size();
        }
        if (step <= 0)
            step = 1;
        Random rand = new Random();
        // Output indexes past the end of the source are skipped. For example, 300 points give step
        // 3, so outputs 900 to 999 map to index 300 or more and are dropped, leaving 900 points.
        for (int i = 0; i < numbOfPointsMax; i++) {
            int amp;
            int index;
            if (mods == 0) {
                index = i / step;
            } else {
                index = i * step;
            }
            if (index < MainActivity.mPointsAmplitude.size()) {
                // Each point is jittered by nextInt(80) + (a - 40), a value in [a-40, a+39]; for a
                // = 100 it falls between 60 and 139.
                amp = rand.nextInt((MainActivity.mPointsAmplitude.get(index) + 40) - (MainActivity.mPointsAmplitude.get(index) - 40)) + (MainActivity.mPointsAmplitude.get(index) - 40);
                if (maxAmp < amp)
                    maxAmp = amp;
                if (minAmp > amp)
                    minAmp = amp;
                mDrawnAmpPoints.add(amp);
            }
        }
        // The shared source list is emptied after use, so the points feed only one drawing.
        MainActivity.mPointsAmplitude.clear();
        pathToBitmapHelper = new PathToBitmapHelper();
        pathToBitmapHelper.setYs(mDrawnAmpPoints);
        pathToBitmapHelper.setMaxAmpValue(maxAmp);
        pathToBitmapHelper.setMinAmpValue(minAmp);
        pathToBitmapHelper.setMaxX(mAmplitudeSurfaceView.getWidth());
        pathToBitmapHelper.setMaxY(mAmplitudeSurfaceView.getHeight());
        // The bitmaps are built off the UI thread. WorkTaskCreateBitmap.onPostExecute then shows
        // them and starts the first playback.
        new WorkTaskCreateBitmap().execute();
    }

    @Override
    public void clickOnPlay(int effectId) {
        if (!clickEditOrShareOrRingtone){
            clickEditOrShareOrRingtone = true;
            if (!isFinishing()){
                currentEffectID = effectId;
                // Presets fill the default list from parsed parameters; Custom loads the values
                // saved under the current key.
                fillCustomEffectParamsForEffectId(currentEffectID);
                // The editor opens automatically only the first time Custom is picked and before
                // anything was committed. Otherwise the edit button blinks and the sound just
                // plays.
                if (effectId == VConstants.CUSTOM_EFFECT_ID && !customEffectOpen && !customEffectSaved)
                    openCustomEffect();
                else
                    editI.startAnimation(editAnimationBlink);
                playSound();
            }
            // The timer runs even when the activity is finishing, so the debounce flag is always
            // released.
            new CountDownTimer(200, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    clickEditOrShareOrRingtone = false;
                }
            }.start();
        }
    }

    /**
     * Restarts playback: stop, mark the toggle as playing, then start 20 ms later. The delay lets
     * the stop task be submitted first, and the finishing check skips the start if the screen is
     * closing meanwhile.
     */
    private void playSound() {
        try {
            //STOP
            if (isSoundIsPlaying)
                isStopCallFromPlay = true;
            stopSound();
            if (customPlayI != null)
                customPlayI.setChecked(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Before Honeycomb the plain execute call is used; from Honeycomb on, the
                        // start task goes to the thread pool like the stop task.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new WorkTaskFmod()
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR, 1);
                        } else {
                            new WorkTaskFmod().execute(1);
                        }
                    }
                }
            }, 20);
        } catch (Exception ex) {
        }
    }

    /**
     * Sends stop code 2 to the native side and resets the toggle and progress animation at once,
     * without waiting for fmodSoundStoped.
     */
    private void stopSound() {
        new WorkTaskFmod().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 2);
        if (customPlayI != null)
            customPlayI.setChecked(false);
        if (mAmplitudeSurfaceView != null)
            mAmplitudeSurfaceView.startAnimation(0, 0, 0, false);
    }

    /**
     * Builds the default custom list only when it is empty, so a second call on a filled list
     * changes nothing. There are 11 headers, and the last argument of each component is its filter
     * property index, from 0 to 41, with MULTIPLY using 41.
     */
    private void customEffectSetup() {
        if (mCustomEffectItems.size() == 0) {
            // 1
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "FREQUENCY"));
            // Header order sets the index fmodEffectActive answers for: FREQUENCY is 0, PITCH 1,
            // HIGH PASS 2, and so on up to CHORUS at 10.
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "MULTIPLY", 3, 0.5f, 1f,
                    41));
            // 2
            mCustomEffectItems.add(new HeaderCustomEffectItem("PITCH"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "SHIFT", 2, 0.5f, 1f,
                    0));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "SIZE", 4096, 256, 1024,
                    1));
            // 3
            mCustomEffectItems
                    .add(new HeaderCustomEffectItem("HIGH PASS"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "CUTOFF", 22000, 10, 5000,
                    2));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "RESONANCE", 10, 1, 1,
                    3));
            // 4
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "LOW PASS"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "CUTOFF", 22000, 10, 5000,
                    4));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "RESONANCE", 10, 1, 1,
                    5));
            // 5
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "ECHO"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DELAY", 5000, 10, 500,
                    6));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DRY LEVEL", 10, -80, 0,
                    7));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "FEEDBACK", 100, 0, 50,
                    8));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "WET LEVEL", 10, -80, 0,
                    9));
            // 6
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "FLANGE"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DEPTH", 1, 0.01f, 1,
                    10));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "MIX", 100, 0, 50,
                    11));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "FEEDBACK", 100, 0, 50,
                    12));
            // 7
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "DISTORTION"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "LEVEL", 1, 0, 0.5f,
                    13));
            // 8
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "TREMOLO"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DEPTH", 1, 0, 1,
                    14));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DUTY", 1, 0, 0.5f,
                    15));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "FREQUENCY", 20, 0.1f, 5,
                    16));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "PHASE", 1, 0, 0,
                    17));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "SHAPE", 1, 0, 0,
                    18));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "SKEW", 1, -1, 0,
                    19));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "SPREAD", 1, -1, 0,
                    20));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "SQUARE", 1, 0, 0,
                    21));
            // 9
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "NORMALIZE"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "FADETIME", 20000, 0, 5000,
                    22));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "MAXAMP", 100000, 1, 1,
                    23));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "THRESHOLD", 1, 0, 0.1f,
                    24));
            // 10
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "SFX REVERB"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DECAY TIME", 20000, 100, 1500,
                    25));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DENSITY", 100, 0, 100,
                    26));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DIFFUSION", 100, 0, 100,
                    27));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DRY LEVEL", 20, -80, 0,
                    28));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "EARLY DELAY", 300, 0, 20,
                    29));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "EARLY/LATE MIX", 100, 0, 50,
                    30));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DECAY HF RATIO", 100, 10, 50,
                    31));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "HF REFERENCE", 20000, 20, 5000,
                    32));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "HIGH CUT", 20000, 20, 20000,
                    33));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "REVERB DELAY", 100, 0, 40,
                    34));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "LOW SHELF FREQUENCY", 1000, 20, 250,
                    35));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "Low Shelf Gain", 12, -36, 0,
                    36));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "WET LEVEL", 20, -80, -6,
                    37));
            // 11
            mCustomEffectItems.add(new HeaderCustomEffectItem(
                    "CHORUS"));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "DEPTH", 100, 0, 3,
                    38));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "VOLUME", 100, 0, 50,
                    39));
            mCustomEffectItems.add(new ComponentCustomEffectItem(
                    "RATE", 20, 0, 0.8f,
                    40));
            // When custom-list ads are enabled, one ad item goes first, one goes last, and one
            // goes before every third header after the first. Headers are counted from 0 before
            // the increment, so the slots fall before LOW PASS, DISTORTION and SFX REVERB.
            if (getResources().getBoolean(R.bool.nativeCustom)) {
                // Ad items are never counted as headers, so fmodEffectActive indexes stay the same
                // whether or not ads are present.
                mCustomEffectItems.add(0, new AdapterWithNative.NativeAdItem());
                mCustomEffectItems.add(new AdapterWithNative.NativeAdItem());
                // This local list only records insert points for this list and is separate from
                // the grid's nativePositions field.
                ArrayList<Integer> nativePositions = new ArrayList<>();
                int headerCount = 0;
                for (int i = 0; i < mCustomEffectItems.size(); i++) {
                    if (mCustomEffectItems.get(i) instanceof HeaderCustomEffectItem) {
                        // an ad before every third header
                        if (headerCount != 0 && headerCount%3 == 0)
                            nativePositions.add(i);
                        headerCount++;
                    }
                }
                // Positions were recorded before any insert, and each earlier insert shifts later
                // rows down by one. Adding i keeps the ads in place: recorded slots 7, 15 and 20
                // become inserts at 7, 16 and 22.
                for (int i = 0; i < nativePositions.size(); i++)
                    mCustomEffectItems.add(nativePositions.get(i)+i, new AdapterWithNative.NativeAdItem());

            }
        }
    }

    /**
     * Resets the custom list to defaults and then applies either the saved custom values or the
     * chosen preset. Rebuilding first makes sure values from a previous effect do not carry over.
     */
    private void fillCustomEffectParamsForEffectId(int effectId) {
        currentCustomEffectComponentHeaderID = -1;
        mCustomEffectItems.clear();
        customEffectSetup();
        // For Custom, the helper receives the fresh defaults and returns the list to use, keyed by
        // record name or "default" in the same way the check button saves.
        if (effectId == VConstants.CUSTOM_EFFECT_ID) {
            if (isSavedUse)
                mCustomEffectItems = SaveEffectHelper.getInstance(EffectActivity.this).getCustomEffectItemForRecName(myRecordName, mCustomEffectItems);
            else
                mCustomEffectItems = SaveEffectHelper.getInstance(EffectActivity.this).getCustomEffectItemForRecName("default", mCustomEffectItems);
        } else {
            // Each preset parameter names a component by its filter property index and gives a
            // value.
            ArrayList<EffectParamsParser.FilterElement> params = EffectParamsParser
                    .getInstance(this).getParamsForEffectsId(effectId);
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    int currentHeaderIndex = -1;
                    // Scans from the top while remembering the last header seen, so a matching
                    // component switches on the header above it. For example, index 6 matches
                    // DELAY and switches on ECHO.
                    for (int j = 0; j < mCustomEffectItems.size(); j++) {
                        if (mCustomEffectItems.get(j) instanceof HeaderCustomEffectItem)
                            currentHeaderIndex = j;
                        else if (mCustomEffectItems.get(j) instanceof ComponentCustomEffectItem
                                && ((ComponentCustomEffectItem) mCustomEffectItems
                                .get(j)).getFilterPropertyIndex() == params
                                .get(i).getIndexOfCustomEffectComponent()) {
                            ((ComponentCustomEffectItem) mCustomEffectItems.get(j)).setValue(params.get(i).getValue());
                            // Only the first header a preset switches on becomes the scroll target
                            // when the editor opens.
                            if (currentHeaderIndex != -1){
                                ((HeaderCustomEffectItem) mCustomEffectItems.get(currentHeaderIndex)).setIsChecked(true);
                                if (currentCustomEffectComponentHeaderID == -1)
                                    currentCustomEffectComponentHeaderID = currentHeaderIndex;
                            }
                            // Stops at the first matching component; a parameter whose index
                            // matches no component changes nothing.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the shared RecyclerView to the parameter list. The immediate changes hide the
     * grid-only views, and the list swap waits until the slide-down ends so the old list is never
     * seen with the new adapter.
     */
    private void openCustomEffect() {
        customEffectOpen = true;
        titleT.setText(getString(R.string.custom));
        // The play and loop toggles are hidden during the animation and shown again in
        // onAnimationEnd.
        customLoopC.setVisibility(View.INVISIBLE);
        customPlayI.setVisibility(View.INVISIBLE);
        timeT.setVisibility(View.GONE);
        // The centre container gets weight 541 here and 341 back in grid mode; its height is 0, so
        // the weight sets its size.
        centerContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 541));
        customCheckI.setVisibility(View.VISIBLE);
        findViewById(R.id.customCheckT).setVisibility(View.VISIBLE);
        // animDown is shared with openAllEffect, and each call replaces its listener, so only the
        // last caller's end action runs.
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customLoopC.setVisibility(View.VISIBLE);
                customPlayI.setVisibility(View.VISIBLE);
                customPlayI.setChecked(true);
                AdapterWithNative.NativeAdSettings nativeAdSettings = new AdapterWithNative.NativeAdSettings();
                nativeAdSettings.setBgdColor(ContextCompat.getColor(EffectActivity.this, R.color.nativeCustomBgdColor));
                nativeAdSettings.setTitleColor(ContextCompat.getColor(EffectActivity.this, R.color.nativeCustomTitleColor));
                nativeAdSettings.setCtaTextColor(ContextCompat.getColor(EffectActivity.this, R.color.nativeCustomCtaTextColor));
                nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(EffectActivity.this, R.color.nativeCustomCtaBgdColor));
                nativeAdSettings.setRadius(getResources().getBoolean(R.bool.nativeCustomCtaRadius));
                nativeAdSettings.setStroke(getResources().getBoolean(R.bool.nativeCustomCtaStroke));
                nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(EffectActivity.this, R.color.nativeCustomCtaStrokeColor));
                // A new CustomEffectAdapter is created on each open, over the current
                // mCustomEffectItems, which fillCustomEffectParamsForEffectId may have replaced.
                mCustomEffectAdapter = new CustomEffectAdapter(EffectActivity.this, mCustomEffectItems, EffectActivity.this, nativeAdSettings, false);
                mRecyclerView.setLayoutManager(mCustomEffectsLayoutManager);
                mRecyclerView.setAdapter(mCustomEffectAdapter);
                mRecyclerView.setPadding(0, 0, 0, 0);
                footerL.setVisibility(View.GONE);
                mRecyclerView.startAnimation(animUp);
                // Scrolls only when a header was recorded and its index is still inside the list.
                if (currentCustomEffectComponentHeaderID != -1 && currentCustomEffectComponentHeaderID < mCustomEffectItems.size())
                    mCustomEffectsLayoutManager.scrollToPosition(currentCustomEffectComponentHeaderID);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The footer slides down together with the list.
        footerL.startAnimation(footerDown);
        mRecyclerView.startAnimation(animDown);
    }

    /**
     * Returns from the editor to the effects grid. Playback stops first, then the grid, padding,
     * selection scroll and footer come back when the list's slide-down ends.
     */
    private void openAllEffect() {
        if (isSoundIsPlaying)
            isStopCallFromPlay = true;
        stopSound();
        customLoopC.setVisibility(View.GONE);
        customCheckI.setVisibility(View.GONE);
        findViewById(R.id.customCheckT).setVisibility(View.GONE);
        customPlayI.setVisibility(View.GONE);
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The editor counts as open until this point, so a back press during the animation
                // still takes the customEffectOpen path in exit.
                customEffectOpen = false;
                titleT.setText(myRecordName);
                centerContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 341));
                timeT.setVisibility(View.VISIBLE);
                mRecyclerView.setPadding(PixelUtil.dpToPx(EffectActivity.this, 7), 0, PixelUtil.dpToPx(EffectActivity.this, 7), 0);
                mRecyclerView.setLayoutManager(mEffectsLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
                // Scrolls to the selected tile, which the check button may have just changed to
                // Custom.
                mEffectsLayoutManager.scrollToPosition(getEffectOffsetForEffectId());
                footerL.setVisibility(View.VISIBLE);
                footerUp.setFillBefore(true);
                footerL.startAnimation(footerUp);
                mRecyclerView.startAnimation(animUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRecyclerView.startAnimation(animDown);
    }

    /**
     * Linear search for the selected tile that skips placeholder rows. It returns 0, the Normal
     * tile, when no tile matches.
     */
    private int getEffectOffsetForEffectId() {
        for (int i = 0; i < mEffects.size(); i++)
            if (mEffects.get(i) instanceof Effect
                    && ((Effect) mEffects.get(i)).getEffectId() == currentEffectID)
                return i;
        return 0;
    }

    /**
     * When a slider at a given row moves, walks up to the nearest header and switches it on.
     * Moving DELAY therefore enables ECHO.
     */
    @Override
    public void onCustomEffectSeekBarChanged(int index) {
        // A change at row 0 makes no steps, and the first header found ends the walk.
        for (int i = index - 1; i >= 0; i--) {
            if (mCustomEffectItems.get(i) instanceof HeaderCustomEffectItem) {
                if (!((HeaderCustomEffectItem) mCustomEffectItems.get(i)).isChecked()){
                    ((HeaderCustomEffectItem) mCustomEffectItems.get(i)).setIsChecked(true);
                    // The adapter is refreshed only when the header's state really changed.
                    mCustomEffectAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Exports the sound with the current effect: stop playback, then 10 ms later run task code 3,
     * which writes to FileHelper.filePathForSaveExternal. fmodFinishSaveing later reads that same
     * path.
     */
    private void saveForShareOrRingtone() {
        if (!isStopCallFromPlay)
            if (isSoundIsPlaying)
                isStopCallFromPlay = true;
        stopSound();
        // The delay lets the stop task be submitted before the export task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new WorkTaskFmod().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, 3);
            }
        }, 10);

    }

    /**
     * The work is posted to the UI thread, so callers on other threads can use this. It clears the
     * playing flag, the progress animation, the toggle and isStopCallFromPlay together.
     */
    public void fmodSoundStoped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSoundIsPlaying = false;
                if (mAmplitudeSurfaceView != null)
                    mAmplitudeSurfaceView.startAnimation(0, 0, 0, false);
                if (customPlayI != null)
                    customPlayI.setChecked(false);
                isStopCallFromPlay = false;
            }
        });
    }

    /**
     * Marks playback as playing and starts the progress animation over the trim range, from the
     * given position, looping if the checkbox is checked.
     */
    public void fmodSoundStarted(final int currentSoundPosition) {
        isSoundIsPlaying = true;
        if (mAmplitudeSurfaceView != null) {
            // The position argument is also set as the surface view's duration until
            // fmodSoundDurationUpdated replaces it.
            mAmplitudeSurfaceView.setDuration(currentSoundPosition);
            mAmplitudeSurfaceView.startAnimation(minRangePercent, maxRangePercent, currentSoundPosition, customLoopC.isChecked());
        }
    }

    /**
     * Lets the native side correct the length the progress animation uses.
     */
    public void fmodSoundDurationUpdated(int duration){
        if (mAmplitudeSurfaceView != null)
            mAmplitudeSurfaceView.setDuration(duration);
    }

    /**
     * Answers whether effect group number index is switched on, counting headers only; 0 is
     * FREQUENCY and 10 is CHORUS. It returns false for an index past the last header and for any
     * exception.
     */
    public boolean fmodEffectActive(int index) {
        try {
            int headerIndex = -1;
            for (int i = 0; i < mCustomEffectItems.size(); i++) {
                if (mCustomEffectItems.get(i) instanceof HeaderCustomEffectItem) {
                    // Components and ad items are skipped, so the count is the same with or
                    // without ads.
                    headerIndex++;
                    if (headerIndex == index)
                        return ((HeaderCustomEffectItem) mCustomEffectItems.get(i))
                                .isChecked();
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the value for the component whose filter property index matches, taken through
     * getValueForFmod. The lookup is by that index, not by list position.
     */
    public float fmodGetPropertyValue(int indexOfProperty) {
        try {
            for (int i = 0; i < mCustomEffectItems.size(); i++) {
                if (mCustomEffectItems.get(i) instanceof ComponentCustomEffectItem
                        && ((ComponentCustomEffectItem) mCustomEffectItems
                        .get(i)).getFilterPropertyIndex() == indexOfProperty){
                        // Logs each lookup as a FilterElement line with the index and value.
                        Log.d("Stampa","<FilterElement Index='"+String.valueOf(((ComponentCustomEffectItem) mCustomEffectItems
                        .get(i)).getFilterPropertyIndex())+"' Value='"+String.valueOf(((ComponentCustomEffectItem) mCustomEffectItems
                                .get(i)).getValueForFmod()) + "'/>");

                    return ((ComponentCustomEffectItem) mCustomEffectItems
                            .get(i)).getValueForFmod();
                }
            }
            // An unknown index and any exception both give 0.
            return 0;
        } catch (Exception ex) {
            return 0;
        }

    }

    /**
     * Looping applies only while the editor is open; in grid mode this returns false even if the
     * checkbox is still checked.
     */
    public boolean fmodSoundLoopActive() {
        if (!customEffectOpen)
            return false;
        else {
            if (customLoopC != null)
                return customLoopC.isChecked();
            else
                return false;
        }
    }

    /**
     * Gives the start as a percentage from 0 to 100, not as a time.
     */
    public float fmodGetStartPosition() {
        return minRangePercent;
    }

    /**
     * Gives the end as a percentage from 0 to 100.
     */
    public float fmodGetEndPosition() {
        return maxRangePercent;
    }

    /**
     * Posted to the UI thread so it can be called from a background thread during an export.
     */
    public void fmodCallLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarMainI.setVisibility(View.VISIBLE);
                progressBarMainI.startAnimation(loadingAnimation);
            }
        });
    }

    /**
     * Runs on the UI thread after an export and hides the main spinner. It then either shares the
     * file or offers the ringtone types. Any exception in this work is ignored.
     */
    public void fmodFinishSaveing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarMainI.clearAnimation();
                    progressBarMainI.setVisibility(View.GONE);
                    // Share path. The file is exposed through FileProvider with the authority
                    // package name plus ".provider", and ShareManager gets a store link built from
                    // the package name together with the share message.
                    if (saveForShare){
                        Uri uri = FileProvider.getUriForFile(EffectActivity.this, getPackageName() + ".provider",
                                new File(FileHelper.filePathForSaveExternal(EffectActivity.this)));
                        ShareManager.getInstance().initShareManagerForSharingAudioFromExternalStorage(EffectActivity.this,
                                uri, "http://play.google.com/store/apps/details?id="
                                        + getPackageName(), getString(R.string.shareMessage), getString(R.string.app_name));
                        ShareManager.getInstance().shareViaSocialNetworks();
                    }
                    else {
                        // The list order gives the which index passed to RingtoneSeter: 0
                        // ringtone, 1 notification, 2 alarm.
                        final String[] items = new String[]{
                                getString(R.string.ringtone),
                                getString(R.string.notification),
                                getString(R.string.alarm)};
                        AlertDialog.Builder builder = new AlertDialog.Builder(EffectActivity.this);
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                CMSMain.showInterstitialForActionID(EffectActivity.this, getString(R.string.cms_back_id));
                            }
                        });
                        // Back closes the dialog and shows an interstitial, like cancel does.
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    CMSMain.showInterstitialForActionID(EffectActivity.this, getString(R.string.cms_back_id));
                                    dialog.dismiss();
                                }
                                // Returning false leaves the key event to the dialog's default
                                // handling.
                                return false;
                            }
                        });
                        builder.setTitle(getString(R.string.set_ringtone_as))
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        RingtoneSeter
                                                .setRingtoneFromExternalStorage(
                                                        EffectActivity.this,
                                                        which,
                                                        new File(FileHelper
                                                                .filePathForSaveExternal(EffectActivity.this)));
                                    }
                                }).show();
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Window focus is the first point where the surface view has a real size, so waveform setup
     * waits for it. It runs once, and only when the intent had extras.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mBundle != null && !isSignalDraw) {
            isSignalDraw = true;
            setUpAndDrawSignal();
        }
    }

    /**
     * Playback stops whenever the screen leaves the foreground, marked as internal if a sound was
     * playing.
     */
    @Override
    public void onPause() {
        if (isSoundIsPlaying)
            isStopCallFromPlay = true;
        stopSound();
        LoadingManagerNEW.getInstance().onPause(this);
        super.onPause();
    }

    /**
     * When the screen closes for good without saving, the temporary recording file is deleted. A
     * saved record keeps its file.
     */
    @Override
    protected void onStop() {
        if (isFinishing() && !isSavedUse && soundPath != null)
            FileHelper.deleteRecFile(soundPath);
        super.onStop();
        // While the screen is only hidden, CMSMain can ask for native ads to be swapped for empty
        // rows.
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd())
            removeNative();
    }

    /**
     * Replaces ad rows with empty ones. The grid is rebuilt with empty placeholders, and the
     * custom list swaps ad items for empty items in place so row positions and header indexes stay
     * the same.
     */
    private void removeNative() {
        if (getResources().getBoolean(R.bool.nativeEffects)) {
            fillEffects();
            createEmptyOrNativeForEffectsList(false);
        }
        if (getResources().getBoolean(R.bool.nativeCustom)) {
            for (int i = 0; i < mCustomEffectItems.size(); i++)
                if (mCustomEffectItems.get(i) instanceof AdapterWithNative.NativeAdItem)
                    mCustomEffectItems.set(i, new AdapterWithNative.EmptyItem());
            if (mCustomEffectAdapter != null)
                mCustomEffectAdapter.notifyDatasetChanged();
        }
    }

    /**
     * Back and the back button lead here. An open editor closes with an interstitial; an unsaved
     * recording asks before leaving, and only Yes shows an interstitial and finishes; a saved one
     * finishes at once.
     */
    private void exit() {
        if (customEffectOpen) {
            CMSMain.showInterstitialForActionID(this, getString(R.string.cms_back_id));
            openAllEffect();
        } else if (!isSavedUse) {
            // No keeps the user on the screen, so onStop never deletes the file for that path.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.notSaveDialogTitle))
                    .setMessage(getString(R.string.notSaveDialogMessage))
                    .setPositiveButton(
                            getString(R.string.notSaveDialogYes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    CMSMain.showInterstitialForActionID(EffectActivity.this, getString(R.string.cms_back_id));
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setNegativeButton(
                            getString(R.string.notSaveDialogNo),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else
            finish();
    }

    /**
     * Back is routed through exit so the editor closes before the screen does.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * FMOD.close is paired with FMOD.init in onCreate.
     */
    @Override
    protected void onDestroy() {
        FMOD.close();
        super.onDestroy();
    }

    /**
     * Runs one native command per task on a background thread. Code 1 plays, code 2 stops, and any
     * other value exports (3 is used). All use soundPath and MainActivity's shared sample rate.
     */
    class WorkTaskFmod extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            if (params[0] == 1) {
                fmodStartPlay(soundPath, MainActivity.mSampleRate);
            } else if (params[0] == 2) {
                fmodStopPlay();
            } else
                fmodSaveEffect(soundPath, FileHelper.filePathForSaveExternal(EffectActivity.this), MainActivity.mSampleRate);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }

    /**
     * Renders the waveform off the UI thread and then moves the screen from loading to ready.
     */
    class WorkTaskCreateBitmap extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // Rendering uses the plain and progress colours; PathToBitmapHelper was given its
            // points and bounds in setUpAndDrawSignal.
            pathToBitmapHelper.init(ContextCompat.getColor(EffectActivity.this, R.color.waveColor), ContextCompat.getColor(EffectActivity.this, R.color.waveProgressColor));
            return 1;
        }

        /**
         * Runs on the UI thread. It shows the bitmaps, stops the spinner, slides in the list,
         * loads parameters for the current effect and starts the first playback.
         */
        @Override
        protected void onPostExecute(Integer result) {
            mAmplitudeView.setImageBitmap(pathToBitmapHelper.getBitmap());
            mAmplitudeSurfaceView.setBitmap(pathToBitmapHelper.getBitmapForAnimation());
            progressBarI.clearAnimation();
            loadingAnimation.cancel();
            progressBarI.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            Animation translate = AnimationUtils.loadAnimation(EffectActivity.this, R.anim.translate_x);
            mRecyclerView.startAnimation(translate);
            // Parameters must be loaded before playSound, because the native side reads them
            // through fmodEffectActive and fmodGetPropertyValue.
            fillCustomEffectParamsForEffectId(currentEffectID);
            playSound();
        }
    }

    static {
        // Three pairs of FMOD library names are tried, and a missing pair is ignored, so whichever
        // set is packaged gets loaded.
        try {
            System.loadLibrary("fmodD");
            System.loadLibrary("fmodstudioD");
        } catch (UnsatisfiedLinkError e) {
        }
        try {
            System.loadLibrary("fmodL");
            System.loadLibrary("fmodstudioL");
        } catch (UnsatisfiedLinkError e) {
        }
        try {
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
        } catch (UnsatisfiedLinkError e) {
        }
        // These two loads have no catch, so a missing library fails class initialisation.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("mylibrary");
    }

    /**
     * Implemented in the loaded native libraries; called only from WorkTaskFmod threads.
     */
    private native void fmodStartPlay(String path, float sampleRate);

    private native void fmodStopPlay();

    private native void fmodSaveEffect(String path, String extPath, float sampleRate);

    /**
     * ShareManager gets the resume event, for example after coming back from a share target.
     */
    @Override
    public void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();
    }

    /**
     * Continues the export after the storage request. Only the first result is read and the
     * request code is not checked; a grant starts the export.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, does nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                saveForShareOrRingtone();
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // If a rationale should be shown, the user is asked again and Yes repeats the
                // request. The message depends on share versus ringtone.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.permission_denied));
                    if (saveForShare)
                        alertDialog.setMessage(getString(R.string.permission_storage));
                    else
                        alertDialog.setMessage(getString(R.string.permission_storage_ringtone));
                    alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(EffectActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.no), null);
                    alertDialog.show();
                } else {
                    // Otherwise the request cannot be shown again, so the user is sent to the
                    // app's details settings. onActivityResult re-checks storage with the same
                    // request code.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.permission_denied));
                    if (saveForShare)
                        alertDialog.setMessage(getString(R.string.permission_storage_settings));
                    else
                        alertDialog.setMessage(getString(R.string.permission_storage_ringtone_settings));
                    alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.cancel), null);
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * After returning from a settings screen, the matching check runs again and the export starts
     * only if the permission is now granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                saveForShareOrRingtone();
        } else if (requestCode == REQUEST_WRITE_SETTINGS_CODE) {
            // After the write-settings screen the whole ringtone check runs again, including
            // storage.
            checkPermissionAndRun();
        }
    }

    /**
     * The ringtone export needs both system write permission and storage permission. When the
     * first is missing, the dialog from checkSystemWritePermission carries the flow on through
     * onActivityResult.
     */
    private void checkPermissionAndRun() {
        if (checkSystemWritePermission()) {
            // System settings are writable; storage permission is still needed
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE_CODE);
            } else
                saveForShareOrRingtone();
        }
    }

    /**
     * Returns whether system settings can be written, and shows the settings dialog as a side
     * effect when they cannot.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        // Before Android M no runtime check is made and the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            if (!retVal) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.permission_denied));
                alertDialog.setMessage(getString(R.string.permission_writesettings_ringtone_settings));
                alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_CODE);
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.cancel), null);
                alertDialog.show();
            }
        }
        return retVal;
    }

    /**
     * When a banner is ready, the container is shown and its children replaced by the banner view
     * for the banner action id, if one is returned.
     */
    @Override
    public void bannerAvaiableForActionID(String actionID) {
        super.bannerAvaiableForActionID(actionID);
        if (bannerR != null){
            bannerR.setVisibility(View.VISIBLE);
            ViewGroup cmsBanner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner_id));
            if (cmsBanner != null){
                bannerR.removeAllViews();
                bannerR.addView(cmsBanner);
            }
        }
    }

    /**
     * An interstitial is shown after any share attempt, whatever its result.
     */
    @Override
    public void onShareTaskFinished(boolean finish, String action) {
        CMSMain.showInterstitialForActionID(this, getString(R.string.cms_share_id));
    }

    /**
     * Clears and hides the banner container when no banner is available.
     */
    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        super.bannerUnavaibleForActionID(actionID);
        if (bannerR != null){
            bannerR.removeAllViews();
            bannerR.setVisibility(View.GONE);
        }
    }
    /**
     * Inserts full-width placeholder rows into mEffects and records where they went; isAdd chooses
     * ad items over empty items. It expects a list freshly built by fillEffects, because it only
     * inserts.
     */
    private void createEmptyOrNativeForEffectsList(boolean isAdd){
        nativePositions.clear();
        int shift = 0;
        // Slots come from the resource count at i = 8 and each multiple of 20; with fewer than 9
        // names there are none.
        for (int i = 8; i < MainActivity.resourcesNames.size(); i++){
            // Each insert moves later rows, so shift is added. With 45 names, slots 8, 20 and 40
            // land at positions 8, 21 and 42.
            if (i == 8 || i%20 == 0){
                nativePositions.add(i+shift);
                if (isAdd)
                    mEffects.add(i+shift, new AdapterWithNative.NativeAdItem());
                else
                    mEffects.add(i+shift, new AdapterWithNative.EmptyItem());
                shift++;
            }
        }
        ((GridLayoutManager)mEffectsLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A recorded position spans all 4 columns; any other row takes one cell.
                return nativePositions.contains(position) ? 4 : 1;
            }
        });
        // The adapter does not exist yet during onCreate, so it is only notified on later
        // rebuilds.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * When a native ad arrives and grid ads are enabled, the grid is rebuilt with ad items unless
     * those are already in place.
     */
    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);
        if (getResources().getBoolean(R.bool.nativeEffects)){
            // A full rebuild also resets the selection from currentEffectID, so the selected tile
            // survives the change.
            if (checkIfNativeAddedForEffectsList() == false){
                fillEffects();
                createEmptyOrNativeForEffectsList(true);
            }
        }
    }

    /**
     * Reports whether every recorded slot already holds an ad item. Empty placeholders count 0, so
     * with slots present this returns false and a rebuild follows; with no slots it returns true.
     */
    private boolean checkIfNativeAddedForEffectsList() {
        int counter = 0;
        for (int i = 0; i < mEffects.size(); i++) {
            if (mEffects.get(i) instanceof AdapterWithNative.NativeAdItem)
                counter++;
        }
        return counter == nativePositions.size();
    }

    /**
     * Interstitial availability is passed on to LoadingManagerNEW.
     */
    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }
    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    /**
     * On start the loading screen is handled by LoadingManagerNEW, using the resource flag and the
     * start action id.
     */
    @Override
    public void cmsStarted() {
        super.cmsStarted();
        LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.showLoadingAfterCMSRestart), getString(R.string.cms_start_id));
    }

    /**
     * After a native ad is clicked, all ad rows become empty rows.
     */
    @Override
    public void nativeDidClick(String actionID) {
        super.nativeDidClick(actionID);
        removeNative();
    }

    /**
     * The consent form is shown with the privacy policy string resource.
     */
    @Override
    public void onNeedConsent() {
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl));
    }
}
