/*
 * Dispatches ExamResultActivity's messages by what: 0 calls loadResult, 1 replaces resultDialog
 * with tipPopup below anchorView at offset (300, 5), and 2 hides tipPopup. Other values are
 * ignored.
 */
package com.dorvitix.bz.cmyer;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler
{
    final ExamResultActivity activity;

    ResultHandler(ExamResultActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        default:
            break;
        case 0:
            activity.loadResult();
            break;
        case 1:
            // show the tip briefly, then hide it again
            activity.resultDialog.dismiss();
            activity.tipPopup.showAsDropDown(activity.anchorView, 300, 5);
            // DelayedDismissRunnable sends what 2 after 1000 ms, which closes the tip.
            activity.handler.postDelayed(new DelayedDismissRunnable(this), 1000L);
            break;
        case 2:
            activity.tipPopup.dismiss();
            break;
        }
    }
}
