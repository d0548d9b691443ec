/*
 * Contract for supplying an AWT image for a request; only ServletException may be thrown.
 */
package com.zenvovex.jrservlet.interfeces;

import java.awt.Image;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface JRSImageData{
	public Image getImage(HttpServletRequest req, HttpServletResponse res) throws ServletException;
}
