// Stand-in for the MobCells ad SDK: no ad is ever shown here.
package com.mobcells;

import android.content.Context;

/** Remote settings of the ad network; here there are none, so defaults apply. */
public class CellsMsg {
    private CellsMsg() {}

    /** Answers the given default value. */
    public static String getConfig(Context context, String key, String defaultValue) {
        return defaultValue;
    }

    /** Interstitials allowed before the first HView: a fixed 3. */
    public static int getNumBeforeHView() {
        return 3;
    }

    /** Interstitials allowed after an HView: a fixed 2. */
    public static int getNumAfterHView() {
        return 2;
    }
}
