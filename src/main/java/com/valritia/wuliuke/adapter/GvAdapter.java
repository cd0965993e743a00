/*
 * Shows each hot-word entry in serachData.info as a tag. The tag's background comes from the
 * entry's bgcolor string, and falls back to main_color when that string is empty or null.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.domain.SerachData;

/**
 * 热门搜索的标签：每个标签显示热词，底色为服务器给的 bgcolor（#RRGGBB）。
 */
public class GvAdapter extends BaseAdapter {

	private Context context;
	private SerachData serachData;

	public GvAdapter(Context context, SerachData serachData) {
		this.context = context;
		this.serachData = serachData;
	}

	@Override
	public int getCount() {
		// serachData.info is read on every call, so the count follows the object that was passed
		// in.
		return serachData.info.size();
	}

	@Override
	public Object getItem(int position) {
		return serachData.info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_tag;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_hot_word, null);
		}
		tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		SerachData.Serach serach = serachData.info.get(position);
		tv_tag.setText(serach.title);
		// 没有给颜色的标签用主题色
		int color = TextUtils.isEmpty(serach.bgcolor) ? context.getResources().getColor(R.color.main_color)
				: Color.parseColor(serach.bgcolor);
		// Color.parseColor accepts strings like "#FF5722". A string it cannot parse throws
		// IllegalArgumentException, and the row is not bound.
		tv_tag.setBackgroundColor(color);
		return convertView;
	}
}
