/*
 * Collects drawable resource names that begin with a given prefix by reflecting over the fields of
 * R.drawable. Unless checkFromGooglePlay returns true, it also checks that each name has a "_sel"
 * counterpart and that four fixed icon names exist. Missing names gather in one newline-separated
 * string, and if any are found an alert lists them. The alert's OK button finishes the context as
 * an Activity. extractNumber separately parses the first run of digits in a string.
 */
package com.solmerel.voice.nw.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.solmerel.voice.nw.R;
import com.cms.helpers.CMSHelperFunctions;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResHelper {

    // vraca sve drawable resurse
    public static ArrayList<String> getResNames(final Context mContext, String startsWith) {
        Field[] drawables = R.drawable.class.getFields();
        ArrayList<String> resNames = new ArrayList<String>();
        boolean isFree = CMSHelperFunctions.checkFromGooglePlay(mContext);
        String sMissing = "";
                for (Field f : drawables) {
                    // Any name containing "_sel" anywhere is skipped, so selected variants never
                    // appear in the result.
                    if (f.getName().startsWith(startsWith) && !f.getName().contains("_sel")) {
                        try {
                            // The name is added before the variant lookup, so it is still returned
                            // even when its "_sel" variant is missing.
                            resNames.add(f.getName());
                            if (!isFree) {
                                // Only the lookup matters here: getField throws
                                // NoSuchFieldException when the variant is absent, and its result
                                // is discarded.
                                R.drawable.class.getField(f.getName() + "_sel");
                            }

                        } catch (NoSuchFieldException e) {
                            sMissing = sMissing + f.getName() + "_sel" + "\n";
                        } catch (Exception e) {
                            Log.e("MyTag", "Failure to get drawable id.", e);
                        }
                    }
                }

        if (!isFree) {
            ArrayList<String> fixedToCheck = new ArrayList<String>();
            fixedToCheck.add("normal_icon");
            fixedToCheck.add("normal_icon_sel");
            fixedToCheck.add("custom_icon");
            fixedToCheck.add("custom_icon_sel");

            for (int i = 0; i < fixedToCheck.size(); i++) {
                try {
                    R.drawable.class.getField(fixedToCheck.get(i));
                } catch (NoSuchFieldException e) {
                    sMissing = sMissing + fixedToCheck.get(i) + "\n";
                }
            }
        }

        if (sMissing.length() > 0 && !isFree) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Nedostaje sledeca grafika")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) mContext).finish();
                        }


                    })
                    .setMessage(sMissing)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // The dialog does not block, so the list is returned right after show() while the alert
        // may still be open.
        return resNames;
    }

    /**
     * Returns the first run of consecutive digits: "track12_a3" gives 12. A null or empty string,
     * a string with no digits, or digits too large for an int all give -1.
     */
    public static int extractNumber(final String str) {

        if (str == null || str.isEmpty()) return -1;

        StringBuilder sb = new StringBuilder();
        boolean found = false;
        for (char c : str.toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
                found = true;
            } else if (found) {
                // If we already found a digit before and this char is not a digit, stop looping
                break;
            }
        }
        try {
            return Integer.valueOf(sb.toString());
        }catch (NumberFormatException e) {
            return -1;
        }

    }
}
