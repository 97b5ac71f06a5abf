/*
 * Sends one JSON POST and returns the response body as text, blocking the calling thread until the
 * server answers. The body is data.toString() in UTF-8, and the auth header carries headerParam
 * encrypted by PBECoder, with null sent as an empty string. Any failure in encryption or in the
 * request is thrown to the caller.
 */
package com.valtario.common.traffic.util;

import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.PBECoder;
import com.valtario.net.HttpClientFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 广播接收器中同步发送请求（在调用者的线程里执行）
 */
public class UtilToReceiver {

	/**
	 * 以 JSON 提交 data 到 url，请求头 auth 为加密后的 headerParam，返回响应文本
	 */
	public static String sendRequest(String url, String headerParam, JSONObject data) throws Exception {
		HttpPost post = new HttpPost(url.replaceAll(" ", ""));
		post.setHeader("Content-Type", "application/json");
		post.addHeader("auth", PBECoder.encrypt(headerParam == null ? "" : headerParam));
		post.setEntity(new StringEntity(data.toString(), "UTF-8"));
		HttpResponse response = null;
		try {
			response = HttpClientFactory.get().getHttpClient().execute(post);
			return Utils.getStringResponse(response);
		} finally {
			// Runs on success and on failure, reading out any body left so the connection can be
			// released.
			if (response != null && response.getEntity() != null)
				EntityUtils.consume(response.getEntity());
		}
	}
}
