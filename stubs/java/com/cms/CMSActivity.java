// Stand-in for the com.cms ad and mediation library's base activity: it serves no ad.
// CMSMain calls these callbacks on the screen that is in front.
package com.cms;

import android.app.Activity;
import android.os.Bundle;

public class CMSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMSMain.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CMSMain.setCurrentActivity(this);
        CMSMain.requestBanner(this);
    }

    public void cmsStarted() {
    }

    public void optionsReady() {
    }

    public void onNeedConsent() {
    }

    public void bannerAvaiableForActionID(String actionId) {
    }

    public void bannerUnavaibleForActionID(String actionId) {
    }

    public void startInterstitialAvaiableForActionID(String actionId) {
    }

    public void startInterstitialUnavaiableForActionID(String actionId) {
    }

    public void nativeAvaiableForActionID(String actionId) {
    }

    public void nativeDidClick(String actionId) {
    }

    public void takeoverADdisplayedForActionID(String actionId) {
    }

    public void takeoverADhiddenForActionID(String actionId) {
    }
}
