// Stand-in for the MobCells ad SDK: no ad is ever shown here.
package com.mobcells;

import android.content.Context;
import android.view.View;

/** A plain, empty square view. */
public class CellsView extends View {
    private int size;

    public CellsView(Context context) {
        super(context);
    }

    /** Sets both width and height to px pixels. */
    public void setSize(int px) {
        size = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }
}
