/*
 * Creates the app's storage folders under a folder named APP_PAGE_NAME inside the pictures
 * directory that ExternalStorage reports. It also derives relative, date-stamped paths from local
 * file paths. createBaseDir is the root step: each create*Dir method and commonCreateDir calls it,
 * appends a subfolder constant, creates that folder if absent and returns it with a trailing
 * separator, or returns null when Utils.isSdcardWritable is false. getFillSuffix, getFileDir and
 * getSalesFillSuffix find the last "easysales" in a path and put the current year and month in as
 * folders. buildXml nests a flat address list into an XML file in the base folder and records when
 * it was written.
 */
package com.valtario.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.valtario.MyApplication;
import com.valtario.common.bean.AddressInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileManager {

	/**
	 * Used as the base folder's name, so every path built here contains "easysales", which the
	 * suffix methods search for.
	 */
	public static final String APP_PAGE_NAME = "com.valtario.easysales";

	/**
	 * image path
	 */
	private static final String IMG_DIR = "/img";
	private static final String FILES_DIR = "/files";
	private static final String FILE_DIR = "/file";
	private static final String ATTEND_DIR="/attend";
	private static final String SALES_REPORT_DIR = "/salesReport";
	private static final String INVENTORY_DIR = "/Inventory";
	//费用结算图片存放目录
	private static final String COST_DIR = "/cost";

	private static final String NOTICE_DIR="/notice";

	private static FileManager fileManager;

	private FileManager() {
	}

	public static FileManager getFileManager() {
		if (null == fileManager)
			return new FileManager();

		return fileManager;
	}

	/**
	 * Returns the base folder's absolute path with no trailing separator, creating the folder if
	 * absent; the path is returned even when mkdirs fails, and null only when the card is not
	 * writable.
	 */
	private static final String createBaseDir() {

		if (Utils.isSdcardWritable()) {
			String baseDirPath = ExternalStorage.getExternalStorageDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
					+ File.separator;
			baseDirPath = baseDirPath + APP_PAGE_NAME;
			File baseDir = new File(baseDirPath);

			if (!baseDir.exists() && !baseDir.isDirectory())
				baseDir.mkdirs();

			return baseDir.getAbsolutePath();
		}

		return null;
	}

	/**
	 * Unlike createBaseDir, this never creates the folder: it returns null when the card is not
	 * writable or the folder does not exist yet.
	 */
	public static final File getPosunDir() {
		if (Utils.isSdcardWritable()) {
			String baseDirPath = ExternalStorage.getExternalStorageDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator;
			baseDirPath = baseDirPath + APP_PAGE_NAME;
			File baseDir = new File(baseDirPath);
			if (baseDir.exists())
				return baseDir;
		}
		return null;
	}

	/**
	 * 路径为/storage/emulated/0/com.valtario.easysales获取这个路径
	 * 
	 * @return
	 */
	public final String getBaseDir() {

		// Called only to create the folder; its result is dropped and the same path is built again
		// below, with no trailing separator.
		createBaseDir();

		if (Utils.isSdcardWritable()) {
			String baseDirPath = ExternalStorage.getExternalStorageDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator;
			baseDirPath = baseDirPath + APP_PAGE_NAME;
			return baseDirPath;
		}

		return null;
	}

	/**
	 * Creates "<base>/file" and returns it with a trailing separator, so callers can append a file
	 * name directly; the other create*Dir methods follow the same steps with their own constant.
	 */
	public final String createFileDir() {
		String baseDirPath = createBaseDir();

		if (null == baseDirPath)
			return null;

		baseDirPath = baseDirPath + FILE_DIR;

		File fileDir = new File(baseDirPath);
		if (!fileDir.exists() && !fileDir.isDirectory())
			fileDir.mkdirs();

		baseDirPath = fileDir.getAbsolutePath() + File.separator;
		return baseDirPath;
	}

	public final String createImgDir() {

		String baseDirPath = createBaseDir();

		if (null == baseDirPath)
			return null;

		baseDirPath = baseDirPath + IMG_DIR;

		File imgDir = new File(baseDirPath);
		if (!imgDir.exists() && !imgDir.isDirectory())
			imgDir.mkdirs();

		baseDirPath = imgDir.getAbsolutePath() + File.separator;
		return baseDirPath;
	}

	/**
	 * 考勤的文件存放区域
	 * @return
	 */
	public final String createAttendDir(){
		String baseDirPath = createBaseDir();

		if (null == baseDirPath)
			return null;

		baseDirPath = baseDirPath + ATTEND_DIR;

		File imgDir = new File(baseDirPath);
		if (!imgDir.exists() && !imgDir.isDirectory())
			imgDir.mkdirs();

		baseDirPath = imgDir.getAbsolutePath() + File.separator;
		return baseDirPath;
	}
	/**
	 * 创建销售报表的文件存储区域
	 * @return
	 */
	public final String createSaleReportDir(){
		String baseDirPath = createBaseDir();
		if(null == baseDirPath){
			return null;
		}
		baseDirPath = baseDirPath + SALES_REPORT_DIR;
		File imgDir = new File(baseDirPath);
		if(!imgDir.exists() && !imgDir.isDirectory()){
			imgDir.mkdirs();
		}
		baseDirPath = imgDir.getAbsolutePath() + File.separator;
		return baseDirPath;
	}

	/**
	 * 创建盘点图片的文件存储区域
	 * @return
	 */
	public final String createInventoryDir(){
		String baseDirPath = createBaseDir();
		if(null == baseDirPath){
			return null;
		}
		baseDirPath = baseDirPath + INVENTORY_DIR;
		File imgDir = new File(baseDirPath);
		if(!imgDir.exists() && !imgDir.isDirectory()){
			imgDir.mkdirs();
		}
		baseDirPath = imgDir.getAbsolutePath() + File.separator;
		return baseDirPath;
	}


	/**
	 * 创建费用结算拍照图片的文件存储区域
	 * @return
	 */
	public final String createCostDir(){
		String baseDirPath = createBaseDir();
		if(null == baseDirPath){
			return null;
		}
		baseDirPath = baseDirPath + COST_DIR;
		File imgDir = new File(baseDirPath);
		if(!imgDir.exists() && !imgDir.isDirectory()){
			imgDir.mkdirs();
		}
		baseDirPath = imgDir.getAbsolutePath() + File.separator;
		return baseDirPath;
	}

	/**
	 * Same steps as the fixed create*Dir methods, but for any subfolder; dir is appended with no
	 * separator, so it must start with one, e.g. "/notice" gives "<base>/notice/".
	 */
	public final static String commonCreateDir(String dir){
		String baseDirPath = createBaseDir();
		if(null == baseDirPath){
			return null;
		}
		baseDirPath = baseDirPath + dir;
		File imgDir = new File(baseDirPath);
		if(!imgDir.exists() && !imgDir.isDirectory()){
			imgDir.mkdirs();
		}
		baseDirPath = imgDir.getAbsolutePath() + File.separator;
		return baseDirPath;
	}

	/**
	 * Only builds the path: the files folder is not created, and the result has no trailing
	 * separator, unlike the create*Dir methods.
	 */
	public final String getFilesDir(){
		String baseDir = this.getBaseDir();
		return null == baseDir ? null : baseDir + FILES_DIR;
	}

	public final String createNoticeDir(){
		String baseDirPath = createBaseDir();

		if (null == baseDirPath)
			return null;

		baseDirPath = baseDirPath + NOTICE_DIR;

		File imgDir = new File(baseDirPath);
		if (!imgDir.exists() && !imgDir.isDirectory())
			imgDir.mkdirs();

		baseDirPath = imgDir.getAbsolutePath() + File.separator;
		return baseDirPath;
	}

	/**
	 * @return String such like '/img/(yyyy)/(m)/example.png'
	 */
	public final String getFillSuffix(String filePath) {
		// The month is parsed to an int, so month 3 becomes the folder "3", not "03".
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));

		String subDir = "";
		int startIndex = 0;
		int endIndex = 0;

		if (TextUtils.isEmpty(filePath))
			return subDir;

		// The lookbehind matches zero-width just after each "easysales"; the loop keeps the last
		// match, so start and end are equal at that position.
		Pattern p = Pattern.compile("(?<=easysales)");
		Matcher m = p.matcher(filePath);
		while (m.find()) {
			startIndex = m.start();
			endIndex = m.end();
		}

		// A real match can't be at 0, because the lookbehind needs nine characters before it, so 0
		// and 0 means the path has no "easysales".
		if (0 == startIndex && 0 == endIndex) {
			Utils.W("FileManager in takeSubDir() not found suitable subDir");
			// Falls back to the img folder plus the name from the last "/", e.g. "x/a.png" gives
			// "/img/<year>/<month>/a.png"; a path with no "/" makes substring(-1) throw.
			subDir = IMG_DIR + "/" + year + "/" + month
					+ filePath.substring(filePath.lastIndexOf("/"), filePath.length());
		} else {
			// For "/sd/com.valtario.easysales/img/a.png" this gives "/img/<year>/<month>/a.png". The
			// date folders are added below the file's existing folder.
			subDir = File.separator + getFileDir(filePath) + File.separator + getFileName(filePath);
		}

		return subDir.substring(0, subDir.length());
	}

	/**
	 * @return (String) eg: img/(yyyy)/(m)
	 */
	public final String getFileDir(String filePath) {
		// Uses the same last-"easysales" search as getFillSuffix but returns only the folder part,
		// relative and with no leading or trailing separator.
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));

		String subDir = "";
		int startIndex = 0;
		int endIndex = 0;

		if (TextUtils.isEmpty(filePath))
			return subDir;

		Pattern p = Pattern.compile("(?<=easysales)");
		Matcher m = p.matcher(filePath);
		while (m.find()) {
			startIndex = m.start();
			endIndex = m.end();
		}

		if (0 == startIndex && 0 == endIndex) {
			Utils.W("FileManager in takeSubDir() not found suitable subDir");
			subDir = IMG_DIR.substring(1, IMG_DIR.length()) + "/" + year + "/" + month;
		} else {
			// Skips the separator after "easysales": in "/sd/com.valtario.easysales/img/a.png" the
			// match is at 26, so substring(27, 31) is "img/" and the date is appended to it.
			endIndex += 1;
			// For "/sd/com.valtario.easysales/img/a.png" this yields "img/<year>/<month>", with no
			// leading or trailing separator.
			subDir = filePath.substring(endIndex, filePath.lastIndexOf("/") + 1) + year + "/" + month;
		}

		return subDir;
	}

	/**
	 * Returns everything after the last "/", the whole string when there is none (lastIndexOf
	 * gives -1, plus 1 is 0), and "" for empty input.
	 */
	public final String getFileName(String filePath) {
		String fileName = "";

		if (TextUtils.isEmpty(filePath)) {
			return fileName;
		}

		fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());

		return fileName;
	}

	/**
	 * Same search as getFillSuffix; when "easysales" is found the result is the same, and only the
	 * fallback branch uses the salesReport folder.
	 */
	public final String getSalesFillSuffix(String filePath) {
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));

		String subDir = "";
		int startIndex = 0;
		int endIndex = 0;

		if (TextUtils.isEmpty(filePath))
			return subDir;

		Pattern p = Pattern.compile("(?<=easysales)");
		Matcher m = p.matcher(filePath);
		while (m.find()) {
			startIndex = m.start();
			endIndex = m.end();
		}

		if (0 == startIndex && 0 == endIndex) {
			Utils.W("FileManager in takeSubDir() not found suitable subDir");
			subDir = SALES_REPORT_DIR + filePath.substring(filePath.lastIndexOf("/"), filePath.length()) + year + "/" + month;
		} else {
			subDir = File.separator + getFileDir(filePath) + File.separator + getFileName(filePath);
		}

		return subDir.substring(0, subDir.length());
	}

	/**
	 * 生成省市区的XML文件.
	 */
	public void buildXml(List<AddressInfo> addrInfos) {
		// Groups entries by parent id so each level can look up its children; within a parent, the
		// list keeps the input order.
		Map<String, List<AddressInfo>> map = new HashMap<String, List<AddressInfo>>();
		for (AddressInfo a : addrInfos) {
			if (map.containsKey(a.getParentId())) {
				List<AddressInfo> value = map.get(a.getParentId());
				value.add(a);
				map.remove(a.getParentId());
				map.put(a.getParentId(), value);
			} else {
				List<AddressInfo> value = new ArrayList<AddressInfo>();
				value.add(a);
				map.put(a.getParentId(), value);
			}
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element root = doc.createElement("root");
			// Parent id "0" marks the top level; with no such entries the method returns before
			// anything is written, leaving any earlier address.xml unchanged.
			List<AddressInfo> provinceList = map.get("0");
			if (provinceList == null || provinceList.size() == 0)
				return;

			// Walks four levels (province, city, district, street), each element carrying only a
			// name attribute; deeper entries, and those whose parent chain never reaches "0", are
			// left out.
			for (AddressInfo provinceAddr : provinceList) {
				Element province = doc.createElement("province");
				province.setAttribute("name", provinceAddr.getAddrName());
				List<AddressInfo> cityList = map.get(provinceAddr.getId());
				if (cityList != null && cityList.size() > 0) {
					for (AddressInfo cityAddr : cityList) {
						Element city = doc.createElement("city");
						city.setAttribute("name", cityAddr.getAddrName());
						// 获取下一级
						List<AddressInfo> districtList = map.get(cityAddr.getId());
						if (districtList != null && districtList.size() > 0) {
							for (AddressInfo districtAddr : districtList) {
								Element district = doc.createElement("district");
								district.setAttribute("name", districtAddr.getAddrName());
								List<AddressInfo> streetList = map.get(districtAddr.getId());
								if (streetList != null && streetList.size() > 0) {
									for (AddressInfo streetAddr : streetList) {
										Element street = doc.createElement("street");
										street.setAttribute("name", streetAddr.getAddrName());
										district.appendChild(street);
									}
								}
								city.appendChild(district);
								// Once an id's children have been used they are removed, so if the
								// same id appears again under another parent it is written without
								// children.
								map.remove(districtAddr.getId());
							}
						}
						map.remove(cityAddr.getId());
						province.appendChild(city);
					}
				}
				map.remove(provinceAddr.getId());
				root.appendChild(province);
			}
			doc.appendChild(root);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			DOMSource source = new DOMSource(doc);
			// Deleting and recreating the file makes the transform start from an empty file.
			File file = new File(this.getBaseDir() + "/address.xml");
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				StreamResult result = new StreamResult(fos);
				t.transform(source, result);
			} finally {
				fos.close();
			}
			System.out.println(file.getAbsolutePath());

			// Stores the value of Utils.getCurrentDateTimeNoSecond under the key
			// "<tenant>_ADDRESS", with tenant read from the same preferences, so the build time is
			// kept per tenant.
			SharedPreferences preferences = MyApplication.myApp.getSharedPreferences("passwordFile",
					Context.MODE_MULTI_PROCESS);
			preferences.edit()
					.putString(preferences.getString("tenant", "") + "_ADDRESS", Utils.getCurrentDateTimeNoSecond())
					.commit();
		} catch (Exception e) {
			// Any failure while building, writing or saving is only printed; the caller gets no
			// signal.
			e.printStackTrace();
		}
	}

}
