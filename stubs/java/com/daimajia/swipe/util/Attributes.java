// Stand-in for the daimajia swipe library's attributes.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
