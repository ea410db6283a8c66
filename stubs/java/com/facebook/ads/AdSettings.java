// Stand-in for Facebook's audience network settings: no ad is served.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
