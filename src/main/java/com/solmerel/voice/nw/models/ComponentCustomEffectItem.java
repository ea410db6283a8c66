/*
 * Holds one adjustable effect component and keeps its value as a percentage of its min-to-max
 * range. The constructor and setValue map raw values into percent, and getValueForFmod maps them
 * back using the current bounds.
 */
package com.solmerel.voice.nw.models;

public class ComponentCustomEffectItem extends CustomEffectItem {
    float maxValue, minValue, value;

    int filterPropertyIndex;

    public ComponentCustomEffectItem(String name, float maxValue, float minValue, float value, int index) {
        super(name);
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.value = scaleConvert(maxValue, minValue, value, 100, 0);
        this.filterPropertyIndex = index;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        // The stored percent is not rescaled, so getValueForFmod shifts to match the new bounds;
        // setMinValue behaves the same way.
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getValuePercent() {
        return value;
    }

    // new value in min to max scale, stored on the 0 to 100 scale
    public void setValue(float value) {
        this.value = scaleConvert(maxValue, minValue, value, 100, 0);
    }

    // new value in 0 to 100 scale
    public void setValuePercent(float value) {
        this.value = value;
    }

    public float getValueForFmod() {
        return scaleConvert(100, 0, value, maxValue, minValue);
    }

    public int getFilterPropertyIndex() {
        return filterPropertyIndex;
    }

    /**
     * Linear mapping between ranges: with min 0, max 2 and value 1, this gives
     * (1-0)*(100-0)/(2-0)+0 = 50. Equal old bounds divide by zero.
     */
    private float scaleConvert(float oldScaleMax, float oldScaleMin, float oldScaleVal, float newScaleMax, float newScaleMin) {
        return (((oldScaleVal - oldScaleMin) * (newScaleMax - newScaleMin)) / (oldScaleMax - oldScaleMin)) + newScaleMin;
    }
}
