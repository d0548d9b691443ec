/*
 * File input; clearing _Value keeps any form value out of the tag.
 */
package com.zenvovex.jrservlet.taglib.html;

public class FileTag extends InputTag{

	protected String getType() {
		return "file";
	}

	protected void doStartTagBefor() {
		_Value = null;
		
		
	}
}
