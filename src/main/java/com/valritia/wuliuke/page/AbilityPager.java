/*
 * Shows the overall ability level and an arc on the pager's first page, and opens a points dialog
 * when the arc is tapped. The constructor receives AbilityPage's abilityData, and AbilityPage sets
 * isCache before the pager calls initData. initData chooses the level text and the arc fill.
 * onClick uses that same fill to choose between the no-points dialog and the points dialog.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.AbilityData;
import com.valritia.wuliuke.ui.HomeArc;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AbilityPager extends BasePage implements View.OnClickListener {
	@ViewInject(R.id.arc)
	private LinearLayout arc;
	@ViewInject(R.id.tv_page)
	private TextView tv_page;//阶段					
	@ViewInject(R.id.tv_arc)
	private TextView tv_arc;
	private View view;	
	/**
	 * Arc fill in percent. It stays 0 when logged out, when there is no data, or while cached data
	 * is shown, and a value of 0 also selects the no-points dialog.
	 */
	private int arcInt = 0;
	public boolean isCache = true;
	AlertDialog dialog = null;
	private AbilityData abilityData;

	public AbilityPager(Activity activity, AbilityData abilityData) {
		super(activity);
		this.abilityData = abilityData;
	}

	@Override
	public View initView() {
		view = View.inflate(mActivity, R.layout.ability_arc, null);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {

		if (MainActivity.token == null) {
			// 没登录
			tv_page.setText("暂未登录");
			arcInt = 0;
		} else {// 登录了能力值区域
			// With no data, the level text keeps the layout's value and the arc is drawn empty.
			if (abilityData == null) {

			} else if (abilityData.info.synthesize != null) {// 以我的能力值计算 的有数据
				tv_page.setText("Lev." + abilityData.info.synthesize.level);

				if (!isCache) {
					// level_percent is a fraction string; for example "0.375" becomes 37.5 and is
					// truncated to 37. A non-numeric string throws NumberFormatException.
					arcInt = (int) (Float
							.parseFloat(abilityData.info.synthesize.level_percent) * 100);
				}
			}
		}
		// The arc is built from arcInt after the branches above, so the logged-out and no-data
		// cases draw it with 0.
		arc.addView(new HomeArc(mActivity, arcInt, 200, 15));
		arc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arc:
			if (MainActivity.token == null) {
				// 未登录不显示对话框
			} else {
				// A zero fill, which includes the cached case, shows the no-points dialog; any
				// other value shows the points dialog.
				if (arcInt == 0) {
					showDialog(0);
				} else {
					showDialog(1);
				}
			}
			break;
		default:
			break;

		}
	}

	/**
	 * 各种dialog展示
	 * 
	 * @param type
	 *            显示的对话类型为 0：没有能力值
	 * 
	 *            1：当前分数与下一级的分数差
	 */

	private void showDialog(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = null;
		switch (type) {
		case 0:// 能力值对话
			view = View.inflate(mActivity, R.layout.ability_dialog, null);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			TextView bt_cancel = (TextView) view
					.findViewById(R.id.bt_cancel);

			tv_content.setText("还没有能力值积分哦,快去继续努力吧!");
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case 1:// 等级升级对话框
			view = View.inflate(mActivity, R.layout.lev_dialog, null);
			TextView tv_lev = (TextView) view.findViewById(R.id.tv_lev);
			TextView tv_differ = (TextView) view.findViewById(R.id.tv_differ);

			Button bt_cancel1 = (Button) view.findViewById(R.id.bt_cancel);

			// 根据信息写dialog内容
			if (abilityData != null && abilityData.info.synthesize != null) {
				tv_lev.setText(Integer
						.parseInt(abilityData.info.synthesize.points)
						+ "分");
				// The remaining points are nextpoints minus points; for example 120 and 85 give
				// "35分". Both must be integer strings, or parseInt throws.
				tv_differ
						.setText((Integer.parseInt(abilityData.info.synthesize.nextpoints) - Integer
								.parseInt(abilityData.info.synthesize.points))
								+ "分");
			}

			bt_cancel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			break;

		}
		// The field is assigned before show, so the button listeners created above can dismiss it.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();

	}

}
