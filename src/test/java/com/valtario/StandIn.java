package com.valtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.net.HttpThreadPool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ErpServer;

/** Starts the ERP stand-in on a free loopback port for the app, and waits for the app's requests to be answered. */
public final class StandIn {
	/** HttpThreadPool's pool, of the same size, counting the requests whose run has not returned (their answer is posted before). */
	private static final class CountingPool extends ThreadPoolExecutor {
		final AtomicInteger pending = new AtomicInteger();

		CountingPool() {
			super(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}

		@Override
		public void execute(Runnable command) {
			pending.incrementAndGet();
			super.execute(command);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			pending.decrementAndGet();
		}
	}

	private StandIn() {
	}

	/**
	 * Also starts DatabaseManager anew on this test's empty database (it keeps the helper it was first
	 * given), and gives HttpThreadPool a new CountingPool.
	 */
	public static ErpServer start() throws Exception {
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
		DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication());
		HttpThreadPool.threadserver = new CountingPool();
		ErpServer server = ErpServer.start(0, "stubs/server/seed.json");
		RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS).edit()
				.putString("address", "http://127.0.0.1:" + server.getPort()).commit();
		return server;
	}

	/** Runs the main looper until HttpThreadPool has no request left and every answer has been handled. */
	public static void settle() throws InterruptedException {
		AtomicInteger pending = ((CountingPool) HttpThreadPool.threadserver).pending;
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pending.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (pending.get() == 0)
					return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the app's requests did not end");
	}

	/** Starts the activity with that intent, as the system would, and waits for the requests it sends. */
	public static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
		T a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
		settle();
		return a;
	}

	public interface Act<T> {
		void on(T screen) throws Exception;
	}

	/** Runs the screen that host has just started, lets act drive it to its end, and hands its result back to host. */
	public static <T extends Activity> void answer(Activity host, Class<T> type, Act<T> act) throws Exception {
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		T screen = open(type, started);
		act.on(screen);
		settle();
		assertTrue(screen.isFinishing());
		shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}
}
