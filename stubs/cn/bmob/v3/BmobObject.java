/*
 * Stand-in for the Bmob SDK's BmobObject (the SDK is not served here): a small working cloud store,
 * kept in memory for the life of the process. Every answer comes on the main thread after a short
 * simulated network delay, and only the main thread reads or writes the rows.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class BmobObject implements Serializable {
	/** 云端的全部数据行，以objectId为键 */
	static final Map<String, BmobObject> ROWS = new LinkedHashMap<String, BmobObject>();
	private static final long NETWORK_DELAY = 200;
	private static int sNextId = 0;

	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void save(Context context, final SaveListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				insert();
				listener.onSuccess();
			}
		});
	}

	/** Copies the non-null fields of this object onto the stored row with that id. */
	public void update(Context context, final String objectId, final UpdateListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				BmobObject row = ROWS.get(objectId);
				if (row == null || row.getClass() != BmobObject.this.getClass()) {
					listener.onFailure(101, "object not found for " + objectId);
				} else {
					copyFields(BmobObject.this, row, true);
					listener.onSuccess();
				}
			}
		});
	}

	public void delete(Context context, final DeleteListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				if (ROWS.remove(objectId) == null) {
					listener.onFailure(101, "object not found for " + objectId);
				} else {
					listener.onSuccess();
				}
			}
		});
	}

	/** Stores a copy of this object under a new unique objectId. */
	void insert() {
		objectId = "bmob" + (++sNextId);
		ROWS.put(objectId, copy(this));
	}

	static void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).postDelayed(answer, NETWORK_DELAY);
	}

	@SuppressWarnings("unchecked")
	static <T extends BmobObject> T copy(T from) {
		try {
			T to = (T) from.getClass().newInstance();
			copyFields(from, to, false);
			return to;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void copyFields(Object from, Object to, boolean onlySet) {
		for (Class<?> c = from.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object value = f.get(from);
					if (!onlySet || (value != null && !f.getName().equals("objectId"))) {
						f.set(to, value);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The value of the named field of a row, or null when it has none. */
	static Object valueOf(Object row, String name) {
		for (Class<?> c = row.getClass(); c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(row);
			} catch (NoSuchFieldException e) {
				// 在父类中继续查找
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
