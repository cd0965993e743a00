/*
 * Builds one exam-question screen. It shows the question text and number, and turns each answer
 * into a radio button with a lettered icon. The chosen answer's hash goes into a map shared across
 * questions, keyed by question position. A choice made by tap or through setSelectButton writes
 * that map and calls setSubmit on the hosting QuestionsActivity.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.activity.QuestionsActivity;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.QuestMode;
import com.valritia.wuliuke.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 考试题界面 */
public class Questionspage extends BasePage {
	private List<QuestMode.Exam> exams;
	private List<QuestMode.Answer> answers;
	private TextView tv_number;
	private TextView tv_content;
	private RadioGroup radioGroup1;
	/**
	 * Shared with the caller and maps question position to chosen answer hash. Each new choice for
	 * the same position overwrites the earlier entry.
	 */
	private Map<Integer, String> listMap;
	private String hash;
	private int position;
	private View view;
	/**
	 * Option i uses icon i, so only the first four answers have an icon.
	 */
	private int[] optionIcons = { R.drawable.select_a_quest,
			R.drawable.select_b_quest, R.drawable.select_c_quest,
			R.drawable.select_d_quest };
	/**
	 * Buttons are kept in answer order, so index i matches answers.get(i) when a saved choice is
	 * restored.
	 */
	private List<RadioButton> radioList;
	public Questionspage(int position, List<QuestMode.Exam> exams,
			List<QuestMode.Answer> answers, String lessonId,
			Map<Integer, String> listMap, Activity context) {
		super(context);
		this.position = position;
		this.exams = exams;
		this.answers = answers;
		this.listMap = listMap;
		// Runs inside the constructor, so view must already have been inflated by initView before
		// this call, or the lookups in initData fail.
		initData();
	}

	@Override
	public View initView() {
		view = View.inflate(mActivity, R.layout.activity_viewpager, null);
		return view;
	}

	@Override
	public void initData() {
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		radioList = new ArrayList<RadioButton>();
		// One button per answer, added to the group in list order. The checked listener relies on
		// child i being answer i.
		for (int i = 0; i < answers.size(); i++) {
			RadioButton tempButton = (RadioButton) View.inflate(mActivity,
					R.layout.question_item,
					null);
			tempButton.setText(answers.get(i).content);
			tempButton.setTextSize(16);
			tempButton.setTextColor(Color.parseColor("#666666"));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			tempButton.setLayoutParams(params);
			tempButton.setPadding(Utils.dip2px(20, mActivity),
					Utils.dip2px(15, mActivity), Utils.dip2px(10, mActivity),
					Utils.dip2px(15, mActivity));
			// 选项图标显示在文字左侧
			Drawable drawable = mActivity.getResources().getDrawable(
					optionIcons[i]);
			// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
			// drawable's own minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tempButton.setCompoundDrawables(drawable, null, null,
					null);
			radioGroup1.addView(tempButton);
			radioList.add(tempButton);
		}
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				// The checked id is compared with each child's id to find the answer index. A
				// check id of -1, sent when the group is cleared, matches no button and records
				// nothing.
				for (int i = 0; i < answers.size(); i++) {
					RadioButton button = (RadioButton) group.getChildAt(i);
					int buttonId = button.getId();
					if (checkId == buttonId) {
						hash = answers.get(i).hash;
						listMap.put(position, hash);
						// The host must be a QuestionsActivity, or this cast throws
						// ClassCastException.
						QuestionsActivity activity = (QuestionsActivity) mActivity;
						activity.setSubmit();
						break;
					}
				}
			}
		});
		tv_content.setText(exams.get(position).content);
		// Integer addition runs before concatenation, so position 0 shows "1,".
		tv_number.setText(position + 1 + ",");
	}
	/**
	 * Restores a saved choice by its hash. If nothing matches, including a null flag, the group
	 * stays as it is. Checking fires the listener above, which writes listMap again and calls
	 * setSubmit.
	 */
	public void setSelectButton(String strFlag){
		
		int flag = -1;
		for (int i = 0; i < answers.size(); i++) {
			if (answers.get(i).hash.equals(strFlag)) {
				flag = i;
				break;
			}
		}
		if (flag!=-1) {
			radioGroup1.check(radioList.get(flag).getId());
		}
	}
	// 定义接口
	public interface SetSubmitListener {
		void setSubmit();
	}

}
