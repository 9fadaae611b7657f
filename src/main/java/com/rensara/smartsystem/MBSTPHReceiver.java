/*
 * Handles two kinds of broadcast. A click action rebuilds a PushInfo from the intent extras,
 * passes it to SmartUtils.handlePush and then tracks "clickph". Any other action schedules the
 * next alarm and starts MBSTPHService, so every non-click broadcast keeps the alarm cycle going.
 */
package com.rensara.smartsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

//alarm or push 
public class MBSTPHReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The intent must carry an action, since equals is called on it.
		if (action.equals(SmartUtils.clickAction)) {
			handleClick(context, intent);
		}else {
			// Math.random() is in [0, 1), so this gives 0 to 999 and the delay passed on ranges
			// from 600 to 1599.
			int extraDelay = (int) (Math.random() * 1000);
			SmartUtils.scheduleAlarm(context, 600 + extraDelay);
			
			context.startService(new Intent(context, MBSTPHService.class));		
		}		
	}
	
	private void handleClick(Context context, Intent intent) {
		// Extras must be present; a key that is missing simply leaves null in the matching
		// PushInfo field.
		Bundle bundle = intent.getExtras();
		PushInfo pushInfo = new PushInfo();
		pushInfo.setId(bundle.getString("id"));
		pushInfo.setType(bundle.getString("type"));
		pushInfo.setJumpType(bundle.getString("jumpType"));
		pushInfo.setUrl(bundle.getString("url"));
		pushInfo.setPackageName(bundle.getString("packageName"));
		pushInfo.setMarketName(bundle.getString("marketName"));
		pushInfo.setMarketPackage(bundle.getString("marketPackage"));
		pushInfo.setTjUrl(bundle.getString("tjUrl"));
		pushInfo.setPType(bundle.getString("pType"));
		
		// handler
		SmartUtils.handlePush(context, pushInfo, true);
		
		// track
		StatHelper.getInstance().track(context, pushInfo, "clickph");
	}
}
