/*
 * Builds one Apache HttpClient lazily and hands that same instance to every caller of get. The
 * client uses a thread-safe connection manager over plain sockets on port 80 and SSL on port 443.
 * Several threads can therefore send requests through it at the same time.
 */
package com.valtario.net;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 共用一个线程安全的 HttpClient。连接超时抛 ConnectTimeoutException，连不上主机抛
 * HttpHostConnectException，读超时抛 SocketTimeoutException。
 */
public class HttpClientFactory {
	/**
	 * Fifteen seconds to open a connection, then thirty seconds allowed without data while
	 * reading.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;
	private static HttpClientFactory instance;
	private final HttpClient httpClient;

	private HttpClientFactory() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		// Caps pooled connections at 20 across all routes. Further requests wait for a connection
		// to be released.
		ConnManagerParams.setMaxTotalConnections(params, 20);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/**
	 * Synchronized so that two threads calling for the first time cannot build two clients.
	 */
	public static synchronized HttpClientFactory get() {
		if (instance == null)
			instance = new HttpClientFactory();
		return instance;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}
