// Analytics stand-in (play-services-analytics is not served): sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
	public void enableAutoActivityTracking(boolean enabled) {
	}
}
