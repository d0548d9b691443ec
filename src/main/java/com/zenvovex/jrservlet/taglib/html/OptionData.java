/*
 * Label and value pair for one select option.
 */
package com.zenvovex.jrservlet.taglib.html;

public interface OptionData {
	public String getLavel();
	public String getValue();
}
