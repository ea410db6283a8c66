// Stand-in for the com.cms library's helper functions.
package com.cms.helpers;

import android.content.Context;

public class CMSHelperFunctions {

    public static boolean checkFromGooglePlay(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
