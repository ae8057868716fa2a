/*
 * An event posted back by MessageCenter, such as ACTION_SEND_DATA with the birthday list.
 */
package com.valsanex.birthday.message;

public class ResponseMessage  extends EventMessage {
	public ResponseMessage(int action, Object arg) {
		super(action, arg);
	}
}
