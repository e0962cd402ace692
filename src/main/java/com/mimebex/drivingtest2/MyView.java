/*
 * Draws a signature: touch events extend one Path, which onDraw strokes in black at 6 px wide, and
 * nothing in this class clears it.
 */
package com.mimebex.drivingtest2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// 서명 입력창 : 손가락으로 그린 선을 그대로 보여주며, TouchSign.saveView 가 이 화면을 저장한다
public class MyView extends View {
	private final Path path = new Path();
	private final Paint paint = new Paint();

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each touch-down starts a new sub-path, so separate strokes are not joined by a line.
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			break;
		}
		// Redraws after every event and returns true, so the view keeps receiving the moves and
		// the lift of the same gesture.
		invalidate();
		return true;
	}
}
