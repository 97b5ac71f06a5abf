/*
 * Robolectric tests that rows queued in the local database while offline are posted once a
 * connectivity-change broadcast arrives. Each test starts an ErpServer from a seed file, fills
 * either the offline data table or the saveTraffucLog table through DatabaseManager, then sends
 * CONNECTIVITY_ACTION. The first two tests pump the main looper until the queue shrinks or a time
 * bound runs out, then check both the queue and the server. The third reports no mobile network
 * and a disconnected Wi-Fi, and checks that the queued row stays. tearDown stops whatever server
 * the test assigned.
 */
package com.valtario.common.receiver;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.encrypt.AESCoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ErpServer;

/** Work saved while offline is posted once the network is back (receiver registered by MyApplication). */
@RunWith(RobolectricTestRunner.class)
public class ConnectionReceiverTest {
	private ErpServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void uploadsQueuedDataWhenTheNetworkComesBack() throws Exception {
		// Port 0 lets the server take any free port; getPort then reports the chosen one for the
		// URLs below.
		server = ErpServer.start(0, "stubs/server/seed.json");
		Context context = RuntimeEnvironment.getApplication();
		// The queued action is only a path, so the "address" preference points it at this server;
		// commit writes synchronously, before the broadcast is sent.
		context.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit()
				.putString("address", "http://127.0.0.1:" + server.getPort()).commit();
		ContentValues values = new ContentValues();
		values.put("key", "20261216110000");
		// jsonData is stored encrypted, and the server must still receive the plain "company"
		// field that is asserted on at the end.
		values.put("jsonData", AESCoder.encrypt("{\"empId\":\"zhangsan\",\"company\":\"offline company\"}"));
		values.put("action", "/eidpws/hr/hrWorkhistory/create");
		DatabaseManager.getInstance().insertDataTable(values);

		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The upload finishes asynchronously, so each round idles the main looper and sleeps 10
		// ms, for at most 500 rounds (about 5 s), stopping early once the table is empty.
		for (int i = 0; i < 500 && !DatabaseManager.getInstance().findDataAllRecoder().isEmpty(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(0, DatabaseManager.getInstance().findDataAllRecoder().size());
		// Exactly one server record carries the queued company, so the row was posted once and not
		// twice.
		assertEquals(1, server.table("hrWorkhistory").values().stream()
				.filter(history -> "offline company".equals(history.getString("company"))).count());
	}

	@Test
	public void aSentTrafficLogRemovesOnlyItselfFromTheQueue() throws Exception {
		server = ErpServer.start(0, "stubs/server/seed.json");
		Context context = RuntimeEnvironment.getApplication();
		// The table may not exist in a fresh database, so it is created before rows are inserted.
		DatabaseManager.getInstance().table("CREATE TABLE if not exists saveTraffucLog (sid INTEGER PRIMARY KEY AUTOINCREMENT,jsonData TEXT,realUrl TEXT,headparam TEXT);");
		String sql = "insert into saveTraffucLog (jsonData,realUrl,headparam) values(?,?,?)";
		// The first row targets the live server and can succeed.
		DatabaseManager.getInstance().execIUD(sql, new Object[]{"{\"esn\":\"1\"}", "http://127.0.0.1:" + server.getPort() + "/eidpws/core/common/saveTraffic", ""});
		// Nothing listens on port 1, so this row's post fails and it must stay queued.
		DatabaseManager.getInstance().execIUD(sql, new Object[]{"{\"esn\":\"2\"}", "http://127.0.0.1:1/eidpws/core/common/saveTraffic", ""});

		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The loop ends as soon as either row is gone, or after about 5 s.
		for (int i = 0; i < 500 && DatabaseManager.getInstance().findsaveTraffucLog().size() == 2; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, DatabaseManager.getInstance().findsaveTraffucLog().size());
		// Element 1 of the remaining row is compared with the failing URL, which shows that the
		// successful row was the one removed.
		assertEquals("http://127.0.0.1:1/eidpws/core/common/saveTraffic", DatabaseManager.getInstance().findsaveTraffucLog().get(0)[1]);
	}

	@Test
	public void aWifiOnlyDeviceOutOfWifiKeepsTheQueuedData() throws Exception {
		server = ErpServer.start(0, "stubs/server/seed.json");
		Context context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("key", "20261216120000");
		values.put("jsonData", AESCoder.encrypt("{\"empId\":\"zhangsan\",\"company\":\"offline company\"}"));
		values.put("action", "/eidpws/hr/hrWorkhistory/create");
		DatabaseManager.getInstance().insertDataTable(values);
		ShadowConnectivityManager cm = Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// No mobile network info and a disconnected Wi-Fi entry together describe a device with no
		// usable connection.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// One idle pass is enough to deliver the broadcast; the row count is then checked without
		// waiting for an upload.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, DatabaseManager.getInstance().findDataAllRecoder().size());
	}
}
