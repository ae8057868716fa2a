/* Stand-in for xUtils' BitmapUtils (not served here): only the constructor the app calls. */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}
}
