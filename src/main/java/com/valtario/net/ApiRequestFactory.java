/*
 * Builds HTTP request bodies from loosely typed parameter objects: multipart entities of local
 * files for uploads, plus JSON, XML and URL-encoded form entities, and an escaping helper for text
 * values. The two package-level multipart builders are the ones ApiAsyncTask calls for its FILE
 * and ATTACH methods, and every other member is private. File input may be a single path string, a
 * HashMap whose values are paths or, for images, a list of such maps. Each file that is added
 * becomes one part, named by FileManager.getFileDir and given a file name from
 * FileManager.getFileName.
 */
package com.valtario.net;

import android.text.TextUtils;
import android.util.Log;

import com.valtario.common.util.FileManager;
import com.valtario.common.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and the escape table, with no instance state.
 */
public class ApiRequestFactory {
	/**
	 * Read as (character, replacement) pairs by wrapText. "&" must come first, or the ampersands
	 * added by later pairs would be escaped again, e.g. "<" would end as "&amp;lt;".
	 */
	private static final String[] REPLACE = new String[] { "&", "&amp;", "\"",
			"&quot;", "'", "&apos;", "<", "&lt;", ">", "&gt;" };

	/**
	 * Sends every part as image/jpeg with UTF-8 charset, whatever the real file type. A missing
	 * single file or an unsupported input type returns null, which ApiAsyncTask then sets as the
	 * POST entity. Missing entries in a map or list are skipped, so input where every entry is
	 * missing yields an empty multipart entity.
	 */
	static MultipartEntity getImageInputStream(Object filePathObj) {
		MultipartEntity mpEntity = new MultipartEntity();
		if (filePathObj instanceof String) {
			String filePath = filePathObj.toString();
			File file = new File(filePathObj.toString());
			if (!file.exists()) {
				return null;
			}
			ContentBody cbFile = new FileBody(file, FileManager.getFileManager()
					.getFileName(filePath), "image/jpeg", "UTF-8");
			mpEntity.addPart(
					FileManager.getFileManager().getFileDir(filePath), cbFile);
			return mpEntity;
		} else if (filePathObj instanceof ArrayList) {
			// Each element must be a HashMap or the cast throws ClassCastException. Only the first
			// entry of each map is used, because its iterator is advanced once with if rather than
			// while.
			ArrayList arr = (ArrayList) filePathObj;
			for (Object object : arr) {
				File file = null;
				Map imageMap = (HashMap) object;
				Set<Entry<String, String>> set = imageMap.entrySet();
				Iterator<Entry<String, String>> it = set.iterator();
				if (it.hasNext()) {
					Entry<String, String> imageEntry = it.next();
				    File f = new File(imageEntry.getValue().toString());
			        // A path that does not exist reports false for both exists() and isFile(), so
			        // this skips exactly the entries whose path does not exist.
			        if( !f.exists() && !f.isFile()){
			        	continue;
			        }else{
			        	file = new File(imageEntry.getValue().toString());
						}
					ContentBody cbFile = new FileBody(file, FileManager
							.getFileManager().getFileName(
									imageEntry.getValue().toString())
							.toString(), "image/jpeg", "UTF-8");

					// Part names come from the file's directory, so two files from the same
					// directory add two parts with the same name.
					mpEntity.addPart(FileManager.getFileManager().getFileDir(
							imageEntry.getValue().toString()), cbFile);
				}
			}
			return mpEntity;
		} else if (filePathObj instanceof HashMap) {
			File file;
			Map imageMap = (HashMap) filePathObj;
			Set<Entry<String, String>> set = imageMap.entrySet();
			Iterator<Entry<String, String>> it = set.iterator();
			// Unlike the list branch, every entry of the map is used, and paths that are not
			// regular files are skipped as well.
			while (it.hasNext()) {
				Entry<String, String> imageEntry = it.next();
				file = new File(imageEntry.getValue().toString());
			    if( !file.exists() || !file.isFile()){
			    	continue;
			    }else{
			    	 file = new File(imageEntry.getValue().toString());
					}
				ContentBody cbFile = new FileBody(file, FileManager
						.getFileManager().getFileName(
								imageEntry.getValue().toString()).toString(),
						"image/jpeg", "UTF-8");
				mpEntity.addPart(FileManager.getFileManager().getFileDir(
						imageEntry.getValue().toString()), cbFile);
			}
			return mpEntity;
		} else {
			return null;
		}
	}
	
	/**
	 * Works like getImageInputStream, but takes each part's content type from Utils.getMIMEType. A
	 * missing single file returns an empty entity rather than null, while input that is neither a
	 * String nor a HashMap returns null. The file size in bytes is logged before each part is
	 * added.
	 */
	static MultipartEntity getFileInputStream(Object filePathObj) {
		MultipartEntity mpEntity = new MultipartEntity();
		if (filePathObj instanceof String) {
			String filePath = filePathObj.toString();
			File file = new File(filePathObj.toString());
	        // The MIME type is looked up before the existence check, so it is computed even for
	        // files that are then rejected.
	        String mtype = Utils.getMIMEType(file);
			if (!file.exists() || !file.isFile() ) {
				return mpEntity;
			}
		    Log.d("上传文件大小", file.length() + "字节");
			ContentBody cbFile = new FileBody(file, FileManager.getFileManager()
					.getFileName(filePath).toString(), mtype, "UTF-8");
			mpEntity.addPart(
					FileManager.getFileManager().getFileDir(filePath), cbFile);
			return mpEntity;
		} else if (filePathObj instanceof HashMap) {
			File file;
			Map imageMap = (HashMap) filePathObj;
			Set<Entry<String, String>> set = imageMap.entrySet();
			Iterator<Entry<String, String>> it = set.iterator();
			while (it.hasNext()) {
				Entry<String, String> imageEntry = it.next();
				file = new File(imageEntry.getValue().toString());
		        String mtype = Utils.getMIMEType(file);
				if ( !file.exists() || !file.isFile()) {
					continue;
				}else{
					file = new File(imageEntry.getValue().toString());
					}
			    Log.d("上传文件大小", file.length() + "字节");
				ContentBody cbFile = new FileBody(file, FileManager
						.getFileManager().getFileName(
								imageEntry.getValue().toString()).toString(),
								mtype, "UTF-8");
								mpEntity.addPart(FileManager.getFileManager().getFileDir(
						imageEntry.getValue().toString()), cbFile);
			}
			return mpEntity;
		} else {
			return null;
		}
	}

	@SuppressWarnings("static-access")
	private static StringEntity getXmlRequest(Object obj) throws UnsupportedEncodingException {
		String requestString = generateXmlRequestBody(obj);
		Utils.D("generate XML request body is : " + requestString);
		return new StringEntity(requestString, "UTF-8");
	}

	@SuppressWarnings("static-access")
	private static StringEntity getJsonRequest(int reqCode, Object obj)
			throws UnsupportedEncodingException {
		String requestString = generateJsonRequestBody(obj);
		Utils.D("generate JSON request body is : " + requestString);
		return new StringEntity(requestString, "UTF-8");
	}
	
	@SuppressWarnings("static-access")
	private static StringEntity getJsonRequest2(int reqCode, Object obj)
			throws UnsupportedEncodingException {
		// Sends obj.toString() unchanged, so the caller must pass ready-made JSON text. A null obj
		// throws NullPointerException here.
		String requestString = obj.toString();
		Utils.D("generate JSON request body is : " + requestString);
		return new StringEntity(requestString, "UTF-8");
	}

	@SuppressWarnings("static-access")
	private static UrlEncodedFormEntity getFormRequest(int reqCode, Object obj)
			throws UnsupportedEncodingException {
		// A list is passed straight to UrlEncodedFormEntity and must hold NameValuePair elements.
		// Any other object is only logged as JSON, and a fixed two-pair form with action and cno
		// is sent instead.
		if (obj instanceof ArrayList) {
			return new UrlEncodedFormEntity((ArrayList) obj, "UTF-8");
		} else {
			Utils.D("generate JSON request body is : "
					+ generateJsonRequestBody(obj));
			ArrayList pairs = new ArrayList(4);
			pairs.add(new BasicNameValuePair("action", null));
			pairs.add(new BasicNameValuePair("cno", "03"));
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		}
	}

	/**
	 * @param obj
	 * @return body of request which need xml content type
	 */
	private static String generateXmlRequestBody(Object obj) {

		// Null and non-map inputs both produce the same empty request element with version
		// attribute 2.
		if (null == obj) {
			return "<request version=\"2\"></request>";
		} else if (obj instanceof HashMap) {
			HashMap param = (HashMap) obj;
			return new StringBuilder().toString();

		} else {
			return "<request version=\"2\"></request>";
		}
	}

	/**
	 * @param obj
	 * @return body of request which need JSON content type
	 */
	@SuppressWarnings("unchecked")
	private static String generateJsonRequestBody(Object obj) {
		// Each map key must be a String or the cast throws. Values are put as they are, and a
		// JSONException from any put discards the whole object and returns an empty string, as
		// null and non-map inputs also do.
		if (obj == null) {
			return "";
		}
		JSONObject jo;
		String paramKey;
		if (obj instanceof HashMap) {
			HashMap mapParam = (HashMap) obj;
			Iterator it = mapParam.keySet().iterator();
			jo = new JSONObject();
			try {
				while (it.hasNext()) {
					paramKey = (String) it.next();
					jo.put(paramKey, mapParam.get(paramKey));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
			return jo.toString();
		} else {
			return "";
		}
	}

	/**
	 * 对值中的特殊字符进行转义.只支持参数值是String.
	 * 
	 * @param parameterValue
	 */
	@SuppressWarnings("unused")
	private static String wrapText(String parameterValue) {
		// Null or empty input becomes an empty string. j steps by two so each pass reads one
		// character and its replacement. For example, a<b&c first becomes a<b&amp;c and then
		// a&lt;b&amp;c.
		if (!TextUtils.isEmpty(parameterValue)) {
			int i = REPLACE.length;
			for (int j = 0; j < i; j += 2) {
				parameterValue = parameterValue.replace(REPLACE[j],
						REPLACE[(j + 1)]);
			}
		} else {
			parameterValue = "";
		}
		return parameterValue;
	}

}
