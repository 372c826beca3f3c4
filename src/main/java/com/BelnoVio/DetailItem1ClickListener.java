/*
 * The same listener bound to the second recommendation, index 1.
 */
package com.BelnoVio;

final class DetailItem1ClickListener extends DetailItem0ClickListener {
	DetailItem1ClickListener(MiniDetailActivity activity) {
		super(activity, 1);
	}
}
