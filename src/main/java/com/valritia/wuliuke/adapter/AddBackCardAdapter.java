/*
 * Feeds a list exactly one fixed row whose text is the add-card label, for when no card is bound
 * yet.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.wuliuke.R;

/**
 * 还没有绑定银行卡时，列表里只有一行“添加银行卡”，点击由DrawMoneyActivity打开添加页面。
 */
public class AddBackCardAdapter extends BaseAdapter {

	private static final String ADD_CARD = "添加银行卡";
	private Context context;

	public AddBackCardAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// One row at every call, so any position maps to the same label in getItem.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return ADD_CARD;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is kept as it is; only its text is set again below.
			convertView = View.inflate(context, R.layout.item_add_back_card, null);
		}
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		tv_content.setText(ADD_CARD);
		return convertView;
	}
}
