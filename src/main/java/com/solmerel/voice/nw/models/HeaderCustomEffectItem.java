/*
 * Extends the custom effect item with a checked flag, false until set, and passes only the name to
 * the parent constructor.
 */
package com.solmerel.voice.nw.models;

public class HeaderCustomEffectItem extends CustomEffectItem {


    boolean isChecked;

    public HeaderCustomEffectItem(String name) {
        super(name);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
