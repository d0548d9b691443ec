/*
 * Serves one report request: an optional security check, the design definition for the request
 * path, compilation, parameters gathered from the request, its attributes or the session, filling,
 * and export in the configured output type. Rows come from a JNDI DataSource, the JDBC pool, or a
 * data class built by reflection. The filled report is kept in one session slot together with its
 * URL, so a repeat of that URL within two seconds reuses it instead of filling again. Output is
 * buffered in memory and written with no-cache headers, except for VIEW, which forwards to the
 * viewer.
 */
package com.zenvovex.jrservlet.servlet;

import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.config.DesignDef;
import com.zenvovex.jrservlet.config.ImageDef;
import com.zenvovex.jrservlet.interfeces.JRSBeanArrayDataSource;
import com.zenvovex.jrservlet.interfeces.JRSBeanCollectionDataSource;
import com.zenvovex.jrservlet.interfeces.JRSDataSource;
import com.zenvovex.jrservlet.interfeces.JRSImageData;
import com.zenvovex.jrservlet.interfeces.JRSsecurity;
import com.zenvovex.jrservlet.util.RequestUtil;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.JRXmlExporterParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class JRSRequestProcesser {

    private Log log = LogFactory.getLog(JRSRequestProcesser.class);
	private HttpServlet _HttpServlet;
	private DesignConfig _DesignConfig;
	private DBConnectionPool _ConnectionPool;
	/**
	 * Class.toString adds the prefix "class ", so the key is "class
	 * com.zenvovex.jrservlet.servlet.JRSRequestProcesser".
	 */
	private static final String SESSION_NAME = JRSRequestProcesser.class + "";

	public JRSRequestProcesser(HttpServlet arg_HttpServlet,DesignConfig arg_DesignConfig,DBConnectionPool arg_ConnectionPool){
		_HttpServlet     = arg_HttpServlet;
		_DesignConfig    = arg_DesignConfig;
		_ConnectionPool  = arg_ConnectionPool;
	}

	/**
	 * Maps the design's XML path to a file system path through the servlet context and hands that
	 * file to JRSComplie; getRealPath gives null when the container cannot map the path, and that
	 * is reported as a ServletException naming the file.
	 */
	private JasperReport getJasperReport(DesignDef arg_DesignDef) 
	throws ServletException,JRException,JRSCompileException,FileNotFoundException {
		String arg_FileName = arg_DesignDef.getDesignXMLFileName();
		String arg_FName = _HttpServlet.getServletContext().getRealPath(arg_FileName);
		if(arg_FName==null) throw new ServletException(new StringBuffer("XML file not found:").append(arg_FileName).toString());
		JRSComplie jrsComplie  = new JRSComplie();
		return jrsComplie.getJasperReport(_HttpServlet.getServletContext(),new File(arg_FName));
	}
	
	private JasperReport getJasperReport(String arg_JRSID) 
	throws ServletException,JRException,JRSCompileException,FileNotFoundException  {
		DesignDef arg_DesignDef = _DesignConfig.getDesignDef(arg_JRSID);
		if(arg_DesignDef==null) throw new ServletException(new StringBuffer("There is no defined JasperReport.jrsid= ").append(arg_JRSID).toString());
		return getJasperReport(arg_DesignDef);
	}
	
	/**
	 * The image definition's data class is built by getObject on every call and must implement
	 * JRSImageData, otherwise the cast throws and doRequest wraps the error.
	 */
	private Image getImage(HttpServletRequest req,HttpServletResponse res,String arg_JRSID) 
	throws Exception {
		ImageDef arg_ImageDef = _DesignConfig.getImageDef(arg_JRSID);
		if(arg_ImageDef==null) throw new ServletException(new StringBuffer("There is no defined Image-def id= ").append(arg_JRSID).toString());
		JRSImageData jrsImageData = (JRSImageData)getObject(arg_ImageDef.getDataClass());
		return jrsImageData.getImage(req,res);
	}

	/**
	 * Builds the fill parameters from the report's own non-system parameters: each name is looked
	 * up through getValue, and a name with no value anywhere is left out of the map rather than
	 * failing. Parameters declared as JasperReport or Image are then filled from the definition of
	 * the same id, so a JasperReport parameter SUB1 gets the compiled design with id SUB1.
	 */
	private Map getParams(HttpServletRequest req,HttpServletResponse res
			,JasperReport arg_JasperReport) 
	throws Exception {
		Map params = new HashMap();
		Object o = null;
		JRParameter reportParameters[] = arg_JasperReport.getParameters();
		for(int cnt=0; cnt<reportParameters.length; cnt++){
			if(reportParameters[cnt].isSystemDefined()) continue;
			// Reset on every pass so that, when getValue throws, the previous parameter's value is
			// not put under this name.
			o = null;
			try {
				o = getValue(req,reportParameters[cnt].getName());
			} catch(ServletException e){
			}
			if(o!=null){
				params.put(reportParameters[cnt].getName(), o);
			}
			// Subreport parameters are resolved as report ids from the design config
			if(JasperReport.class.isAssignableFrom(reportParameters[cnt].getValueClass())){
				// Runs after the request value was stored, so it replaces any value the request
				// sent under the same name.
				params.put(reportParameters[cnt].getName(), getJasperReport(reportParameters[cnt].getName()));
			}
			// Image parameters are resolved as image ids from the design config
			if(Image.class.isAssignableFrom(reportParameters[cnt].getValueClass())){
				params.put(reportParameters[cnt].getName(), getImage(req,res,reportParameters[cnt].getName()));
			}
		}

		return params;
	}
	
	/**
	 * Fills the report from one of three sources. With no data class, a configured JNDI data
	 * source wins over the JDBC pool, and with neither the call fails. Otherwise a new instance of
	 * the data class is tested against the four types in the order written and the first match
	 * fills the report, with bean arrays and collections wrapped in JasperReports bean sources;
	 * matching none leaves the result null.
	 */
	private JasperPrint getJasperPrint(HttpServletRequest req,HttpServletResponse res
			,JasperReport arg_JasperReport,String arg_DataClass,Map params) 
	throws Exception {
		JasperPrint jasperPrint = null;
		Object arg_DataImpClass;

		if(arg_DataClass == null){
			if(_DesignConfig.isDataSourceDefine()){
				Connection conn = null;
				try {
					Context ctx = new InitialContext();
					// The configured name is resolved under java:comp/env/, so a configured
					// jdbc/Reports becomes java:comp/env/jdbc/Reports.
					DataSource ds = (DataSource)
					ctx.lookup(new StringBuffer("java:comp/env/").append(_DesignConfig.getDataSource()).toString());
					conn = ds.getConnection();
					jasperPrint = net.sf.jasperreports.engine.JasperFillManager.fillReport(arg_JasperReport,params,conn);
				}finally{
					if(conn!=null) conn.close();
				}

			}else{
			if(_DesignConfig.isJdbcDefine()){
				Connection conn = null;
				try {
					conn = _ConnectionPool.getConnection();
					jasperPrint = net.sf.jasperreports.engine.JasperFillManager.fillReport(arg_JasperReport,params,conn);
				}finally{
				// Handed back to the pool instead of closed, in finally so a failed fill does not
				// keep the connection.
				if(conn!=null) _ConnectionPool.releaseConnection(conn);
				}

			}else{
				throw new ServletException("oops!!If you use DB(JDBC),you must be settting DB parameters..");
			}					
			}
					
		}else{
			arg_DataImpClass  = getObject(arg_DataClass);
				
			if(arg_DataImpClass instanceof JRSDataSource) {
				JRSDataSource imp = (JRSDataSource)arg_DataImpClass;
				imp.createBean(req,res);
				jasperPrint = net.sf.jasperreports.engine.JasperFillManager.fillReport(arg_JasperReport,params,imp);
			}else{
			if(arg_DataImpClass instanceof JRDataSource) {
				JRDataSource imp = (JRDataSource)arg_DataImpClass;
				jasperPrint = net.sf.jasperreports.engine.JasperFillManager.fillReport(arg_JasperReport,params,imp);
			}else{
			if(arg_DataImpClass instanceof JRSBeanArrayDataSource){
				JRSBeanArrayDataSource imp = (JRSBeanArrayDataSource)arg_DataImpClass;
				JRBeanArrayDataSource imp2 = new JRBeanArrayDataSource(imp.getBeanArray(req,res));
				jasperPrint = net.sf.jasperreports.engine.JasperFillManager.fillReport(arg_JasperReport,params,imp2);					
			}else{
			if(arg_DataImpClass instanceof JRSBeanCollectionDataSource){
				JRSBeanCollectionDataSource imp = (JRSBeanCollectionDataSource)arg_DataImpClass;
				JRBeanCollectionDataSource imp2 = new JRBeanCollectionDataSource(imp.getBeanCollection(req,res));
				jasperPrint = net.sf.jasperreports.engine.JasperFillManager.fillReport(arg_JasperReport,params,imp2);
							
			}
			}}}
		}
		return jasperPrint;
	}
	
	// Prefers a constructor taking the servlet, falls back to the no-arg constructor
	private Object getObject(String arg_Class) throws Exception {
		
		Class objClass = null;
		try {
			objClass = Class.forName(arg_Class);
		} catch(ClassNotFoundException e) {
			throw new ClassNotFoundException(new StringBuffer("Not Found You DataClass class=").append(arg_Class).toString());
		}
		Object arg_DataImpClass = null;
		try {
			// getConstructor only finds a public constructor whose parameter is declared exactly
			// as HttpServlet; one declared with a supertype such as Servlet is not found and the
			// no-argument path is taken.
			Constructor con = objClass.getConstructor(new Class[]{HttpServlet.class});
			arg_DataImpClass = con.newInstance(new Object[]{this._HttpServlet});
		} catch(NoSuchMethodException e) {
			arg_DataImpClass = objClass.newInstance();
		} catch(IllegalArgumentException e) {
			arg_DataImpClass = objClass.newInstance();
		}
		
		return arg_DataImpClass;
	}
	
	/**
	 * Looks the keyword up in a fixed order: request parameter, request attribute, then session
	 * attribute, without creating a session. An attribute that is not a String is skipped through
	 * the ClassCastException catch. An empty parameter is still non-null, so ?id= yields an empty
	 * string.
	 */
	protected String getValue(HttpServletRequest req, String keyWord) throws ServletException {

		String value = req.getParameter(keyWord);

		if (value != null) {
			return value;
		}

		try {
			value = (String) req.getAttribute(keyWord);
			if (value != null) {
				return value;
			}
		}
		catch(ClassCastException e) {
		}

		try {
			HttpSession session = req.getSession(false);
			if (session != null) {
				value = (String) session.getAttribute(keyWord);

				if (value != null) {
					return value;
				}
			}
		}
		catch(ClassCastException e) {
		}

		throw new ServletException(new StringBuffer("The keyword ").append(keyWord).append(" for discriminating is required").toString());
	}

	// Returns the report filled for the same URL a moment ago, if any
	private JasperPrint getHttpData(HttpServletRequest  req,String url){
		HttpSession session = req.getSession(true);
		OutputData outputData = (OutputData)session.getAttribute(SESSION_NAME);
		
		if(outputData==null) return null;
		// Reuses only on an exact URL match within 2000 ms of storing; otherwise the entry is
		// ignored but left in place.
		if(outputData.isUsing(url)){
			return outputData.getJasperPrint();
		}else{
			return null;
		}
	}
	
	private void setHttpData(HttpServletRequest  req,String url,JasperPrint jp){
		HttpSession session = req.getSession(true);
		session.setAttribute(SESSION_NAME,new OutputData(url, jp));
	}
	
	private void clearHttpData(HttpServletRequest  req){
		HttpSession session = req.getSession(true);
		session.removeAttribute(SESSION_NAME);
	}

	public void doRequest(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		try {
			// Set before anything reads a parameter, since the servlet API only applies the
			// request encoding to parameters parsed after this call.
			req.setCharacterEncoding("MS932");
			if(_DesignConfig.getSecurity()!=null){
				Object arg_DataImpClass = getObject(_DesignConfig.getSecurity());
				JRSsecurity jrsSecurity = (JRSsecurity)arg_DataImpClass;
				// When the checker refuses, handling ends with nothing written here, so the
				// response holds only what the checker produced.
				if(!jrsSecurity.isSecurity(req,res)){
					return;
				}
			}
			
			String reqUrl = RequestUtil.getPathInfo(req);
			DesignDef designDef = _DesignConfig.getDesignDef(reqUrl);
			JasperPrint jasperPrint = getHttpData(req,reqUrl);
			// Example: a fill at 0 ms is stored; the same URL at 1500 ms reuses it and clears the
			// slot; another request at 1800 ms fills again because the slot is empty.
			if(jasperPrint==null){
				if(designDef==null) throw new ServletException(new StringBuffer("There is no defined JasperReport= ").append(reqUrl).toString());
				JasperReport	jasperReport = getJasperReport(designDef);
				Map params = getParams(req,res,jasperReport);
				jasperPrint = getJasperPrint(req,res,jasperReport,designDef.getDataClass(),params);
				setHttpData(req,reqUrl,jasperPrint);
			}else{
				clearHttpData(req);
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			// Output types are matched case-sensitively; a value matching none of the branches
			// leaves the buffer empty and a zero-length body is sent.
			if(designDef.getOutType().equals("PDF")) {
				JasperExportManager.exportReportToPdfStream(jasperPrint, outputStream);
			}else if(designDef.getOutType().equals("XML")) {
			    JRXmlExporter jRXmlExporter = new JRXmlExporter();
			    jRXmlExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		        jRXmlExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		        jRXmlExporter.setParameter(JRXmlExporterParameter.IS_EMBEDDING_IMAGES, new Boolean(false));
		        jRXmlExporter.exportReport();
			}else if(designDef.getOutType().equals("EXCEL")) {
		        JRXlsExporter xlsExporter = new JRXlsExporter();
		        xlsExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		        xlsExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		        xlsExporter.setParameter(JRExporterParameter.CHARACTER_ENCODING,"MS932");
		        xlsExporter.exportReport();
			}else if(designDef.getOutType().equals("CSV")) {
		        JRCsvExporter csvExporter = new JRCsvExporter();
		        csvExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		        csvExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		        csvExporter.setParameter(JRExporterParameter.CHARACTER_ENCODING,"MS932");
		        csvExporter.exportReport();
			}else if(designDef.getOutType().equals("HTML")) {


		        JRHtmlExporter jRHtmlExport = new JRHtmlExporter();
		        Map m = new HashMap();
		        // The exporter fills this map with the report's images, and the map is put in the
		        // session under ImageHelperServlet.FIND_DATA; image links point at
		        // /imageHelper/?img= under the context path, passed through encodeURL so
		        // URL-rewritten sessions keep working.
		        req.getSession().setAttribute(ImageHelperServlet.FIND_DATA,m);
		        jRHtmlExport.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		        jRHtmlExport.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
		        jRHtmlExport.setParameter(JRExporterParameter.CHARACTER_ENCODING,"MS932");
		        jRHtmlExport.setParameter(JRHtmlExporterParameter.IMAGES_MAP,m);
		        jRHtmlExport.setParameter(JRHtmlExporterParameter.IMAGES_URI,  res.encodeURL(new StringBuffer(String.valueOf(req.getContextPath())).append("/imageHelper/?img=").toString()) );
		        jRHtmlExport.exportReport();
			}else if(designDef.getOutType().equals("VIEW")){
				// The filled report travels to /view/ plus the path as a request attribute;
				// returning here skips the cache headers and the body written below.
				req.setAttribute(ViewerServlet.ATTRIB_KEY,jasperPrint);
				String sendUrl = res.encodeRedirectURL(new StringBuffer("/view/").append(reqUrl).toString());
				RequestDispatcher rd = req.getRequestDispatcher(sendUrl);
				rd.forward(req,res);
				return;
			}else if(designDef.getOutType().equals("JPEG")){
			    Image image = JasperPrintManager.printPageToImage(jasperPrint, 0, 1.0f);
			    JPEGImageEncoder imageEncoder = JPEGCodec.createJPEGEncoder(outputStream);
			    imageEncoder.encode((BufferedImage)image);
	        }
	            
			res.setHeader("Pragma", "No-cache");
			res.setDateHeader("Expires", 1);
			// Only a path with a dot after its first character becomes a named download: sales.pdf
			// gives index 5 and the header, report gives -1 and .pdf gives 0, so neither of those
			// gets it.
			if(reqUrl.lastIndexOf(".")>0){
			res.setHeader("Content-Disposition", new StringBuffer("attachment;filename=\"").append(reqUrl).append("\"").toString());
			}
			res.setContentType(designDef.getMimeType());
			res.setContentLength(outputStream.toByteArray().length);

			
			res.getOutputStream().write(outputStream.toByteArray());
			res.getOutputStream().flush();
				
		} catch (ServletException se) {
			throw se;
		} catch (Exception e) {
			// Failures other than ServletException, such as JRException or reflection errors, are
			// logged here before being wrapped.
			log.error("doGet is failure." , e);
			throw new ServletException(e);
			
		} 
	}
}
