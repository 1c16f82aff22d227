/*
 * When run, sends an empty message with what 1 to CheckAnswerActivity's handler, so posting it
 * delayed defers that message.
 */
package com.dorvitix.bz.cmyer;

class DelayedMessageRunnable implements Runnable
{
    final CheckAnswerActivity activity;

    DelayedMessageRunnable(CheckAnswerActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.handler.sendEmptyMessage(1);
    }
}
