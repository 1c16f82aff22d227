/*
 * One listener is built for each question image, together with the fragment that shows it. A click
 * starts CheckImageActivity from that fragment, passing the image name as the "imageName" extra,
 * so the fragment must be attached at that moment.
 */
package com.solnero.exam;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorvitix.bz.cmyer.CheckImageActivity;

/**
 * Opens a question's image full size in CheckImageActivity.
 */
class QuesImageClickListener implements View.OnClickListener {
	final Fragment fragment;
	final String imageName;

	QuesImageClickListener(Fragment fragment, String imageName) {
		this.fragment = fragment;
		this.imageName = imageName;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), CheckImageActivity.class);
		intent.putExtra("imageName", imageName);
		fragment.startActivity(intent);
	}
}
