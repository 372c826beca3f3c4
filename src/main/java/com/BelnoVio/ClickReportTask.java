/*
 * Posts one click report from a worker thread: the detail screen's manager request XML gets
 * ContentId, Action and Type elements inserted before its closing Request tag, is encoded with
 * AdUtils and posted to the report URL; the response is not read.
 */
package com.BelnoVio;

import com.BelnoVio.util.AdUtils;
import com.BelnoVio.util.Config;
import com.BelnoVio.util.HttpClient;
import com.BelnoVio.util.Logger;

/**
 * 上报推荐广告的点击：请求XML中加入广告的Id、动作和类型，加密后发送
 */
final class ClickReportTask implements Runnable {
	private final MiniDetailActivity activity;
	private final String id;
	private final String action;
	private final String type;
	
	ClickReportTask(MiniDetailActivity activity, String id, String action, String type) {
		this.activity = activity;
		this.id = id;
		this.action = action;
		this.type = type;
	}
	
	@Override
	public void run() {
		// String.replace changes every occurrence, and if the tag is absent the XML goes out
		// without the ad fields.
		String postData = activity.manager.requestXml.replace("</Request>",
				"<ContentId>" + id + "</ContentId><Action>" + action + "</Action><Type>" + type + "</Type></Request>");
		Logger.log("report click:" + postData);
		HttpClient.post(activity, Config.reportClickUrl, AdUtils.encodeXmlString(postData));
	}
}
