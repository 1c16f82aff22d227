/*
 * Dialog button handler for SubActivity that closes the dialog and opens LoginActivity;
 * SubActivity itself stays open underneath.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;
import android.content.Intent;

class LoginRedirectListener implements DialogInterface.OnClickListener
{
    final SubActivity activity;

    LoginRedirectListener(SubActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
