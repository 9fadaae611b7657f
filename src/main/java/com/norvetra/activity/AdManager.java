/*
 * Singleton that, on each showAd call, chooses between a MobCells HView and a preloaded AdMob
 * interstitial, and reports the outcome to an AdShowListener as CODE_AD_CLOSED or
 * CODE_AD_NOT_SHOWED. init resets the static counters and starts the first load. showCellsAd then
 * checks the interval since the last close and the per-cycle limits. The asynchronous onFinish
 * either shows the interstitial or records an HView close.
 */
package com.norvetra.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobcells.CellsMsg;
import com.mobcells.HViewListener;
import com.mobcells.MobCells;

public class AdManager {

	private static final String version = "1.0";
	private static AdManager adManager = null;

	/**
	 * Counts interstitials shown since init or the last HView close, and is compared against
	 * CellsMsg's before and after limits.
	 */
	private static int admobShowNums = 0;
	private static int hviewShowNums = 0;

	private Activity mContext;
	private String mAdmobid;
	private InterstitialAd interstitial = null;

	private AdShowListener adShowListener = null;
	/**
	 * Seconds since the epoch of the last close; 0 after init makes the first interval check pass
	 * at once.
	 */
	private long showTime = 0;
	private String intervalTime = "60";
	/**
	 * Set in showCellsAd and read later in the asynchronous onFinish, so it reflects the state at
	 * the time of the request.
	 */
	private boolean isAdmobLoaded = false;

	public static final int CODE_AD_CLOSED = 10000;
	public static final int CODE_AD_NOT_SHOWED = 10001;

	public interface AdShowListener {
		void showFinish(int status);
	}

	private static synchronized AdManager getInstance() {
		if (adManager == null) {
			adManager = new AdManager();
		}
		return adManager;
	}

	private void initAdManager(Activity context, String admobid) {
		mContext = context;
		mAdmobid = admobid;
		showTime = 0;
		admobShowNums = 0;
		hviewShowNums = 0;
	}

	private void setContext(Activity context, AdShowListener listener) {
		mContext = context;
		adShowListener = listener;
	}

	private void setIntervalTime(int atime) {
		intervalTime = "" + atime;
	}

	private void adClosed() {
		showTime = System.currentTimeMillis() / 1000;
		if (adShowListener != null) {
			adShowListener.showFinish(CODE_AD_CLOSED);
		}
	}

	private void adNotShowed() {
		if (adShowListener != null) {
			adShowListener.showFinish(CODE_AD_NOT_SHOWED);
		}
	}

	/**
	 * Each load builds a new InterstitialAd. A failed load nulls the field so that the next
	 * showCellsAd starts another, and a close reloads before notifying the listener.
	 */
	private void loadAdmob() {
		interstitial = null;
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(CellsMsg.getConfig(mContext, "admobid",
				mAdmobid));
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				interstitial = null;
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {
				loadAdmob();
				adClosed();
			}

			@Override
			public void onAdLeftApplication() {

			}

		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	private void showCellsAd() {
		isAdmobLoaded = false;
		boolean isShowHView = true;
		if (interstitial != null) {
			if (interstitial.isLoaded()
					&& CellsMsg.getConfig(mContext, "admob", "on")
							.equals("on")) {
				isAdmobLoaded = true;
			}
		} else {
			// A missing interstitial is only requested here; isAdmobLoaded stays false, so this
			// call cannot show it.
			loadAdmob();
		}
		long curTime = System.currentTimeMillis() / 1000;
		// Example with interval 60 and showTime 1000: at 1030 the gap of 30 is too short and the
		// listener gets CODE_AD_NOT_SHOWED; at 1065 the check passes. A non-numeric config value
		// makes parseInt throw.
		if (curTime - showTime >= Integer.parseInt(CellsMsg.getConfig(mContext,
				"adinterval", intervalTime))) {
			if (hviewShowNums < 1) {
				if (isAdmobLoaded
						&& admobShowNums < CellsMsg.getNumBeforeHView()) {
					isShowHView = false;
				}
			} else {
				if (isAdmobLoaded
						&& admobShowNums < CellsMsg.getNumAfterHView()) {
					isShowHView = false;
				}
			}

			MobCells.showHView(mContext, isShowHView, new HViewListener() {

				@Override
				public void onFinish(int statusCode) {
					// MobCells reports the HView with the same codes: not shown, or closed.
					if (statusCode == CODE_AD_NOT_SHOWED) {
						if (isAdmobLoaded) {
							admobShowNums++;
							interstitial.show();
						} else {
							adNotShowed();
						}
					} else if (statusCode == CODE_AD_CLOSED) {
						hviewShowNums++;
						admobShowNums = 0;
						adClosed();
					} else {
						adNotShowed();
					}
				}
			});
		} else {
			adNotShowed();
		}
	}

	public static void showAd(Activity context) {
		showAd(context, null);
	}

	/**
	 * The listener field is replaced on every call, so a callback still pending from an earlier
	 * call reports to the newest listener.
	 */
	public static void showAd(Activity context, AdShowListener l) {
		AdManager.getInstance().setContext(context, l);
		AdManager.getInstance().showCellsAd();
	}

	public static void init(Activity context, String admobid) {
		AdManager.getInstance().initAdManager(context, admobid);
		AdManager.getInstance().loadAdmob();
	}

	public static void init(Activity context, String admobid,
			int adIntervalTime) {
		AdManager.getInstance().setIntervalTime(adIntervalTime);
		AdManager.init(context, admobid);
	}
}
