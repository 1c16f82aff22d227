/*
 * Loads one bitmap from the app's assets into a DragImageView and records the display's pixel size
 * on the activity. The view gets the activity through setmActivity. A global-layout listener,
 * ScreenSizeLayoutListener, is added once the image has been set.
 */
package com.dorvitix.bz.cmyer;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.solnero.utils.DragImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a question's image full size (asset jiakao_images/<"imageName" extra>), zoomable and draggable.
 */
public class CheckImageActivity extends Activity {
	int statusBarHeight;
	DragImageView imageView;
	int windowHeight;
	int windowWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_image);
		// Display size in pixels. It is stored on fields rather than locals so it outlives
		// onCreate.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		imageView = (DragImageView) findViewById(R.id.imgCheck);
		imageView.setmActivity(this);
		// A missing or unreadable asset only prints the stack trace. The view is then left without
		// a bitmap, and the screen still opens.
		try {
			InputStream is = getAssets().open("jiakao_images/" + getIntent().getStringExtra("imageName"));
			imageView.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ScreenSizeLayoutListener(this));
	}
}
