/*
 * End-to-end tests of JRServlet over TestWebApp. Each test edits the shared DesignConfig, requests
 * /report/<url> and inspects the mock response. They cover init, each output type's content type
 * and body, data from the pool or from JNDI, the three kinds of data class, report parameters, the
 * image-helper and viewer servlets, reuse of a filled report, the security class, and the failures
 * for unknown, missing or broken designs.
 */
package com.zenvovex.jrservlet.servlet;

import static org.junit.Assert.*;

import com.zenvovex.jrservlet.TestWebApp;
import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.interfeces.JRSBeanArrayDataSource;
import com.zenvovex.jrservlet.interfeces.JRSBeanCollectionDataSource;
import com.zenvovex.jrservlet.interfeces.JRSDataSource;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRParameter;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class JRServletTest {
	@Rule
	public TestWebApp app = new TestWebApp();

	/**
	 * Text exports are decoded as MS932, the encoding these tests expect; a non-200 status fails
	 * first.
	 */
	private static String csv(MockHttpServletResponse res) throws Exception {
		assertEquals(200, res.getStatus());
		return new String(res.getContentAsByteArray(), "MS932");
	}

	@Test
	public void initPublishesTheConfigurationAndFailsWithoutFile() throws Exception {
		assertSame(app.config, app.context.getAttribute(DesignConfig.FIND_KEY));
		assertEquals("jdbc:h2:mem:jrs", app.config.getUrl());
		assertEquals("VIEW", app.config.getDesignDef("stretch").getOutType());
		assertEquals("com.zenvovex.jrservlet.sample.FirstJasperImage", app.config.getImageDef("duke").getDataClass());
		assertNotNull(DBConnectionPool.getInstance());
		try {
			// A second servlet pointed at a config file that does not exist must fail init and
			// name the path.
			new JRServlet().init(app.servletConfig("/WEB-INF/none.xml"));
			fail();
		} catch (ServletException e) {
			assertTrue(e.getMessage().contains("File Not Found:/WEB-INF/none.xml"));
		}
	}

	@Test
	public void pdfDownloadsUnderItsNameAndDownLoadAnswersOctetStream() throws Exception {
		MockHttpServletResponse res = app.report("duke.pdf");
		assertEquals("application/pdf", res.getContentType());
		// PDF is sent as an attachment named after the url. Setting downLoad to ON on the live
		// definition turns the type into octet-stream.
		assertEquals("attachment;filename=\"duke.pdf\"", res.getHeader("Content-Disposition"));
		assertTrue(res.getContentAsString().startsWith("%PDF"));
		app.config.getDesignDef("duke.pdf").setDownLoad("ON");
		assertEquals("application/octet-stream", app.report("duke.pdf").getContentType());
	}

	@Test
	public void excelFillsFromThePoolWithTheRequestParameter() throws Exception {
		MockHttpServletResponse res = app.report("tables.xls");
		assertEquals("application/vnd.ms-excel", res.getContentType());
		assertEquals((byte) 0xD0, res.getContentAsByteArray()[0]);
		app.config.getDesignDef("tables.xls").setOutType("CSV");
		// Without a SCHEMA parameter the export lists TABLES; the request parameter SCHEMA=NONE
		// changes what the report shows.
		assertTrue(csv(app.report("tables.xls")).contains("TABLES"));
		MockHttpServletRequest req = app.request("GET", "/report", "/tables.xls");
		req.addParameter("SCHEMA", "NONE");
		assertFalse(csv(app.report(req)).contains("TABLES"));
	}

	@Test
	public void jndiDataSourceIsUsedWhenSet() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// H2 keeps this in-memory database open with DB_CLOSE_DELAY=-1, and its INIT creates a
		// schema and table found nowhere else. Seeing ONLY_HERE therefore proves the JNDI source
		// was used instead of the pool.
		ds.setURL("jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS JNDI_ONLY\\;CREATE TABLE IF NOT EXISTS JNDI_ONLY.ONLY_HERE(ID INT)");
		SimpleNamingContextBuilder builder = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		try {
			builder.bind("java:comp/env/jdbc/test", ds);
			// Bound at java:comp/env/jdbc/test but configured as jdbc/test, the name under
			// java:comp/env.
			app.config.setDataSource("jdbc/test");
			app.config.getDesignDef("tables.xls").setOutType("CSV");
			MockHttpServletRequest req = app.request("GET", "/report", "/tables.xls");
			req.addParameter("SCHEMA", "JNDI_ONLY");
			assertTrue(csv(app.report(req)).contains("ONLY_HERE"));
		} finally {
			// Deactivated so the bound source does not reach other tests.
			builder.deactivate();
		}
	}

	@Test
	public void htmlImagesAreServedFromTheSession() throws Exception {
		MockHttpServletRequest req = app.request("GET", "/report", "/chart");
		MockHttpServletResponse res = app.report(req);
		assertEquals("text/html", res.getContentType());
		// The HTML links its images through imageHelper with an img name. That name is then
		// fetched from ImageHelperServlet with the same session, where the images are kept.
		Matcher m = Pattern.compile("/jrs/imageHelper/\\?img=(img_[^\"]+)").matcher(res.getContentAsString());
		assertTrue(m.find());
		MockHttpServletRequest imgReq = app.request("GET", "/imageHelper", "/");
		imgReq.setSession(req.getSession());
		imgReq.addParameter("img", m.group(1));
		MockHttpServletResponse img = new MockHttpServletResponse();
		new ImageHelperServlet().service(imgReq, img);
		assertEquals(400, ImageIO.read(new ByteArrayInputStream(img.getContentAsByteArray())).getWidth());
	}

	@Test
	public void jpegAndCsvAnswerTheirTypes() throws Exception {
		app.config.getDesignDef("stretch").setOutType("JPEG");
		MockHttpServletResponse res = app.report("stretch");
		assertEquals("image/jpeg", res.getContentType());
		assertTrue(ImageIO.read(new ByteArrayInputStream(res.getContentAsByteArray())).getHeight() > 800);
		app.config.getDesignDef("stretch").setOutType("CSV");
		res = app.report("stretch");
		assertEquals("text/*", res.getContentType());
		assertTrue(csv(res).contains("Record 20:"));
	}

	@Test
	public void viewForwardsToTheViewerThatPagesTheReport() throws Exception {
		MockHttpServletRequest req = app.request("GET", "/report", "/stretch");
		MockHttpServletResponse res = app.report(req);
		// VIEW output is not written directly; the request is forwarded to /view/<url>.
		assertEquals("/view/stretch", res.getForwardedUrl());
		ViewerServlet viewer = new ViewerServlet();
		// The same request object is reused so the viewer sees the session that the report request
		// filled.
		req.setServletPath("/view");
		res = new MockHttpServletResponse();
		viewer.service(req, res);
		String page = res.getContentAsString();
		// On the first page the first button is grey and next points to page=1, so the first page
		// is page 0.
		assertTrue(page.contains("../images/first_grey.GIF"));
		assertTrue(page.contains("/jrs/view/stretch?page=1\"><img src=\"../images/next.GIF"));
		Matcher m = Pattern.compile("page=(\\d+)\"><img src=\"../images/last.GIF").matcher(page);
		assertTrue(m.find());
		int last = Integer.parseInt(m.group(1));
		assertTrue(last >= 1);

		MockHttpServletRequest next = app.request("GET", "/view", "/stretch");
		next.setSession(req.getSession());
		// Page 99 is past the end, so the viewer shows the last page. For example, with last = 2
		// the previous link is page=1, and the last button is grey.
		next.addParameter("page", "99");
		res = new MockHttpServletResponse();
		viewer.service(next, res);
		page = res.getContentAsString();
		assertTrue(page.contains("/jrs/view/stretch?page=" + (last - 1) + "\"><img src=\"../images/previous.GIF"));
		assertTrue(page.contains("../images/last_grey.GIF"));

		res = new MockHttpServletResponse();
		// A new request has its own empty session, so the viewer has nothing to show and answers
		// 400.
		viewer.service(app.request("GET", "/view", "/stretch"), res);
		assertEquals(400, res.getStatus());

		// A VIEW definition with no data class. The Japanese title must reach the paged HTML in
		// MS932, and the declared content length must equal the bytes written.
		app.define("params", "VIEW", null);
		req = app.request("GET", "/report", "/params");
		req.addParameter("title", "日本語の帳票");
		app.report(req);
		res = new MockHttpServletResponse();
		viewer.service(req, res);
		assertTrue(new String(res.getContentAsByteArray(), "MS932").contains("日本語の帳票"));
		assertEquals(res.getContentAsByteArray().length, res.getContentLength());
	}

	@Test
	public void undefinedUrlFails() throws Exception {
		try {
			app.report("nothing");
			fail();
		} catch (ServletException e) {
			assertEquals("There is no defined JasperReport= nothing", e.getMessage());
		}
	}

	@Test
	public void missingOrUncompilableDesignFails() throws Exception {
		// The definition exists but has no design file, so the FileNotFoundException from
		// compiling becomes the cause.
		app.define("missing", "PDF", null);
		try {
			app.report("missing");
			fail();
		} catch (ServletException e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
		String design = new String(Files.readAllBytes(app.file("WEB-INF/design_xml/beans.xml").toPath()), "UTF-8");
		// A copy of the beans design whose field expression calls a missing method, so compiling
		// fails with a message naming it.
		Files.write(app.file("WEB-INF/design_xml/broken.xml").toPath(),
				design.replace("$F{name}", "$F{name}.noSuchMethod()").getBytes("UTF-8"));
		app.define("broken", "PDF", ArrayData.class.getName());
		try {
			app.report("broken");
			fail();
		} catch (ServletException e) {
			assertTrue(e.getCause() instanceof JRSCompileException);
			assertTrue(e.getCause().getMessage().contains("noSuchMethod"));
		}
	}

	public static class Bean {
		private final String _Name;

		public Bean(String name) {
			_Name = name;
		}

		public String getName() {
			return _Name;
		}
	}

	public static class ArrayData implements JRSBeanArrayDataSource {
		private final HttpServlet _Servlet;

		/**
		 * The servlet is passed in, so the output shows its name, JRServlet, from TestWebApp's
		 * servlet config.
		 */
		public ArrayData(HttpServlet servlet) {
			_Servlet = servlet;
		}

		public Object[] getBeanArray(HttpServletRequest req, HttpServletResponse res) {
			return new Object[] { new Bean("array-" + _Servlet.getServletName()) };
		}
	}

	public static class CollectionData implements JRSBeanCollectionDataSource {
		public Collection getBeanCollection(HttpServletRequest req, HttpServletResponse res) {
			return Arrays.asList(new Bean[] { new Bean("coll-1"), new Bean("coll-2") });
		}
	}

	public static class CreatedData implements JRSDataSource {
		/**
		 * Static, so it counts createBean calls across every instance the servlet creates.
		 */
		static int _Created;
		private String _Name;

		public void createBean(HttpServletRequest req, HttpServletResponse res) {
			_Created++;
			_Name = req.getParameter("who");
		}

		/**
		 * Gives one row with the who parameter: getFieldValue hands out the name and clears it,
		 * which ends the data.
		 */
		public boolean next() {
			return _Name != null;
		}

		public Object getFieldValue(JRField field) {
			String name = _Name;
			_Name = null;
			return name;
		}
	}

	@Test
	public void dataClassesOfEachKindFillTheReport() throws Exception {
		// Redefining beans replaces the definition under the same url. It is filled from a bean
		// array, then a bean collection, then a JRSDataSource built from request parameters.
		app.define("beans", "CSV", ArrayData.class.getName());
		assertTrue(csv(app.report("beans")).contains("array-JRServlet"));
		app.define("beans", "CSV", CollectionData.class.getName());
		String out = csv(app.report("beans"));
		assertTrue(out.contains("coll-1") && out.contains("coll-2"));
		app.define("beans", "CSV", CreatedData.class.getName());
		MockHttpServletRequest req = app.request("GET", "/report", "/beans");
		req.addParameter("who", "created");
		assertTrue(csv(app.report(req)).contains("created"));
	}

	@Test
	public void secondRequestWithinTwoSecondsReusesTheFilledReport() throws Exception {
		app.define("beans", "CSV", CreatedData.class.getName());
		MockHttpSession session = new MockHttpSession(app.context);
		// Reset because the counter is static and shared with other tests.
		CreatedData._Created = 0;
		for (int i = 0; i < 3; i++) {
			MockHttpServletRequest req = app.request("GET", "/report", "/beans");
			req.setSession(session);
			req.addParameter("who", "w");
			app.report(req);
		}
		// Three requests in a row in one session fill the report only twice, so at least one of
		// them reuses the filled report.
		assertEquals(2, CreatedData._Created);
	}

	@Test
	public void parametersComeFromRequestAttributeSessionAndDefinitions() throws Exception {
		app.define("params", "XML", null);
		MockHttpServletRequest req = app.request("GET", "/report", "/params");
		req.addParameter("title", "fromParameter");
		req.addParameter("note", "anObject");
		// With both a parameter and an attribute named title, the parameter's value appears. Later
		// requests show that an attribute alone, or a session attribute alone, is used too.
		req.setAttribute("title", "fromAttribute");
		String xml = app.report(req).getContentAsString();
		assertTrue(xml.contains("fromParameter"));
		assertTrue(xml.contains("anObject"));
		assertTrue(xml.contains("Record 1:"));
		assertTrue(xml.contains("<image"));
		assertFalse(xml.contains(JRParameter.JASPER_REPORT));

		req = app.request("GET", "/report", "/params");
		req.setAttribute("title", "fromAttribute");
		assertTrue(app.report(req).getContentAsString().contains("fromAttribute"));

		req = app.request("GET", "/report", "/params");
		req.getSession().setAttribute("title", "fromSession");
		assertTrue(app.report(req).getContentAsString().contains("fromSession"));

		// params refers to the stretch definition by its jrsid, so removing that definition makes
		// the params report fail and name it.
		app.config.getDesignDef().remove("stretch");
		try {
			app.report("params");
			fail();
		} catch (ServletException e) {
			assertTrue(e.getMessage().contains("There is no defined JasperReport.jrsid= stretch"));
		}
	}

	@Test
	public void securityClassRunsBeforeEachReport() throws Exception {
		MockHttpServletRequest req = app.request("GET", "/report", "/duke.pdf");
		// The security class from JRSConfig.xml redirects id=999 to the error page with an empty
		// body, and lets id=01234 through to the PDF.
		req.addParameter("id", "999");
		MockHttpServletResponse res = app.report(req);
		assertEquals("/jrs/samples/error.html", res.getRedirectedUrl());
		assertEquals(0, res.getContentLength());
		req = app.request("GET", "/report", "/duke.pdf");
		req.addParameter("id", "01234");
		assertEquals("application/pdf", app.report(req).getContentType());
	}
}
