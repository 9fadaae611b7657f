// Stand-in for the MobCells ad SDK: no ad is ever shown here.
package com.mobcells;

/** Told how an HView request ended: 10000 closed, 10001 not shown. */
public interface HViewListener {
    void onFinish(int statusCode);
}
