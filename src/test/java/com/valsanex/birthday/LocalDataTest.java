/*
 * Exercises three things without the UI: OperatorDB's SQLite round trip, the size counting of the
 * shared memory image cache, and the device-info JSON. insertAll replaces the whole table rather
 * than appending to it, and search returns the rows in the order they were inserted here.
 */
package com.valsanex.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import cn.bmob.v3.datatype.BmobFile;

import com.valsanex.birthday.application.ImageCacheInstance;
import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.utils.ImageCache;
import com.valsanex.birthday.utils.OperatorDB;
import com.valsanex.birthday.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The SQLite and memory caches behind the lists, and job 21's device info. */
public class LocalDataTest extends AppTestBase {

	/**
	 * Sets every text column, with the remark derived from the id, so a read-back can be checked
	 * field by field: row("a1", "amy") has remark "ra1" and user "u1".
	 */
	private static Birthday row(String id, String name) {
		Birthday b = new Birthday();
		b.setObjectId(id);
		b.setName(name);
		b.setRemark("r" + id);
		b.setUserId("u1");
		b.setYear("1988");
		b.setMonth("11");
		b.setDay("3");
		b.setNotify("2");
		return b;
	}

	@Test
	public void insertAllReplacesTheRowsAndSearchReadsThemBack() {
		OperatorDB db = new OperatorDB(RuntimeEnvironment.getApplication());
		Birthday withPic = row("a1", "amy");
		// a picture that can't be downloaded skips the caches but keeps the row
		withPic.setPic(new BmobFile(new File("never-uploaded.png")));
		// Each call opens a handle with create(), and the second insertAll below leaves only its
		// own single row.
		db.insertAll(db.create(), Arrays.asList(withPic, row("b2", "ben")));
		List<Birthday> back = db.search(db.create());
		assertEquals(2, back.size());
		Birthday amy = back.get(0);
		assertEquals(Arrays.asList("a1", "amy", "ra1", "u1", "1988", "11", "3", "2"),
				Arrays.asList(amy.getObjectId(), amy.getName(), amy.getRemark(), amy.getUserId(),
						amy.getYear(), amy.getMonth(), amy.getDay(), amy.getNotify()));

		db.insertAll(db.create(), Arrays.asList(row("c3", "cid")));
		back = db.search(db.create());
		assertEquals(1, back.size());
		assertEquals("cid", back.get(0).getName());
	}

	@Test
	public void memoryCacheCountsPicturesByTheirKilobytes() {
		ImageCache cache = ImageCacheInstance.imageCache;
		// Read before adding because ImageCacheInstance shares one cache across the process, and
		// it may already hold pictures from earlier tests.
		int before = ImageCache.memoryCache.size();
		// 100 x 100 ARGB is 40000 bytes, 39 whole kilobytes
		cache.addBitmapToMemoryCache(unique("pic"), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// The size is counted in kilobytes, so the key must be unique, making this a new entry
		// rather than a replacement.
		assertEquals(before + 39, ImageCache.memoryCache.size());
	}

	@Test
	public void deviceInfoIsJsonWithMacAndDeviceId() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JSONObject json = new JSONObject(Utils.getDeviceInfo(context));
		assertTrue(json.has("mac"));
		// device_id must be non-empty, while mac only needs to be present.
		assertTrue(json.getString("device_id").length() > 0);
	}
}
