/*
 * The same listener bound to the fourth recommendation, index 3.
 */
package com.BelnoVio;

final class DetailItem3ClickListener extends DetailItem0ClickListener {
	DetailItem3ClickListener(MiniDetailActivity activity) {
		super(activity, 3);
	}
}
