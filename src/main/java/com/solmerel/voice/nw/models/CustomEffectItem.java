/*
 * Holds one effect name, set only at construction and read through getText.
 */
package com.solmerel.voice.nw.models;

public class CustomEffectItem {

    private String text;

    public CustomEffectItem(String name) {
        this.text = name;
    }

    public String getText() {
        return text;
    }
}
