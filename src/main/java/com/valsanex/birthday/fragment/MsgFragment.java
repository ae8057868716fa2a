/*
 * Shows the message page by inflating its layout; it keeps no state, sets no listeners and handles
 * no events.
 */
package com.valsanex.birthday.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsanex.birthday.R;

/**
 * 消息页
 */
public class MsgFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_msg, container, false);
	}
}
