/*
 * Streams image bytes kept in the session, chosen by the img parameter, for GET and POST alike.
 */
package com.zenvovex.jrservlet.servlet;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageHelperServlet extends HttpServlet{
	
	/**
	 * The key is the class's toString form, "class " plus the fully qualified name.
	 */
	public static final String FIND_DATA = new StringBuffer().append(ImageHelperServlet.class).append("").toString();
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		
		// getSession creates a session if none exists; a missing map, parameter or entry leaves
		// the response empty.
		Map imagesMap  = (Map)request.getSession().getAttribute(FIND_DATA);
		if ( imagesMap != null) {
			String imageName = request.getParameter("img");
			if ( imageName != null) {
				byte[] imageData = (byte[])imagesMap.get(imageName);	
				if (imageData != null) {
					// Content Length
					response.setContentLength(imageData.length);
					
					// The length is set before the body is written, so the client knows the exact
					// byte count.
					ServletOutputStream ouputStream = response.getOutputStream();
					ouputStream.write(imageData, 0, imageData.length); 
					
					ouputStream.flush();
					ouputStream.close();
				}
			}
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doGet(req, res);
	}
}
