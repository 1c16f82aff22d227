/*
 * Finishes SubActivity whenever it receives a broadcast, without looking at the intent's action or
 * extras.
 */
package com.dorvitix.bz.cmyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SubFinishReceiver extends BroadcastReceiver
{
    final SubActivity activity;

    SubFinishReceiver(SubActivity activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        activity.finish();
    }
}
