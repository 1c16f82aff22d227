/*
 * Built with the chapter and question ids chosen on ChapterActivity. A click opens QuesActivityRe
 * in chapter mode with those ids and the mode "last", taking the subject from the activity.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * ChapterActivity's resume button: the chapter's practice from the saved question id.
 */
class ResumeConfirmListener implements DialogInterface.OnClickListener {
	final ChapterActivity activity;
	private final int chapterId;
	private final int quesId;

	ResumeConfirmListener(ChapterActivity activity, int chapterId, int quesId) {
		this.activity = activity;
		this.chapterId = chapterId;
		this.quesId = quesId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before the practice starts, so it is not still showing when the
		// user returns.
		dialog.dismiss();
		Intent intent = new Intent(activity, QuesActivityRe.class);
		intent.putExtra("sub", activity.subject);
		intent.putExtra("mode", "last");
		intent.putExtra("Ques", "Chapter");
		intent.putExtra("ChapterId", chapterId);
		intent.putExtra("ques_id", quesId);
		activity.startActivity(intent);
	}
}
