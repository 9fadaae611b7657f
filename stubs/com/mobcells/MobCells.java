// Stand-in for the MobCells ad SDK: no ad is ever shown here.
package com.mobcells;

import android.app.Activity;

/** Entry points of the ad network; none of them shows anything. */
public class MobCells {
    private MobCells() {}

    public static void init(Activity activity, String appKey) {}

    public static void onResume(Activity activity, CellsView view) {}

    public static void onPause(Activity activity) {}

    /** Shows nothing and reports 10001 (not shown) to the listener. */
    public static void showHView(Activity activity, boolean show, HViewListener listener) {
        if (listener != null) {
            listener.onFinish(10001);
        }
    }
}
