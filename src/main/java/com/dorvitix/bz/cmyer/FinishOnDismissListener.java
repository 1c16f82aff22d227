/*
 * Finishes WebViewActivity whenever the attached dialog is dismissed, whether by a button, back
 * key or code.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener
{
    final WebViewActivity activity;

    FinishOnDismissListener(WebViewActivity activity)
    {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.finish();
    }
}
