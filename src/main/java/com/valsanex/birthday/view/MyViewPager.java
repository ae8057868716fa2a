/*
 * A ViewPager subclass with only the constructor that layout inflation calls, adding no behavior
 * of its own.
 */
package com.valsanex.birthday.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页的ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
