// Stand-in for the MobCells rate-dialog library.
package rate.mobcells;

import android.app.Dialog;

/** Called when a rate-dialog button is pressed. */
public interface SSButtonPressListener {
    void onPress(Dialog dialog);
}
