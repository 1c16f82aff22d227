package com.solnero.exam;

import android.view.View;

/**
 * A tap on the answer animation closes it.
 */
class AniClickListener implements View.OnClickListener
{
	final QuestionFragment fragment;

	AniClickListener(QuestionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		if(fragment.aniPopup != null && fragment.aniPopup.isShowing())
			fragment.aniPopup.dismiss();
	}
}
