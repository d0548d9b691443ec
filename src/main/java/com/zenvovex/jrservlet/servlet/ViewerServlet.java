/*
 * Renders one page of a JasperReports JasperPrint as an HTML page with first, previous, next and
 * last navigation links. doGet asks createPage for the markup; createPage finds the report and
 * clamps the requested page number. printPage builds the navigation table and embeds the page body
 * from cnvJasperData. The report is kept in the session under "JASPER_PRINT", so later requests
 * can page through it without the request attribute. The exporter's image map is also stored in
 * the session.
 */
package com.zenvovex.jrservlet.servlet;

import com.zenvovex.jrservlet.util.RequestUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;

public class ViewerServlet extends HttpServlet {

	public static final String FIND_DATA = new StringBuffer()
			.append(ViewerServlet.class).append("").toString();

	/**
	 * Name of the request attribute that createPage reads a JasperPrint from; it is public and not
	 * final, so other code can assign it.
	 */
	public static String ATTRIB_KEY = "";
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
 			String buff = createPage(request, response);
			// Null means no report was found in either the request or the session, so the client
			// gets a 400 instead of an empty page.
			if(buff == null) {
				//JasperPrintがない場合
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "This URL is not ready. ");
				return ;
			}
			
			//No-Cacheの設定
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			// An Expires value of 1 is one millisecond after the epoch, a date already past, so
			// paging always refetches the page.
			response.setDateHeader("Expires", 1);
			
			//コンテンツタイプを設定
			response.setContentType("text/html; charset=MS932");
			// The length is counted on the MS932 bytes, not on characters, because many characters
			// encode to two bytes.
			byte[] bytes = buff.getBytes("MS932");
			response.setContentLength(bytes.length);
			response.getOutputStream().write(bytes);
			response.getOutputStream().flush();
		} catch(JRException e) {
			throw new ServletException(e);
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doGet(req, res);
	}

	private String createPage(HttpServletRequest request, HttpServletResponse response)
	throws JRException, ServletException {
		//リクエストからJasperPrintを取得
		JasperPrint jasperPrint = (JasperPrint)request.getAttribute(ATTRIB_KEY);
		
		HttpSession session = request.getSession();
		
		// A report passed in the request takes precedence and replaces the session copy; without
		// one, the session copy from an earlier request is reused.
		if(jasperPrint == null) {
			jasperPrint = (JasperPrint)session.getAttribute("JASPER_PRINT");
		} else {
			//Sessionにも保存
			session.setAttribute("JASPER_PRINT" , jasperPrint);
		}
		
		//ＪａｓｐｅｒＰｒｉｎｔがない場合
		if(jasperPrint == null)
			return null;
		
		//ページ数を算出
		int pageIndex = 0;
		// Example: a report with 3 pages gives lastPageIndex 2. A null page list leaves it 0, and
		// an empty list gives -1, which the clamp below then also gives pageIndex.
		int lastPageIndex = 0;
		if(jasperPrint.getPages() != null)
			lastPageIndex = jasperPrint.getPages().size() - 1;
		
		//リクエストパラメータを取得
		String pageStr = request.getParameter("page");

		try {
			//ページインデックスを設定
			pageIndex = Integer.parseInt(pageStr);
		} catch (Exception e) {
			//pageパラメータがない、または不正な場合は先頭ページ
		}
		// A missing or non-numeric page parameter leaves pageIndex at 0. Otherwise the value is
		// clamped: with 3 pages, page=5 becomes 2 and page=-1 becomes 0.
		if (pageIndex < 0)
			pageIndex = 0;
		if (pageIndex > lastPageIndex)
			pageIndex = lastPageIndex;
		
		return printPage(request, response, jasperPrint, pageIndex, lastPageIndex);
	}
	
	  
	  /**
	   * Builds context path + "/view/" + reqUrl + "?" + param, then lets encodeRedirectURL add
	   * session information when needed. Example: "/app", "r1" and "page=2" give
	   * "/app/view/r1?page=2".
	   */
	  private String getUrl(HttpServletRequest req ,HttpServletResponse res ,String reqUrl ,String param) {
	  	String oUrl = res.encodeRedirectURL(
	  			new StringBuffer(String.valueOf(req.getContextPath()))
	  			.append("/view/")
	  			.append(reqUrl)
				.append("?")
				.append(param)
				.toString());
		return oUrl;
		  
	  }
	  
	/**
	 * Builds a full HTML document: an outer table uses 50% spacer cells to centre a navigation bar
	 * between two rules, then a second row holding the exported page body. The arguments must
	 * already be clamped by createPage.
	 */
	private String printPage(HttpServletRequest req ,HttpServletResponse res ,
			JasperPrint jasperPrint, int pageIndex,int lastPageIndex) throws JRException, ServletException {
		StringBuffer sbuffer = new StringBuffer();
		
		String reqUrl = RequestUtil.getPathInfo(req);
		
		//コンテンツの出力
		sbuffer.append("<html>\n");
		sbuffer.append("<head>\n");
		sbuffer.append(" <style type=\"text/css\">\n");
		sbuffer.append("\ta {text-decoration: none}\n");
		sbuffer.append("  </style>\n");
		sbuffer.append("</head>\n");
		sbuffer.append("<body text=\"#000000\" link=\"#000000\" alink=\"#000000\" vlink=\"#000000\">\n");
		sbuffer.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n");
		sbuffer.append("<tr>\n");
		sbuffer.append("  <td width=\"50%\">&nbsp;</td>\n");
		
		//１番目のテーブルの出力
		sbuffer.append("  <td align=\"left\">\n");
		sbuffer.append("\t<hr size=\"1\" color=\"#000000\">\n");
		sbuffer.append("\t<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n");
		sbuffer.append("\t  <tr>\n");
		sbuffer.append("\t\t<td>&nbsp;&nbsp;&nbsp;</td>\n");
		
		// On the first page, the first and previous buttons are grey images with no link. Example:
		// pageIndex 2 links to page=0 and page=1.
		if (pageIndex > 0) {
			sbuffer.append(new StringBuffer("\t\t<td><a href=\"")
				.append(getUrl(req, res, reqUrl, "page=0"))
				.append("\"><img src=\"../images/first.GIF\" border=\"0\"></a></td>\n")
				.toString());
			
			sbuffer.append(new StringBuffer("\t\t<td><a href=\"")
				.append(getUrl(req, res, reqUrl,      "page=" + (pageIndex - 1)))
				.append("\"><img src=\"../images/previous.GIF\" border=\"0\"></a></td>\n")
				.toString());
		} else {
			sbuffer.append("\t\t<td><img src=\"../images/first_grey.GIF\" border=\"0\"></td>\n");
			sbuffer.append("\t\t<td><img src=\"../images/previous_grey.GIF\" border=\"0\"></td>\n");
		}
		
		// Example: pageIndex 0 of 3 pages links next to page=1 and last to page=2. On the last
		// page, both show grey images.
		if (pageIndex < lastPageIndex) {
			sbuffer.append(new StringBuffer("\t\t<td><a href=\"")
				.append(getUrl(req, res, reqUrl, "page=" + (pageIndex + 1)))
				.append("\"><img src=\"../images/next.GIF\" border=\"0\"></a></td>\n")
				.toString());
			
			sbuffer.append(new StringBuffer("\t\t<td><a href=\"")
				.append(getUrl(req, res, reqUrl, "page=" + lastPageIndex))
				.append("\"><img src=\"../images/last.GIF\" border=\"0\"></a></td>\n")
				.toString());
		} else {
			sbuffer.append("\t\t<td><img src=\"../images/next_grey.GIF\" border=\"0\"></td>\n");
			sbuffer.append("\t\t<td><img src=\"../images/last_grey.GIF\" border=\"0\"></td>\n");
		}
		
		sbuffer.append("\t\t<td width=\"100%\">&nbsp;</td>\n");
		
		sbuffer.append("\t  </tr>\n");
		sbuffer.append("\t</table>\n");

		sbuffer.append("\t<hr size=\"1\" color=\"#000000\">\n");
		sbuffer.append("</td>\n");
		sbuffer.append("<td width=\"50%\">&nbsp;</td>\n");
		sbuffer.append("</tr>\n");
		
		//２番目のテーブルの出力
		sbuffer.append("<tr>\n");
		sbuffer.append("<td width=\"50%\">&nbsp;</td>\n");
		sbuffer.append("<td align=\"center\">\n");
		
		sbuffer.append(cnvJasperData(req, res, jasperPrint,pageIndex));
		
		sbuffer.append("\t\t  </td>\n");
		sbuffer.append("\t  <td width=\"50%\">&nbsp;</td>\n");
		sbuffer.append("\t</tr>\n");
		sbuffer.append("</table>\n");
		sbuffer.append("</body>\n");
		sbuffer.append("</html>\n");

		return sbuffer.toString();
	}
	
	  private String cnvJasperData(HttpServletRequest req ,HttpServletResponse res ,
			  JasperPrint jasperPrint ,int pageIndex) throws JRException{
			  StringBuffer sbuffer = new StringBuffer();
			  	JRHtmlExporter html = new JRHtmlExporter();
				Map images = new HashMap();
				// A new image map is put in the session on every render, replacing the previous
				// one. The exporter fills it with this page's images and refers to them through
				// the IMAGES_URI prefix below.
				req.getSession().setAttribute(ImageHelperServlet.FIND_DATA, images);

				html.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		        html.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, sbuffer);
		        html.setParameter(JRHtmlExporterParameter.IMAGES_MAP, images);
		        html.setParameter(JRHtmlExporterParameter.IMAGES_URI, res.encodeURL(
		        		new StringBuffer(String.valueOf(req.getContextPath())).append("/imageHelper/?img=").toString()));

			// Only the chosen page is exported. The empty header, separator and footer make the
			// output a fragment that can sit inside the table cell.
			html.setParameter(JRExporterParameter.PAGE_INDEX, new Integer(pageIndex));
			html.setParameter(JRHtmlExporterParameter.HTML_HEADER, "");
			html.setParameter(JRHtmlExporterParameter.BETWEEN_PAGES_HTML, "");
			html.setParameter(JRHtmlExporterParameter.HTML_FOOTER, "");
			
			html.exportReport();
			return sbuffer.toString();
	  }

}
