/*
 * Carries an integer action code plus an optional payload object, the common form of the request
 * and response events posted on the EventBus.
 */
package com.valsanex.birthday.message;

public class EventMessage {
	private int mAction;
	private Object argObject;
	public EventMessage(int action, Object arg) {
		this.mAction = action;
		this.argObject = arg;
	}
	public int getAction() {
		return this.mAction;
	}
	public Object getArg() {
		return this.argObject;
	}
}
