/*
 * Binds each advertiser in the list to a row showing its logo, loaded by BitmapUtils, and its
 * short name. A ViewHolder per row avoids repeated view lookups. The list is kept by reference,
 * not copied, so changes to it appear after notifyDataSetChanged.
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
import com.valritia.wuliuke.domain.ReadPackage;

import java.util.List;

/**
 * 红包活动的赞助企业（6家的格子）：圆形logo和企业简称。
 * 其他家数的格子和列表用同样的条目，见 GridSERedPackageAdapter、GridNTRedPackageAdapter、ListRedPackageAdapter。
 */
public class GridRedPackageAdapter extends BaseAdapter {

	private Context context;
	private List<ReadPackage.InfoEntity.AdvertiserEntity> advertiserList;
	private BitmapUtils bitmapUtils;

	public GridRedPackageAdapter(Context context, List<ReadPackage.InfoEntity.AdvertiserEntity> advertiserList) {
		this.context = context;
		this.advertiserList = advertiserList;
		// One BitmapUtils per adapter, shared by every row it binds.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return advertiserList.size();
	}

	@Override
	public Object getItem(int position) {
		return advertiserList.get(position);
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
			convertView = View.inflate(context, R.layout.item_red_package_company, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// The holder travels with the row through its tag, so a recycled row skips
			// findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReadPackage.InfoEntity.AdvertiserEntity advertiser = advertiserList.get(position);
		// Both logo and name are set on every bind, so a recycled row is overwritten with this
		// position's advertiser.
		bitmapUtils.display(holder.iv_logo, advertiser.getLogo());
		holder.tv_name.setText(advertiser.getShortname());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_logo;
		TextView tv_name;
	}
}
