/*
 * Dialog button handler on ExamResultActivity that closes the dialog and opens LoginActivity on
 * top of the results screen.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;
import android.content.Intent;

class ResultLoginDialogListener implements DialogInterface.OnClickListener
{
    final ExamResultActivity activity;

    ResultLoginDialogListener(ExamResultActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
