/*
 * Downloads one image over a plain URLConnection and decodes it into a Bitmap.
 */
package com.valsanex.birthday.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 *Description:从网络下载图片
 */
public class ImageGetFromHttp {

	/**
	 * 下载url处的图片，失败时返回null
	 */
	public static Bitmap downloadBitmap(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			// Connecting and reading may each wait up to 10 seconds, and the calling thread is
			// blocked meanwhile.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream()) {
				// decodeStream also returns null when the bytes are not an image, so null covers
				// both network and decode failures.
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
