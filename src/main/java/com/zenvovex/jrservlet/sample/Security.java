/*
 * Sample access check keyed on the id request parameter.
 */
package com.zenvovex.jrservlet.sample;

import com.zenvovex.jrservlet.interfeces.JRSsecurity;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Security implements JRSsecurity {

	public Security(){
	}

	/**
	 * A missing id passes, id 01234 passes, and any other id redirects to the error page and
	 * returns false.
	 */
	public boolean isSecurity(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		if (req.getParameter("id") == null) {
			return true;
		}else{
			if (req.getParameter("id").equals("01234")) {
				return true;
			}else{
				res.sendRedirect("/jrs/samples/error.html");
			}
		}
		return false;
	}
}
