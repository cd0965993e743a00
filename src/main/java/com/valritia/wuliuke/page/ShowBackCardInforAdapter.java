/*
 * Feeds a list of bank cards to a list view, one row per entry, showing the bank name and a masked
 * card number. Rows are reused through the ViewHolder stored in each view's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.valritia.wuliuke.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.domain.PersonalBackInfo;

import java.util.List;

public class ShowBackCardInforAdapter extends BaseAdapter {

	private Context context;
	private List<PersonalBackInfo.InfoEntity> list;

	public ShowBackCardInforAdapter(Context context, List<PersonalBackInfo.InfoEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (null == convertView) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_myshowbackcard_listitem, null);
			viewholder.personal_my_BackCardNameText = (TextView) convertView
					.findViewById(R.id.personal_my_BackCardNameText);
			viewholder.personal_my_BackCardNumText = (TextView)convertView.findViewById(R.id.personal_my_BackCardNumText);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		String cardNo=list.get(position).getCardno();
		// The mask keeps the first four and the last four characters around eleven asterisks: a
		// 16-character number abcd…wxyz becomes "abcd***********wxyz". A number shorter than four
		// characters throws StringIndexOutOfBoundsException.
		String start=cardNo.substring(0, 4);
		String end=cardNo.substring(cardNo.length()-4, cardNo.length());
		viewholder.personal_my_BackCardNumText.setText(start+"***********"+end);
		viewholder.personal_my_BackCardNameText.setText(list.get(position).getBankname());
		return convertView;
	}

	/**
	 * Caches the row's two TextViews so a reused row skips the view lookups.
	 */
	class ViewHolder {
		TextView personal_my_BackCardNumText;
		TextView personal_my_BackCardNameText;
	}
}
