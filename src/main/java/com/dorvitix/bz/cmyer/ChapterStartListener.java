/*
 * Dialog button handler that closes the dialog and opens QuesActivityRe for one chapter, passing
 * the activity's subject, mode "new", question source "Chapter" and the chapter id given at
 * construction as intent extras.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;
import android.content.Intent;

class ChapterStartListener implements DialogInterface.OnClickListener {
	final ChapterActivity activity;
	private final int chapterId;

	ChapterStartListener(ChapterActivity activity, int chapterId) {
		this.activity = activity;
		this.chapterId = chapterId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(activity, QuesActivityRe.class);
		intent.putExtra("sub", activity.subject);
		intent.putExtra("mode", "new");
		intent.putExtra("Ques", "Chapter");
		intent.putExtra("ChapterId", chapterId);
		activity.startActivity(intent);
	}
}
