/*
 * Home screen that records microphone audio to a new file and hands that file's path to
 * EffectActivity, while also hosting banner, native and interstitial ad slots driven by CMSMain
 * callbacks. onCreate wires the static views and starts CMS. The first window focus then sizes and
 * starts the two pulsing rings around the record button and installs its click handler. That click
 * toggles between asking for the microphone permission or calling startRecord, and stopping
 * through openEffectActivity; a countdown timer caps the recording length. onStop releases the
 * recorder and clears isRecordingInProgress, millis and isSetUp, so the focus-time setup runs
 * again when the screen returns.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solmerel.voice.nw.helpers.ExtAudioRecorder;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.LoadingManagerNEW;
import com.solmerel.voice.nw.helpers.ResHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.helpers.TimeConvertorHelper;
import com.solmerel.voice.nw.helpers.VConstants;
import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends CMSActivity {

    //statics
    public static ArrayList<Integer> mPointsAmplitude = new ArrayList<>();
    /**
     * Sample rate in hertz, held statically so it is readable without an instance of this
     * activity.
     */
    public static int mSampleRate = 44100;
    public static boolean swipeToDeleteTutorialShowed = false;
    /**
     * Replaced on every onCreate with the names ResHelper finds for the "effect_icon_" prefix;
     * being static, it outlives this activity instance.
     */
    public static ArrayList<String> resourcesNames = new ArrayList<>();
    //
    //views
    ImageView recordI;
    TextView tapToRecordingT;
    RelativeLayout mainContainerR, bannerR;
    ImageView myR;
    //
    //animation views
    ImageView recordAnimOneI;
    ImageView recordAnimTwoI;
    //
    //recording
    ExtAudioRecorder extAudioRecorder;
    String mRecordFilePath;
    //
    //other
    Animation scale_downOne;
    Animation scale_upOne;

    /**
     * Guards the one-time setup in onWindowFocusChanged; onStop clears it only when a countdown
     * timer was ever created.
     */
    boolean isSetUp = false;
    /**
     * Decides what a tap on the record button does: true means the tap stops and opens the effects
     * screen, false means it tries to start recording.
     */
    boolean isRecordingInProgress = false;
    /**
     * Elapsed recording time in milliseconds for the label, advanced by 1000 on each timer tick
     * and reset to zero only in onStop.
     */
    int millis = 0;
    boolean isHomeOpen = false;

    private RelativeLayout nativeAd;

    private ImageView logo;

    TextView privacyPolicyTextView;
    Animation scale_upTwo, scale_downTwo;
    CountDownTimer mCountDownTimer;
    /**
     * Shared by the runtime permission request and by the app settings screen launched for result,
     * so both return paths re-check the microphone permission.
     */
    static final int REQUEST_MIC_CODE = 102;
    /**
     * Keeps a native ad already on screen from being replaced by later availability callbacks;
     * removeNativeAd clears it.
     */
    boolean nativeShowed = false;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Keeps the display from sleeping while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Paired with the LoadingManagerNEW.onPause call in onPause.
        LoadingManagerNEW.getInstance().onCreate(MainActivity.this);
        // Registers device ids with the Facebook ads SDK as test devices, so those devices receive
        // test ads.
        AdSettings.addTestDevice("2a9c55ecfca7511ac93ba6f9a1fe0ac3");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");

        nativeAd = findViewById(R.id.nativeAd);
        logo = findViewById(R.id.logo);

        // Both flags come from boolean resources and only configure how CMSMain.startCMS runs.
        boolean CMSfromServer = getResources().getBoolean(R.bool.CMSfromServer);
        boolean crossPromotion = getResources().getBoolean(R.bool.crossPromotion);

        CMSMain.startCMS(CMSfromServer, crossPromotion);

        resourcesNames = ResHelper.getResNames(this, "effect_icon_");

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // ORs in the underline flag so the paint flags already set are kept.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setText(getString(R.string.privacyPolicyText));
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getString(R.string.privacyPolicyUrl);
                // An empty URL resource disables the link; a failing launch, for example when no
                // app can open the URL, is swallowed.
                if (url.length() > 0) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        bannerR = findViewById(R.id.bannerR);

        tapToRecordingT = findViewById(R.id.tapToRecordingT);
        tapToRecordingT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        mainContainerR = findViewById(R.id.mainContainerR);

        recordI = findViewById(R.id.recordI);

        myR = findViewById(R.id.myR);

        myR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MyRecordingsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isHomeOpen = true;
        // Re-checked on every resume, so recordings saved on other screens make the entry appear;
        // its label below mirrors the button's visibility.
        if (!SaveEffectHelper.getInstance(this).checkIfMyRecordingExists())
            myR.setVisibility(View.GONE);
        else myR.setVisibility(View.VISIBLE);
        findViewById(R.id.myRecordingsT).setVisibility(myR.getVisibility());
    }

    @Override
    public void onPause() {
        isHomeOpen = false;
        LoadingManagerNEW.getInstance().onPause(MainActivity.this);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Setup waits for focus because view sizes and screen positions are only known after
        // layout; before that, getWidth and getLocationOnScreen give zeros.
        if (!hasFocus)
            return;
        if (isSetUp)
            return;
        isSetUp = true;

        tapToRecordingT.setTextColor(ContextCompat.getColor(this, R.color.defaultTextColor));
        tapToRecordingT.setText(getString(R.string.tapToRecord));

        recordI.setImageResource(R.drawable.record_btn);

        int recordLocation[] = new int[2];
        // The button's screen position becomes the top-left margin of both ring views, shifted so
        // each ring is centred on the button.
        recordI.getLocationOnScreen(recordLocation);

        scale_upOne = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        scale_downOne = AnimationUtils.loadAnimation(this, R.anim.scale_down);
        // The scale_down and scale_up listeners start each other, so the first ring pulses without
        // end once scale_upOne is started below.
        scale_downOne.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // recordAnimOneI is assigned further down, before any animation starts, so it is
                // set when this callback first runs.
                recordAnimOneI.startAnimation(scale_upOne);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scale_upOne.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordAnimOneI.startAnimation(scale_downOne);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        recordAnimOneI = findViewById(R.id.animOneI);
        recordAnimOneI.setImageResource(R.drawable.record_btn_anim1);
        float scaleOne = 1.15f;
        // Example: a 200x200 px button with scale 1.15 gives a 230x230 ring; the margin is moved
        // back by (230-200)/2 = 15 px on each axis, so the ring stays centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(recordI.getWidth()*scaleOne), (int)(recordI.getHeight()*scaleOne));
        params.setMargins(recordLocation[0] - (int)((recordI.getWidth()*scaleOne-recordI.getWidth())/2.0f), recordLocation[1] - (int)((recordI.getHeight()*scaleOne-recordI.getHeight())/2.0f), 0, 0);
        recordAnimOneI.setLayoutParams(params);
        recordAnimOneI.startAnimation(scale_upOne);

        // With scale 1.0 the second ring matches the button's size and both offsets work out to
        // zero.
        float scaleTwo = 1.0f;
        recordAnimTwoI = findViewById(R.id.animTwoI);
        recordAnimTwoI.setImageResource(R.drawable.record_btn_anim2);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(recordI.getWidth()*scaleTwo), (int)(recordI.getHeight()*scaleTwo));
        params1.setMargins(recordLocation[0] - (int)((recordI.getWidth()*scaleTwo-recordI.getWidth())/2.0f), recordLocation[1] - (int)((recordI.getHeight()*scaleTwo-recordI.getHeight())/2.0f), 0, 0);
        recordAnimTwoI.setLayoutParams(params1);

        scale_upTwo = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        scale_downTwo = AnimationUtils.loadAnimation(this, R.anim.scale_down);

        // Same self-restarting pair as for the first ring, built from separately loaded Animation
        // objects so the two rings do not share listeners.
        scale_downTwo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordAnimTwoI.startAnimation(scale_upTwo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scale_upTwo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordAnimTwoI.startAnimation(scale_downTwo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recordAnimTwoI.startAnimation(scale_upTwo);

        recordI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A second tap while recording clears the flag and stops the recording by opening
                // the effects screen.
                if (isRecordingInProgress) {
                    isRecordingInProgress = false;
                    openEffectActivity();
                    return;
                }

                int hasRecordPermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO);

                // Without permission, recording does not start here; onRequestPermissionsResult
                // calls startRecord once the user grants it.
                if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC_CODE);
                    return;
                }

                startRecord();
            }
        });
    }

    private void startRecord() {
        isRecordingInProgress = true;
        // Clears amplitude points left over from a previous recording.
        mPointsAmplitude.clear();
        extAudioRecorder = ExtAudioRecorder.getInstance(this, false);
        // Each recording gets a new file; its path is kept for the intent extra in
        // openEffectActivity. The output file is set before prepare, and prepare runs before
        // start.
        File file = FileHelper.newRecordFile(this);
        mRecordFilePath = file.getAbsolutePath();
        extAudioRecorder.setOutputFile(mRecordFilePath);
        extAudioRecorder.prepare();
        extAudioRecorder.start();

        // Switches the button and both rings to their stop images and the label to the
        // recording-time colour until onWindowFocusChanged restores them.
        recordI.setImageResource(R.drawable.stop_btn);
        recordAnimTwoI.setImageResource(R.drawable.stop_btn_anim2);
        recordAnimOneI.setImageResource(R.drawable.stop_btn_anim1);
        tapToRecordingT.setTextColor(ContextCompat.getColor(this, R.color.recordingTimeColor));

        // Runs for VConstants.MAX_REC_TIME ms and ticks once a second. Each tick shows millis
        // before adding 1000, so the first tick shows 0 and the third shows 2000.
        mCountDownTimer = new CountDownTimer(VConstants.MAX_REC_TIME, 1000) {
            @Override
            public void onTick(long l) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tapToRecordingT.setText(TimeConvertorHelper.convert(millis));
                    }
                });

                millis += 1000;
            }

            @Override
            public void onFinish() {
                // Reaching the time limit stops the recording the same way as a stop tap.
                openEffectActivity();
            }
        };
        mCountDownTimer.start();
    }

    private void openEffectActivity() {
        // Null checks cover the case where no recording or timer was ever started.
        if (extAudioRecorder != null) {
            extAudioRecorder.stop();
            extAudioRecorder.release();
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        Intent intent = new Intent(MainActivity.this, EffectActivity.class);
        // EffectActivity receives the recorded file's path under the key "mRecordFilePath".
        intent.putExtra("mRecordFilePath", mRecordFilePath);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        if (extAudioRecorder != null) {
            extAudioRecorder.stop();
            extAudioRecorder.release();
        }

        // Reset happens only when a timer exists; clearing isSetUp makes the next focus rebuild
        // the record image, the label and the ring animations, replacing the stop images.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            isRecordingInProgress = false;
            millis = 0;
            isSetUp = false;
        }
        super.onStop();
        // When the activity is only stopped and not finishing, CMSMain may ask for the native ad
        // to be dropped; this also clears nativeShowed, so a later ad can fill the slot.
        if (!isFinishing()) {
            if (CMSMain.shouldRemoveNativeAd()) {
                removeNativeAd();
            }
        }
    }

    public void bannerUnavaibleForActionID(String actionId) {
        super.bannerUnavaibleForActionID(actionId);
        if (bannerR != null) {
            bannerR.removeAllViews();
            bannerR.setVisibility(View.GONE);
        }
    }

    public void bannerAvaiableForActionID(String actionId) {
        super.bannerAvaiableForActionID(actionId);
        if (bannerR != null) {
            bannerR.setVisibility(View.VISIBLE);
            // The banner view is requested for the cms_banner_id resource, not the actionId passed
            // in; the container is only emptied once a replacement view is in hand.
            ViewGroup bannerContainer = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner_id));
            if (bannerContainer != null) {
                bannerR.removeAllViews();
                bannerR.addView(bannerContainer);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the exit interstitial is shown, finishing waits until takeoverADhiddenForActionID
        // reports the exit ad closed.
        boolean viewed = CMSMain.showExitInterstitialForActionID(this, getString(R.string.cms_exit_id));
        if (!viewed) {
            finish();
        }
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionId) {
        super.takeoverADdisplayedForActionID(actionId);
    }

    @Override
    public void takeoverADhiddenForActionID(String actionId) {
        super.takeoverADhiddenForActionID(actionId);

        // Only the exit action closes the activity; other takeovers leave it open.
        if (actionId.equalsIgnoreCase(getString(R.string.cms_exit_id))) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when the user returns from the app settings screen; recording starts only if the
        // permission was turned on there.
        if (requestCode == REQUEST_MIC_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array leaves everything unchanged; only the first entry is read, since
        // exactly one permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A true rationale means the user can still be asked, so the dialog offers to
                // request again; otherwise the dialog sends the user to the app's system settings
                // page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle(getString(R.string.permission_denied));
                    alertDialog.setMessage(getString(R.string.permission_mic));
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC_CODE);
                        }
                    });
                    alertDialog.setNegativeButton("No", null);
                    alertDialog.show();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle(getString(R.string.permission_denied));
                    alertDialog.setMessage(getString(R.string.permission_mic_settings));
                    alertDialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Launched for result with REQUEST_MIC_CODE so onActivityResult
                            // re-checks the permission on return.
                            startActivityForResult(intent, REQUEST_MIC_CODE);
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", null);
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Forwards interstitial availability to LoadingManagerNEW, which receives this activity.
     */
    public void startInterstitialUnavaiableForActionID(String actionId) {
        super.startInterstitialUnavaiableForActionID(actionId);
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(MainActivity.this);
    }

    public void startInterstitialAvaiableForActionID(String actionId) {
        super.startInterstitialAvaiableForActionID(actionId);
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(MainActivity.this);
    }

    @Override
    public void nativeAvaiableForActionID(String actionId) {
        super.nativeAvaiableForActionID(actionId);
        // Native ads on this screen are enabled by the nativeHome resource flag and skipped while
        // one is already shown.
        if (getResources().getBoolean(R.bool.nativeHome) && !nativeShowed) {
            CMSAd nativeAd = CMSMain.getNativeAdForActionID(MainActivity.this, actionId);
            showNativeAd(nativeAd);
        }
    }

    @Override
    public void optionsReady() {
        super.optionsReady();
        // The withdraw-consent link is shown only when CMSMain allows it; a tap hands consent
        // withdrawal to LoadingManagerNEW.
        TextView withdraw = findViewById(R.id.withdrawT);
        if (CMSMain.shouldShowWithdraw()) {
            withdraw.setVisibility(View.VISIBLE);
            withdraw.setPaintFlags(withdraw.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            withdraw.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
            withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadingManagerNEW.getInstance().withdrawConsent(MainActivity.this, MainActivity.this);
                }
            });
        } else {
            withdraw.setVisibility(View.GONE);
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // Whether the loading screen shows again after a CMS restart comes from a boolean
        // resource.
        LoadingManagerNEW.getInstance().cmsStarted(MainActivity.this, getResources().getBoolean(R.bool.showLoadingAfterCMSRestart), getString(R.string.cms_start_id));
    }

    @Override
    public void nativeDidClick(String actionId) {
        super.nativeDidClick(actionId);
        // A clicked native ad is taken down and the logo comes back.
        removeNativeAd();
    }

    @Override
    public void onNeedConsent() {
        LoadingManagerNEW.getInstance().showConsent(MainActivity.this, getString(R.string.privacyPolicyUrl));
    }

    /**
     * Empties the ad slot, shows the logo again and clears nativeShowed so the next availability
     * callback can fill the slot.
     */
    private void removeNativeAd() {
        nativeShowed = false;
        nativeAd.removeAllViews();
        logo.setVisibility(View.VISIBLE);
    }

    private void showNativeAd(CMSAd nativeAd) {
        // A null ad from CMSMain is handled the same way as a removal.
        if (nativeAd != null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                this.nativeAd.removeAllViews();
                logo.setVisibility(View.GONE);
                nativeShowed = true;
                View view = inflater.inflate(R.layout.native_ad_item, null);
                ViewGroup adView;

                // The wrapper type follows the ad's network: NativeAdLayout for Facebook ads,
                // UnifiedNativeAdView for AdMob, and a plain RelativeLayout for any other CMSAd.
                if (nativeAd instanceof CMSAdFacebook) {
                    adView = new NativeAdLayout(this);
                } else if (nativeAd instanceof CMSAdAdmob) {
                    adView = new UnifiedNativeAdView(this);
                } else {
                    adView = new RelativeLayout(this);
                }

                adView.addView(view);

                RelativeLayout mediaContainer = adView.findViewById(R.id.mediaContainer);
                TextView title = adView.findViewById(R.id.nativeTitle);
                TextView callToAction = adView.findViewById(R.id.nativeCTA);
                RelativeLayout adLabelContainer = adView.findViewById(R.id.nativeAdLabelContainer);
                RelativeLayout mustIncludeContainer = adView.findViewById(R.id.nativeMustIncludeContainer);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                // Eight values because GradientDrawable takes an x and a y radius for each of the
                // four corners; all are 5 dp.
                if (getResources().getBoolean(R.bool.nativeHomeCtaRadius)) {
                    float cornerRadius = CMSHelperFunctions.convertDpToPixel(5, this);
                    gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                }
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.nativeHomeCtaBgdColor));
                if (getResources().getBoolean(R.bool.nativeHomeCtaStroke)) {
                    // Optional 3 dp border drawn in the stroke colour resource.
                    gradientDrawable.setStroke((int) CMSHelperFunctions.convertDpToPixel(3, this), ContextCompat.getColor(this, R.color.nativeHomeCtaStrokeColor));
                }
                callToAction.setBackground(gradientDrawable);
                callToAction.setTextColor(ContextCompat.getColor(this, R.color.nativeHomeCtaTextColor));
                title.setTextColor(ContextCompat.getColor(this, R.color.nativeHomeTitleColor));
                adView.setBackgroundColor(ContextCompat.getColor(this, R.color.nativeHomeBgdColor));
                // Title, call-to-action and media container are passed to prepareNativeAdView as a
                // separate list, alongside the individual views.
                List<View> list = new ArrayList<>();
                list.add(title);
                list.add(callToAction);
                list.add(mediaContainer);
                nativeAd.prepareNativeAdView(this, adView, null, mediaContainer, title, callToAction, adLabelContainer, mustIncludeContainer, list);
                this.nativeAd.addView(adView);
                // Reports the ad's id to CMSMain once it has been added to the screen.
                CMSMain.nativeAdUsed(this, nativeAd.getAdID());
            }
        } else {
            removeNativeAd();
        }
    }
}
