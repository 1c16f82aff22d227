/*
 * On any message it receives, dismisses the fragment's answer-animation popup if that popup has
 * been created.
 */
package com.solnero.exam;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler
{
	final QuestionFragment fragment;
	
	DismissHandler(QuestionFragment fragment){
        this.fragment = fragment;
    }
	@Override
	public void handleMessage(Message msg) {
		if(fragment.aniPopup != null)
			fragment.aniPopup.dismiss();
	}
}
