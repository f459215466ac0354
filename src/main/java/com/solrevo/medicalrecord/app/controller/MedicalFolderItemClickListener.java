/*
 * Handles taps on MainActivity's side menu list. Two fixed entries, matched by their label text,
 * open ActivitySetting and ActivityAddPeople. Any other label is taken as a user name: that user's
 * id is fetched, the title is set, the menu moves to screen 1, and the record layouts are rebuilt
 * for that user.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

public class MedicalFolderItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	public MedicalFolderItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, final View view, int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) (activity.listAdapter.getItem(position));
		// The text under list_tv alone decides what happens, so the comparison depends on the
		// exact label strings.
		String userName = item.get("list_tv").toString();

		if (userName.equals("设置") || userName.equals("添加新成员")) {
			if (userName.equals("设置")) {
				Intent intent = new Intent();
				intent.setClass(activity, ActivitySetting.class);
				activity.startActivity(intent);
			} else if (userName.equals("添加新成员")) {
				Intent intent = new Intent();
				intent.setClass(activity, ActivityAddPeople.class);
				activity.startActivity(intent);
			}
		} else {
			// userId is fetched from the user table by the tapped name and also kept in
			// buttonExtras under that name.
			activity.userId = activity.dbHelper.getFirstIntByName("user", userName);
			activity.buttonExtras.put(userName, activity.userId);
			activity.actionName.setText(userName + "的病历夹");

			MainActivity.slidingMenu.snapToScreen(1);
			// Both layouts and userItems are cleared before loadUsers and buildRecordLayouts, so
			// the new user's records don't mix with the old ones.
			activity.diseaseLayout.removeAllViews();
			activity.dateLayout.removeAllViews();
			activity.userItems.clear();
			activity.loadUsers();
			activity.buildRecordLayouts();
		}
	}
}
