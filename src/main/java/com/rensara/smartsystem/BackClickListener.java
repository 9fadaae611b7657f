package com.rensara.smartsystem;

import android.app.Activity;
import android.view.View;

// the grid's back button: closes the grid
public class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Finishes the given activity, whichever view was clicked.
		activity.finish();
	}
}
