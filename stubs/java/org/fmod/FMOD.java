// Stand-in for FMOD's Java side (part of an audio engine): nothing to set up here.
package org.fmod;

import android.content.Context;

public class FMOD {

    public static boolean init(Context context) {
        return true;
    }

    public static void close() {
    }
}
