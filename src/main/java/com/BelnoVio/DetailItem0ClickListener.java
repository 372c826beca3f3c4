/*
 * Opens the recommendation at a fixed index with action "click"; the one-argument constructor uses
 * 0, and recommendations must hold more items than that index when clicked.
 */
package com.BelnoVio;

import android.view.View;

import com.BelnoVio.model.AdItem;

/**
 * 点击第1个推荐广告；DetailItem1~3ClickListener对应第2~4个
 */
class DetailItem0ClickListener implements View.OnClickListener {
	private final MiniDetailActivity activity;
	private final int item;
	
	DetailItem0ClickListener(MiniDetailActivity activity) {
		this(activity, 0);
	}
	
	DetailItem0ClickListener(MiniDetailActivity activity, int item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onClick(View view) {
		MiniDetailActivity.openRecommendation(activity, (AdItem) activity.recommendations.get(item), "click");
	}
}
