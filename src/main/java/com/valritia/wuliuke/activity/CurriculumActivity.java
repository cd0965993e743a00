/*
 * Loads one course by the "catalogueId" extra and shows it as an expandable list. Two header views
 * hold the course info and the lesson count, and each lesson is a group with no children. The GET
 * reply is parsed into curriculumData, which the header filler, the adapter and the click handler
 * all read. Tapping a lesson checks paid access and login, fetches the like status when logged in,
 * and opens PlayActivity with the lesson and that status.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.CurriculumData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.MyExpandableListView;
import com.valritia.wuliuke.ui.TitleBarView;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情：课程信息和课时列表，点击课时播放
 */
public class CurriculumActivity extends BaseActivity {
	@ViewInject(R.id.title_bar)
	private TitleBarView title_bar;
	@ViewInject(R.id.elv_curriculum)
	private MyExpandableListView elv_curriculum;
	// 课程头部
	private View head;
	// 课程目录条
	private View head2;
	/**
	 * Null until a reply with flag "1" arrives. The adapter is set only after this field is
	 * filled, so adapter methods can read it.
	 */
	private CurriculumData curriculumData;
	/**
	 * Instance used to format lesson durations with stringForTime.
	 */
	private Utils utils = new Utils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curriculum);
		ViewUtils.inject(this);
		title_bar.setTitleText("课程详情");
		head = View.inflate(this, R.layout.activity_curriculum_head, null);
		head2 = View.inflate(this, R.layout.activity_curriculum_head2, null);
		// Headers are added here, before processData calls setAdapter, and sit above the lesson
		// groups.
		elv_curriculum.addHeaderView(head);
		elv_curriculum.addHeaderView(head2);
		// 课时没有子项，点击即播放
		elv_curriculum.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click so the group is not expanded; groupPosition
				// indexes lessons directly.
				getVideoUrl(groupPosition);
				return true;
			}
		});
		getCurriculumData(getIntent().getStringExtra("catalogueId"));
	}

	/**
	 * 获取课程信息和课时列表
	 */
	private void getCurriculumData(String catalogueId) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10);
		// The catalogue id is appended directly to the URL path.
		httpUtils.send(HttpRequest.HttpMethod.GET, GlobalConstants.CURRICULUM_URL + catalogueId,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(CurriculumActivity.this, "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void processData(String result) {
		try {
			String flag = new JSONObject(result).getString("flag");
			// Any other flag shows a toast and leaves the list without an adapter.
			if ("1".equals(flag)) {
				curriculumData = new Gson().fromJson(result, CurriculumData.class);
				setHeadData(curriculumData.info.courseinfo);
				elv_curriculum.setAdapter(new LessonAdapter());
			} else {
				Toast.makeText(this, "获取课程失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示课程信息
	 */
	private void setHeadData(CurriculumData.Courseinfo courseinfo) {
		ImageView iv_image = (ImageView) head.findViewById(R.id.iv_image);
		TextView tv_name = (TextView) head.findViewById(R.id.tv_name);
		TextView tv_fee = (TextView) head.findViewById(R.id.tv_fee);
		TextView tv_teacher = (TextView) head.findViewById(R.id.tv_teacher);
		TextView tv_content = (TextView) head.findViewById(R.id.tv_content);
		TextView tv_total = (TextView) head2.findViewById(R.id.tv_total);
		// An empty face URL skips the image request, and the layout's image stays.
		if (!TextUtils.isEmpty(courseinfo.face)) {
			new BitmapUtils(this).display(iv_image, courseinfo.face);
		}
		tv_name.setText(courseinfo.name);
		// For example, period 12, type "fee" and fee 99 give "课时：12    收费：99元"; any other type
		// shows "免费".
		tv_fee.setText("课时：" + courseinfo.period + "    "
				+ ("fee".equals(courseinfo.type) ? "收费：" + courseinfo.fee + "元" : "免费"));
		// Teacher names are joined with "、", so [A, B] gives "讲师：A、B". With no teachers the
		// layout's text is kept.
		if (courseinfo.teachers != null && courseinfo.teachers.size() > 0) {
			StringBuilder teachers = new StringBuilder("讲师：");
			for (int i = 0; i < courseinfo.teachers.size(); i++) {
				if (i > 0) {
					teachers.append("、");
				}
				teachers.append(courseinfo.teachers.get(i).teacher);
			}
			tv_teacher.setText(teachers.toString());
		}
		tv_content.setText(courseinfo.introduction);
		// The count comes from the size of the lessons list, not from courseinfo.period.
		tv_total.setText("共" + curriculumData.info.lessons.size() + "课时");
	}

	/**
	 * 先获取点赞状态，再进入播放界面
	 */
	private void getVideoUrl(final int groupPosition) {
		final CurriculumData.Lessons lessons = curriculumData.info.lessons.get(groupPosition);
		// 收费课程里非免费的课时要先购买；应用里没有支付，按未购买处理
		if ("fee".equals(curriculumData.info.courseinfo.type) && "0".equals(lessons.isFree)) {
			Toast.makeText(this, "该课程为收费课程，购买后才能观看", Toast.LENGTH_SHORT).show();
			return;
		}
		// 未登录时没有点赞状态，直接播放
		if (TextUtils.isEmpty(MainActivity.token)) {
			startPlay(lessons, false);
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				GlobalConstants.PRAISESTATE_URL + lessons.id + "/uid/" + MainActivity.userId + "/token/"
						+ MainActivity.token, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if ("1".equals(jsonObject.getString("flag"))) {
								String praise_status = jsonObject.getJSONObject("info").getString("praise_status");
								// praise_status is parsed as an integer, and any value above 0
								// counts as liked.
								startPlay(lessons, Integer.parseInt(praise_status) > 0);
							} else {
								Toast.makeText(CurriculumActivity.this, "获取视频失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(CurriculumActivity.this, "获取视频失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void startPlay(CurriculumData.Lessons lessons, boolean isPraise) {
		Intent intent = new Intent(this, PlayActivity.class);
		// Passing the lesson object as an extra requires its class to be Serializable or
		// Parcelable for this putExtra overload.
		intent.putExtra("lessons", lessons);
		intent.putExtra("isPraise", isPraise);// 是否赞了
		startActivity(intent);
	}

	/**
	 * 课时列表，每个课时是一个没有子项的组
	 */
	class LessonAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			// One group per lesson. getChildrenCount returns 0, so no group has anything to
			// expand.
			return curriculumData.info.lessons.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return curriculumData.info.lessons.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CurriculumActivity.this, R.layout.activity_curriculum_item, null);
			}
			CurriculumData.Lessons lessons = curriculumData.info.lessons.get(groupPosition);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_alltime = (TextView) convertView.findViewById(R.id.tv_alltime);
			// Lessons are numbered from 1, so position 0 shows "1. " plus the title.
			tv_title.setText((groupPosition + 1) + ". " + lessons.title);
			// mediaTime以秒为单位
			if (!TextUtils.isEmpty(lessons.mediaTime)) {
				// Seconds times 1000 gives milliseconds for stringForTime, so "90" is passed as
				// 90000.
				tv_alltime.setText(utils.stringForTime(Integer.parseInt(lessons.mediaTime) * 1000));
			} else {
				tv_alltime.setText("");
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return null;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
