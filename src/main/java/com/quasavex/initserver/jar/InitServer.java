/*
 * Reads server settings and a device serial number from two content providers through static
 * methods that share the Context and ContentResolver stored by init, so init must run before any
 * lookup. URL lookups build a server_setting URI from a suffix and optional prefix, then
 * GetInfoFromDB joins the settingUrl column of every returned row. getSNCode tries the ro.serialno
 * system property, then the sn_code provider, then generates a value, and writes the result back
 * through PutSnInDB whenever the property was empty.
 */
package com.quasavex.initserver.jar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

public class InitServer {

	public static ContentResolver contentResolver;
	public static Context mContext;
	private static final String TAG = "initServerJar";

	public static void init(Context context) {
		mContext = context;
		contentResolver = mContext.getContentResolver();
	}

	/**
	 * Keeps the values of the last row read, so with several rows only the final one counts;
	 * returns an empty string when the query yields no cursor or no rows.
	 */
	public static String GetSnFromDB() {

		String sn_code = "";
		String time_stamp = "";

		Uri uri = Uri
				.parse("content://com.quasavex.initserver.sncode/sn_code");
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				sn_code = cursor.getString(cursor.getColumnIndex("sn_code"));
				time_stamp = cursor.getString(cursor
						.getColumnIndex("time_stamp"));
			}
			cursor.close();

			Log.i(TAG, "cursor不为空，snCode=" + sn_code + ";timeStamp="
					+ time_stamp);

			return sn_code;
		} else {
			Log.i(TAG, "cursor为空,返回空");
		}

		return sn_code;
	}

	/**
	 * With isReturnTitle each row adds settingName=X, a newline, settingUrl=Y and two newlines;
	 * without it the settingUrl values are appended back to back, so one row gives the bare URL. A
	 * null cursor gives an empty string.
	 */
	private static String GetInfoFromDB(final Uri uri,
			final Boolean isReturnTitle) {

		StringBuffer re_str_buf = new StringBuffer();
		re_str_buf.append("");
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if (cursor != null) {
			Log.i(TAG, "cursor::count=" + cursor.getCount());

			while (cursor.moveToNext()) {
				
				if (isReturnTitle) {
					String settingName = cursor.getString(cursor
							.getColumnIndex("settingName"));
					re_str_buf.append("settingName=" + settingName);
					re_str_buf.append("\n");
				}

				String settingUrl = cursor.getString(cursor
						.getColumnIndex("settingUrl"));
				if (isReturnTitle) {
					re_str_buf.append("settingUrl=");
				}
				re_str_buf.append(settingUrl);
				if (isReturnTitle) {
					re_str_buf.append("\n\n"); // 用于区分settingUrl和settingName
				}
				
				re_str_buf.append("");

			}
			cursor.close();

			String re_str = new String(re_str_buf);

			Log.i(TAG, "content=" + re_str);

			return re_str;

		} else {
			Log.i(TAG, "cursor为空");
		}

		return "";
	}

	private static String GetInfoFromDB(final Uri uri) {
		
		return GetInfoFromDB(uri, false);
	}

	public static String GetAllInfoFromDB() {

		Uri uri = Uri
				.parse("content://com.quasavex.initserver.serverSetting/server_setting");
		return GetInfoFromDB(uri, true);
	}

	public static String GetPMSInfoFromDB() {
		Uri uri = Uri
				.parse("content://com.quasavex.initserver.serverSetting/server_setting/PMS");
		String str = GetInfoFromDB(uri);

		Log.i(TAG, "pmsUrl为空");
		return str;
	}

	public static String GetPUCInfoFromDB() {
		Uri uri = Uri
				.parse("content://com.quasavex.initserver.serverSetting/server_setting/PUC");

		String str = GetInfoFromDB(uri);

		Log.i(TAG, "pucUrl为空");
		return str;
	}

	/**
	 * Empty suffix returns an empty string; empty prefix falls back to the one-argument form.
	 * Otherwise it queries server_setting/pre-suffix and, if that is empty, server_setting/suffix,
	 * so pre A and suffix PMS try server_setting/A-PMS, then server_setting/PMS.
	 */
	public static String GetUrlWithSuffix(final String pre,
			final String suffix) {

		if (TextUtils.isEmpty(suffix)) {
			return "";
		}

		if (TextUtils.isEmpty(pre)) {
			return GetUrlWithSuffix(suffix);
		}

		String uriStr = "content://com.quasavex.initserver.serverSetting/server_setting/"
				+ pre + "-" + suffix;

		Log.i(TAG, "调用DoGetUrlFromDBWithSuffix，uriStr=" + uriStr);

		Uri uri = Uri.parse(uriStr);
		String urlViaSuffix = GetInfoFromDB(uri);

		Log.i(TAG, "urlViaSuffix=" + urlViaSuffix);

		if (TextUtils.isEmpty(urlViaSuffix)) {
			String uriCommon = "content://com.quasavex.initserver.serverSetting/server_setting/"
					+ suffix;
			Log.i(TAG, "结果为空，重新调用DoGetUrlFromDBWithSuffix，uriCommon=" + uriCommon);

			uri = Uri.parse(uriCommon);
			urlViaSuffix = GetInfoFromDB(uri);

			Log.i(TAG, "urlViaSuffix=" + urlViaSuffix);
		}

		return urlViaSuffix;
	}

	/**
	 * Unlike the two-argument form, an empty suffix here returns null rather than an empty string.
	 */
	public static String GetUrlWithSuffix(final String suffix) {

		if (TextUtils.isEmpty(suffix)) {
			return null;
		}

		String uriStr = "content://com.quasavex.initserver.serverSetting/server_setting/"
				+ suffix;
		Log.i(TAG, "调用DoGetUrlFromDBWithSuffix，uriStr=" + uriStr);

		Uri uri = Uri.parse(uriStr);
		String urlViaSuffix = GetInfoFromDB(uri);

		Log.i(TAG, "urlViaSuffix=" + urlViaSuffix);

		return urlViaSuffix;
	}

	public static String getSNCode() {

		String SN = getProperty("ro.serialno", "");

		if (TextUtils.isEmpty(SN)) {
			Log.i(TAG, "sn码获取为空，去contentProvider中获取");

			SN = GetSnFromDB();

			if (TextUtils.isEmpty(SN)) {
				Log.i(TAG, "contentProvider中为空，手动生成");
				// Fallback serial: JD, the last nine digits of the current millisecond time, then
				// six random digits; a time string ending 567890123 gives JD567890123 followed by
				// six digits, 17 characters in all.
				String date = String.valueOf(System.currentTimeMillis());
				SN = "JD" + date.substring(date.length() - 9);
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					int rn = r.nextInt(10);
					SN = SN + String.valueOf(rn);
				}
			}

			// Runs whenever the property was empty, so even a serial just read from the provider
			// is rewritten with a new time stamp.
			PutSnInDB(SN);

			Log.i(TAG, "手动生成的值为：" + SN + ",并写入数据库");
		}
		Log.i(TAG, " 获取设备类型为：    " + SN);

		return SN;
	}

	/**
	 * Calls android.os.SystemProperties.get through reflection; any reflection failure leaves
	 * defaultValue as the result.
	 */
	private static String getProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("unchecked")
			Method get = c.getMethod("get", String.class, String.class);
			value = String.valueOf(get.invoke(null, key, defaultValue));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		Log.i(TAG, key + " value is:" + value);
		return value;
	}

	private static void PutSnInDB(final String SN) {

		Uri CPUri = Uri.parse("content://com.quasavex.initserver.sncode/sn_code");
		// Deleting every row before the insert keeps the provider at a single serial entry.
		contentResolver.delete(CPUri, null, null);

		Log.i(TAG, CPUri.toString());
		long timeStamp = System.currentTimeMillis();

		ContentValues values = new ContentValues();
		values.put("sn_code", SN);
		values.put("time_stamp", timeStamp);
		contentResolver.insert(CPUri, values);
	}
}
