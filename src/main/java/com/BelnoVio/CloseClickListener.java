/*
 * Click listener that finishes the activity it was built with.
 */
package com.BelnoVio;

import android.app.Activity;
import android.view.View;

/**
 * 关闭界面
 */
final class CloseClickListener implements View.OnClickListener {
	private final Activity activity;
	
	CloseClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
