/*
 * Wraps one SharedPreferences file, named by prefsName and opened in private mode, with typed
 * getters and setters, plus helpers that store whole objects and lists as strings. The scalar
 * setters write with commit() and return whether the write succeeded, while putObject and putList
 * use apply() and report nothing. Objects go through Java serialization and Base64, and lists are
 * turned into strings by ListUtils. The object and list readers return a given default when
 * decoding throws, and the scalar readers return theirs for an absent key.
 */
package com.syrilio.android.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * SharedPreferences工具类
 */
public class PreferenceUtils {

	/**
	 * Read on every call, so reassigning it sends all later reads and writes to a different
	 * preferences file.
	 */
	public static String prefsName = "tonglifang";

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit() writes synchronously and returns false if the write fails, which is the value
		// every scalar setter passes back.
		return editor.commit();
	}

	public static String getString(Context context, String key) {
		return getStringOrDefault(context, key, null);
	}

	public static String getStringOrDefault(Context context, String key,
			String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String key) {
		// Returns -1 for a missing key, so a stored -1 looks the same as no value.
		return getIntOrDefault(context, key, -1);
	}

	public static int getIntOrDefault(Context context, String key,
			int defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static long getLongOrDefault(Context context, String key,
			long defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs.getLong(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key reads as false.
		return getBooleanOrDefault(context, key, false);
	}

	public static boolean getBooleanOrDefault(Context context, String key,
			boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * 保存对象到sharepreference
	 */
	public static void putObject(Context context, String key, Object obj) {
		// obj must be Serializable. Otherwise writeObject throws, the exception is printed and
		// nothing is stored under the key.
		try {
			// 创建字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 创建对象输出流，并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// 将对象放入输出流
			oos.writeObject(obj);
			// 将字节流编码成base64的字符窜
			String objBase64 = Base64.encodeToString(baos.toByteArray(),
					Base64.NO_PADDING);
			SharedPreferences.Editor editor = context.getSharedPreferences(prefsName,
					Context.MODE_PRIVATE).edit();
			editor.putString(key, objBase64);
			// apply() queues the write asynchronously, so this method cannot report a failed save.
			editor.apply();
			baos.close();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveObject(Context context, String key, Object obj) {
		putObject(context, key, obj);
	}

	/**
	 * 从SharedPreferences取出对象，失败时返回默认对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getObject(Context context, String key, T defObject) {
		// Starts as defObject so that any exception below returns it. The cast to T further down
		// is unchecked, so a stored object of another type is not caught here, and a
		// ClassCastException can appear where the caller uses the result.
		T obj = defObject;
		try {
			SharedPreferences prefs = context.getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			// A missing key gives "", which decodes to no bytes. The ObjectInputStream constructor
			// then fails while reading the stream header, and defObject is returned.
			String objBase64 = prefs.getString(key, "");
			// 将base64格式字符窜转换为字节数组
			byte[] base64Bytes = Base64.decode(objBase64.getBytes(),
					Base64.NO_PADDING);
			// 创建字节输入流
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			// 创建对象输入流，并封装字节流
			ObjectInputStream ois = new ObjectInputStream(bais);
			// 将字节流转换为对象
			obj = (T) ois.readObject();
			bais.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static List<?> putList(Context context, String key, List<?> list) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		try {
			editor.putString(key, ListUtils.serializeList(list));
			editor.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the same list it was given, whether or not storing it succeeded.
		return list;
	}

	public static List<?> getList(Context context, String key,
			List<?> defaultList) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		String listString = prefs.getString(key, "");
		List<?> tempList = defaultList;
		try {
			// A missing key passes "" to deserializeList. defaultList is returned only if that
			// call throws.
			tempList = ListUtils.deserializeList(listString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempList;
	}

}
