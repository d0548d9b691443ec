/*
 * Error that carries validation messages; each setMsg call appends one, and getMsg returns the
 * list itself.
 */
package com.zenvovex.jrservlet.taglib.core;

import java.util.ArrayList;
import java.util.Collection;

public class ValidateError extends Error {
	private Collection _MsgCollection = new ArrayList();
	public void setMsg(String msg) {
		_MsgCollection.add(msg);
	}
	public Collection getMsg() {
		return _MsgCollection;
	}
}
