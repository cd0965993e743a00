/*
 * A self-drawn on/off toggle. A click flips mChecked, redraws and then notifies the listener,
 * while setChecked changes the state without notifying. onDraw paints a pill-shaped track whose
 * colour follows the state, then a white thumb at the right end when on and at the left end when
 * off.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valritia.wuliuke.R;

/**
 * 开关：点击切换开/关并通知监听。开时滑块在右、底色为主题色；关时滑块在左、底色为灰色。
 */
public class SwitchButton extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChange(SwitchButton switchView, boolean isChecked);
	}

	private boolean mChecked;
	private OnSwitchChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mTrack = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * 设置开关状态（不通知监听）
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state is flipped before the listener runs, so the callback receives the new value.
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.onSwitchChange(this, mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50x30 dp, for example 100x60 px at density 2, unless the parent's
		// measure spec forces another size.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float radius = height / 2f;
		mTrack.set(0, 0, getWidth(), height);
		mPaint.setColor(getResources().getColor(mChecked ? R.color.main_color : R.color.gray));
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);
		// The thumb's radius is 2 dp smaller than the track's, which leaves a ring of track colour
		// around it.
		float thumbRadius = radius - 2 * getResources().getDisplayMetrics().density;
		float cx = mChecked ? getWidth() - radius : radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, thumbRadius, mPaint);
	}
}
