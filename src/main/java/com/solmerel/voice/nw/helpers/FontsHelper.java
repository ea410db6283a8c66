package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.graphics.Typeface;

// the app's fonts; no font file ships, so the main font is a system one
public class FontsHelper {

    private static FontsHelper sInstance;

    private final Typeface fontMain = Typeface.create("sans-serif-condensed", Typeface.BOLD);

    public static synchronized FontsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontsHelper();
        }
        return sInstance;
    }

    public Typeface getFontMain() {
        return fontMain;
    }
}
