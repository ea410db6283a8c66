/*
 * A process-wide singleton that holds at most one loading overlay at a time. onCreate covers the
 * activity's content with a full-screen overlay that takes all touches. cmsStarted stores the
 * start action id and shows the overlay again only on later starts, and only when the caller asks.
 * The interstitial callbacks and onPause remove the overlay. The consent dialog cannot be
 * cancelled and records the choice through CMSMain.
 */
package com.solmerel.voice.nw.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.solmerel.voice.nw.R;
import com.cms.CMSMain;

// the loading overlay shown while the start interstitial's fate is unknown, and the consent question
public class LoadingManagerNEW {

    /**
     * Shared by every activity, so the overlay and the started flag carry over from one activity
     * to the next.
     */
    private static LoadingManagerNEW sInstance;

    private View loadingView;
    private String startActionId;
    /**
     * The first cmsStarted only sets this, so the overlay from onCreate is not stacked with a
     * second one.
     */
    private boolean cmsStartedBefore = false;

    public static synchronized LoadingManagerNEW getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingManagerNEW();
        }
        return sInstance;
    }

    public void onCreate(Activity activity) {
        showLoading(activity);
    }

    public void cmsStarted(Activity activity, boolean showLoadingAfterCMSRestart, String startActionId) {
        this.startActionId = startActionId;
        if (cmsStartedBefore && showLoadingAfterCMSRestart)
            showLoading(activity);
        cmsStartedBefore = true;
    }

    public void startInterstitialAvaiableForActionID(Activity activity) {
        // Uses the id stored by cmsStarted; if cmsStarted has not run yet, null is passed.
        CMSMain.showInterstitialForActionID(activity, startActionId);
        hideLoading();
    }

    public void startInterstitialUnavaiableForActionID(Activity activity) {
        hideLoading();
    }

    public void onPause(Activity activity) {
        hideLoading();
    }

    private void showLoading(Activity activity) {
        // Removing any earlier overlay first keeps repeated calls from stacking overlays.
        hideLoading();
        RelativeLayout overlay = new RelativeLayout(activity);
        overlay.setBackgroundColor(ContextCompat.getColor(activity, R.color.loadingBgdColor));
        // Clickable, so taps are taken by the overlay instead of reaching the views beneath it.
        overlay.setClickable(true);
        ImageView progress = new ImageView(activity);
        progress.setImageResource(R.drawable.progress_bar);
        // A 60 dp square spinner, centred over the content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PixelUtil.dpToPx(activity, 60), PixelUtil.dpToPx(activity, 60));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlay.addView(progress, params);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.loading_rotate));
        loadingView = overlay;
    }

    private void hideLoading() {
        // The parent check covers an overlay that has already been removed. The reference is
        // cleared in every case, so a later call starts from nothing.
        if (loadingView != null && loadingView.getParent() != null) {
            loadingView.clearAnimation();
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
    }

    public void showConsent(final Activity activity, final String privacyPolicyUrl) {
        // With setCancelable(false), back and outside taps do nothing, so the dialog closes only
        // through a button.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.consentTitle))
                .setMessage(activity.getString(R.string.consentMessage))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.consentAgree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMSMain.setConsent(activity, true);
                    }
                })
                .setNegativeButton(activity.getString(R.string.consentDecline), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMSMain.setConsent(activity, false);
                    }
                })
                .setNeutralButton(activity.getString(R.string.privacyPolicyText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AlertDialog closes on any button, so after opening the policy link
                        // the question is asked again in a new dialog.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
                        showConsent(activity, privacyPolicyUrl);
                    }
                })
                .show();
    }

    public void withdrawConsent(Activity activity, Context context) {
        // Passes null instead of true or false; the activity parameter is not used.
        CMSMain.setConsent(context, null);
    }
}
