/*
 * Input tag subclass that supplies "input" as its type attribute.
 */
package com.zenvovex.jrservlet.taglib.html;

public class TextTag extends InputTag{
	protected String getType() {
		return "input";
	}
}
