/*
 * Resume handler for SubActivity's dialog. It closes the dialog and opens QuesActivityRe with mode
 * "last" for the stored question mode and position. The session therefore continues from the saved
 * position within the current subject.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;
import android.content.Intent;

class SubLastQuesDialogListener implements DialogInterface.OnClickListener
{
    final SubActivity activity;
    private final int position;
    private final String quesMode;

    SubLastQuesDialogListener(SubActivity activity, String quesMode, int position)
    {
        this.activity = activity;
        this.quesMode = quesMode;
        this.position = position;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Intent intent = new Intent(activity, QuesActivityRe.class);
        intent.putExtra("sub", activity.subjectId);
        intent.putExtra("mode", "last");
        intent.putExtra("Ques", quesMode);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
