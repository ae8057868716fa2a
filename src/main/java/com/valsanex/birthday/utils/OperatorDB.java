/*
 * Manages the private SQLite file birthday.db, which holds one birthday table. create() opens the
 * file, insertAll drops and recreates the table and fills it from a list, and search reads every
 * row back. For each record, insertAll also schedules the solar and lunar reminders and caches its
 * picture. Both insertAll and search close the database they receive, so each operation needs a
 * fresh handle from create().
 */
package com.valsanex.birthday.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.valsanex.birthday.application.ImageCacheInstance;
import com.valsanex.birthday.data.Birthday;

import java.util.ArrayList;
import java.util.List;

/**
 *Description:对生日数据库的一些操作，包括新建数据库，增删查等
 */
public class OperatorDB {
	Context mContext;
	
	public OperatorDB(Context context) {
		mContext = context;
	}
	
	/**
	 * 创建数据库
	 */
	public SQLiteDatabase create(){
		/* 打开一个文件名为birthday.db的sqlite数据库 */
		SQLiteDatabase db = mContext.openOrCreateDatabase("birthday.db",
				Context.MODE_PRIVATE, null);
		// Opening the file creates it on first use; the table itself is made only by insertAll.
		return db;
	}
	
	/** 
	 * 插入全部表 
	 * @param object 
	 */
	
	public void insertAll(SQLiteDatabase db, List<Birthday> object){
		
		/* 如果表存在，则删除所有内容并重建 */
		db.execSQL("DROP TABLE IF EXISTS birthday");
		
		/* 创建birthday表 */
		db.execSQL("CREATE TABLE birthday (objectid TEXT, name TEXT,"
				+ "remark TEXT,userId TEXT,year TEXT,"
				+ "day TEXT,month TEXT,notify TEXT)");

		/* 每条数据加入闹钟提醒 */

		// The database is closed even when a row throws part way through.
		try {
			// The table is rebuilt from scratch each time, so an empty list leaves an empty table
			// while the reminders for each listed birthday are still reset.
			for (Birthday b : object) {
			
				// Reminders are scheduled before the row is stored, so a failure part way leaves
				// earlier rows stored and their alarms set.
				Utils.setSolarNotify(mContext, b);
				Utils.setLunarNotify(mContext, b);

				/* 下载图片资源并将其缓存到内存和SD卡中 */

				if (b.getPic() != null) {
					String urlString = b.getPic()
							.getFileUrl();

					// The download finishes inside this loop, so insertAll blocks for every
					// picture and must run off the main thread, as MessageCenter's background
					// handler does.
					Bitmap bitmap = ImageGetFromHttp.downloadBitmap(urlString);

					// A failed download skips only the picture; the row is still inserted.
					if (bitmap != null) {
					
						 /* 保存图片到本地sdcard */
						FileCache.saveToSdCard(mContext, bitmap, b.getObjectId());
						/* 保存图片到内存缓存 */
						ImageCacheInstance.imageCache.addBitmapToMemoryCache(b.getObjectId(),
								bitmap);
					}
				}
				/* 向数据库添加数据，使用占位符避免SQL注入 */
				db.execSQL("INSERT INTO birthday VALUES (?,?,?,?,?,?,?,?)",
						new Object[] { b.getObjectId(),
									b.getName(),
									b.getRemark(),
									b.getUserId(),
									b.getYear(),
									b.getDay(),
									b.getMonth(),
									b.getNotify(),});

			}
		} finally {
			/* 关闭数据库 */
			close(db);
		}
	}
	/**
	 * 关闭数据库
	 * @param db
	 */
	public void close(SQLiteDatabase db) {
		db.close();
	}
	
	/**
	 * 从数据库中取出数据
	 * @param db
	 */
	public List<Birthday> search(SQLiteDatabase db) {
		List<Birthday> mLVBirthday = new ArrayList<Birthday>();
		Birthday b;
		
		/* 检索birthday表中的所有数据 */
		Cursor c = db.query("birthday", null, null, null, null, null, null);
		
		/* 逐条读取数据 */
		int all = c.getCount();
		// The cursor starts before the first row, so moving next once per counted row visits each
		// row exactly once; an empty table yields an empty list.
		for (int i = 0; i < all; i++) {
			c.moveToNext();
			b = new Birthday();
			// Columns are looked up by name, so the mixed year, day, month order of the table does
			// not matter here.
			b.setObjectId(c.getString(c.getColumnIndex("objectid")));
			b.setName(c.getString(c.getColumnIndex("name")));
			b.setRemark(c.getString(c.getColumnIndex("remark")));
			b.setUserId(c.getString(c.getColumnIndex("userId")));
			b.setYear(c.getString(c.getColumnIndex("year")));
			b.setMonth(c.getString(c.getColumnIndex("month")));
			b.setDay(c.getString(c.getColumnIndex("day")));
			b.setNotify(c.getString(c.getColumnIndex("notify")));
			mLVBirthday.add(b);
		}
		
		/* 关闭游标和数据库 */
		c.close();
		// The database passed in is closed here, so the caller must not use it afterwards.
		close(db);
		
		return mLVBirthday;
		
	}
}
