/*
 * Builds a dialog-styled screen entirely in code: a title bar with a back image and a heading
 * taken from SmartUtils.gridTitle, then an auto-fitting grid of the apps that AppManager supplies.
 * When the push flag is "y", a tip naming a store is laid over the bottom of the screen. The root
 * FrameLayout stacks the dialog first and the tip second, so the tip draws on top of the grid.
 * Back clicks and grid clicks go to listener objects that receive this activity. After the content
 * is set, a "showgrid" event is tracked, but only when there is at least one app.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AppGridView extends Activity {
	private GridView gridView = null;	
	/**
	 * Raw list filled once in onCreate from AppManager and handed to the adapter as is.
	 */
	List  apps = null;
	AppAdapter adapter = null;	
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        // Read from shared static state in SmartUtils at creation time, so later changes to it do
        // not update this screen.
        String dialogTitleStr = SmartUtils.gridTitle;
		FrameLayout fl = new FrameLayout(this);
		
		// Create dialog view
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.FILL_PARENT));
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setBackgroundDrawable(ResourceUtil.getDrawable(this, "mbappsl_dialog_bg.png"));
		
		// Create title
		FrameLayout title = new FrameLayout(this);
		LinearLayout.LayoutParams tLP = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, 
				SmartUtils.dpToPx(this, mSmallTitleHeight));
		tLP.bottomMargin = SmartUtils.dpToPx(this, 5.0F);
		title.setLayoutParams(tLP);
		title.setBackgroundDrawable(ResourceUtil.getDrawable(this, "mbappsl_bar_bg.png"));
		
		// back button
		ImageView backBtn = new ImageView(this);		
		backBtn.setImageDrawable(ResourceUtil.getDrawable(this, "mbappsl_bar_back.png"));
		FrameLayout.LayoutParams backLP = new FrameLayout.LayoutParams(
				SmartUtils.dpToPx(this,mSmallTitleHeight),
				SmartUtils.dpToPx(this,mSmallTitleHeight));
		backLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		backBtn.setLayoutParams(backLP);
		backBtn.setOnClickListener(new BackClickListener(this));
		title.addView(backBtn);
		
		// dialog title
		TextView titleText = new TextView(this); 
		titleText.setText(dialogTitleStr);   
		titleText.setTextSize(mAboveTextSize);
		titleText.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams titleTextLP = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		titleTextLP.gravity =Gravity.CENTER;
		titleText.setLayoutParams(titleTextLP);
		title.addView(titleText);		
		
		dialogLayout.addView(title);			
		
		// app grid
		gridView = new GridView(this);
		LinearLayout.LayoutParams gvLP = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		gvLP.gravity = Gravity.CENTER;
		gridView.setLayoutParams(gvLP);		
		// With AUTO_FIT the column count is the available width divided by the 105 dp column
		// width, so a 360 dp wide grid fits about 3 columns.
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(SmartUtils.dpToPx(this, 105.0F));
		// A ColorDrawable of 0 is fully transparent, so pressed or selected cells show no
		// highlight.
		gridView.setSelector(new ColorDrawable(0));
		apps = AppManager.getInstance().getApps();
		adapter = new AppAdapter(this, apps);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener(this));
		dialogLayout.addView(gridView);
		
		fl.addView(dialogLayout);
		
		// smart push tips
		if (SmartUtils.smartPushFlag.equals("y")) {
			TextView smartPushTipsText = new TextView(this);
			// depend on market 
			String mkt = SmartUtils.marketName;
			// Matching ignores case, and any other market value, including an empty one, falls
			// through to the Google Play text.
			if (mkt.equalsIgnoreCase("samsung")) {
				smartPushTipsText.setText("Tips: All contents on this page will redirect you to Samsung Market." );
			}else if (mkt.equalsIgnoreCase("amazon")) {
				smartPushTipsText.setText("Tips: All contents on this page will redirect you to Amazon Market.");
			}else {
				smartPushTipsText.setText("Tips: All contents on this page will redirect you to Google Play Market.");
			}
			smartPushTipsText.setTextSize(16);
			smartPushTipsText.setTextColor(Color.WHITE);
			smartPushTipsText.setLineSpacing(3, 1.2f);
			FrameLayout.LayoutParams sptLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// Full width with bottom gravity places the tip over the lower part of the grid, inset
			// by 6 dp on every side.
			sptLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			int offset = SmartUtils.dpToPx(this, 6.0F);
			sptLP.setMargins(offset, offset, offset, offset);
			smartPushTipsText.setLayoutParams(sptLP);
			smartPushTipsText.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(this,"mbappsl_tips_bg.9.png"));
			smartPushTipsText.setGravity(Gravity.CENTER_VERTICAL);
			int padding = SmartUtils.dpToPx(this, 8.0F);
			smartPushTipsText.setPadding(padding, padding, padding, padding);
			fl.addView(smartPushTipsText);
		}
		
		// Called only after the optional tip has been added, so the whole tree is set in one call.
		setContentView(fl);	
		
		// track
		if(apps != null && apps.size() > 0){
			SmartUtils.trackEvent(this, "showgrid");
		}
	}	
	
	/**
	 * These constants are declared after onCreate but are set when the object is constructed, so
	 * they already hold their values when onCreate runs.
	 */
	private final int mAboveTextSize = 20;
	private final int mSmallTitleHeight = 50;
	
}
