/*
 * Checks that MyApplication.onCreate takes MarketAPI.API_BASE_URL from the stored "address"
 * preference: an empty address keeps the URL already in place, and a set one replaces it.
 */
package com.valtario;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valtario.net.MarketAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
	@Test
	public void savedAddressBecomesTheBaseUrl() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		String builtIn = MarketAPI.API_BASE_URL;
		// commit writes before it returns, so the onCreate call right after reads the new value.
		app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit().putString("address", "").commit();
		app.onCreate();
		assertEquals(builtIn, MarketAPI.API_BASE_URL);

		app.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit()
				.putString("address", "http://127.0.0.1:8089").commit();
		app.onCreate();
		assertEquals("http://127.0.0.1:8089", MarketAPI.API_BASE_URL);
	}
}
