/*
 * Shows each HistoryShowBean as a row with its drawable and keyword, held in a ViewHolder per row.
 * refresh points the adapter at a newly queried list and redraws it.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.domain.HistoryShowBean;

import java.util.List;

/**
 * 搜索历史：图标和关键字（tv_content，点击时SearchActivity从这里读关键字）。
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private List<HistoryShowBean> list;
	private Context context;

	public SearchHistoryAdapter(List<HistoryShowBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * 换成重新查询的历史并刷新列表
	 */
	public void refresh(List<HistoryShowBean> list) {
		// Replaces the reference rather than appending, so the caller's new list becomes the only
		// data source.
		this.list = list;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_search_history, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon and keyword come from the same list position; a null drawable leaves the icon
		// empty.
		holder.iv_icon.setImageDrawable(list.get(position).getImage());
		holder.tv_content.setText(list.get(position).getKeyword());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_content;
	}
}
