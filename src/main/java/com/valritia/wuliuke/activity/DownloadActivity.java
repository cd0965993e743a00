/*
 * Hosts two pages, in-progress and finished downloads, stacked in one FrameLayout and switched by
 * a RadioGroup. showPage leaves edit mode first, shows one page, hides the other and reloads the
 * shown page's data. isLoading records the current page, and the select-all and delete buttons, as
 * well as edit-mode changes, are routed to that page. Edit mode shows in the button label and the
 * delete bar. The in-progress page's receiver is unregistered in onDestroy.
 */
package com.valritia.wuliuke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.page.FinishPage;
import com.valritia.wuliuke.page.LoadingPage;
import com.valritia.wuliuke.ui.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 离线缓存：正在下载和已完成两个标签
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title_bar)
	private TitleBarView title_bar;
	@ViewInject(R.id.rg_title)
	private RadioGroup rg_title;
	@ViewInject(R.id.rb_loading)
	private RadioButton rb_loading;
	@ViewInject(R.id.rb_finish)
	private RadioButton rb_finish;
	// 全部开始
	@ViewInject(R.id.tv_startall)
	private TextView tv_startall;
	// 全部暂停
	@ViewInject(R.id.tv_pauseall)
	private TextView tv_pauseall;
	// 编辑
	@ViewInject(R.id.tv_edit)
	private TextView tv_edit;
	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;
	// 编辑时显示的全选、删除
	@ViewInject(R.id.ll_delete)
	private LinearLayout ll_delete;
	@ViewInject(R.id.tv_selectall)
	private TextView tv_selectall;
	@ViewInject(R.id.tv_delete)
	private TextView tv_delete;
	/**
	 * Both pages are built once and kept; switching changes only their visibility.
	 */
	private LoadingPage loadingPage;
	private FinishPage finishPage;
	// 是否处于编辑状态
	private boolean isEdit = false;
	// 当前显示的是否是正在下载
	private boolean isLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		ViewUtils.inject(this);
		title_bar.setTitleText("离线缓存");
		loadingPage = new LoadingPage(this);
		finishPage = new FinishPage(this);
		fl_content.addView(loadingPage.mRootView);
		fl_content.addView(finishPage.mRootView);
		tv_startall.setOnClickListener(this);
		tv_pauseall.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_selectall.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		rg_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_loading shows the finished page.
				showPage(checkedId == R.id.rb_loading);
			}
		});
		// Sets the initial page directly, because no check change has fired yet.
		showPage(true);
	}

	/**
	 * 切换标签：退出编辑，显示并重新加载所选页面
	 */
	private void showPage(boolean loading) {
		// 先让当前页面退出编辑
		if (isEdit) {
			// This runs while isLoading still names the old page, so it is the old page's adapter
			// that leaves edit mode.
			setEdit(false);
		}
		isLoading = loading;
		loadingPage.mRootView.setVisibility(loading ? View.VISIBLE : View.GONE);
		finishPage.mRootView.setVisibility(loading ? View.GONE : View.VISIBLE);
		// 全部开始、全部暂停只对正在下载有效
		tv_startall.setVisibility(loading ? View.VISIBLE : View.GONE);
		tv_pauseall.setVisibility(loading ? View.VISIBLE : View.GONE);
		rb_loading.setTextColor(getResources().getColor(loading ? R.color.main_color : R.color.text_color));
		rb_finish.setTextColor(getResources().getColor(loading ? R.color.text_color : R.color.main_color));
		// initData runs on every switch, so a page's list is reloaded each time it is shown.
		if (loading) {
			loadingPage.initData();
		} else {
			finishPage.initData();
		}
	}

	/**
	 * 进入或退出编辑状态
	 */
	private void setEdit(boolean edit) {
		isEdit = edit;
		if (isLoading) {
			// Only the current page's adapter is told about the edit state.
			loadingPage.notifyAdapter(edit);
		} else {
			finishPage.notifyAdapter(edit);
		}
		tv_edit.setText(edit ? "取消" : "编辑");
		ll_delete.setVisibility(edit ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_startall:
			loadingPage.startOrPauseAll(true);
			break;
		case R.id.tv_pauseall:
			loadingPage.startOrPauseAll(false);
			break;
		case R.id.tv_edit:
			setEdit(!isEdit);
			break;
		case R.id.tv_selectall:
			if (isLoading) {
				loadingPage.selectAll();
			} else {
				finishPage.selectAll();
			}
			break;
		case R.id.tv_delete:
			if (isLoading) {
				loadingPage.deleteSelected();
			} else {
				finishPage.deleteSelected();
			}
			// Edit mode ends after every delete, whichever page was current.
			setEdit(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// LoadingPage在构造时注册了广播接收者
		loadingPage.unregisterReceiver();
		super.onDestroy();
	}
}
