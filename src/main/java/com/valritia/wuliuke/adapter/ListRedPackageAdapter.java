/*
 * A pass-through subclass of GridRedPackageAdapter, so its rows are built and bound the same way.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;

import com.valritia.wuliuke.domain.ReadPackage;

import java.util.List;

/**
 * 红包活动的赞助企业（4/5家的列表），条目与 GridRedPackageAdapter 相同。
 */
public class ListRedPackageAdapter extends GridRedPackageAdapter {

	public ListRedPackageAdapter(Context context, List<ReadPackage.InfoEntity.AdvertiserEntity> advertiserList) {
		super(context, advertiserList);
	}
}
