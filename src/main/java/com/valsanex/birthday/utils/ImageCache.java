package com.valsanex.birthday.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {
	/**记系统最大内存和计算出来的图片最大可使用内存*/
	int maxMemory, cacheSize;
	/**
	 * Static, so constructing any new ImageCache replaces the cache shared by every instance.
	 */
	public static LruCache<String, Bitmap> memoryCache;

	/**
	 * 在构造函数中完成缓存的内存的初始化
	 */
	public ImageCache(){
		// maxMemory is in kilobytes. For a 64 MB heap it is 65536, giving cacheSize 8192.
		maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		cacheSize = maxMemory / 8;
		// Each bitmap counts by its size in kilobytes, the unit of cacheSize.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}
	
	/**
	 * 清空缓存
	 */
	public void clearCache(){
	    if(memoryCache != null){
	        if (memoryCache.size() > 0) {
	            memoryCache.evictAll();
	        }
	        // Once the cache is cleared, build a new ImageCache before calling add or get again.
	        memoryCache = null;
	    } 
	}
	
	/**
	 * 将图片添加到内存缓存中
	 * @param key 缓存中存放图片的key
	 * @param bitmap 需要缓存的图片
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			// An existing entry for the key is kept, not replaced.
			if (memoryCache.get(key) == null)
				synchronized (memoryCache) {
					memoryCache.put(key, bitmap);
				}
		}
	}

	/**
	 * 根据key来获取对应的图片对象
	 * @param key 缓存中存放图片的key
	 * @return 返回key对应的图片对象
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		Bitmap bm = null;
		if (key != null) {
			bm = memoryCache.get(key);
		}
		return bm;
	}
	
	/**
	 * 根据key移除图片缓存
	 * @param key 需要移除的图片的key
	 */
	public synchronized void removeImageCache(String key) {
        if (key != null) {  
            if (memoryCache != null) {  
                Bitmap bm = memoryCache.remove(key);  
                // The removed bitmap is recycled, so no caller may still be drawing it.
                if (bm != null)  
                    bm.recycle();  
            }  
        }  
    }
}
