/*
 * A request event for MessageCenter; the one-argument form carries a null payload.
 */
package com.valsanex.birthday.message;

public class ReqMessage extends EventMessage {
	
	public ReqMessage(int action) {
		super(action, null);
	}
	
	public ReqMessage(int action, Object arg) {
		super(action, arg);
	}
}
