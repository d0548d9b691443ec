/*
 * Package-private IOException subtype, so any IOException handler also catches it.
 */
package com.zenvovex.jrservlet.servlet;

import java.io.IOException;

class JRSCompileException extends IOException {

	public JRSCompileException() {
		super();
	}

	public JRSCompileException(String errorMsg) {
		super(errorMsg);
	}
}
