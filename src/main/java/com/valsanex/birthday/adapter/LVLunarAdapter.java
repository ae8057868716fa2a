/*
 * Binds a list of SortLunarBirthday entries to birthday rows, each showing a picture, the month
 * and day, a bold name and a day count. The picture is looked up in three places in turn: the
 * shared in-memory ImageCache, then a PNG in the app's file cache named after the record's
 * objectId, then the default drawable. The layout and the binding steps match LVSolarAdapter line
 * for line; only the entry type differs.
 */
package com.valsanex.birthday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsanex.birthday.R;
import com.valsanex.birthday.application.ImageCacheInstance;
import com.valsanex.birthday.data.SortLunarBirthday;
import com.valsanex.birthday.utils.FileCache;
import com.valsanex.birthday.view.RoundedImageView;

import java.util.List;

public class LVLunarAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so the owner's later edits show after notifyDataSetChanged.
	 */
	private List<SortLunarBirthday> mList;
	
	LayoutInflater inflater;
	
	public LVLunarAdapter(Context context,List<SortLunarBirthday> mALBirthday) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mList = mALBirthday;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortLunarBirthday birthday = mList.get(position);
		Holder holder = null;
		// A new row is inflated and its views are looked up once. The Holder is stored in the tag,
		// so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.listview_item_birthday, null);
			holder.mIVPic = (RoundedImageView) convertView.findViewById(R.id.iv_pic);
			holder.mTVDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.mTVDay = (TextView) convertView.findViewById(R.id.tv_day);
			holder.mTVName = (TextView) convertView.findViewById(R.id.tv_nikename);
			
			//更改字体粗体
			holder.mTVName.getPaint().setFakeBoldText(true);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The cache key is the birthday record's objectId, the same id that names the cached PNG
		// file below.
		Bitmap bitmapCache = ImageCacheInstance.imageCache.getBitmapFromMemoryCache(birthday.getBirthday().getObjectId());
		if (bitmapCache != null) {
			holder.mIVPic.setImageBitmap(bitmapCache);
		}else{
			// The directory string is joined straight to the id, so it has to end with a
			// separator; for example "/cache/" and id "ab12" give "/cache/ab12.png". If the file
			// is missing or can't be decoded, decodeFile returns null and the default picture is
			// used.
			String files = FileCache.getCacheDirectory(mContext)+birthday.getBirthday().getObjectId()+".png";
			Bitmap bitmapFile = BitmapFactory.decodeFile(files);
			if (bitmapFile != null) {
				holder.mIVPic.setImageBitmap(bitmapFile);
			}else{
				holder.mIVPic.setImageResource(R.drawable.default_pic);
			}
		}
		// Month and day are concatenated exactly as stored; for example, month 3 and day 8 show as
		// 3月8日.
		holder.mTVDate.setText(birthday.getBirthday().getMonth()+"月"+birthday.getBirthday().getDay()+"日");
		holder.mTVName.setText(birthday.getBirthday().getName());
		// A count of 0 shows 今 (today) instead of a digit. Any other count, such as 12, is shown
		// as its number, "12".
		if (birthday.getCount() == 0) {
			holder.mTVDay.setText("今");
		} else {
			holder.mTVDay.setText(birthday.getCount()+"");
		}
		return convertView;
	}
	
	static class Holder{
		public RoundedImageView mIVPic;
		public TextView mTVDate;
		public TextView mTVName;
		public TextView mTVDay;
	}
}
