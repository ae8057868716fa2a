/* Stand-in for the Bmob SDK's FindListener (not served here): the answer of a query. */
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
	public abstract void onSuccess(List<T> object);

	public abstract void onError(int code, String msg);
}
