// Stand-in for the MobCells rate-dialog library.
package rate.mobcells;

import android.content.Context;

/** Unit helpers. */
public class Rate {
    private Rate() {}

    /** Converts dp to whole pixels, rounding to nearest. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
