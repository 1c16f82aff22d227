package com.dorvitix.bz.cmyer;

import android.os.Handler;
import android.os.Message;

/**
 * CheckAnswerActivity's handler: message 1 (sent by DelayedMessageRunnable) hides the collect tip.
 */
class CollectHandler extends Handler
{
    final CheckAnswerActivity activity;

    CollectHandler(CheckAnswerActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        if (msg.what == 1 && activity.tipPopup != null)
        {
            activity.tipPopup.dismiss();
        }
    }
}
