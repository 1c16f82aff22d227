/*
 * Handles the negative button of the close-animation dialog that QuestionFragment builds: it
 * stores isAniShow as false in the fragment's preferences, then sends the com.solnero.changeMode
 * broadcast through the fragment's activity.
 */
package com.solnero.exam;

import android.content.DialogInterface;
import android.content.Intent;

class AniModeListener implements DialogInterface.OnClickListener
{

    final QuestionFragment fragment;
	AniModeListener(QuestionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// commit writes the flag synchronously, before the com.solnero.changeMode broadcast is sent.
		fragment.prefs.edit().putBoolean("isAniShow", false).commit();
		Intent intent = new Intent("com.solnero.changeMode");
		fragment.getActivity().sendBroadcast(intent);
	}
}
