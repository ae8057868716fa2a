/*
 * Stand-in for the Bmob SDK's BmobQuery (the SDK is not served here): finds rows of the in-memory
 * store of BmobObject whose fields equal every value given.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
	private final Map<String, Object> mWhere = new LinkedHashMap<String, Object>();

	public void addWhereEqualTo(String key, Object value) {
		mWhere.put(key, value);
	}

	/** The row type is the listener's type argument, as in new FindListener<Birthday>(){...}. */
	public void findObjects(Context context, final FindListener<T> listener) {
		final Class<?> type = (Class<?>) ((ParameterizedType) listener.getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		BmobObject.answer(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				List<T> found = new ArrayList<T>();
				for (BmobObject row : BmobObject.ROWS.values()) {
					if (row.getClass() == type && matches(row)) {
						found.add((T) BmobObject.copy(row));
					}
				}
				listener.onSuccess(found);
			}
		});
	}

	private boolean matches(BmobObject row) {
		for (Map.Entry<String, Object> where : mWhere.entrySet()) {
			Object value = BmobObject.valueOf(row, where.getKey());
			if (where.getValue() == null ? value != null : !where.getValue().equals(value)) {
				return false;
			}
		}
		return true;
	}
}
