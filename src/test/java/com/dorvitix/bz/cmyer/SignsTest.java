/*
 * Covers SignsActivity, which pages through sign images from the folder named by the "url" extra,
 * its popup menu for seeking pages and setting screen brightness, and the zoom dialog a tapped
 * sign opens. It also follows a question's image from QuesActivityRe into CheckImageActivity and
 * checks DragImageView's pinch and drag rules through synthetic touch events. Tests that open an
 * activity idle the main looper first, so the pager's fragments exist before their views are
 * looked up.
 */
package com.dorvitix.bz.cmyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnero.exam.QuestionFragment;
import com.solnero.model.Question;
import com.solnero.utils.DragImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignsTest {

	private SignsActivity openSigns(String folder) {
		// The one folder used holds four pages.
		Intent intent = new Intent().putExtra("url", folder);
		SignsActivity activity = Robolectric.buildActivity(SignsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String indicator(SignsActivity a) {
		// The indicator reads current over total, counting from 1.
		return ((TextView) a.findViewById(R.id.txtPagerIndicator)).getText().toString();
	}

	@Test
	public void signsPageWithIndicatorAndPrevNext() {
		SignsActivity a = openSigns("jiaotongbiaozhi/jtbz");
		assertEquals("交通标志", ((TextView) a.findViewById(R.id.header_text)).getText().toString());
		assertEquals("1/4", indicator(a));
		a.findViewById(R.id.txtPagerLeft).performClick();	// already the first page
		assertEquals("1/4", indicator(a));
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.txtPagerRight).performClick();	// the last click stays on the last page
		}
		assertEquals("4/4", indicator(a));
		// The pager counts from 0, so "4/4" is item 3.
		assertEquals(3, ((ViewPager) a.findViewById(R.id.vpQuestions)).getCurrentItem());
		a.findViewById(R.id.txtPagerLeft).performClick();
		assertEquals("3/4", indicator(a));
		a.findViewById(R.id.btnHeaderRight).performClick();
		// The header's right button starts a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void menuSeeksPagesAndBrightness() {
		SignsActivity a = openSigns("jiaotongbiaozhi/jtbz");
		a.findViewById(R.id.txtPagerIndicator).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();
		((SeekBar) menu.findViewById(R.id.skbSwitchPage)).setProgress(2);
		assertEquals("3/4", indicator(a));
		assertEquals(2, a.currentPage);

		menu.findViewById(R.id.rdbSelectBrightness).performClick();
		// Choosing brightness hides the page bar.
		assertEquals(View.GONE, menu.findViewById(R.id.skbSwitchPage).getVisibility());
		SeekBar brightness = (SeekBar) menu.findViewById(R.id.skbAdjustBrightness);
		// 102 sets the window brightness to 102/255, about 0.4, and writes 102 to the system
		// setting.
		brightness.setProgress(102);
		assertEquals(102 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(102, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		brightness.setProgress(5);	// too dark: ignored
		assertEquals(102 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(102, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

		menu.findViewById(R.id.btnClose).performClick();
		assertTrue(!popup.isShowing());
	}

	@Test
	public void tapOnSignOpensZoomDialog() {
		SignsActivity a = openSigns("jiaotongbiaozhi/jtbz");
		// Pager fragments are tagged "android:switcher:" plus the pager id and position, so this
		// finds page 0's fragment.
		Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpQuestions + ":0");
		View view = page.getView();
		assertEquals("停车让行", ((TextView) view.findViewById(R.id.imgTitle)).getText().toString());
		view.findViewById(R.id.imgContext).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		DragImageView zoom = (DragImageView) dialog.findViewById(R.id.dragImageView);
		// The zoom dialog shows the sign's bitmap, 200 pixels wide.
		assertEquals(200, ((BitmapDrawable) zoom.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void questionImageOpensFullSize() {
		// Set as in PracticeTest before the practice screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("master", 0).edit().putBoolean("is_frist_in_ex", false).commit();
		Intent i = new Intent().putExtra("Ques", "All").putExtra("sub", 1).putExtra("mode", "new");
		QuesActivityRe q = Robolectric.buildActivity(QuesActivityRe.class, i).setup().get();
		int index = 0;
		// Walks to the first question with an image; if none has one, get throws
		// IndexOutOfBoundsException.
		while (TextUtils.isEmpty(((Question) q.questions.get(index)).getImageName())) {
			index++;
		}
		String name = ((Question) q.questions.get(index)).getImageName();
		q.pager.setCurrentItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		((QuestionFragment) q.fragments.get(index)).getView().findViewById(R.id.iv_question).performClick();
		// Tapping the image starts CheckImageActivity with the image name as its extra.
		Intent started = shadowOf(q).getNextStartedActivity();
		assertEquals(CheckImageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(name, started.getStringExtra("imageName"));

		// Built from the started intent, so it loads the image that intent names.
		CheckImageActivity c = Robolectric.buildActivity(CheckImageActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(((BitmapDrawable) c.imageView.getDrawable()).getBitmap());
	}

	@Test
	public void dragImageViewZoomsAndDragsWithinScreen() {
		// The activity is built but not set up; it only supplies a context.
		DragImageView v = new DragImageView(Robolectric.buildActivity(SignsActivity.class).get());
		v.setScreen_W(400);
		v.setScreen_H(600);
		// The screen is 400 by 600 and the view 400 by 400 with its top at 100, so its centre is
		// at (200, 300).
		v.layout(0, 100, 400, 500);			// laid out 400x400 at top 100
		touch(v, MotionEvent.ACTION_DOWN, 200, 300);
		touch(v, MotionEvent.ACTION_MOVE, 100, 200);
		assertEquals(0, v.getLeft());			// unzoomed: a drag does not move it
		assertEquals(100, v.getTop());
		touch(v, MotionEvent.ACTION_UP, 100, 200);
		touch(v, MotionEvent.ACTION_DOWN, 100, 300);
		touch(v, MotionEvent.ACTION_POINTER_DOWN, 100, 300, 300, 300);
		touch(v, MotionEvent.ACTION_MOVE, 0, 300, 400, 300);	// fingers twice as far apart: twice the size
		// The fingers go from 200 to 400 apart, so the view doubles to 800 by 800.
		assertEquals(800, v.getWidth());
		assertEquals(800, v.getHeight());
		assertEquals(-200, v.getLeft());		// centred where it was, inside the screen's bounds
		// Kept centred on (200, 300): left is 200 - 400 = -200 and top is 300 - 400 = -100, both
		// within the limits of -400 to 0 and -200 to 0.
		assertEquals(-100, v.getTop());
		touch(v, MotionEvent.ACTION_POINTER_UP, 0, 300, 400, 300);
		touch(v, MotionEvent.ACTION_UP, 0, 300);
		touch(v, MotionEvent.ACTION_DOWN, 200, 300);
		touch(v, MotionEvent.ACTION_MOVE, 1000, 1000);	// dragged far: stops at the edges
		assertEquals(0, v.getLeft());
		assertEquals(0, v.getTop());
		touch(v, MotionEvent.ACTION_MOVE, -2000, -2000);
		// Left stops at 400 - 800 = -400 and top at 600 - 800 = -200, so the far edges never pull
		// inside the screen.
		assertEquals(400 - 800, v.getLeft());
		assertEquals(600 - 800, v.getTop());
		touch(v, MotionEvent.ACTION_UP, 0, 0);
		touch(v, MotionEvent.ACTION_DOWN, 0, 300);
		touch(v, MotionEvent.ACTION_POINTER_DOWN, 0, 300, 400, 300);
		touch(v, MotionEvent.ACTION_MOVE, 150, 300, 250, 300);	// pinched in: back to its place
		assertEquals(0, v.getLeft());
		assertEquals(100, v.getTop());
		// Pinched from 400 apart to 100, the view goes back to its first size and place, 400 wide
		// at (0, 100).
		assertEquals(400, v.getWidth());
	}

	/** A touch event with one pointer at each (x, y) pair given. */
	private static void touch(View v, int action, float... xy) {
		// One pointer per pair; a lone trailing coordinate is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are 0, and the action carries no pointer index, so pointer down and up refer
		// to index 0.
		MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// Called directly, bypassing touch dispatch, so the view's own handling is all that runs.
		v.onTouchEvent(e);
		e.recycle();
	}
}
