/*
 * Feeds a grid from a list of PushInfo entries. Each position maps to the entry at that index and
 * uses the index as its id. Each cell is a white, centred TextView holding the entry's title, and
 * a recycled cell is reused when the grid passes one.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

// one grid cell per app, showing its title
public class AppAdapter extends BaseAdapter {
	private final Context context;
	private final List<PushInfo> apps;

	public AppAdapter(Context context, List<PushInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this getView returns only TextViews. Text, colour, gravity and
		// padding are set again on every call, so a recycled cell never keeps an old title.
		TextView cell = convertView != null ? (TextView) convertView : new TextView(context);
		cell.setText(apps.get(position).getTitle());
		cell.setTextColor(Color.WHITE);
		cell.setGravity(Gravity.CENTER);
		int padding = SmartUtils.dpToPx(context, 8.0F);
		cell.setPadding(padding, padding, padding, padding);
		return cell;
	}
}
