/*
 * Draws a circular progress ring that fills in steps after a delay. init sizes the paints, the
 * ring bounds and the view from one dimension resource, then starts a worker thread on the first
 * pre-draw. That thread waits time1 ms, then every time2 ms widens the sweep and requests a redraw
 * until it has taken score steps. onDraw paints a full background ring with the current sweep on
 * top.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.valritia.wuliuke.R;

public class HomeArc extends View {
	private Paint paint_black, paint_white,paint_text;
	private RectF rectf;
	private float tb;
	private int score, score_text;// 刻度
	private int time1, time2;
	private int blackColor = Color.parseColor("#f5f1eb");
	private int whiteColor =Color.parseColor("#5dfbaf");
	private float arc_y = 0;
	
	public HomeArc(Context context, int score, int t1, int t2) {
		super(context);
		this.time1 = t1;
		this.time2 = t2;
		init(score);
	}

	public void init(int score) {
		this.score = score;
		
		// Every size scales from this dimension: the stroke is 4 units, the ring bounds run from 3
		// to 16 units, and the view is 19.5 units square.
		tb = getResources().getDimension(R.dimen.historyscore_tb);
		
		paint_black = new Paint();
		paint_black.setAntiAlias(true);
		paint_black.setColor(blackColor);
		paint_black.setStrokeWidth(tb*4);
		paint_black.setStyle(Paint.Style.STROKE); //空心
		
		paint_white = new Paint();
		paint_white.setAntiAlias(true);
		paint_white.setColor(whiteColor);
		paint_white.setTextSize(tb*1);
		paint_white.setStrokeWidth(tb*4);
		paint_white.setTextAlign(Paint.Align.CENTER);
		paint_white.setStyle(Paint.Style.STROKE); //空心
		
		paint_text=new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(Color.BLUE);
		paint_text.setTextSize(tb*1.2f);

		rectf=new RectF();
		rectf.set(tb*3, tb*3, tb*16, tb*16);

		setLayoutParams(new ViewGroup.LayoutParams((int)(19.5f*tb),(int)(19.5f * tb)));
		
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				new thread();
				getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning false cancels this frame. The listener removes itself first so the
				// thread starts only once.
				return false;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawArc(rectf, -90, 360, false, paint_black);
		canvas.drawArc(rectf, -90, arc_y, false, paint_white);
		
		
	}

	class thread implements Runnable {
		private Thread thread;
		private int phase = 0;
		int count;

		public thread() {
			thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			do {
				switch (phase) {
				case 0:
					try {
						Thread.sleep(time1);
						phase = 1;
					} catch (InterruptedException e) {
					}
					break;
				case 1:
					try {
						Thread.sleep(time2);
						// Each step adds 3.6 degrees, so a score of 100 gives a full 360-degree
						// ring and 50 gives a half ring. postInvalidate may be called from this
						// worker thread.
						arc_y+=(360f/100f);
						score_text+=1;
						count++;
						postInvalidate();// 刷新自己
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			} while (count < score);
		}
	}
}
