/*
 * Opens the tapped grid entry through SmartUtils.handlePush with newTask false, so no new-task
 * flag is added, because the call starts from an activity.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

// opens the tapped app of the grid
public class ItemClickListener implements AdapterView.OnItemClickListener {
	private final Activity activity;

	public ItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SmartUtils.handlePush(activity, (PushInfo) parent.getItemAtPosition(position), false);
	}
}
