/*
 * Sends one HTTP request per instance on a shared pool of three threads and reports the outcome to
 * a listener on the thread that built the instance. The constructor keeps the action, method, body
 * object, header name and relative URL. execute() resolves the URL against a base address stored
 * in shared preferences, builds the request, optionally adds an encrypted signature header, and
 * turns the response or any exception into either the body string or an integer code. That value
 * travels in a Message to mhandler, whose handleMessage calls onPostExecute to pick onError or
 * onSuccess on the listener. PUT requests and 204 responses send no message, so the listener hears
 * nothing for them.
 */
package com.valtario.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

public class HttpThreadPool {
	private Context mContext;
	private String mReuqestAction;
	private ApiAsyncTask.ApiRequestListener mApiListener;
	private String mHeaderKey;
	private String mUrl;
	private SharedPreferences sp;
	private Object mObj;
	private String httpMethod;
	private HttpClient mClient;
	public static final String ERROR_MSG = "errorMsg";
	/**
	 * Code for no connectivity and for connect or read timeouts; onPostExecute also reports it
	 * when the owning Activity is finishing.
	 */
	private static final int NETWORK_ERROR = 590;
	public HttpThreadPool(Context mContext, String action,
                          ApiAsyncTask.ApiRequestListener listener, String headerKey, String url,
                          Object obj, String method) {
		super();
		this.mContext = mContext;
		this.mReuqestAction = action;
		this.mApiListener = listener;
		this.mHeaderKey = headerKey;
		// This preference file supplies the base "address" and the three header parameter values
		// read in execute().
		sp = mContext.getApplicationContext().getSharedPreferences("passwordFile",
						Context.MODE_MULTI_PROCESS);
		this.mClient = HttpClientFactory.get().getHttpClient();
		this.mUrl = url ;
		this.mObj=obj;
		this.httpMethod=method;
		// A default port is dropped, e.g. "host:80/path" becomes "host/path"; the else branch
		// keeps the URL as given.
		if(mUrl.contains(":80/")){
			mUrl=mUrl.replace(":80/", "/");
		}else{
			this.mUrl = url ;
		}
	}

        /**
         * Static, so all instances share it: at most three requests run at once and the rest
         * queue.
         */
        public static ExecutorService threadserver = Executors       
                        .newFixedThreadPool(3);
        /**
         * Created with no explicit Looper, so it binds to the constructing thread's Looper and
         * onPostExecute runs on that thread.
         */
        public Handler mhandler = new Handler(){
        	@Override
        	
        	public void handleMessage(android.os.Message msg) {
				onPostExecute(msg.obj);
        		super.handleMessage(msg);
        	}
        };
		public void execute() {
                	threadserver.execute(new Runnable() {
						public void run() {
							// One message serves every exit path; each outcome only sets msg.obj,
							// and the finally block decides whether to send it.
							Message msg=mhandler.obtainMessage();
							if(!Utils.isNetworkAvailable(mContext)){
								msg.obj=NETWORK_ERROR;
								mhandler.sendMessage(msg);
								return ;
							}
							HttpUriRequest mRequest = null;
							HttpResponse mResponse = null;
							String url = sp.getString("address",
									MarketAPI.API_BASE_URL)
									+ mUrl;
							// Spaces are removed from the whole URL, e.g. "a b/c" becomes "ab/c".
							url = url.replaceAll(" ", "");
							try {
								if ("GET".equals(httpMethod)) {
									mRequest = new HttpGet(url);
									Log.i("Get请求", url);
								} else if ("POST".equals(httpMethod)) {
									StringEntity entity = null;
									try {
										// A null mObj leaves the entity null, so the POST goes out
										// with no body.
										if (mObj != null) {
											entity = new StringEntity(mObj.toString(), "UTF-8");
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									mRequest = new HttpPost(url);
									mRequest.setHeader("Content-Type","application/json");
									((HttpPost) mRequest).setEntity(entity);
									Log.i("Post请求", url);
									Log.i("Post入参", String.valueOf(mObj));
								}else if ("PUT".equals(httpMethod)) {
									mRequest = new HttpPut(url);
									Log.i("PUT请求", url);
								}else if ("FILE".equals(httpMethod)) {
									mRequest = new HttpPost(url);
									((HttpPost) mRequest).setEntity(ApiRequestFactory.getImageInputStream(mObj));
									Log.i("文件请求", url);
									Log.i("入参", mObj.toString());
								}else if ("ATTACH".equals(httpMethod)) {
									mRequest = new HttpPost(url);
									((HttpPost) mRequest).setEntity(ApiRequestFactory.getFileInputStream(mObj));
									Log.i("附件请求", url);
									Log.i("入参", mObj.toString());
								}

								// The header goes out only when a header name was given; its
								// stored value is chosen by action (upgrade, login, or the general
								// "headparam") and encrypted before use.
								if (!TextUtils.isEmpty(mHeaderKey)) {
									String headerKey;// 请求签名
									if (mReuqestAction.equals("/eidpws/core/common/upgrade/")) {
										headerKey = sp.getString(
												"headparam_upgrade", "");
										headerKey = PBECoder
												.encrypt(headerKey);
									} else if (mReuqestAction
											.equals("/eidpws/system/user/login")) {
										headerKey = sp
												.getString("headparam_login", "");
										headerKey = PBECoder
												.encrypt(headerKey);
									} else {
										headerKey = sp.getString("headparam", "");
										headerKey = PBECoder
												.encrypt(headerKey);
									}

									mRequest.addHeader(mHeaderKey, headerKey);
								}

								mResponse = mClient.execute(mRequest);

								int statusCode = mResponse.getStatusLine()
										.getStatusCode();
								// Returning here leaves msg.obj null, so the finally block sends
								// nothing.
								if("PUT".equals(httpMethod)){
									return;
								}
								
									if (statusCode == 204) {
									return;
								}
								String response = Utils
										.getStringResponse(mResponse);
								Log.i("接口出参(" + statusCode + ")", mReuqestAction
										+ "\n" + response);
							 // An error status without "errorMsg" in the body becomes 610; e.g.
							 // 500 with an HTML page gives 610, while 404 with a JSON body holding
							 // errorMsg passes the string on for onPostExecute to parse.
							 if (statusCode >= 400 && (response == null || !response.contains(ERROR_MSG))) {
								msg.obj=610;
							 } else {
								msg.obj=response;
							 }
							} catch (ConnectTimeoutException e) {// 连接超时
								msg.obj=NETWORK_ERROR;
							} catch (HttpHostConnectException e) {// 连接主机超时,服务器地址未启动，ip不对
								e.printStackTrace();
								msg.obj=610;
							} catch (SocketTimeoutException e) {// 请求超时
								msg.obj=NETWORK_ERROR;
							} catch (ClientProtocolException e) {// http协议错误
								msg.obj=600;
							} catch (IllegalArgumentException e) {
								msg.obj=620;
							} catch (IOException e) {
								e.printStackTrace();
								msg.obj=610;
							} catch (Exception e) {
								e.printStackTrace();
								Utils.E(e.getMessage());
								msg.obj=610;
							} finally {
								// The message is sent before the cleanup below, so delivery does
								// not wait on releasing the connection.
								if(msg.obj!=null){
									mhandler.sendMessage(msg);
								}
								// Aborting the request and consuming any remaining entity releases
								// the connection back to the shared client.
								if (mRequest != null) {
									mRequest.abort();
								}
								if (mResponse != null) {
									// Release the low-level resource
									try {
										HttpEntity entity = mResponse.getEntity();
										if (entity != null) {
											entity.consumeContent();
										}
									} catch (IOException e) {
										Utils.D("release low-level resource error");
									}
								}
							}
						
						
						};
					});

        }

		/**
		 * The checks run in a fixed order: no listener means nothing is reported, a finishing
		 * Activity is reported as 590 with an empty message before obj is looked at, then error
		 * bodies, then integer codes, and anything left counts as success.
		 */
		protected void onPostExecute(Object obj) {
			if (mApiListener == null) {
				return;
			} else if (mContext instanceof Activity
					&& ((Activity) mContext).isFinishing()) {
				mApiListener.onError(mReuqestAction,
						NETWORK_ERROR, "");
			} else if (obj == null) {
				mApiListener.onError(mReuqestAction, 610,
						mContext.getString(R.string.sys_exception));
			} else if (obj.toString().contains(ERROR_MSG)) {
				try {
					ErrorMsg errorMsg = FastJsonUtils.getSingleBean(
							obj.toString(), ErrorMsg.class);
					mApiListener.onError(mReuqestAction,
							errorMsg.getErrorCode(),
							errorMsg.getErrorMsg());
				} catch (Exception e) {
					e.printStackTrace();
					// A body that mentions errorMsg but cannot be parsed as ErrorMsg falls back to
					// the generic 610 system error.
					mApiListener.onError(mReuqestAction, 610,
							mContext.getString(R.string.sys_exception));
				}
			} else if ((obj instanceof StatusModel)
					&& !((StatusModel) obj).isStatus()) {
				mApiListener.onError(mReuqestAction, 620,
						((StatusModel) obj).getMsg());
			} else if (obj instanceof Integer && ((Integer) obj) == 620) {// 参数异常
				mApiListener.onError(mReuqestAction, 620,
						mContext.getString(R.string.argument_exception));
			} else if (obj instanceof Integer && ((Integer) obj) == 610) {// 系统异常：通常是未将异常捕获的异常
				mApiListener.onError(mReuqestAction, 610,
						mContext.getString(R.string.sys_exception));
			} else if (obj instanceof Integer && ((Integer) obj) == 600) {// http协议错误
				mApiListener.onError(mReuqestAction, 600,
						mContext.getString(R.string.sys_exception));
			} else if (obj instanceof Integer
					&& (Integer) obj == NETWORK_ERROR) {// 网络异常
				mApiListener.onError(mReuqestAction,
						NETWORK_ERROR,
						mContext.getString(R.string.network_error));
			} else {
				// Exceptions thrown by the listener's onSuccess are printed and swallowed, so no
				// error callback follows them.
				try {
					mApiListener.onSuccess(mReuqestAction, obj);
				} catch (JSONException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};
	}
