/*
 * Turns an EditText into a row of equal cells spanning the view, one cell per allowed character,
 * and paints the typed character or a dot in each filled cell. The constructor caps the text with
 * a length filter, picks the keyboard type, hides the cursor and drops the background. A
 * TextWatcher then reports every change to the listener, and reports again when the text length
 * equals the cell count. onSelectionChanged moves the caret back to the end whenever it goes
 * elsewhere. Visibility changes invalidate the view so onDraw repaints.
 */
package com.valritia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码输入框：一个EditText，把输入的字符画在一排格子里，每格一个字符；
 * 隐藏时每格画一个圆点。默认6格、数字键盘、隐藏内容。
 */
public class GridPasswordView extends EditText implements PasswordView {

	/**
	 * 输入内容变化的监听
	 */
	public interface OnPasswordChangedListener {
		/**
		 * 每次输入或删除后
		 */
		void onChanged(String psw);

		/**
		 * 所有格子都填满时
		 */
		void onMaxLength(String psw);
	}

	private static final int DEFAULT_LENGTH = 6;

	/**
	 * Number of cells drawn. It is also the cap set by the LengthFilter and the length at which
	 * onMaxLength fires.
	 */
	private int mPasswordLength;
	/**
	 * False by default, so filled cells show dots until setPasswordVisibility(true) is called.
	 */
	private boolean mPasswordVisible;
	private OnPasswordChangedListener mListener;
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GridPasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, DEFAULT_LENGTH);
	}

	/**
	 * Subclasses can pass another cell count. The same value feeds the LengthFilter, so the
	 * accepted text fits the cells that are drawn.
	 */
	protected GridPasswordView(Context context, AttributeSet attrs, int passwordLength) {
		super(context, attrs);
		mPasswordLength = passwordLength;
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
		setPasswordType(PasswordType.NUMBER);
		setCursorVisible(false);
		setBackground(null);

		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(Color.LTGRAY);
		// Stroke width is one density unit in pixels, for example 3px at density 3.0.
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mListener != null) {
					mListener.onChanged(s.toString());
					// Fires right after onChanged for the same edit. With 6 cells, typing the
					// sixth digit gives onChanged("123456") and then onMaxLength("123456").
					if (s.length() == mPasswordLength) {
						mListener.onMaxLength(s.toString());
					}
				}
			}
		});
	}

	/**
	 * 光标总在最后，输入只能接在后面
	 */
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// The inequality check ends the loop: setSelection(end) calls this method again with end
		// and end, and that call does nothing further.
		int end = length();
		if (selStart != end || selEnd != end) {
			setSelection(end);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Cell width is a float so no rounding error builds up. A 300px view with 6 cells gives
		// 50px cells and dividers at 50, 100, 150, 200 and 250.
		float cell = (float) width / mPasswordLength;
		// The border is inset by half the stroke so the whole stroke lands inside the view bounds.
		float half = mLinePaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, width - half, height - half, mLinePaint);
		for (int i = 1; i < mPasswordLength; i++) {
			canvas.drawLine(cell * i, 0, cell * i, height, mLinePaint);
		}

		String password = getPassWord();
		mTextPaint.setColor(getCurrentTextColor());
		mTextPaint.setTextSize(getTextSize());
		Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
		// Ascent is negative, so subtracting the middle of ascent and descent from height/2 puts
		// the glyph's vertical centre on the view's centre line.
		float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2;
		for (int i = 0; i < password.length(); i++) {
			float cx = cell * i + cell / 2;
			if (mPasswordVisible) {
				canvas.drawText(String.valueOf(password.charAt(i)), cx, baseline, mTextPaint);
			} else {
				// The dot radius is a quarter of the text size, centred in the cell at mid-height.
				canvas.drawCircle(cx, height / 2f, getTextSize() / 4, mTextPaint);
			}
		}
	}

	@Override
	public void clearPassword() {
		setText("");
	}

	@Override
	public String getPassWord() {
		return getText().toString();
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void setPassword(String password) {
		setText(password);
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		switch (passwordType) {
		case NUMBER:
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		case TEXT:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case TEXTVISIBLE:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case TEXTWEB:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		}
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		mPasswordVisible = visible;
		invalidate();
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!mPasswordVisible);
	}
}
