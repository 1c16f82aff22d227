/*
 * When run, sends an empty message with what 2 to ExamResultActivity's handler; ResultHandler
 * treats it as dismissing tipPopup.
 */
package com.dorvitix.bz.cmyer;

class DelayedDismissRunnable implements Runnable
{
    final ResultHandler handler;

    DelayedDismissRunnable(ResultHandler handler)
    {
        this.handler = handler;
    }

    public void run()
    {
        handler.activity.handler.sendEmptyMessage(2);
    }
}
