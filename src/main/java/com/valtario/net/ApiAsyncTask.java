/*
 * Runs one HTTP request off the main thread and reports the outcome to an ApiRequestListener on
 * the main thread. The constructor stores the request description and reads a shared preferences
 * file. doInBackground joins the stored server address with the path and builds a GET, POST, PUT
 * or multipart request from the method name. It adds an optional encrypted header and returns the
 * response body, an empty string or an Integer code. onPostExecute turns error bodies and Integer
 * codes into onError calls with localized messages and passes anything else to onSuccess.
 */
package com.valtario.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.valtario.common.bean.ErrorMsg;
import com.valtario.common.bean.StatusModel;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.PBECoder;
import com.valtario.easysales.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class ApiAsyncTask extends AsyncTask<Void, Void, Object> {
	/**
	 * Both callbacks are invoked from onPostExecute. An exception thrown by onSuccess is caught
	 * there and only printed, never turned into an onError call.
	 */
	public interface ApiRequestListener {
		public void onError(String action, int code, String msg);

		public void onSuccess(String action, Object result) throws JSONException, Exception;
	}

	/**
	 * Any result text containing this substring is treated as a server error body, both in
	 * doInBackground for statuses of 400 and up and in onPostExecute.
	 */
	public static final String ERROR_MSG = "errorMsg";
	private Context mContext;
	private String mReuqestAction;
	private ApiRequestListener mApiListener;
	private String mHeaderKey;
	private String mUrl;
	private Object mObj;
	private String httpMethod;
	private SharedPreferences sp;
	private HttpClient mClient;

	/**
	 * The Context must be non-null here because preferences are read at construction, and url must
	 * be non-null because contains is called on it. The path stored here is later appended to the
	 * saved server address.
	 */
	public ApiAsyncTask(Context mContext, String reuqest,
			ApiRequestListener apiListener, String headerKey, String url,Object obj,String method) {
		this.mContext = mContext;
		this.mReuqestAction = reuqest;
		this.mApiListener = apiListener;
		this.mHeaderKey = headerKey;
		// This one preferences file supplies both the server address and the header value read in
		// doInBackground.
		sp = mContext.getApplicationContext().getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
		mClient = HttpClientFactory.get().getHttpClient();
		this.mUrl = url;
		this.mObj = obj;
		this.httpMethod = method;
		// Strips an explicit port 80 from the path, so "/api:80/list" becomes "/api/list".
		if (this.mUrl.contains(":80/")) {
			this.mUrl = this.mUrl.replace(":80/", "/");
		}else{
			this.mUrl = url;
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Returns code 590 without trying to connect. onPostExecute maps 590 to the network_error
		// message.
		if (!Utils.isNetworkAvailable(mContext)) {
			return Integer.valueOf(590);
		}
		String serverUrl = sp.getString("address", MarketAPI.API_BASE_URL);
		String url = (serverUrl + mUrl).replaceAll(" ", "");
		HttpUriRequest request = null;
		HttpResponse response = null;
		try {
			// Method names match exactly and case-sensitively. FILE and ATTACH both send a
			// multipart POST: images are sent as image/jpeg, and attachments use a type from
			// Utils.getMIMEType.
			if("GET".equals(httpMethod)){
				request = new HttpGet(url);
			}else if("POST".equals(httpMethod)){
				StringEntity entity = null;
				try {
					// A null body object leaves the entity null, so the POST goes out without a
					// body. An encoding failure is only printed and has the same effect.
					if (mObj != null)
						entity = new StringEntity(mObj.toString(), "UTF-8");
				} catch (UnsupportedEncodingException emex) {
					emex.printStackTrace();
				}
				request = new HttpPost(url);
				request.setHeader("Content-Type", "application/json");
				((HttpPost)request).setEntity(entity);
			}else if("PUT".equals(httpMethod)){
				request = new HttpPut(url);
			}else if("FILE".equals(httpMethod)){
				request = new HttpPost(url);
				((HttpPost)request).setEntity(ApiRequestFactory.getImageInputStream(mObj));
			}else if("ATTACH".equals(httpMethod)){
				request = new HttpPost(url);
				((HttpPost)request).setEntity(ApiRequestFactory.getFileInputStream(mObj));
			}

			// The header is added only when a header name was given. Its value is the stored
			// "headparam" preference passed through PBECoder.encrypt, with an empty string used
			// when nothing is stored.
			if (!TextUtils.isEmpty(mHeaderKey)) {
				String headParam = PBECoder.encrypt(sp.getString("headparam", ""));
				request.addHeader(mHeaderKey, headParam);
			}
		
			response = mClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			Log.i("requestUrl",url+"--"+status);
			
			// PUT responses and 204 replies are never read and both resolve to an empty string,
			// which onPostExecute hands to onSuccess.
			if("PUT".equals(httpMethod)){
				return "";
			}else if(status==204){
				return "";
			}else{
				String result = Utils.getStringResponse(response);
				Log.i("mReuqestAction",""+result);
				// A status of 400 or more becomes code 610 unless the body carries ERROR_MSG. In
				// that case the body is returned so onPostExecute can parse the server's own code
				// and message.
				if (status >= 400 && (result == null || !result.contains(ERROR_MSG)))
					return Integer.valueOf(610);
				return result;
			}
			
		} catch (ConnectTimeoutException e) {
			return Integer.valueOf(590);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			return Integer.valueOf(610);
		} catch (SocketTimeoutException e) {
			return Integer.valueOf(590);
		} catch (ClientProtocolException e) {
			return Integer.valueOf(600);
		} catch (IllegalArgumentException e) {
			return Integer.valueOf(620);
		} catch (IOException e) {
			e.printStackTrace();
			return Integer.valueOf(610);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.E(e.getMessage());
			return Integer.valueOf(610);
		} finally {
			// Cleanup runs on every path, after the result has already been turned into a String
			// or an Integer. Releasing the response at this point cannot affect the returned
			// value.
			if (request != null)
				request.abort();
			if (response != null) {
				try {
					HttpEntity entity = response.getEntity();
					if (entity != null)
						entity.consumeContent();
				} catch (IOException ioe) {
					Utils.D("release low-level resource error");
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Without a listener the result is dropped.
		if (this.mApiListener == null) {
			return;
		}
		// If the task was started from an Activity that is finishing, the listener gets code 590
		// with an empty message, whatever the result was.
		if ((mContext instanceof Activity) && (((Activity) mContext).isFinishing())) {
			this.mApiListener.onError(this.mReuqestAction,Integer.valueOf(590),"");
			return;
		}
		if (null == result) {
			this.mApiListener.onError(this.mReuqestAction, 610,
					this.mContext.getString(R.string.sys_exception));
			return;
		} else if (result.toString().contains(ERROR_MSG)) {
			try {
				ErrorMsg errorMsg = FastJsonUtils.getSingleBean(result.toString(),
						ErrorMsg.class);
				this.mApiListener.onError(this.mReuqestAction,errorMsg.getErrorCode(), errorMsg.getErrorMsg());
			} catch (Exception e) {
				e.printStackTrace();
				this.mApiListener.onError(this.mReuqestAction, 610,
						this.mContext.getString(R.string.sys_exception));
				return;
			}
		} else if (result instanceof StatusModel && !((StatusModel) result).isStatus()) {
			this.mApiListener.onError(this.mReuqestAction, 620, ((StatusModel) result).getMsg());
		} else if ((result instanceof Integer)
				&& ((Integer) result).intValue() == 620) {
			// Each Integer code is passed on unchanged with a string resource: 620 gets
			// argument_exception, 610 and 600 get sys_exception, and 590 gets network_error.
			this.mApiListener.onError(this.mReuqestAction, 620,
					this.mContext.getString(R.string.argument_exception));
		} else if ((result instanceof Integer)
				&& ((Integer) result).intValue() == 610) {
			this.mApiListener.onError(this.mReuqestAction, 610,
					this.mContext.getString(R.string.sys_exception));
		} else if ((result instanceof Integer)
				&& ((Integer) result).intValue() == 600) {
			this.mApiListener.onError(this.mReuqestAction, 600,
					this.mContext.getString(R.string.sys_exception));
		} else if ((result instanceof Integer)
				&& ((Integer) result).intValue() == 590) {
			this.mApiListener.onError(this.mReuqestAction, 590,
					this.mContext.getString(R.string.network_error));
		} else {
			// Everything else reaches onSuccess, including the empty strings produced for PUT and
			// 204 replies.
			try {
				this.mApiListener.onSuccess(this.mReuqestAction, result);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
