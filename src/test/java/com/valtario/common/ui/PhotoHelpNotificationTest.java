/*
 * Robolectric tests that drive the photo, feedback, help and notification screens end to end
 * against an ErpServer started fresh for each test. Each test builds its screens one at a time
 * with Robolectric, takes the intent a screen started and builds the next screen from it. Results
 * go back up the chain by hand through receiveResult, child to parent. After a save, the tests
 * check the server's tables: feedback, upload, commonAttachment and notification. setUp writes a
 * signed-in user and tenant into the "passwordFile" preferences that the screens share.
 */
package com.valtario.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.valtario.StandIn;
import com.valtario.common.bean.Notification;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ErpServer;

/** Photos taken or picked for a document's picture grid, help and feedback, and notifications. */
@RunWith(RobolectricTestRunner.class)
public class PhotoHelpNotificationTest {
	/**
	 * Created in setUp and stopped in tearDown, so no table contents carry over from one test to
	 * the next.
	 */
	private ErpServer server;

	/** The phone's media store: one album, "Camera", with three pictures. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, selection and sort order, and returns the same three rows for any
			// query. Each row's two values fill the projection's columns in order, path first and
			// then album name. MatrixCursor rejects a row whose length differs from the column
			// count, so callers must ask for exactly two columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 1; i <= 3; i++)
				cursor.addRow(new Object[] {"/sdcard/DCIM/Camera/p" + i + ".jpg", "Camera"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations write nothing and report no type, no new uri and zero rows
			// changed.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// commit writes synchronously, so the values are in place before any screen reads them.
		// The tenant "demo" also appears in the attachment url prefix "/upload/demo/" checked in
		// the feedback test.
		RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit()
				.putString("empId", "zhangsan").putString("tenant", "demo").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The save button ignores a tap within a second of the last one. */
	private static void save(Activity activity) throws InterruptedException {
		// Sleeping before every tap keeps two saves in one test more than a second apart, so both
		// get through. settle then lets the save's server work finish before the caller asserts.
		Thread.sleep(1000);
		activity.findViewById(R.id.right).performClick();
		StandIn.settle();
	}

	@Test
	public void pickFromAnAlbumUpToTheCallersLimitReturnsTheFiles() {
		// Registered under the MediaStore authority, so the album screen's query gets the three
		// "Camera" rows.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// The cost screen's grid holds 8 photos and the add tile, and allows 10.
		Intent fromCost = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoItemActivity.class)
				.putExtra("num", 9).putExtra("sum", 10);
		Activity picker = Robolectric.buildActivity(SelectPhotoItemActivity.class, fromCost).setup().get();
		picker.findViewById(R.id.btn_select).performClick();
		Intent toAlbum = shadowOf(picker).getNextStartedActivity();
		Activity album = Robolectric.buildActivity(SelectAlbumActivity.class, toAlbum).setup().get();
		ListView albums = album.findViewById(R.id.listview);
		// Row 0 is the only album, "Camera". A null view and id 0 are enough to fire the click.
		albums.performItemClick(null, 0, 0);
		Activity grid = Robolectric.buildActivity(ImageGridActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
		GridView images = grid.findViewById(R.id.gridview);
		assertEquals(3, images.getAdapter().getCount());
		// With 10 allowed and 8 photos held, 10 − 8 = 2 picks remain. The first two taps are
		// accepted, and the third is refused with the most_five toast, leaving the title at
		// can_also_add followed by "0 ".
		for (int i = 0; i < 3; i++)
			images.getAdapter().getView(i, null, images).findViewById(R.id.image).performClick();
		// The toast is posted to the main looper, so it is run before the toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(grid.getString(R.string.most_five), ShadowToast.getTextOfLatestToast());
		assertEquals(grid.getString(R.string.can_also_add) + "0 ", ((TextView) grid.findViewById(R.id.title)).getText().toString());

		// Confirming in the grid also finishes the album screen, whose result is then handed to
		// the picker.
		grid.findViewById(R.id.right).performClick();
		assertTrue(album.isFinishing());
		// Robolectric does not route results between separately built activities, so the album's
		// code and intent are delivered to the picker here.
		shadowOf(picker).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Only the two accepted files come back, in the order they were tapped.
		assertEquals(Arrays.asList("/sdcard/DCIM/Camera/p1.jpg", "/sdcard/DCIM/Camera/p2.jpg"),
				shadowOf(picker).getResultIntent().getStringArrayListExtra("tempFiles"));
	}

	@Test
	public void feedbackWithACameraPhotoIsStoredAndListedWithIt() throws Exception {
		// External storage is reported as mounted before the flow reaches the camera step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity faqs = Robolectric.buildActivity(FaqListActivity.class).setup().get();
		StandIn.settle();
		// The right-hand button on the FAQ list opens the feedback screen.
		faqs.findViewById(R.id.right).performClick();
		Intent toFeedback = shadowOf(faqs).getNextStartedActivity();
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, toFeedback).setup().get();
		GridView pictures = feedback.findViewById(R.id.allPic);
		// With no pictures yet, position 0 is the add tile, and tapping it opens the photo picker.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.picture_iv).performClick();
		Intent toPicker = shadowOf(feedback).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(SelectPhotoItemActivity.class, toPicker).setup().get();
		picker.findViewById(R.id.btn_takepic).performClick();
		// The camera stores its photo where it was asked to.
		Intent camera = shadowOf(picker).getNextStartedActivity();
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// No camera app runs, so a 40×30 JPEG is written to the EXTRA_OUTPUT path before RESULT_OK
		// is delivered with no data.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		assertEquals(photo, shadowOf(picker).getResultIntent().getStringExtra(SelectPhotoItemActivity.KEY_PHOTO_PATH));
		shadowOf(feedback).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The grid now holds two tiles, the new photo and the add tile.
		assertEquals(2, pictures.getAdapter().getCount());

		// Position 0 is now the photo, so the tap opens the viewer instead of the picker. The
		// viewer pages only the one real picture.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.picture_iv).performClick();
		Activity viewer = Robolectric.buildActivity(ShowImageActivity.class, shadowOf(feedback).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());

		((EditText) feedback.findViewById(R.id.linkTel)).setText("13800000009");
		((EditText) feedback.findViewById(R.id.content)).setText("希望增加按日期筛选");
		save(feedback);
		JSONObject stored = server.first("feedback", "content", "希望增加按日期筛选");
		assertEquals("13800000009", stored.getString("linkTel"));
		// Takes the text after the last '/', so a path ending "/x.jpg" gives "x.jpg". That name
		// must match the single upload's fileKey and the attachment whose relNo is the new
		// feedback's id.
		String fileName = photo.substring(photo.lastIndexOf('/') + 1);
		assertEquals(fileName, server.table("upload").values().iterator().next().getString("fileKey"));
		JSONObject attachment = server.first("commonAttachment", "relNo", stored.getString("id"));
		assertEquals(fileName, attachment.getString("fileName"));
		assertTrue(attachment.getString("url").startsWith("/upload/demo/"));
		assertTrue(feedback.isFinishing());

		// Back on the list, the new feedback comes first and opens with its picture.
		shadowOf(faqs).receiveResult(toFeedback, shadowOf(feedback).getResultCode(), null);
		StandIn.settle();
		ListView list = faqs.findViewById(R.id.listview);
		// The adapter holds one more row than there are entries. Two entries means the new
		// feedback plus the one already on the server.
		assertEquals(2, list.getAdapter().getCount() - 1);
		list.performItemClick(null, 0, 0);
		Activity detail = Robolectric.buildActivity(FaqDetailActivity.class, shadowOf(faqs).getNextStartedActivity()).setup().get();
		StandIn.settle();
		assertEquals("希望增加按日期筛选", ((EditText) detail.findViewById(R.id.content)).getText().toString());
		// The detail grid shows the single stored picture and has no add tile.
		assertEquals(1, ((GridView) detail.findViewById(R.id.allPic)).getAdapter().getCount());
	}

	@Test
	public void feedbackWithoutPhoneOrContentShowsTheMessageAndSendsNothing() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.content)).setText("希望增加按日期筛选");
		save(feedback);
		// The phone number is checked first, so with content filled but no phone the phone message
		// appears.
		assertEquals(feedback.getString(R.string.receiptPhone_notfull), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.linkTel)).setText("13800000009");
		((EditText) feedback.findViewById(R.id.content)).setText("");
		save(feedback);
		// With the phone filled and the content cleared, the content message appears instead.
		assertEquals(feedback.getString(R.string.in_faq_content), ShadowToast.getTextOfLatestToast());
		// The table still holds only the row it started with, so neither save reached the server.
		assertEquals(1, server.table("feedback").size());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void helpListFiltersByTitleAndOpensTheChosenItem() throws Exception {
		Activity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		StandIn.settle();
		ListView list = help.findViewById(R.id.listview);
		// All three help items are listed before any filter is applied.
		assertEquals(3, list.getAdapter().getCount());
		((ClearEditText) help.findViewById(R.id.filter_edit)).setText("密码");
		// Filtering takes effect on setText with no server round trip, leaving the one title
		// containing "密码".
		assertEquals(1, list.getAdapter().getCount());
		// Unlike the other list clicks, which pass null, this one passes a row view built by the
		// adapter.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = Robolectric.buildActivity(HelpDetailActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
		assertEquals("忘记密码怎么办", ((TextView) detail.findViewById(R.id.caption)).getText().toString());
	}

	@Test
	public void readingAnUnreadNotificationMarksItRead() throws Exception {
		Activity notices = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		StandIn.settle();
		ListView list = notices.findViewById(R.id.listview);
		List<String> titles = new ArrayList<String>();
		// The last adapter row is not a notification, so it is left out of the titles.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			titles.add(((Notification) list.getAdapter().getItem(i)).getTitle());
		assertEquals(Arrays.asList("系统升级通知", "五月销售政策"), titles);
		list.performItemClick(null, 0, 0);
		Activity detail = Robolectric.buildActivity(NotificationDetailActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		StandIn.settle();
		assertEquals("系统升级通知", ((TextView) detail.findViewById(R.id.caption)).getText().toString());
		// Opening N01 sets its hasReaded to 1, while N03, never opened, stays at 0.
		assertEquals(1, server.table("notification").get("N01").getIntValue("hasReaded"));
		assertEquals(0, server.table("notification").get("N03").getIntValue("hasReaded"));
	}
}
