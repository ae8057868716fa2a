/*
 * Writes bitmaps as PNG files in the app's private cache directory and hands back their paths for
 * later loading.
 */
package com.valsanex.birthday.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *Description:图片的文件缓存
 */
public class FileCache {

	/**
	 * 缓存目录的路径，以分隔符结尾，调用者直接在后面接文件名
	 */
	public static String getCacheDirectory(Context context) {
		return context.getCacheDir().getPath() + File.separator;
	}

	/**
	 * 将图片以PNG格式保存为 缓存目录+name+".png"，返回该路径
	 */
	public static String saveToSdCard(Context context, Bitmap bitmap, String name) {
		String path = getCacheDirectory(context) + name + ".png";
		// Try-with-resources closes the stream even when compress fails. PNG is lossless, so the
		// quality argument 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned whether or not the write succeeded, so the return value does not
		// show a failure.
		return path;
	}
}
