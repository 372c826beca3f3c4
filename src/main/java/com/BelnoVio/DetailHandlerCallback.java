/*
 * Runs setupGallery on the handler's thread for any message, whatever its what, and returns true
 * so the Handler's own handleMessage is skipped.
 */
package com.BelnoVio;

import android.os.Handler;
import android.os.Message;

/**
 * 推荐广告加载完成后在主线程设置画廊和推荐
 */
final class DetailHandlerCallback implements Handler.Callback {
	private final MiniDetailActivity activity;
	
	DetailHandlerCallback(MiniDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		activity.setupGallery();
		return true;
	}
}
