// Stand-in for the MobCells rate-dialog library.
package rate.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/** A plain AlertDialog asking the user to rate the app. */
public class RateDialog {
    private RateDialog() {}

    /**
     * Shows the dialog: "Rate" calls first, "Exit" calls second, and "Later"
     * (only when third is not null) calls third.
     */
    public static void showRateDialog(Activity activity, boolean cancelable,
            SSButtonPressListener first, SSButtonPressListener second,
            SSButtonPressListener third) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setCancelable(cancelable)
                .setPositiveButton("Rate", click(first))
                .setNegativeButton("Exit", click(second));
        if (third != null) {
            b.setNeutralButton("Later", click(third));
        }
        b.show();
    }

    private static DialogInterface.OnClickListener click(SSButtonPressListener l) {
        return (d, which) -> {
            if (l != null) {
                l.onPress((Dialog) d);
            }
        };
    }
}
