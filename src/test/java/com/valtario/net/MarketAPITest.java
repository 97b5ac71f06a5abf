/*
 * Exercises MarketAPI's GET and POST calls, and HttpThreadPool's delivery of their results,
 * against a real HTTP server. Each test points the "address" preference at a server, issues a
 * request with a recording Listener, and blocks in await until the pool thread's callback has run
 * on the main looper. Results arrive as raw response text that the test parses with fastjson, and
 * failures arrive through onError with a code and a message. The error test switches the address
 * in turn to a wrong login, a port with no listener, an address with no scheme, and a local server
 * answering 502, and checks the code that each one yields.
 */
package com.valtario.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtario.easysales.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import stubserver.ErpServer;

/** Calls through MarketAPI and HttpThreadPool against the ERP server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketAPITest {
	private ErpServer server;
	private Context context;

	/** Records what HttpThreadPool hands back on the main looper. */
	static class Listener implements ApiAsyncTask.ApiRequestListener {
		String action;
		Object result;
		Integer code;
		String msg;

		public void onError(String action, int code, String msg) {
			this.action = action;
			this.code = code;
			this.msg = msg;
		}

		public void onSuccess(String action, Object result) {
			this.action = action;
			this.result = result;
		}

		/** Waits for the pool thread's answer, then runs it on the main looper. */
		Listener await() throws InterruptedException {
			// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each
			// round so that callbacks posted from the pool thread run. On timeout it returns with
			// action still null, and the caller's assertions fail.
			for (int i = 0; i < 500 && action == null; i++) {
				Thread.sleep(10);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and getPort reads the port actually bound.
		server = ErpServer.start(0, "stubs/server/seed.json");
		context = RuntimeEnvironment.getApplication();
		setAddress("http://127.0.0.1:" + server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void setAddress(String address) {
		// commit writes synchronously, so the new address is in place before the next request is
		// issued.
		context.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit()
				.putString("address", address).commit();
	}

	@Test
	public void getAndPostReachTheServer() throws Exception {
		Listener login = new Listener();
		MarketAPI.getRequest(context, login, MarketAPI.ACTION_LOGIN, "?userName=zhangsan&password=123456&tenantId=demo");
		login.await();
		assertEquals(MarketAPI.ACTION_LOGIN, login.action);
		assertEquals("zhangsan", JSON.parseObject(login.result.toString()).getString("empId"));

		Listener save = new Listener();
		// The record created by this POST must be found by the GET below; %20 encodes the space in
		// the query.
		MarketAPI.postRequest(context, save, "{\"empId\":\"zhangsan\",\"company\":\"Stocktake Co\"}", "/eidpws/hr/hrWorkhistory/create");
		save.await();
		assertTrue(JSON.parseObject(save.result.toString()).getBooleanValue("status"));

		Listener find = new Listener();
		MarketAPI.getRequest(context, find, "/eidpws/hr/hrWorkhistory/find", "?company=Stocktake%20Co");
		find.await();
		assertEquals("Stocktake Co", JSON.parseArray(find.result.toString()).getJSONObject(0).getString("company"));
	}

	@Test
	public void errorsReachOnError() throws Exception {
		Listener wrong = new Listener();
		MarketAPI.getRequest(context, wrong, MarketAPI.ACTION_LOGIN, "?userName=zhangsan&password=bad&tenantId=demo");
		wrong.await();
		// For a wrong password, the server's 401 and its message reach onError unchanged.
		assertEquals(Integer.valueOf(401), wrong.code);
		assertEquals("用户名、密码或租户不正确", wrong.msg);

		int port;
		// Binding port 0 and closing the socket at once yields a port with no listener, so the
		// request's connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		setAddress("http://127.0.0.1:" + port);
		Listener refused = new Listener();
		MarketAPI.getRequest(context, refused, MarketAPI.ACTION_NOTICE);
		refused.await();
		assertEquals(Integer.valueOf(610), refused.code);
		assertEquals(context.getString(R.string.sys_exception), refused.msg);

		// 不带 http:// 的服务器地址
		setAddress("localhost:" + server.getPort());
		Listener noScheme = new Listener();
		MarketAPI.getRequest(context, noScheme, MarketAPI.ACTION_NOTICE);
		noScheme.await();
		// Expects 600 here, a different code from the refused connection's 610; the message is the
		// same system-error text.
		assertEquals(Integer.valueOf(600), noScheme.code);
		assertEquals(context.getString(R.string.sys_exception), noScheme.msg);

		// 代理返回的 502 错误页
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with a 502 status and an HTML body instead of JSON.
		proxy.createContext("/", ex -> {
			byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(502, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		proxy.start();
		setAddress("http://127.0.0.1:" + proxy.getAddress().getPort());
		Listener badGateway = new Listener();
		MarketAPI.getRequest(context, badGateway, MarketAPI.ACTION_NOTICE);
		badGateway.await();
		// Stopped before the assertion, so the port is released even when the assertion fails.
		proxy.stop(0);
		assertEquals(Integer.valueOf(610), badGateway.code);
	}
}
