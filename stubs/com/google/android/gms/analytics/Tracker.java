// Analytics stand-in (play-services-analytics is not served): keeps its settings and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
	final int mConfigResId;
	boolean mAutoActivityTracking;

	Tracker(int configResId) {
		mConfigResId = configResId;
	}

	public void enableAutoActivityTracking(boolean enabled) {
		mAutoActivityTracking = enabled;
	}
}
