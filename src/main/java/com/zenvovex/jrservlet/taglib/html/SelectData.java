/*
 * Source of a select field's current value and its option list, looked up by id.
 */
package com.zenvovex.jrservlet.taglib.html;

import javax.servlet.jsp.JspException;

public interface SelectData {
	public String getValue(String id) throws JspException;
	public OptionData[] getOptions(String id) throws JspException;
}
