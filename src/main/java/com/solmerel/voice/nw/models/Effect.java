/*
 * Plain mutable model pairing a resource name with a numeric effect id and a selection flag that
 * callers toggle through the setters.
 */
package com.solmerel.voice.nw.models;

public class Effect {

    private int effectId = -1;
    private String resName;
    private boolean selected;

    /**
     * Every new effect starts unselected, and the id passed here replaces the -1 field default.
     */
    public Effect(String resName, int effectId) {
        this.effectId = effectId;
        this.resName = resName;
        this.selected = false;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

}
