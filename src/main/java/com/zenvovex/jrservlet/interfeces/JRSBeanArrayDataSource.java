/*
 * Contract for objects that build an array of beans from the current servlet request and response.
 */
package com.zenvovex.jrservlet.interfeces;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface JRSBeanArrayDataSource {
	public Object[] getBeanArray(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;
}
