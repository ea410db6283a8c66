// Stand-in for the com.cms ad and mediation library: no ad is ever available.
// It answers every request through the "unavailable" callbacks and keeps the consent answer.
package com.cms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.cms.models.ads.CMSAd;

public class CMSMain {

    private static final String PREFS = "cms_consent";
    private static final String CONSENT = "consent";
    private static final String START_ID = "start";
    private static final String BANNER_ID = "banner";

    private static CMSActivity currentActivity;
    private static boolean started = false;

    static void setCurrentActivity(CMSActivity activity) {
        currentActivity = activity;
    }

    static void requestBanner(final CMSActivity activity) {
        if (started)
            post(new Runnable() {
                @Override
                public void run() {
                    activity.bannerUnavaibleForActionID(BANNER_ID);
                }
            });
    }

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
        started = true;
        final CMSActivity activity = currentActivity;
        if (activity == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                activity.cmsStarted();
                if (!prefs(activity).contains(CONSENT))
                    activity.onNeedConsent();
                activity.optionsReady();
                activity.startInterstitialUnavaiableForActionID(START_ID);
                activity.bannerUnavaibleForActionID(BANNER_ID);
            }
        });
    }

    /** Stores the user's consent answer; null withdraws it, and the consent question is asked again. */
    public static void setConsent(Context context, Boolean agreed) {
        if (agreed == null)
            prefs(context).edit().remove(CONSENT).commit();
        else
            prefs(context).edit().putBoolean(CONSENT, agreed).commit();
        if (currentActivity == null)
            return;
        if (agreed == null)
            currentActivity.onNeedConsent();
        currentActivity.optionsReady();
    }

    public static boolean shouldShowWithdraw() {
        return currentActivity != null && prefs(currentActivity).getBoolean(CONSENT, false);
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionId) {
        return null;
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionId) {
        return false;
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionId) {
        return false;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionId) {
        return null;
    }

    public static void nativeAdUsed(Activity activity, String adId) {
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
