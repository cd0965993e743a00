/*
 * Shows each URL in imageUrls as a thumbnail, loaded asynchronously through one BitmapUtils that
 * shows the bg drawable while loading.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.valritia.wuliuke.R;

import java.util.ArrayList;

/**
 * 江湖帖子里的图片缩略图（NoScrollGridView），点击由JiangHuPage打开大图。
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> imageUrls;
	private BitmapUtils utils;

	public NoScrollGridAdapter(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		utils = new BitmapUtils(context);
		// Set once here, so every thumbnail, recycled cells included, shows bg until its own
		// bitmap arrives.
		utils.configDefaultLoadingImage(R.drawable.bg);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_nsg_photo, null);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		// Position is the index into imageUrls, the same one getItem returns, so a tap's position
		// picks the matching URL.
		utils.display(iv_image, imageUrls.get(position));
		return convertView;
	}
}
