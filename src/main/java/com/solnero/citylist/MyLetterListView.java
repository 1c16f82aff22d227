/*
 * Draws the letters A to Z in equal horizontal bands over the view's height and maps each touch to
 * the band under the finger. A press or move into a new band stores its index in chosen, tells the
 * optional listener and redraws with that letter blue. Any other action, such as up or cancel,
 * clears the choice and redraws all letters grey.
 */
package com.solnero.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter index A-Z down the side of the city list; touching or sliding over it reports the letter
 * under the finger.
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int chosen = -1;
	private Paint paint = new Paint();

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets height divided by 26; for example, a 520-pixel view gives 20-pixel
		// bands and 16-pixel text.
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(singleHeight * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? Color.BLUE : Color.GRAY);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits at the bottom edge of band i, and x centres the letter
			// horizontally.
			canvas.drawText(LETTERS[i], x, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// For example, y = 130 on a 520-pixel view gives 130 / 520 * 26 = 6.5, cast to 6, which is
		// "G". A finger slid past the bottom or well above the top gives an index outside 0 to 25,
		// and the check below ignores it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Reporting only on a change of band means sliding within one letter fires the
			// listener once.
			if (index != chosen && index >= 0 && index < LETTERS.length) {
				chosen = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		default:
			chosen = -1;
			invalidate();
			break;
		}
		// Returning true consumes every event, so the view keeps receiving the moves and the up of
		// its gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
