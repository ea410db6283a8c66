/*
 * Lists the user's saved recordings in a RecyclerView of swipe rows, with one native-ad slot and a
 * banner area. onCreate sets up the views and the layout manager. onResume rebuilds the row list
 * each time from SaveEffectHelper: it turns each record name into a MyRecord with an icon found by
 * reflection and a duration text, adds an EmptyItem placeholder and installs a fresh
 * MyRecordAdapter. Ad callbacks then change that same list in place: nativeAvaiableForActionID
 * swaps placeholders for NativeAdItem, onStop swaps them back when CMSMain asks, and the banner
 * callbacks fill or clear bannerR. Interstitial, pause, CMS-start and consent events are passed on
 * to LoadingManagerNEW.
 */
package com.solmerel.voice.nw;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.adapters.AdapterWithNative;
import com.solmerel.voice.nw.adapters.MyRecordAdapter;
import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.DividerItemDecoration;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.LoadingManagerNEW;
import com.solmerel.voice.nw.helpers.PixelUtil;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.helpers.TimeConvertorHelper;
import com.solmerel.voice.nw.helpers.VConstants;
import com.solmerel.voice.nw.models.MyRecord;
import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.Collections;

public class MyRecordingsActivity extends CMSActivity {

    /**
     * Holds rows of mixed types: MyRecord entries plus one AdapterWithNative placeholder or ad
     * item. It is cleared and refilled on each onResume.
     */
    ArrayList<Object> myRecords = new ArrayList<>();
    MyRecordAdapter mAdapter;
    RecyclerView mRecyclerView;
    ArrayList<String> recordsName;
    RelativeLayout bannerR;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recordings);

        // The swipe hint toast shows only while the shared MainActivity flag is false, and setting
        // the flag right after suppresses it on later openings for as long as it stays true.
        if (!MainActivity.swipeToDeleteTutorialShowed) {
            Toast.makeText(MyRecordingsActivity.this, getString(R.string.swipelefttodelete), Toast.LENGTH_SHORT).show();
        }
        MainActivity.swipeToDeleteTutorialShowed = true;

        AutoResizeTextView titleT = findViewById(R.id.titleT);
        titleT.setTextColor(ContextCompat.getColor(MyRecordingsActivity.this, R.color.headerTitleColor));
        titleT.setTypeface(FontsHelper.getInstance(MyRecordingsActivity.this).getFontMain());

        ImageView backI = findViewById(R.id.backI);

        backI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bannerR = findViewById(R.id.bannerR);

        mRecyclerView = findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MyRecordingsActivity.this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The 10 dp gap is converted to pixels for the current screen density before it is handed
        // to DividerItemDecoration.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(PixelUtil.dpToPx(this, 10)));
    }

    @Override
    public void onResume() {
        // The list is rebuilt from storage on every resume, so records saved or deleted elsewhere
        // appear. Clearing it first stops old rows and placeholders from piling up.
        myRecords.clear();
        recordsName = SaveEffectHelper.getInstance(MyRecordingsActivity.this).loadRecordNames();

        for (int i = 0; i < recordsName.size(); i++) {
            // Keeps -1 when the effect id has no matching drawable field and getField throws; the
            // record is still added below.
            int effectResId = -1;
            try {

                int effectId = SaveEffectHelper.getInstance(MyRecordingsActivity.this).getEffectIdForRecordName(recordsName.get(i));

                // Normal and custom effects have fixed icon names. Every other id maps to a
                // drawable named effect_icon_ plus the id, so id 7 resolves
                // R.drawable.effect_icon_7.
                if (effectId == VConstants.NORMAL_EFFECT_ID) {
                    effectResId = R.drawable.class.getField("normal_icon").getInt(null);
                } else if (effectId == VConstants.CUSTOM_EFFECT_ID) {
                    effectResId = R.drawable.class.getField("custom_icon").getInt(null);
                } else {
                    effectResId = R.drawable.class.getField("effect_icon_" + effectId).getInt(null);
                }
            } catch (Exception e) {

            }

            // The duration is read from the file at the record's sound path and then turned into
            // display text by TimeConvertorHelper.
            myRecords.add(new MyRecord(effectResId, recordsName.get(i), TimeConvertorHelper.convert(FileHelper.getDuration(SaveEffectHelper.getInstance(MyRecordingsActivity.this).getSoundPathForRecordName(MyRecordingsActivity.this, recordsName.get(i))))));

        }
        // Reverses the order that loadRecordNames returned, so the last name it gave becomes the
        // first row.
        Collections.reverse(myRecords);

        // placeholder slot that is replaced by a native ad once one is available
        if (recordsName.size() > 2) {
            // With 5 records, 5 / 2 = 2, so the placeholder lands at index 2, between the second
            // and third rows. With 2 or fewer records it is appended after the last row, and with
            // 0 records it is the only row.
            int middleOfList = myRecords.size() / 2;
            myRecords.add(middleOfList, new AdapterWithNative.EmptyItem());
        } else {
            myRecords.add(new AdapterWithNative.EmptyItem());
        }


        AdapterWithNative.NativeAdSettings settings =
                new AdapterWithNative.NativeAdSettings();
        settings.setBgdColor(ContextCompat.getColor(MyRecordingsActivity.this, R.color.nativeMyRecordingsBgdColor));
        settings.setTitleColor(ContextCompat.getColor(MyRecordingsActivity.this, R.color.nativeMyRecordingsTitleColor));
        settings.setCtaTextColor(ContextCompat.getColor(MyRecordingsActivity.this, R.color.nativeMyRecordingsCtaTextColor));
        settings.setCtaBgdColor(ContextCompat.getColor(MyRecordingsActivity.this, R.color.nativeMyRecordingsCtaBgdColor));
        settings.setRadius(getResources().getBoolean(R.bool.nativeMyRecordingsCtaRadius));
        settings.setStroke(getResources().getBoolean(R.bool.nativeMyRecordingsCtaStroke));
        settings.setCtaStrokeColor(ContextCompat.getColor(MyRecordingsActivity.this, R.color.nativeMyRecordingsCtaStrokeColor));


        // A new adapter wraps the rebuilt list on each resume, with true passed as
        // mShouldShowNativeAd. Multiple mode lets several rows stay swiped open at once.
        mAdapter = new MyRecordAdapter(this, myRecords, settings, true);
        mAdapter.setMode(Attributes.Mode.Multiple);
        mRecyclerView.setAdapter(mAdapter);
        // super.onResume runs only after the list and adapter exist, so ad callbacks from then on
        // find the placeholder and a non-null mAdapter.
        super.onResume();
    }

    @Override
    public void bannerAvaiableForActionID(String id) {
        super.bannerAvaiableForActionID(id);
        // bannerR is null until onCreate has run, which is why it is checked. The area is made
        // visible either way, but its content is replaced only when CMSMain returns a view.
        if (bannerR != null) {
            bannerR.setVisibility(View.VISIBLE);
            ViewGroup vg = CMSMain.bannerViewForActionID(MyRecordingsActivity.this, getString(R.string.cms_banner_id));
            if (vg != null) {
                bannerR.removeAllViews();
                bannerR.addView(vg);

            }
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String id) {
        super.bannerUnavaibleForActionID(id);
        if (bannerR != null) {
            bannerR.removeAllViews();
            bannerR.setVisibility(View.GONE);
        }
    }

    @Override
    public void nativeAvaiableForActionID(String id) {
        super.nativeAvaiableForActionID(id);

        // The ad is gated by a resource flag, and checkIfNativeAdded stops an ad that is already
        // shown from being replaced on repeated callbacks. Each EmptyItem becomes a NativeAdItem;
        // after onResume there is exactly one.
        if (getResources().getBoolean(R.bool.nativeMyRecordings)) {
            if (!checkIfNativeAdded()) {
                for (int i = 0; i < myRecords.size(); i++) {
                    if (myRecords.get(i) instanceof AdapterWithNative.EmptyItem) {
                        myRecords.set(i, new AdapterWithNative.NativeAdItem());
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns true at the first NativeAdItem row it finds, and false for an empty or null list.
     */
    boolean checkIfNativeAdded() {

        if (myRecords != null) {
            for (int i = 0; i < myRecords.size(); i++) {
                if (myRecords.get(i) instanceof AdapterWithNative.NativeAdItem) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String id) {
        super.startInterstitialUnavaiableForActionID(id);
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(MyRecordingsActivity.this);
    }

    @Override
    public void startInterstitialAvaiableForActionID(String id) {
        super.startInterstitialAvaiableForActionID(id);
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(MyRecordingsActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LoadingManagerNEW.getInstance().onPause(MyRecordingsActivity.this);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        LoadingManagerNEW.getInstance().cmsStarted(MyRecordingsActivity.this, getResources().getBoolean(R.bool.showLoadingAfterCMSRestart), getString(R.string.cms_start_id));
    }

    @Override
    public void nativeDidClick(String id) {
        super.nativeDidClick(id);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNeedConsent() {
        LoadingManagerNEW.getInstance().showConsent(MyRecordingsActivity.this, getString(R.string.privacyPolicyUrl));


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nothing is reset while the activity is finishing. Otherwise, when CMSMain asks for it,
        // ad rows go back to placeholders, so checkIfNativeAdded reports false and a later
        // nativeAvaiableForActionID can fill them again.
        if (this.isFinishing()) {
            return;
        }

        if (CMSMain.shouldRemoveNativeAd()) {
            if (myRecords != null) {
                for (int i = 0; i < myRecords.size(); i++) {
                    if (myRecords.get(i) instanceof AdapterWithNative.NativeAdItem) {
                        myRecords.set(i, new AdapterWithNative.EmptyItem());
                    }
                }
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
