/*
 * Holds the single shared ImageCache that both birthday adapters read bitmaps from.
 */
package com.valsanex.birthday.application;

import com.valsanex.birthday.utils.ImageCache;

public class ImageCacheInstance {
	public static ImageCache imageCache = new ImageCache();

}
