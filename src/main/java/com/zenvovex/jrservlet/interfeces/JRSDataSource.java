/*
 * JasperReports data source type that adds a createBean hook receiving the current servlet request
 * and response.
 */
package com.zenvovex.jrservlet.interfeces;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRDataSource;

public interface JRSDataSource extends JRDataSource{
	public void createBean(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;
}
