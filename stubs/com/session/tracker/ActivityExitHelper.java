/*
 * Stand-in for the outside session-tracking library com.session.tracker, which no registry
 * serves. It only keeps the set of registered activities: register adds one, release removes it.
 * The api key is accepted and not used.
 */
package com.session.tracker;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class ActivityExitHelper {

	private static final Set<Activity> activities = new HashSet<Activity>();

	private ActivityExitHelper() {
	}

	public static synchronized void register(Activity activity, String apiKey) {
		activities.add(activity);
	}

	public static synchronized void release(Activity activity) {
		activities.remove(activity);
	}
}
