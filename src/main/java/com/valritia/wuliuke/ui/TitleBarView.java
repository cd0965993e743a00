/*
 * Builds a 48 dp title bar in code: a coloured RelativeLayout with a back arrow on the left, a
 * centred single-line title, an optional button just right of the title and an optional image at
 * the right edge. Both optional views start GONE, and callers fetch them through the getters to
 * set images, listeners and visibility. The back arrow is a drawn path, not a resource, and by
 * default finishes the hosting Activity.
 */
package com.valritia.wuliuke.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.wuliuke.R;

/**
 * 标题栏：左边返回键（默认关闭所在的Activity），中间标题，右边可显示的图片和按钮。
 * getShowTileButton 紧挨标题右侧，getShowTileImage 在最右边，两者默认隐藏。
 */
public class TitleBarView extends FrameLayout {

	private RelativeLayout rl_toolbar;
	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_title_button;
	private ImageView iv_title_image;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rl_toolbar = new RelativeLayout(context);
		rl_toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
		// The bar is always 48 dp tall; only its width follows the parent.
		addView(rl_toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

		// 返回箭头：在24x24的格子里画一个折线
		Path path = new Path();
		path.moveTo(15, 4);
		path.lineTo(7, 12);
		path.lineTo(15, 20);
		// PathShape scales the 24x24 path space to the drawable's bounds, which the intrinsic size
		// below sets to 24 dp, so the stroke width of 2 is scaled along with the path.
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24, 24));
		arrow.getPaint().setColor(Color.WHITE);
		arrow.getPaint().setStyle(Paint.Style.STROKE);
		arrow.getPaint().setStrokeWidth(2);
		arrow.getPaint().setAntiAlias(true);
		arrow.setIntrinsicWidth(dp(24));
		arrow.setIntrinsicHeight(dp(24));
		iv_back = new ImageView(context);
		iv_back.setImageDrawable(arrow);
		// 12 dp of padding on each side of the 24 dp icon gives a 48 dp touch target, the same as
		// the bar height.
		iv_back.setPadding(dp(12), dp(12), dp(12), dp(12));
		// 大多数页面不设置返回监听，默认关闭所在的Activity
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the view was created with a context that is not an Activity, the default
				// click does nothing; callers can replace the listener through getBackImage.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_toolbar.addView(iv_back, backParams);

		tv_title = new TextView(context);
		// The generated id is needed because the title button places itself with RIGHT_OF this id.
		tv_title.setId(View.generateViewId());
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setSingleLine(true);
		tv_title.setGravity(Gravity.CENTER);
		// Capping the title at 220 dp leaves room for the button beside it; a longer title is cut
		// to one line.
		tv_title.setMaxWidth(dp(220));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl_toolbar.addView(tv_title, titleParams);

		iv_title_button = new ImageView(context);
		iv_title_button.setVisibility(View.GONE);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.RIGHT_OF, tv_title.getId());
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonParams.leftMargin = dp(6);
		rl_toolbar.addView(iv_title_button, buttonParams);

		iv_title_image = new ImageView(context);
		iv_title_image.setVisibility(View.GONE);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.rightMargin = dp(12);
		rl_toolbar.addView(iv_title_image, imageParams);
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 1.75 is 10.5, plus
	 * 0.5 gives 11.
	 */
	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitleText(String title) {
		tv_title.setText(title);
	}

	public View getTitleTextView() {
		return tv_title;
	}

	public View getBackImage() {
		return iv_back;
	}

	/**
	 * 标题右侧的按钮（例如展开完整标题）
	 */
	public View getShowTileButton() {
		return iv_title_button;
	}

	/**
	 * 标题栏最右边的图片（例如分享）
	 */
	public View getShowTileImage() {
		return iv_title_image;
	}

	public View getToolBarLayout() {
		return rl_toolbar;
	}
}
