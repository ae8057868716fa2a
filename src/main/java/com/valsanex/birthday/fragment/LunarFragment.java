/*
 * Shows the birthday list ordered by days to the next lunar birthday. onEventMainThread receives
 * the list over EventBus, wraps each Birthday in a SortLunarBirthday with
 * LunarCalendar.getLunarDays, sorts, and tells the adapter. The adapter and the fragment share one
 * list object, so refilling it is enough to change the rows. A tap opens InfoActivity with the
 * tapped Birthday.
 */
package com.valsanex.birthday.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valsanex.birthday.R;
import com.valsanex.birthday.activity.InfoActivity;
import com.valsanex.birthday.adapter.LVLunarAdapter;
import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.data.SortLunarBirthday;
import com.valsanex.birthday.message.EventType;
import com.valsanex.birthday.message.ResponseMessage;
import com.valsanex.birthday.utils.LunarCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 农历生日列表，距下一个农历生日最近的在前。MainActivity负责在EventBus上注册
 */
public class LunarFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Created with the fragment and never replaced, because the adapter holds this exact list;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<SortLunarBirthday> mALBirthday = new ArrayList<SortLunarBirthday>();
	private LVLunarAdapter mLVLunarAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_birthday, container, false);
		ListView mLVBirthday = (ListView) view.findViewById(R.id.lv_birthday);
		mLVLunarAdapter = new LVLunarAdapter(getActivity(), mALBirthday);
		mLVBirthday.setAdapter(mLVLunarAdapter);
		mLVBirthday.setOnItemClickListener(this);
		return view;
	}

	/**
	 * 105: 生日列表，可能在界面建立之前到达
	 */
	public void onEventMainThread(ResponseMessage resMsg) {
		// EventBus calls this on the main thread by its method name; messages with any other
		// action are ignored.
		if (resMsg.getAction() == EventType.ACTION_SEND_DATA) {
			@SuppressWarnings("unchecked")
			List<Birthday> birthdays = (List<Birthday>) resMsg.getArg();
			// Clearing first means each message replaces the whole list, and an empty list in the
			// message empties the screen.
			mALBirthday.clear();
			for (Birthday b : birthdays) {
				mALBirthday.add(new SortLunarBirthday(b, LunarCalendar.getLunarDays(b)));
			}
			Collections.sort(mALBirthday);
			// Before onCreateView there is no adapter, yet the list is still filled, and the
			// adapter built later starts from it.
			if (mLVLunarAdapter != null) {
				mLVLunarAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), InfoActivity.class);
		// The position indexes the sorted list, which matches the adapter's row order because both
		// read the same list.
		intent.putExtra("info", mALBirthday.get(position).getBirthday());
		startActivity(intent);
	}
}
