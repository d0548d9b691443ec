/*
 * Contract for a request access check that returns a boolean and may act on the response.
 */
package com.zenvovex.jrservlet.interfeces;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface JRSsecurity {
	public boolean isSecurity(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;
}
