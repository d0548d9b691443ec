/*
 * Contract for objects that build an untyped bean collection from the current servlet request and
 * response.
 */
package com.zenvovex.jrservlet.interfeces;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface JRSBeanCollectionDataSource {
	public Collection getBeanCollection(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;
}
