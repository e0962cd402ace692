/*
 * Draws a live vehicle sensor strip on a SurfaceView with its own redraw thread. The thread starts
 * when the surface is created and is asked to stop when it is destroyed. About every 100 ms it
 * calls ImageLoad, which reads speed, RPM and acceleration from GlobalValues as text and picks an
 * off or on bitmap for each indicator. OnDrawBitmap then paints the background, the three values
 * in the top row and twelve icons in one row. Both run on the redraw thread, so the bitmap and
 * text fields are written and read on that thread.
 */
package com.mimebex.drivingtest2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SensorDisplayView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Decoded once in Init; every other bitmap field is decoded again on each ImageLoad pass.
	 */
	Bitmap bitmapBG;
	Bitmap bitmapDoor;
	Bitmap bitmapKey;
	Bitmap bitmapBelt;
	Bitmap bitmapBreak;
	Bitmap bitmapLeft;
	Bitmap bitmapRight;
	Bitmap bitmapGear;
	Bitmap bitmapEncoder;
	Bitmap bitmapHand;
	Bitmap bitmapEngine;
	Bitmap bitmapClutch;
	Bitmap bitmapAccel;
	SurfaceHolder mHolder;
	String Speed;
	String Rpm;
	String Gsensor;
	SensorThread sensorThread;
	/**
	 * All three constructors call Init, so the view registers its surface callback whether it is
	 * created in code or from a layout.
	 */
	public SensorDisplayView(Context context) {
		super(context);
		Init();
	}
	public SensorDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}
	public SensorDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}
	private void Init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		bitmapBG = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sensor);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made on each surface creation, because a finished Thread cannot be
		// started again.
		sensorThread = new SensorThread();
		sensorThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only sets the flag and does not wait; the loop ends after the pass it is in, if any,
		// finishes.
		sensorThread.SetState(SensorThread.THREAD_DONE);
	}
	//===================================================================
	// 이미지 로드
	//===================================================================	
	private void ImageLoad() {
		Resources res = getResources();
		// Examples: a speed of 5.0 gives "5.0", an nRPM of 800 gives " 800" (padded to four
		// characters), and an fGasokdo of 0.5 gives "0.500".
		Speed = String.format("%3.1f", GlobalValues.getInstance().fSpeed);
		Rpm = String.format("%4d", GlobalValues.getInstance().nRPM);
		Gsensor = String.format("%2.3f", GlobalValues.getInstance().fGasokdo);
		// Every indicator first gets its "0" image; the checks below replace only those whose
		// state calls for another image.
		bitmapDoor = BitmapFactory.decodeResource(res, R.drawable.msensordoor0);
		bitmapKey = BitmapFactory.decodeResource(res, R.drawable.msensorkey0);
		bitmapBelt = BitmapFactory.decodeResource(res, R.drawable.msensorbelt0);
		bitmapRight = BitmapFactory.decodeResource(res, R.drawable.msensorright0);
		bitmapLeft = BitmapFactory.decodeResource(res, R.drawable.msensorleft0);
		bitmapBreak = BitmapFactory.decodeResource(res, R.drawable.msensorbrake0);
		bitmapClutch = BitmapFactory.decodeResource(res, R.drawable.msensorclutch0);
		bitmapAccel = BitmapFactory.decodeResource(res, R.drawable.msensoraccel0);
		bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear3);
		bitmapEncoder = BitmapFactory.decodeResource(res, R.drawable.msensorforward0);
		bitmapHand = BitmapFactory.decodeResource(res, R.drawable.msensorhand0);
		bitmapEngine = BitmapFactory.decodeResource(res, R.drawable.msensorengine0);
		if(GlobalValues.getInstance().nStatusEncoder > 0) {
			bitmapEncoder = BitmapFactory.decodeResource(res, R.drawable.msensorforward1);
		}
		// Car type "3" maps gear 0 to gear2, 1 to gear4, and 2 or 3 to gear3; other types map 0 to
		// gear3, 1 to gear0, 2 to gear1 and 3 to gear2. Any other value keeps the default gear3.
		if(GlobalValues.getInstance().sCarType.equals("3")) {
			switch(GlobalValues.getInstance().nSensorGear) {
			case 0:	bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear2);	break;
			case 1:	bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear4);	break;
			case 2:	bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear3);	break;
			case 3:	bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear3);	break;
			}
		} else {
			switch(GlobalValues.getInstance().nSensorGear) {
			case 0:	bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear3);	break;
			case 1:	bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear0);	break;
			case 2:	bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear1);	break;
			case 3:	bitmapGear = BitmapFactory.decodeResource(res, R.drawable.msensorgear2);	break;
			}
		}		
		// Value 1 lights the left arrow, 2 the right, and 3 both; any other value leaves both off.
		switch(GlobalValues.getInstance().nSensorWinker) {
		case 1: bitmapLeft = BitmapFactory.decodeResource(res, R.drawable.msensorleft1);	break;
		case 2: bitmapRight = BitmapFactory.decodeResource(res, R.drawable.msensorright1);	break;
		case 3: 
			bitmapLeft = BitmapFactory.decodeResource(res, R.drawable.msensorleft1);
			bitmapRight = BitmapFactory.decodeResource(res, R.drawable.msensorright1);
			break;
		}
		if(GlobalValues.getInstance().nSensorClutch > 0) 
			bitmapClutch = BitmapFactory.decodeResource(res, R.drawable.msensorclutch1);
		if(GlobalValues.getInstance().nSensorBrake > 0) 
			bitmapBreak = BitmapFactory.decodeResource(res, R.drawable.msensorbrake1);
		if(GlobalValues.getInstance().nSensorAccel > 0) 
			bitmapAccel = BitmapFactory.decodeResource(res, R.drawable.msensoraccel1);
		if(GlobalValues.getInstance().bEngineOn) 
			bitmapEngine = BitmapFactory.decodeResource(res, R.drawable.msensorengine1);
		if(GlobalValues.getInstance().bSensorKeyOn) 
			bitmapKey = BitmapFactory.decodeResource(res, R.drawable.msensorkey1);
		// Checked after bSensorKeyOn, so when both are true the key2 image wins over key1.
		if(GlobalValues.getInstance().bSensorKey) 
			bitmapKey = BitmapFactory.decodeResource(res, R.drawable.msensorkey2);
		if(GlobalValues.getInstance().bSeosorDoor) 
			bitmapDoor = BitmapFactory.decodeResource(res, R.drawable.msensordoor1);
		if(GlobalValues.getInstance().bSeosorBelt) 
			bitmapBelt = BitmapFactory.decodeResource(res, R.drawable.msensorbelt1);
		if(GlobalValues.getInstance().bSeosorSidebreak) 
			bitmapHand = BitmapFactory.decodeResource(res, R.drawable.msensorhand1);
	}	
	//--------------------------------------------------------------------------------
	// 화면 그리기
	//--------------------------------------------------------------------------------
	private void OnDrawBitmap() {
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		// The paint is rebuilt each frame; with size 30 text, the baseline at y=33 keeps the
		// numbers above the icon row at y=50.
		mPaint.setTextSize(30);
		mPaint.setTypeface(Typeface.create((String)null, Typeface.BOLD));
		// lockCanvas gives null while the surface is not ready, and then the frame is skipped.
		Canvas canvas = mHolder.lockCanvas();
		if(canvas != null) {
			try {
				synchronized(mHolder) {
					canvas.drawBitmap(bitmapBG, 0, 0, null);
					canvas.drawText(Speed, 100, 33, mPaint);
					canvas.drawText(Rpm, 250, 33, mPaint);
					canvas.drawText(Gsensor, 380, 33, mPaint);
					// The twelve icons sit 46 px apart, from x=0 for the encoder to x=506 for the
					// hand brake, so each is drawn in its own slot.
					canvas.drawBitmap(bitmapEncoder, 0, 50, null);
					canvas.drawBitmap(bitmapLeft, 46, 50, null);
					canvas.drawBitmap(bitmapRight, 92, 50, null);
					canvas.drawBitmap(bitmapClutch, 138, 50, null);			
					canvas.drawBitmap(bitmapBreak, 184, 50, null);
					canvas.drawBitmap(bitmapAccel, 230, 50, null);			
					canvas.drawBitmap(bitmapGear, 276, 50, null);
					canvas.drawBitmap(bitmapDoor, 322, 50, null);
					canvas.drawBitmap(bitmapKey, 368, 50, null);
					canvas.drawBitmap(bitmapEngine, 414, 50, null);
					canvas.drawBitmap(bitmapBelt, 460, 50, null);			
					canvas.drawBitmap(bitmapHand, 506, 50, null);			
				}			
			} finally {
				// Unlocking in finally posts the canvas and releases the lock even if a draw call
				// throws, so the next lockCanvas is not blocked.
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	//======================================================================================
	// class     : SensorThread
	// remark    : 이미지 다시 그리기 정지가능한 스레드
	//======================================================================================
	class SensorThread extends Thread {
		public static final int THREAD_DONE = 0;
		public static final int THREAD_RUNNING = 1;
		// Set before start and volatile, so a stop asked for before run begins, or from the UI
		// thread, is seen by the loop.
		volatile int mState = THREAD_RUNNING;
		public void run() {
			// Each pass sleeps first, so the first frame appears about 100 ms after the surface is
			// created.
			while(mState == THREAD_RUNNING) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only printed and does not stop the loop; only SetState with
					// THREAD_DONE ends it.
					e.printStackTrace();
				}
				ImageLoad();
				OnDrawBitmap();
			}
		}
		public void SetState(int mState) {
			this.mState = mState;
		}
	}
}
