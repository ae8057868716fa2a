/* Stand-in for the Bmob SDK's DeleteListener (not served here): the answer of a cloud store call. */
package cn.bmob.v3.listener;

public abstract class DeleteListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
