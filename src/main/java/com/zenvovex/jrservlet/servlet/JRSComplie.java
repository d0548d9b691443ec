/*
 * Checks that a JRXML design file exists and compiles it with JasperCompileManager. A missing file
 * becomes a FileNotFoundException naming the path, and a compile failure becomes a
 * JRSCompileException that keeps only the JRException message.
 */
package com.zenvovex.jrservlet.servlet;

import java.io.File;
import java.io.FileNotFoundException;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Compiles a design XML file (JRXML) into a JasperReport.
 */
class JRSComplie {

	public JasperReport getJasperReport(ServletContext servletContext, File file)
	throws JRSCompileException, FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(new StringBuffer("Design file not found:").append(file).toString());
		}
		try {
			return JasperCompileManager.compileReport(file.getPath());
		} catch (JRException e) {
			// Only the message survives, so callers read the failing expression from it, as the
			// broken-design test does with noSuchMethod.
			throw new JRSCompileException(e.getMessage());
		}
	}
}
