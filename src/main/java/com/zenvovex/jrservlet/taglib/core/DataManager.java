/*
 * Shares one form data object between tags in a JSP page scope, stored under a key built from this
 * class's name.
 */
package com.zenvovex.jrservlet.taglib.core;

import javax.servlet.jsp.PageContext;

public class DataManager {
	private DataManager() { }
	private static String FORM_DATA = new StringBuffer().append(DataManager.class).append(".DATA").toString() ;
	public static void setFormData(PageContext pageContext, Object data) {
		pageContext.setAttribute(FORM_DATA, data);
	}
	public static Object getFormData(PageContext pageContext) {
		return pageContext.getAttribute(FORM_DATA);
	}
	
}
