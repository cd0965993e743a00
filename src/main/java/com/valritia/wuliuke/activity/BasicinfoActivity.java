/*
 * Collects a nickname, one job position and any number of study categories, then submits them.
 * onCreate requests the position list and the category list. Each reply with flag "1" is parsed
 * with Gson into clickable tags added to a TextWallLayout, and tag clicks update position and
 * studyIds. Submitting runs local checks, then a nickname-uniqueness request. Only when that
 * returns flag "1" is the profile posted. On success the nickname and position go to preferences
 * and MainActivity replaces this screen.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.OccupationData;
import com.valritia.wuliuke.domain.StudyClassifyData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.TextWallLayout;
import com.valritia.wuliuke.utils.PrefUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善基本信息：昵称、岗位、我想学，提交后进入主页
 */
public class BasicinfoActivity extends BaseActivity implements View.OnClickListener {
	// 昵称
	@ViewInject(R.id.et_name)
	private EditText et_name;
	// 岗位标签
	@ViewInject(R.id.twl_position)
	private TextWallLayout twl_position;
	// 我想学
	@ViewInject(R.id.twl_study)
	private TextWallLayout twl_study;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;
	/**
	 * The trimmed nickname is captured at submit time, and both checkNickname and submitUserInfo
	 * read it.
	 */
	private String nickname;
	// 选中的岗位名称
	private String position;
	// 选中的我想学分类id
	private List<String> studyIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basicinfo);
		ViewUtils.inject(this);
		tv_submit.setOnClickListener(this);
		// The two requests run independently, so either list may arrive first, or not at all.
		getOccupationData();
		getStudyClassifyData();
	}

	/**
	 * 获取岗位标签
	 */
	private void getOccupationData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_OCCUPATION_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// A flag other than "1" leaves the wall empty and shows no message.
					if ("1".equals(new JSONObject(responseInfo.result).getString("flag"))) {
						OccupationData occupationData = new Gson().fromJson(responseInfo.result, OccupationData.class);
						for (OccupationData.Info info : occupationData.info) {
							// The label text itself becomes position when tapped; no id is kept
							// for positions.
							final TextView tv = newTag(twl_position, info.station_name);
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 岗位只能选一个
									for (int i = 0; i < twl_position.getChildCount(); i++) {
										((TextView) twl_position.getChildAt(i)).setTextColor(Color.BLACK);
									}
									// Resetting every child to black first keeps at most one tag
									// highlighted, so position holds the label of the last tag
									// tapped.
									tv.setTextColor(getResources().getColor(R.color.main_color));
									position = tv.getText().toString();
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(BasicinfoActivity.this, "获取岗位信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取我想学的分类
	 */
	private void getStudyClassifyData() {
		// A plain GET with no uid or token, so this list loads regardless of login.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, GlobalConstants.STUDYCLASSIFY_URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if ("1".equals(new JSONObject(responseInfo.result).getString("flag"))) {
						StudyClassifyData classifyData = new Gson().fromJson(responseInfo.result, StudyClassifyData.class);
						for (final StudyClassifyData.StudyClassify classify : classifyData.info) {
							final TextView tv = newTag(twl_study, classify.name);
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 可多选，再点一次取消
									if (studyIds.remove(classify.id)) {
										tv.setTextColor(Color.BLACK);
									} else {
										studyIds.add(classify.id);
										tv.setTextColor(getResources().getColor(R.color.main_color));
									}
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(BasicinfoActivity.this, "获取分类信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 在标签墙里加一个标签
	 */
	private TextView newTag(TextWallLayout twl_content, String text) {
		// Builds a wrap-content tag with 16dp text and 7dp/4dp padding converted to pixels. It
		// adds the tag to the given wall and returns it so the caller can attach a click handler.
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.grid_item_bg_normal);
		int padding_lr = Utils.dip2px(7, this);
		int padding_tb = Utils.dip2px(4, this);
		tv.setPadding(padding_lr, padding_tb, padding_lr, padding_tb);
		tv.setClickable(true);
		twl_content.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			Utils.closeKeyboard(this);
			nickname = et_name.getText().toString().trim();
			// The nickname is checked before the position. Study categories are optional, and an
			// empty selection submits an empty personaltag.
			if (nickname.length() == 0) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				et_name.requestFocus();
			} else if (position == null) {
				Toast.makeText(this, "请选择岗位", Toast.LENGTH_SHORT).show();
			} else {
				// The uniqueness check runs first; submitUserInfo is reached only from its flag
				// "1" branch.
				checkNickname();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证昵称是否有相同，没有则提交
	 */
	private void checkNickname() {
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10);
		RequestParams params = new RequestParams();
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.CHECKNICKNAME_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Flag "1" means the nickname is accepted. Otherwise the server's info text is
					// shown and focus returns to the name field.
					if ("1".equals(jsonObject.getString("flag"))) {
						submitUserInfo();
					} else {
						Toast.makeText(BasicinfoActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
						et_name.requestFocus();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(BasicinfoActivity.this, "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 提交用户基本信息，成功后进入主页
	 */
	private void submitUserInfo() {
		// Joins the selected ids with commas and no leading comma, so [3, 7, 12] becomes "3,7,12".
		StringBuilder personaltag = new StringBuilder();
		for (String id : studyIds) {
			if (personaltag.length() > 0) {
				personaltag.append(",");
			}
			personaltag.append(id);
		}
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10);
		RequestParams params = new RequestParams();
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("position", position);
		params.addBodyParameter("personaltag", personaltag.toString());
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.SUBMITUSERINFO_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if ("1".equals(jsonObject.getString("flag"))) {
						// Stored under the keys "nickname" and "position" before MainActivity
						// starts.
						PrefUtils.putString(BasicinfoActivity.this, "nickname", nickname);
						PrefUtils.putString(BasicinfoActivity.this, "position", position);
						startActivity(new Intent(BasicinfoActivity.this, MainActivity.class));
						// finish removes this screen, so Back from the main screen does not return
						// to it.
						finish();
					} else {
						Toast.makeText(BasicinfoActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(BasicinfoActivity.this, "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
