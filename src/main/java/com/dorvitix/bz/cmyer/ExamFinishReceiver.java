package com.dorvitix.bz.cmyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes SimulationActivity (the mock exam) on any broadcast it receives; the intent's contents are not checked.
 */
class ExamFinishReceiver extends BroadcastReceiver
{
    final SimulationActivity activity;

    ExamFinishReceiver(SimulationActivity activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        activity.finish();
    }
}
