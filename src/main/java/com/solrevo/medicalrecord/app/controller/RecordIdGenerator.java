/*
 * Hands out increasing integers, starting at 1, from a private preferences file; each call stores
 * the successor before returning the current value.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Numbers recordings. The next number is kept in the app's preferences, so every recording gets
 * its own file name, also across visits.
 */
class RecordIdGenerator {
	private final SharedPreferences preferences;

	RecordIdGenerator(Context context) {
		preferences = context.getSharedPreferences("record_ids", Context.MODE_PRIVATE);
	}

	int nextId() {
		int id = preferences.getInt("next", 1);
		// commit writes synchronously, so the first call returns 1 and stores 2, and an immediate
		// second call already sees 2.
		preferences.edit().putInt("next", id + 1).commit();
		return id;
	}
}
