/*
 * Long-click handler for MainActivity's list items; it does nothing and returns false, reporting
 * the long click as not consumed.
 */
package com.solrevo.medicalrecord.app.controller;

import android.view.View;
import android.widget.AdapterView;

class MainItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final MainActivity activity;

	MainItemLongClickListener(MainActivity main) {
		activity = main;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {

		return false;
	}

}
