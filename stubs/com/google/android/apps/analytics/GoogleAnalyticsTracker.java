package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service's tracker, which can't be had here: one shared tracker that
 * keeps the hits it is given; dispatch() writes them to the log and empties the queue. Nothing is
 * sent anywhere.
 */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> hits = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * dispatchPeriod is ignored, so hits wait for dispatch(), whereas the real tracker dispatches
	 * on its own every dispatchPeriod seconds.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "session started for " + accountId);
	}

	public void trackPageView(String page) {
		hits.add("page view " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		hits.add("event " + category + " " + action + " " + label + " " + value);
	}

	public void dispatch() {
		for (String hit : hits) {
			Log.i(TAG, accountId + ": " + hit);
		}
		hits.clear();
	}

	public void stopSession() {
		Log.i(TAG, "session stopped for " + accountId);
		accountId = null;
	}
}
