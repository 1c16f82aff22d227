package com.solnero.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that zooms (two-finger pinch) and drags itself within the screen.
 * The view itself grows and moves (its image scales with it); a view no larger than the screen
 * stays centred where it was laid out, a larger one can be dragged but always covers the screen.
 */
public class DragImageView extends ImageView {
	static final float MAX_SCALE = 3f;		//最大放大倍数
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private Activity mActivity;
	private int screen_W, screen_H;			//可用的屏幕宽高
	private int start_W, start_H, start_Left, start_Top;	//缩放前的位置和大小
	private int mode = NONE;
	private float lastX, lastY, beforeLength;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int w) {
		screen_W = w;
	}

	public void setScreen_H(int h) {
		screen_H = h;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// the first real layout is the unzoomed place
		if (start_W <= 0 && right > left) {
			start_W = right - left;
			start_H = bottom - top;
			start_Left = left;
			start_Top = top;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				beforeLength = spacing(event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				setPosition(getLeft() + (int) (event.getRawX() - lastX), getTop() + (int) (event.getRawY() - lastY), getWidth(), getHeight());
				lastX = event.getRawX();
				lastY = event.getRawY();
			} else if (mode == ZOOM && event.getPointerCount() == 2 && beforeLength > 0) {
				float afterLength = spacing(event);
				zoom(afterLength / beforeLength);
				beforeLength = afterLength;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Scales the view about its centre, between its laid-out size and MAX_SCALE times it. */
	void zoom(float scale) {
		if (start_W <= 0) {
			return;
		}
		int w = (int) (getWidth() * scale);
		w = Math.max(start_W, Math.min((int) (start_W * MAX_SCALE), w));
		int h = (int) ((long) start_H * w / start_W);
		setPosition((getLeft() + getRight() - w) / 2, (getTop() + getBottom() - h) / 2, w, h);
	}

	private void setPosition(int left, int top, int w, int h) {
		left = bound(left, w, screenW(), start_Left, start_W);
		top = bound(top, h, screenH(), start_Top, start_H);
		layout(left, top, left + w, top + h);
	}

	/**
	 * Where one edge (left or top) of a view of this size may go: a view no larger than the screen
	 * is centred on its laid-out place; a larger one keeps 0 &gt;= edge &gt;= screen - size, so the
	 * screen stays covered.
	 */
	static int bound(int pos, int size, int screen, int start, int startSize) {
		if (size <= screen) {
			return start + (startSize - size) / 2;
		}
		return Math.max(screen - size, Math.min(0, pos));
	}

	private int screenW() {
		return screen_W > 0 ? screen_W : metrics().widthPixels;
	}

	private int screenH() {
		return screen_H > 0 ? screen_H : metrics().heightPixels;
	}

	/** Before the screen size is given, the activity's display (or the resources') stands for it. */
	private DisplayMetrics metrics() {
		DisplayMetrics dm = new DisplayMetrics();
		if (mActivity != null) {
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm;
		}
		return getResources().getDisplayMetrics();
	}
}
