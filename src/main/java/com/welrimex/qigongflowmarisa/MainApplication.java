/*
 * Sets up analytics when the process starts, turning on automatic activity tracking, and starts
 * the message-receiving service.
 */
package com.welrimex.qigongflowmarisa;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tioatum.framework.MessageReceivingService;

public class MainApplication extends Application {
	private static GoogleAnalytics mAnalytics;
	private static Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		mAnalytics = GoogleAnalytics.getInstance(this);
		getDefaultTracker().enableAutoActivityTracking(true);
		try {
			// startService throws IllegalStateException when the app may not start a service from
			// the background, so the error is logged instead of crashing.
			startService(new Intent(this, MessageReceivingService.class));
		} catch (IllegalStateException e) {
			String appName = this.getApplicationInfo().packageName;
			Log.e(appName, "Start Message Receiving Service: ", e);
		}
	}

	/**
	 * Creates the tracker lazily and only once; synchronized guards the null check, and mAnalytics
	 * must already be set by onCreate.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null)
			mTracker = mAnalytics.newTracker(R.xml.global_tracker);
		return mTracker;
	}

}
