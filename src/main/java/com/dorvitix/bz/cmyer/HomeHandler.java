/*
 * Any message, whatever its what, resets HomeActivity's backPressCount to 0; the content is never
 * examined.
 */
package com.dorvitix.bz.cmyer;

import android.os.Handler;
import android.os.Message;

class HomeHandler extends Handler
{
    final HomeActivity activity;

    HomeHandler(HomeActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        activity.backPressCount = 0;
    }
}
