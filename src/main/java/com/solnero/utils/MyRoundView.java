/*
 * Draws a progress ring behind the view's text: a grey full circle, then a green arc of the
 * right-answer degrees from the top, then a red arc of the wrong-answer degrees straight after it.
 */
package com.solnero.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

/** A ring chart of a subject's progress: right answers green, wrong red, the rest grey. */
public class MyRoundView extends TextView {
	private int correctDegree;
	private int wrongDegree;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyRoundView(Context context, int correctDegree, int wrongDegree) {
		super(context);
		this.correctDegree = correctDegree;
		this.wrongDegree = wrongDegree;
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is a tenth of the width thick and is inset by that much, so a 200 px wide view
		// gets a 20 px ring on an oval from 20 to 180.
		float stroke = getWidth() / 10f;
		paint.setStrokeWidth(stroke);
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
		// -90 starts the arc at twelve o'clock, and sweeps run clockwise.
		canvas.drawArc(oval, -90, correctDegree, false, paint);
		paint.setColor(Color.rgb(0xd3, 0x2f, 0x2f));
		canvas.drawArc(oval, -90 + correctDegree, wrongDegree, false, paint);
		// The text is drawn last so it sits over the ring.
		super.onDraw(canvas);
	}
}
