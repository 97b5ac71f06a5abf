/*
 * Collects helpers used across the app. They cover toasts and logging under one tag, null-tolerant
 * string and BigDecimal formatting, and date parsing and formatting with fixed patterns in
 * Locale.CHINA. They also read sync timestamps and the UI language from the passwordFile
 * preferences, check the network, copy and download files, and decode, compress and capture
 * images. The only shared state is the last click time for isFastClick, guarded by the class lock.
 */
package com.valtario.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valtario.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 通用工具类：提示、数字与日期格式、网络、语言、图片与文件。
 */
public class Utils {
	private static final String TAG = "easysales";
	/**
	 * The longest pattern comes first because parse(String) accepts trailing text. Tried first,
	 * yyyy-MM-dd would match a full date-time and drop its time.
	 */
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
	/** 上次点击时间，isFastClick 用 */
	private static long lastClickTime;

	/**
	 * 提示信息，isLong 为 true 时显示较长时间
	 */
	public static void makeEventToast(Context context, String msg, boolean isLong) {
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void E(String msg) {
		// String.valueOf logs null as the text "null" instead of passing null to Log.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void D(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void W(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	/**
	 * null 或只有空白时为空
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.toString().trim().length() == 0;
	}

	public static String IsNullString(String str) {
		return str == null ? "" : str;
	}

	public static String getSafeString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * null 和 "null" 都变成 ""
	 */
	public static String RemoveNull(String str) {
		return (str == null || "null".equals(str)) ? "" : str;
	}

	/**
	 * 去掉空格、制表符和换行
	 */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
	}

	/**
	 * 金额：两位小数，null 为 0.00
	 */
	public static String getBigDecimalToString(BigDecimal value) {
		if (value == null)
			return "0.00";
		// ROUND_HALF_UP turns 2.345 into 2.35 and -2.345 into -2.35. toPlainString keeps the
		// output free of exponent notation.
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 数量：去掉末尾的 0，null 为 0
	 */
	public static String getBigDecimalToString2(BigDecimal value) {
		if (value == null)
			return "0";
		return stripZeros(value);
	}

	/**
	 * 输入框中的数量：去掉末尾的 0，null 为空
	 */
	public static String getBigDecimalToString3(BigDecimal value) {
		if (value == null)
			return "";
		return stripZeros(value);
	}

	private static String stripZeros(BigDecimal value) {
		// Zero returns "0" directly, so 0.00 and 0E-8 alike give "0". Otherwise 100 strips to
		// 1E+2, which toPlainString prints as "100".
		if (value.signum() == 0)
			return "0";
		return value.stripTrailingZeros().toPlainString();
	}

	/**
	 * 输入的数字以小数点开头或结尾时补齐，空为 0，例如 ".5" 得 "0.5"
	 */
	public static String getBigDecimalNoPointStart(String str) {
		if (isEmpty(str))
			return "0";
		str = str.trim();
		if (str.startsWith("."))
			str = "0" + str;
		// A trailing point is dropped, so "3." gives "3". Input "." becomes "0." and then "0".
		if (str.endsWith("."))
			str = str.substring(0, str.length() - 1);
		return str;
	}

	public static double getDouble(BigDecimal value) {
		return value == null ? 0 : value.doubleValue();
	}

	/**
	 * 保留两位小数
	 */
	public static double getDecimal(double value) {
		// Goes through Double.toString so the decimal text is rounded rather than the binary
		// value. For example, 2.675 gives 2.68, whereas new BigDecimal(2.675) would round to 2.67.
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 数字文本去掉末尾的 0，例如 "2.50" 得 "2.5"，"0.00" 得 "0"
	 */
	public static String doDouble(String str) {
		if (isEmpty(str))
			return "0";
		try {
			// Text that BigDecimal cannot parse, such as "abc", comes back unchanged instead of as
			// 0.
			return stripZeros(new BigDecimal(str.trim()));
		} catch (NumberFormatException e) {
			return str;
		}
	}

	/**
	 * 小数文本去掉末尾的 0 和小数点，例如 "10.00" 得 "10"
	 */
	public static String trimZero(String str) {
		if (str == null)
			return "";
		// Only strings with a point after the first character are trimmed, so "100" keeps its
		// zeros. The lazy 0+? still takes every trailing zero because $ must match, so "10.500"
		// gives "10.5" and "10.00" gives "10".
		if (str.indexOf('.') > 0) {
			str = str.replaceAll("0+?$", "").replaceAll("[.]$", "");
		}
		return str;
	}

	/**
	 * 排序用的简称字母，转为大写
	 */
	public static String getAlpha(String str) {
		return str == null ? "" : str.trim().toUpperCase(Locale.ENGLISH);
	}

	/* ========================= 日期 ========================= */

	private static String format(Date date, String pattern) {
		// A new SimpleDateFormat is created per call, because instances are not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd 依次解析，空或无法解析时为 null
	 */
	public static Date getDate(String str) {
		if (isEmpty(str))
			return null;
		for (String pattern : DATE_PATTERNS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them into the next year.
				sdf.setLenient(false);
				return sdf.parse(str.trim());
			} catch (ParseException e) {
				// 尝试下一个格式
			}
		}
		return null;
	}

	public static String getDate(Date date, String pattern) {
		return date == null ? "" : format(date, pattern);
	}

	public static String getFormatDate(Date date, String pattern) {
		return getDate(date, pattern);
	}

	/**
	 * 日期文本换成 pattern 格式，无法解析时原样返回
	 */
	public static String string2Date(String str, String pattern) {
		if (isEmpty(str))
			return "";
		Date date = getDate(str);
		return date == null ? str : format(date, pattern);
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss
	 */
	public static Date getDateTime(String str) {
		if (isEmpty(str))
			return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getCurrentDate() {
		return format(new Date(), "yyyy-MM-dd");
	}

	public static String getTodayDate() {
		return getCurrentDate();
	}

	public static String getTodayDate(String pattern) {
		return format(new Date(), pattern);
	}

	public static String getCurrentDateTime() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentDateTimeNoSecond() {
		return format(new Date(), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 文件名和记录 key 用的时间串
	 */
	public static String formatDate() {
		return format(new Date(), "yyyyMMddHHmmss");
	}

	public static String getTomorrowDate() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		return format(cal.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 七天前
	 */
	public static String getLastWeek() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		return format(cal.getTime(), "yyyy-MM-dd");
	}

	public static String getFirstdayofThisMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return format(cal.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 今天是星期几，按当前语言
	 */
	public static String getWeekString(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return new SimpleDateFormat("EEEE", locale == null ? Locale.getDefault() : locale).format(new Date());
	}

	/**
	 * date1 晚于 date2 时为 true（yyyy-MM-dd）
	 */
	public static boolean compareDate(String date1, String date2) {
		Date d1 = getDate(date1);
		Date d2 = getDate(date2);
		if (d1 == null || d2 == null)
			return false;
		// Equal dates give false, and so does any unparsable input. Strings with time parts are
		// compared down to their minutes or seconds through getDate.
		return d1.after(d2);
	}

	/**
	 * 同步时间戳（毫秒），0 表示还未同步
	 */
	public static String getlongToDate(long time) {
		return time <= 0 ? "" : format(new Date(time), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 表上次同步的时间戳，由 DatabaseManager 存在 passwordFile 的 "租户_员工_表名_SYN" 下，没有时为 0
	 */
	public static long getlastSyncTime(String table) {
		SharedPreferences sp = MyApplication.applicationContext.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
		// The key joins the stored tenant, empId and table. For example, tenant T1, employee 7 and
		// table goods give "T1_7_goods_SYN", and missing values leave empty segments such as
		// "__goods_SYN".
		String key = sp.getString("tenant", "") + "_" + sp.getString("empId", "") + "_" + table + "_SYN";
		try {
			// The timestamp is stored as a string, and a non-numeric value counts as never synced.
			return Long.parseLong(sp.getString(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 防止重复点击：与上次点击相隔不到 ms 毫秒时为 true
	 */
	public static synchronized boolean isFastClick(int ms) {
		long now = System.currentTimeMillis();
		long diff = now - lastClickTime;
		// A negative diff means the clock moved back and counts as a normal click. A fast click
		// does not update lastClickTime, so the window is measured from the last accepted click.
		if (diff >= 0 && diff < ms) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static boolean isFastClick() {
		return isFastClick(1000);
	}

	/**
	 * 两点经纬度之间的距离，单位米
	 */
	public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
		double radLat1 = Math.toRadians(latitude1);
		double radLat2 = Math.toRadians(latitude2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(longitude1) - Math.toRadians(longitude2);
		// Haversine formula on a sphere with radius 6378137 m; note that longitude comes before
		// latitude in the arguments. Points one degree of latitude apart give about 111,319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}

	/* ========================= 网络与语言 ========================= */

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that reads as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 响应内容按 UTF-8 读成文本
	 */
	public static String getStringResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// A response without an entity yields an empty string.
		return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
	}

	/**
	 * 系统语言为中文时为 "zh-CN"，否则 "en-US"
	 */
	public static String isZh() {
		// Only the language part is checked, so zh_TW and zh_CN both give zh-CN.
		return Locale.getDefault().getLanguage().startsWith("zh") ? "zh-CN" : "en-US";
	}

	/**
	 * 按 passwordFile 中保存的 "language"（zh-CN / en-US，默认随系统）切换应用语言
	 */
	public static void setLanguage() {
		Context context = MyApplication.applicationContext;
		SharedPreferences sp = context.getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
		String language = sp.getString("language", isZh());
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		// Any stored value other than zh-CN, including an unknown one, switches the app to
		// English.
		configuration.locale = "zh-CN".equals(language) ? Locale.CHINESE : Locale.ENGLISH;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/* ========================= 文件 ========================= */

	public static boolean isSdcardWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1)
			return "*/*";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
		return type == null ? "*/*" : type;
	}

	/**
	 * 复制文件，rewrite 为 true 时覆盖已有的目标文件
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		// Does nothing when the source is missing, is not a regular file or cannot be read.
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead())
			return;
		if (toFile.getParentFile() != null && !toFile.getParentFile().exists())
			toFile.getParentFile().mkdirs();
		// An existing target is kept unless rewrite is true, in which case it is deleted before
		// copying.
		if (toFile.exists() && !rewrite)
			return;
		if (toFile.exists() && rewrite)
			toFile.delete();
		try {
			copyToFile(new FileInputStream(fromFile), toFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyToFile(InputStream in, File file) throws IOException {
		FileOutputStream out;
		// If the output cannot be opened, the input is closed here, because copy, which otherwise
		// closes both streams, never runs.
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		copy(in, out);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even after a failed read or write.
			in.close();
			out.close();
		}
	}

	/**
	 * 下载文件到本地文件目录，返回本地路径，失败时为 null
	 */
	public static String loadFile(String fileUrl) {
		String dir = FileManager.getFileManager().createFileDir();
		if (dir == null)
			return null;
		HttpURLConnection conn = null;
		try {
			// Spaces are escaped as %20 before the URL is opened; other characters pass through.
			conn = (HttpURLConnection) new URL(fileUrl.replace(" ", "%20")).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 OK returns null without writing a file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			// The local name is the URL's last path segment appended straight to dir, so dir must
			// end with a separator. The unescaped fileUrl is used here, so spaces stay in the file
			// name.
			File file = new File(dir + fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
			copyToFile(conn.getInputStream(), file);
			conn.disconnect();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null)
				conn.disconnect();
			return null;
		}
	}

	/**
	 * 用系统中能打开该类型的应用打开本地文件
	 */
	public static void openFile(String path, Context context) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The new-task flag lets a non-Activity context start the viewer. If no app can open the
		// file, the failure is only logged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
		try {
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			E("no activity to open " + path);
		}
	}

	/* ========================= 图片 ========================= */

	/**
	 * 网络图片的缩略图地址：文件名前加 "thumb_"
	 */
	public static String getThumbPath(String url) {
		if (isEmpty(url))
			return url;
		int index = url.lastIndexOf('/');
		// With no slash, index is -1 and the whole string gets the prefix. For example,
		// "img/a.jpg" gives "img/thumb_a.jpg" and "a.jpg" gives "thumb_a.jpg".
		return url.substring(0, index + 1) + "thumb_" + url.substring(index + 1);
	}

	/**
	 * 按 width × height 的大小缩放读入图片
	 */
	public static Bitmap compressBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the image size into options; the second decodes the pixels
		// at the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		// Doubles the sample while the halved image would still cover the target in both
		// directions. For example, 4000×3000 for 800×600 gives 4, since 4000/8 = 500 < 800, so the
		// image decodes at 1000×750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 压缩图片文件并写回原文件：长边不超过 1280，JPEG 质量 80
	 */
	public static void compreeFileAndBitmap(String path) {
		if (isEmpty(path) || !new File(path).exists())
			return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the long side fits 1280. For example, 4000 px gives sample 4,
		// since 4000/4 = 1000.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return;
		// The original file is overwritten with JPEG data whatever its source format, and the
		// bitmap is recycled only after saving.
		saveBitmapToFile(bitmap, path);
		bitmap.recycle();
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG quality is 80 out of 100, and the target file is opened only after compression
			// is done.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			FileOutputStream fos = new FileOutputStream(path);
			try {
				fos.write(bos.toByteArray());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 圆形头像
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Crops a centered square of the shorter side, so 300×200 uses source columns 50 to 250.
		// It then masks the square with a circle via SRC_IN, so pixels outside the circle stay
		// transparent.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 拍照，照片存到 path
	 */
	public static void takePicture(Activity activity, int requestCode, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the photo to path rather than return it in the
		// result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选图并裁剪为 width × height
	 */
	public static void selectPhoto(Activity activity, int width, int height, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// These crop extras only take effect in a picking app that reads them. They ask for a 1:1
		// crop of the given size, returned as a bitmap in the result intent.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪 uri 的图片，结果写到 path
	 */
	public static void cropImage(Activity activity, Uri uri, String path, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// return-data false together with EXTRA_OUTPUT asks the cropper to write a JPEG to path
		// instead of returning the bitmap.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 相册返回的 uri 对应的文件路径
	 */
	public static String getRealPath(Uri uri, Context context) {
		// A file Uri already carries the path. Other Uris are resolved through the media
		// provider's DATA column, and null comes back when no row or path is found.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return TextUtils.isEmpty(path) ? null : path;
	}
}
