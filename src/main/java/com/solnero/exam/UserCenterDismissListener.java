/*
 * Refreshes the user center's statistics whenever the dialog it is attached to is dismissed.
 */
package com.solnero.exam;

import android.content.DialogInterface;

class UserCenterDismissListener implements DialogInterface.OnDismissListener {
    final UserCenterFragment fragment;

    UserCenterDismissListener(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.fragment.refreshStats();
    }
}
