/*
 * Button handler for a SubActivity dialog that only closes the dialog it belongs to and starts
 * nothing.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
    final SubActivity activity;

    DialogDismissListener(SubActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
