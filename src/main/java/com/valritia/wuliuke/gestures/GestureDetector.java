/*
 * Contract for touch handlers that take MotionEvents and report gestures to a listener.
 */
package com.valritia.wuliuke.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	void setOnGestureListener(OnGestureListener onGestureListener);

}
