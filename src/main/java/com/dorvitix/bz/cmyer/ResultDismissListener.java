/*
 * Dialog button handler for ExamResultActivity that only closes the dialog it belongs to, with no
 * other effect.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;

class ResultDismissListener implements DialogInterface.OnClickListener{

    final ExamResultActivity activity;

    ResultDismissListener(ExamResultActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
