/*
 * The same listener bound to the third recommendation, index 2.
 */
package com.BelnoVio;

final class DetailItem2ClickListener extends DetailItem0ClickListener {
	DetailItem2ClickListener(MiniDetailActivity activity) {
		super(activity, 2);
	}
}
