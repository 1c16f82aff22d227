/*
 * When run, sends what 1 to ExamResultActivity's handler; ResultHandler then swaps resultDialog
 * for tipPopup.
 */
package com.dorvitix.bz.cmyer;

class DelayedShowRunnable implements Runnable
{
    final ExamResultActivity activity;

    DelayedShowRunnable(ExamResultActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.handler.sendEmptyMessage(1);
    }
}
