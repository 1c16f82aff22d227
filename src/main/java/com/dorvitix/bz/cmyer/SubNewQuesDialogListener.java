/*
 * Start-over handler for SubActivity's dialog. It closes the dialog and opens QuesActivityRe with
 * mode "new" for the stored question mode. The position is always 1, so any saved position is
 * ignored.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;
import android.content.Intent;

class SubNewQuesDialogListener implements DialogInterface.OnClickListener
{
    final SubActivity activity;
    private final String quesMode;

    SubNewQuesDialogListener(SubActivity activity, String quesMode)
    {
        this.activity = activity;
        this.quesMode = quesMode;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Intent intent = new Intent(activity, QuesActivityRe.class);
        intent.putExtra("sub", activity.subjectId);
        intent.putExtra("mode", "new");
        intent.putExtra("Ques", quesMode);
        intent.putExtra("position", 1);
        activity.startActivity(intent);
    }
}
