/*
 * On a worker, loads the recommendations, then sends message 0 to the detail handler so the
 * gallery is set up on its thread.
 */
package com.BelnoVio;

/**
 * 请求推荐广告和截图，完成后通知详情界面的handler
 */
final class NetworkLoadTask implements Runnable {
	private final MiniDetailActivity activity;
	
	NetworkLoadTask(MiniDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		MiniDetailActivity.requestRecommendations(activity);
		activity.handler.sendEmptyMessage(0);
	}
}
