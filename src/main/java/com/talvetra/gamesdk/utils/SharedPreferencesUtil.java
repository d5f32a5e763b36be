package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 类说明：SharedPreferences辅助工具类
 */
public class SharedPreferencesUtil {
	
	/**
	 * Every default-file overload and clearAll share this file name, so changing it orphans values
	 * already stored under it.
	 */
	private static final String DEFAULT_SHAREDPREFERENCES_NAME = "ad_params_jianqu";
	
	/**
	 * 存储key-value,使用默认名为DEFAULT_SHAREDPREFERENCES_NAME的SharedPreferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveValue(Context context, String key, String value){
		// Writes to the default file; reads through getStringValue see this value because both use
		// the same file name.
		saveValueTOFile(context, key, value, SharedPreferencesUtil.DEFAULT_SHAREDPREFERENCES_NAME);
	}
	
	/**
	 * 存储key-value,使用默认名为DEFAULT_SHAREDPREFERENCES_NAME的SharedPreferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveValue(Context context, String key, int value){
		saveValueTOFile(context, key, value, SharedPreferencesUtil.DEFAULT_SHAREDPREFERENCES_NAME);
	}
	
	/**
	 * 存储key-value,使用默认名为DEFAULT_SHAREDPREFERENCES_NAME的SharedPreferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveValue(Context context, String key, boolean value){
		saveValueTOFile(context, key, value, SharedPreferencesUtil.DEFAULT_SHAREDPREFERENCES_NAME);
	}
	
	/**
	 * 根据key获取value,使用默认名为DEFAULT_SHAREDPREFERENCES_NAME的SharedPreferences
	 * 
	 * @param context
	 * @param key
	 * @param defaultV	如果没有key匹配的value，则返回默认值defaultValue
	 * @return	根据key匹配的value
	 */
	public static String getStringValue(Context context, String key, String defaultV){
		return getStringValueOfFile(context, key, defaultV, SharedPreferencesUtil.DEFAULT_SHAREDPREFERENCES_NAME);
	}
	
	/**
	 * 根据key获取value,使用默认名为DEFAULT_SHAREDPREFERENCES_NAME的SharedPreferences
	 * 
	 * @param context
	 * @param key
	 * @param defaultV	如果没有key匹配的value，则返回默认值defaultValue
	 * @return	根据key匹配的value
	 */
	public static int getIntValue(Context context, String key, int defaultV){
		return getIntValueOfFile(context, key, defaultV, SharedPreferencesUtil.DEFAULT_SHAREDPREFERENCES_NAME);
	}
	
	/**
	 * 根据key获取value,使用默认名为DEFAULT_SHAREDPREFERENCES_NAME的SharedPreferences
	 * 
	 * @param context
	 * @param key
	 * @param defaultV	如果没有key匹配的value，则返回默认值defaultValue
	 * @return	根据key匹配的value
	 */
	public static boolean getBooleanValue(Context context, String key, boolean defaultV){
		return getBooleanValueOfFile(context, key, defaultV, SharedPreferencesUtil.DEFAULT_SHAREDPREFERENCES_NAME);
	}
	
	/**
	 * 存储key-value
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param value 值
	 * @param fileName SharedPreferences文件名或filePath
	 */
	public static void saveValueTOFile(Context context, String key, String value, String fileName){
		MoMoLog.i("saveValueTOFile 1 key = " + key + ",value = " + value);

		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		// The int overload stores with apply(), so its write finishes in the background and its
		// failure is never reported; the String, boolean and long overloads use commit(), which
		// blocks until written.
		MoMoLog.i("saveValueTOFile key = " + key + ",value = " + value);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 存储key-value
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param value 值
	 * @param fileName SharedPreferences文件名或filePath
	 */
	public static void saveValueTOFile(Context context, String key, int value, String fileName){
		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		MoMoLog.i("saveValueTOFile key = " + key + ",value = " + value);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		// apply() returns at once and reports no outcome, unlike the commit() used by the other
		// save overloads.
		editor.apply();
	}
	
	/**
	 * 存储key-value
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param value 值
	 * @param fileName SharedPreferences文件名或filePath
	 */
	public static void saveValueTOFile(Context context, String key, boolean value, String fileName){
		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
     * 存储key-value
     * 
     * @param context 上下文
     * @param key 键
     * @param value 值
     * @param fileName SharedPreferences文件名或filePath
     */
    public static void saveValueTOFile(Context context, String key, long value, String fileName){
        SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }
	
	/**
	 * 根据key获取value
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param defaultV 默认值
	 * @param fileName SharedPreferences文件名或filePath
	 * @return 根据key读取的value
	 */
	public static String getStringValueOfFile(Context context, String key, String defaultV, String fileName) {
		// Reading a key stored with a different type, for example an int saved under the same key,
		// makes getString throw ClassCastException rather than return defaultV.
		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		return sp.getString(key, defaultV);
	}
	
	/**
	 * 根据key获取value
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param defaultV 默认值
	 * @param fileName SharedPreferences文件名或filePath
	 * @return 根据key读取的value
	 */
	public static int getIntValueOfFile(Context context, String key, int defaultV, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		return sp.getInt(key, defaultV);
	}
	
	/**
	 * 根据key获取value
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param defaultV 默认值
	 * @param fileName SharedPreferences文件名或filePath
	 * @return 根据key读取的value
	 */
	public static boolean getBooleanValueOfFile(Context context, String key, boolean defaultV, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultV);
	}
	
	 /**
     * 根据key获取value
     * 
     * @param context 上下文
     * @param key 键
     * @param defaultV 默认值
     * @param fileName SharedPreferences文件名或filePath
     * @return 根据key读取的value
     */
    public static long getLongValueOfFile(Context context, String key, long defaultV, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
        return sp.getLong(key, defaultV);
    }

	
	/**
	 * 清空文件，并返回是否操作成功
	 * 
	 * @param context 上下文
	 * @param fileName SharedPreferences文件名或filePath
	 * @return 是否操作成功
	 */
	public static boolean clearFile(Context context, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		// commit() writes synchronously, so the returned flag reflects whether the cleared file
		// reached storage.
		return sp.edit().clear().commit();
	}
	
	/**
	 * 删除Key对应的值
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param fileName SharedPreferences文件名或filePath
	 * @return 是否操作成功
	 */
	public static boolean clearValue(Context context, String key, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.remove(key);
		// Returns false if the write fails; removing a key that is absent still commits and
		// normally returns true.
		boolean b =  e.commit();
		MoMoLog.i("清空token");
		return b;
	}
	
	/**
	 * 清空文件DEFAULT_SHAREDPREFERENCES_NAME的所有值
	 * 
	 * @param context 上下文
	 * @return 是否操作成功
	 */
	public static boolean clearAll(Context context){
		// Clears only the default file; files named through the fileName overloads are untouched.
		SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtil.DEFAULT_SHAREDPREFERENCES_NAME,  Context.MODE_PRIVATE);
		return sp.edit().clear().commit();
	}
	
	/**
	 * 存放对象到SharedPreference
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param object 对象
	 * @param fileName SharedPreferences文件名或filePath
	 * @return false when nothing was stored
	 */
	public static boolean saveObject(Context context, String key, String fileName, Object object) {
		SharedPreferences sp = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		ObjectOutputStream oos = null;
		try
		{
			oos = new ObjectOutputStream(baos);
			// The object and everything it references must be Serializable, or writeObject throws
			// and nothing is stored.
			oos.writeObject(object);// 把序列化后的对象放到baos里
			// Base64 turns the serialized bytes into text so they fit in a String preference;
			// DEFAULT inserts line breaks, which decode accepts.
			String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

			Editor editor = sp.edit();
			editor.putString(key, objectVal);
			return editor.commit();

		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (baos != null)
					baos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 从SharedPreference中获取对象
	 * 
	 * @param context 上下文
	 * @param key 键
	 * @param fileName SharedPreferences文件名或filePath
	 * @param <T> 对象类型
	 * @return 对象
	 */
	public static <T extends Object> T getObject(Context context, String key, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		T object = null;
		// A missing key returns null without touching the decoder.
		if (sp.contains(key))
		{
			String objectVal = sp.getString(key, null);
			// Base64.decode throws IllegalArgumentException on text that is not valid Base64, and
			// that exception is not caught here.
			byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			
			ObjectInputStream ois = null;
			try
			{
				ois = new ObjectInputStream(bais);
				// The cast is unchecked: a stored object of another type surfaces as
				// ClassCastException at the caller's assignment, not here.
				object = (T) ois.readObject();
			} catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}finally{
				try
				{
					if (bais != null)
						bais.close();
					if (ois != null)
						ois.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
		}
		
		// Null when the key is absent or deserialization failed, so callers cannot tell the two
		// apart.
		return object;
	}
}
