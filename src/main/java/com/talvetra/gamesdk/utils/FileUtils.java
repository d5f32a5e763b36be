/*
 * Provides file helpers for external storage: reading a whole file as UTF-8 text, writing a
 * string, and finding the SDK folders. getExternalFileDir and getCaCheDir return null unless
 * isExternalAvaliable reports storage mounted read-write, and each creates its directory when it
 * is absent. The path constants are computed once, when the class loads.
 */
package com.talvetra.gamesdk.utils;

import android.os.Environment;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	
	public static final String LocalPath="jianqu.sdk";


	static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();//sd卡根目录
	
	static final String DIR_APPHOME = "sdk";

	/**
	 * Puts a slash between the root and the folder name only when the root lacks a trailing one,
	 * so a root of /sdcard becomes /sdcard/sdk.
	 */
	public static final String PATH_APP_HOME = PATH_SDCARD + (PATH_SDCARD.endsWith("/") ? "" : "/") + DIR_APPHOME;

	public static final String DIR_APPCACHE = "cache";

	static final String FILE_NAME_FAST_NAME = "ooon";

	static final String FILE_NAME_FAST_TOKEN = "oooa";

	/**
	 * Returns null for a missing file. Otherwise it reads as many bytes as available() reports, in
	 * one read, decodes them as UTF-8, and closes the stream in finally.
	 */
	public static String readStr(File file) throws IOException {
		InputStream in = null;

		try {
			if (!file.exists())
				return null;

			in = new FileInputStream(file);
			int len = in.available();
			byte[] buffer = new byte[len];

			in.read(buffer);

			String result = EncodingUtils.getString(buffer, "UTF-8");
			MoMoLog.i("Read Str from File, Data = " + result);
			return result;
		} finally {
			MoMoLog.i("关闭输入流");
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * FileOutputStream without append truncates the file, so the text replaces earlier content.
	 * The stream is closed in finally even when writing throws.
	 */
	public static void writeStr(File file, String text) throws IOException {
		OutputStream out = null;
		try {
			MoMoLog.i("Write Str to File, Data = " + text);
			out = new FileOutputStream(file);
			out.write(text.getBytes());
			out.flush();
		} finally {
			IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * Returns the jianqu.sdk folder under the external root and creates it if absent, or returns
	 * null when storage is not writable.
	 */
	public static File getExternalFileDir() {
		if (!isExternalAvaliable()) {
			return null;
		}
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (dirPath.endsWith("/")) {
			dirPath += LocalPath;
		} else {
			dirPath += "/" + LocalPath;
		}
		File pFile = new File(dirPath);
		if (!pFile.exists()) {
			pFile.mkdirs();
		}
		return new File(dirPath);
	}

	public static File getCaCheDir() {
		if (!isExternalAvaliable()) {
			return null;
		}
		// The cache folder lives under PATH_APP_HOME, not under the jianqu.sdk folder used by
		// getExternalFileDir.
		File cacheDir = new File(PATH_APP_HOME + "/" + DIR_APPCACHE);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * 检查判断外部文件读写是否处于可用状态
	 */
	public static boolean isExternalAvaliable() {
		// Only MEDIA_MOUNTED yields true. A read-only mount sets readable but not writeable, and
		// any other state leaves both false.
		boolean readable = false;
		boolean writeable = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			readable = true;
			writeable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			readable = true;
			writeable = false;
		}
		return readable && writeable;
	}
	
}
