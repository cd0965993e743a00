/*
 * Adds nothing to GridRedPackageAdapter; it passes the context and advertiser list through, so
 * rows bind identically.
 */
package com.valritia.wuliuke.adapter;

import android.content.Context;

import com.valritia.wuliuke.domain.ReadPackage;

import java.util.List;

/**
 * 红包活动的赞助企业（9/10家的格子），条目与 GridRedPackageAdapter 相同。
 */
public class GridNTRedPackageAdapter extends GridRedPackageAdapter {

	public GridNTRedPackageAdapter(Context context, List<ReadPackage.InfoEntity.AdvertiserEntity> advertiserList) {
		super(context, advertiserList);
	}
}
