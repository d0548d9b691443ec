/*
 * Contract for form objects that tags read by key, and that can load request input, validate it
 * and run logic.
 */
package com.zenvovex.jrservlet.taglib.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public interface FormData{
	public Object getData(String key ) throws JspException;
	public void setData( HttpServletRequest req ) throws JspException;
	public void validate() throws JspException, ValidateError;
	public void logic() throws JspException;
}
