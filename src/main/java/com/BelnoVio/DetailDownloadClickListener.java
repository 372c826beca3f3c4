/*
 * Starts the manager's download of the down ad at the detail screen's index; index must lie within
 * downAds.
 */
package com.BelnoVio;

import android.view.View;

import com.BelnoVio.model.AdItem;

/**
 * 下载详情界面显示的广告
 */
final class DetailDownloadClickListener implements View.OnClickListener {
	private final MiniDetailActivity activity;
	
	DetailDownloadClickListener(MiniDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.manager.downloadAd((AdItem) activity.manager.downAds.get(activity.index));
	}
}
