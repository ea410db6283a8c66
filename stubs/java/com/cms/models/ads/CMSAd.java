// Stand-in for the com.cms library's native ad; the stand-in CMSMain never hands one out.
package com.cms.models.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public abstract class CMSAd {

    private String adID = "";

    public String getAdID() {
        return adID;
    }

    public void prepareNativeAdView(Activity activity, ViewGroup adView, View iconView, RelativeLayout mediaContainer,
                                    TextView title, TextView callToAction, RelativeLayout adLabelContainer,
                                    RelativeLayout mustIncludeContainer, List<View> clickableViews) {
    }
}
