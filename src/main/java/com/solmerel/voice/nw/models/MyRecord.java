/*
 * Carries an effect resource id, a name and a duration string, read through getters; the
 * constructor overwrites every field default, including the -1 id.
 */
package com.solmerel.voice.nw.models;

public class MyRecord {
    int effectResId = -1;
    String mName = "", mDuration = "";

    public MyRecord(int effectResId, String mName, String mDuration) {
        this.effectResId = effectResId;
        this.mName = mName;
        this.mDuration = mDuration;
    }

    public int getEffectResId() {
        return effectResId;
    }

    public String getName() {
        return mName;
    }

    public String getDuration() {
        return mDuration;
    }
}
