/*
 * Lists course results from an ArrayList of Catalogue entries, each row with a cover image, name
 * and teacher line held in a ViewHolder. notifyData swaps in a whole new list and redraws, which
 * is how new search results replace old ones.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.domain.CatalogueData;

import java.util.ArrayList;

/**
 * 课程搜索结果：与学习页的课程列表同样的条目（图片、课程名、主讲人）。
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CatalogueData.Catalogue> mList;
	private BitmapUtils utils;

	public SearchAdapter(Context context, ArrayList<CatalogueData.Catalogue> mList) {
		this.context = context;
		this.mList = mList;
		utils = new BitmapUtils(context);
		utils.configDefaultLoadingImage(R.drawable.bg);
	}

	/**
	 * 换成新的结果并刷新列表
	 */
	public void notifyData(ArrayList<CatalogueData.Catalogue> mList) {
		// The list is replaced, not merged; the old list object is left untouched.
		this.mList = mList;
		// Needed so the ListView calls getCount and getView again; without it the old rows would
		// stay on screen.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
			convertView = View.inflate(context, R.layout.item_detail, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
			holder.iv_grid = (ImageView) convertView.findViewById(R.id.iv_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CatalogueData.Catalogue catalogue = mList.get(position);
		holder.tv_name.setText(catalogue.name);
		// The teacher gets a fixed prefix, e.g. teacher "A" is shown as "主讲人：A".
		holder.tv_teacher.setText("主讲人：" + catalogue.teacher);
		// Every bind sets the image, so a recycled row is switched to this course's cover, with bg
		// shown until it loads.
		utils.display(holder.iv_grid, catalogue.face);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_teacher;
		ImageView iv_grid;
	}
}
