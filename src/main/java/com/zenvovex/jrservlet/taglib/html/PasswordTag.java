/*
 * Input with type password, prefilled from the form value like the other inputs.
 */
package com.zenvovex.jrservlet.taglib.html;

public class PasswordTag extends InputTag{
	protected String getType() {
		return "password";
	}
}
