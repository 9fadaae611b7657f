package com.rensara.smartsystem;

import java.util.ArrayList;
import java.util.List;

// the apps of the grid, as the service last received them
public class AppManager {
	private static final AppManager instance = new AppManager();
	/**
	 * Volatile, so the list the service thread publishes is seen on the UI thread. It starts
	 * empty.
	 */
	private volatile List<PushInfo> apps = new ArrayList<PushInfo>();

	public static AppManager getInstance() {
		return instance;
	}

	public List<PushInfo> getApps() {
		return apps;
	}

	void setApps(List<PushInfo> apps) {
		this.apps = apps;
	}
}
