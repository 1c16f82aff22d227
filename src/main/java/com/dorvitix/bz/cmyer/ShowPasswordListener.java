/*
 * Checkbox handler for the password field. Checked shows the characters in plain text and
 * unchecked masks them again; afterwards the cursor is moved to the end of the text.
 */
package com.dorvitix.bz.cmyer;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/**
 * The show-password box: shows or hides the typed password.
 */
class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
	final LoginActivity activity;

	ShowPasswordListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			activity.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Changing the transformation re-sets the text, which can move the cursor. This puts it
		// back after the last character.
		activity.passwordInput.setSelection(activity.passwordInput.getText().length());
	}
}
