/*
 * Formats milliseconds as mm:ss in UTC, so 65000 gives 01:05, and whole hours wrap, so 3600000
 * gives 00:00.
 */
package com.solmerel.voice.nw.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeConvertorHelper {

    public static String convert(int time) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(tz);
        return  df.format(new Date(time));
    }

}
