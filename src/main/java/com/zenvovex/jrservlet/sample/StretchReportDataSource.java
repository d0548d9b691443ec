/*
 * Empty data source yielding twenty records whose fields all read null.
 */
package com.zenvovex.jrservlet.sample;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class StretchReportDataSource extends JREmptyDataSource {
	
	public StretchReportDataSource(){
		super(20);
	}
}
