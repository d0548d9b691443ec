/*
 * Drives the admin pages without a container. Each test runs FormTag for one FormData class of
 * this package on a MockPageContext, then the page's disp, select or iterate tags. It checks the
 * HTML written, the redirect, WEB-INF/JRSConfig.xml on disk and the live DesignConfig. Covered
 * cases are the index listing, main settings that restart the pool, adding, renaming and deleting
 * designs and images together with their design files, validation messages that leave the saved
 * file alone, and uploading a design that is then served as a report.
 */
package com.zenvovex.jrservlet.form.data;

import static org.junit.Assert.*;

import com.zenvovex.jrservlet.TestWebApp;
import com.zenvovex.jrservlet.config.DesignDef;
import com.zenvovex.jrservlet.config.ImageDef;
import com.zenvovex.jrservlet.servlet.DBConnectionPool;
import com.zenvovex.jrservlet.taglib.core.DataManager;
import com.zenvovex.jrservlet.taglib.core.FormTag;
import com.zenvovex.jrservlet.taglib.html.DispTag;
import com.zenvovex.jrservlet.taglib.html.SelectTag;
import com.zenvovex.jrservlet.taglib.logic.IterateTag;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Rule;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class AdminPagesTest {
	@Rule
	public TestWebApp app = new TestWebApp();
	/**
	 * Replaced by each form call; out() and the tag helpers always read the latest page.
	 */
	private MockPageContext pc;
	private MockHttpServletResponse res;

	/** Runs the page's form tag as the JSP does; the page's own tags run after it. */
	private int form(String type, MockHttpServletRequest req) throws Exception {
		res = new MockHttpServletResponse();
		// So the Japanese messages read back intact through getContentAsString.
		res.setCharacterEncoding("UTF-8");
		pc = new MockPageContext(app.context, req, res);
		FormTag form = new FormTag();
		form.setPageContext(pc);
		form.setType("com.zenvovex.jrservlet.form.data." + type);
		form.setSuccess("index.jsp");
		int start = form.doStartTag();
		// The page must be skipped exactly when the start redirected, that is when it returned
		// SKIP_BODY.
		assertEquals(start == Tag.SKIP_BODY ? Tag.SKIP_PAGE : Tag.EVAL_PAGE, form.doEndTag());
		return start;
	}

	private String out() throws Exception {
		// The page writer buffers, so it is flushed before the response body is read; output
		// accumulates across tags.
		pc.getOut().flush();
		return res.getContentAsString();
	}

	/** A post to page?key=value (when key is given) with the given body fields. */
	private static MockHttpServletRequest post(String key, String value, String... fields) {
		// The key goes into both the query string and the parameters, as a form posted to
		// page?key=value would. Body fields can repeat the key: post("url", "rep/daily.csv",
		// "url", "rep/monthly.csv") holds both values for url, in that order.
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/jrs/page.jsp");
		if (key != null) {
			req.setQueryString(key + "=" + value);
			req.addParameter(key, value);
		}
		for (int i = 0; i < fields.length; i += 2) {
			req.addParameter(fields[i], fields[i + 1]);
		}
		return req;
	}

	private String config() throws Exception {
		// Read as Shift_JIS, the encoding these tests expect the saved file to use.
		return new String(Files.readAllBytes(app.file("WEB-INF/JRSConfig.xml").toPath()), "Shift_JIS");
	}

	private void assertConfigLoads() throws Exception {
		assertNotNull(app.load(new FileInputStream(app.file("WEB-INF/JRSConfig.xml"))));
	}

	private List iterate(String name) throws Exception {
		IterateTag tag = new IterateTag();
		tag.setPageContext(pc);
		tag.setId("item");
		tag.setName(name);
		List keys = new ArrayList();
		// Plays the JSP loop. It reads the item attribute once per pass and keeps a design's url
		// or an image's id, until doAfterBody stops; the attribute must then be gone.
		if (tag.doStartTag() == Tag.EVAL_BODY_INCLUDE) {
			do {
				Object item = pc.getAttribute("item");
				keys.add(item instanceof DesignDef ? ((DesignDef) item).getUrl() : ((ImageDef) item).getId());
			} while (tag.doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
		}
		assertNull(pc.getAttribute("item"));
		return keys;
	}

	@Test
	public void indexListsConfigurationDesignsAndImages() throws Exception {
		assertEquals(Tag.EVAL_BODY_INCLUDE, form("Index", new MockHttpServletRequest("GET", "/jrs/index.jsp")));
		DispTag disp = new DispTag();
		disp.setPageContext(pc);
		disp.setId("drivers");
		disp.doStartTag();
		assertEquals("org.h2.Driver", out());
		// Swapping the form data makes the same DispTag print getData's value, so the tag reads
		// DataManager on every start. Output accumulates, hence org.h2.Driver7.
		DataManager.setFormData(pc, new Index(pc) {
			public Object getData(String key) {
				return new Integer(7);
			}
		});
		disp.doStartTag();
		assertEquals("org.h2.Driver7", out());
		assertEquals(Arrays.asList(new String[] { "chart", "duke.pdf", "stretch", "tables.xls" }), iterate("desigin"));
		assertEquals(Arrays.asList(new String[] { "duke" }), iterate("image"));
	}

	/**
	 * Name, value pairs for the main settings page; drivers and maxConnect are replaced per test.
	 */
	private static final String[] JDBC = { "drivers", "org.h2.Driver", "url", "jdbc:h2:mem:jrs", "user", "sa",
			"password", "", "minConnect", "1", "security", "" };

	private MockHttpServletRequest mainPost(String drivers, String maxConnect) {
		MockHttpServletRequest req = post(null, null, JDBC);
		// setParameter replaces the value from JDBC instead of adding a second one.
		req.setParameter("drivers", drivers);
		req.setParameter("maxConnect", maxConnect);
		return req;
	}

	@Test
	public void mainSettingsAreCheckedSavedAndRestartThePool() throws Exception {
		String saved = config();
		// Two bad posts, a non-numeric maxConnect and a driver class that cannot be loaded, each
		// print a message and leave the saved file unchanged.
		assertEquals(Tag.EVAL_BODY_INCLUDE, form("Main", mainPost("org.h2.Driver", "x")));
		assertTrue(out().contains("<li>最大コネクト数は数字で指定して下さい</li>"));
		form("Main", mainPost("no.Such", "3"));
		assertTrue(out().contains("<li>Driverが見つかりません。no.Such</li>"));
		assertEquals(saved, config());

		// A successful save must swap in a new pool instance built with the new maxConnect of 3.
		DBConnectionPool before = DBConnectionPool.getInstance();
		assertEquals(Tag.SKIP_BODY, form("Main", mainPost("org.h2.Driver", "3")));
		assertEquals("index.jsp", res.getRedirectedUrl());
		assertTrue(config().contains("maxConnect=\"3\""));
		// The empty security field leaves the security element out of the saved file.
		assertFalse(config().contains("<security>"));
		assertConfigLoads();
		assertNotSame(before, DBConnectionPool.getInstance());
		assertEquals(3, app.config.getMaxConnect());
		DBConnectionPool.getInstance().releaseAll();
	}

	@Test
	public void designIsAddedEditedAndDeleted() throws Exception {
		// The attributes are written with this exact spacing. A design file is then made by hand
		// so that the rename below has something to move.
		assertEquals(Tag.SKIP_BODY, form("Design", post(null, null, "url", "rep/daily.csv", "outType", "CSV",
				"downLoad", "ON", "dataClass", "com.zenvovex.jrservlet.sample.StretchReportDataSource")));
		assertTrue(config().contains("<designDef url=\"rep/daily.csv\"  outType=\"CSV\"  downLoad=\"ON\""));
		File oldFile = app.file("WEB-INF/design_xml/rep/daily.csv.xml");
		oldFile.getParentFile().mkdirs();
		Files.copy(app.file("WEB-INF/design_xml/stretch.xml").toPath(), oldFile.toPath());

		// A GET with url loads the existing definition, so the select shows CSV as chosen, with
		// PDF as its first option.
		form("Design", new MockHttpServletRequest("GET", "/jrs/design.jsp") {{ addParameter("url", "rep/daily.csv"); }});
		SelectTag select = new SelectTag();
		select.setPageContext(pc);
		select.setId("outType");
		select.doStartTag();
		assertTrue(out().contains("<select name=\"outType\" ><option value=\"PDF\" >PDF</option>"));
		assertTrue(out().contains("<option value=\"CSV\" selected>CSV</option>"));

		// Renames the design. The old url comes from the query string and the new one from the
		// body. The design file moves from rep/daily.csv.xml to rep/monthly.csv.xml, the old
		// definition goes, and downLoad, absent from the body, turns off. The empty dataClass
		// writes no attribute.
		MockHttpServletRequest edit = post("url", "rep/daily.csv", "url", "rep/monthly.csv", "outType", "CSV", "dataClass", "");
		assertEquals(Tag.SKIP_BODY, form("Design", edit));
		File newFile = app.file("WEB-INF/design_xml/rep/monthly.csv.xml");
		assertFalse(oldFile.exists());
		assertTrue(newFile.exists());
		assertNull(app.config.getDesignDef("rep/daily.csv"));
		assertFalse(app.config.getDesignDef("rep/monthly.csv").canDownLoad());
		assertTrue(config().contains("<designDef url=\"rep/monthly.csv\"  outType=\"CSV\" />"));
		assertEquals(Tag.SKIP_BODY, form("Design", post("url", "rep/monthly.csv", "url", "rep/weekly.csv", "outType", "CSV")));
		assertFalse(newFile.exists());
		newFile = app.file("WEB-INF/design_xml/rep/weekly.csv.xml");
		assertTrue(newFile.exists());

		// A DEL field removes the definition, its design file and its entry in the saved file.
		form("Design", post("url", "rep/weekly.csv", "url", "rep/weekly.csv", "DEL", "削除"));
		assertFalse(newFile.exists());
		assertNull(app.config.getDesignDef("rep/weekly.csv"));
		assertFalse(config().contains("weekly"));
		assertConfigLoads();
	}

	private String messages(String type, MockHttpServletRequest req) throws Exception {
		// Invalid posts must render the body with messages and leave the saved file byte for byte
		// as it was.
		String saved = config();
		assertEquals(Tag.EVAL_BODY_INCLUDE, form(type, req));
		assertEquals(saved, config());
		return out();
	}

	@Test
	public void badDesignsShowMessages() throws Exception {
		// Each url rule has its own message. The rules are: url is required, only letters, digits,
		// . and / are allowed, and a .. segment is refused.
		assertTrue(messages("Design", post(null, null, "url", "", "outType", "PDF")).contains("URL は必須項目です。"));
		assertTrue(messages("Design", post(null, null, "url", "a b", "outType", "PDF")).contains("URL に{英数字}(./も含む)以外の文字があります。"));
		assertTrue(messages("Design", post(null, null, "url", "a/../b", "outType", "PDF")).contains("URL に .. は指定できません。"));
		// Several errors print one list item each, in order. Here the part 1a does not start with
		// a letter, and the hyphen in a-b is not allowed in a data class.
		String out = messages("Design", post(null, null, "url", "rep/1a", "outType", "PDF", "dataClass", "a-b"));
		assertTrue(out.contains("<li>URLの1aは先頭が{英字}でなくてはいけません。</li>\n<li>データクラスに{英数字}(.も含む)以外の文字があります。</li>"));
	}

	@Test
	public void imageIsAddedEditedDeletedAndChecked() throws Exception {
		assertTrue(messages("Image", post(null, null, "id", "", "dataClass", "")).contains("<li>ID は必須項目です。</li>\n<li>データクラスは必須項目です。</li>"));
		form("Image", post(null, null, "id", "logo", "dataClass", "a.Logo"));
		assertEquals("index.jsp", res.getRedirectedUrl());
		assertTrue(config().contains("<imageDef id=\"logo\"  dataClass=\"a.Logo\" />"));
		// Image renames follow the designs: the old id comes from the query string, and its
		// definition is removed.
		form("Image", post("id", "logo", "id", "mark", "dataClass", "a.Mark"));
		assertNull(app.config.getImageDef("logo"));
		assertTrue(config().contains("<imageDef id=\"mark\"  dataClass=\"a.Mark\" />"));
		form("Image", post("id", "mark", "id", "mark", "dataClass", "a.Mark", "DEL", "削除"));
		assertNull(app.config.getImageDef("mark"));
		assertFalse(config().contains("a.Mark"));
		assertConfigLoads();
	}

	private static MockHttpServletRequest upload(String url, String fileName, byte[] data) throws Exception {
		// A POST whose body is a hand-built multipart/form-data message with one file part named
		// fileName. url stays in the query string and the parameters.
		MockHttpServletRequest req = post("url", url);
		String head = "--BOUNDARY\r\nContent-Disposition: form-data; name=\"fileName\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/xml\r\n\r\n";
		byte[] tail = "\r\n--BOUNDARY--\r\n".getBytes("ISO-8859-1");
		// head is plain ASCII, so its char count equals its ISO-8859-1 byte count.
		byte[] body = new byte[head.length() + data.length + tail.length];
		System.arraycopy(head.getBytes("ISO-8859-1"), 0, body, 0, head.length());
		System.arraycopy(data, 0, body, head.length(), data.length);
		System.arraycopy(tail, 0, body, head.length() + data.length, tail.length);
		req.setContentType("multipart/form-data; boundary=BOUNDARY");
		req.setContent(body);
		return req;
	}

	@Test
	public void uploadedDesignIsWrittenAndServed() throws Exception {
		app.define("daily.csv", "CSV", "com.zenvovex.jrservlet.sample.StretchReportDataSource");
		// An empty file name and an empty file each get their own message. The real upload is
		// stored unchanged as design_xml/daily.csv.xml, and the report then compiles and fills
		// from it.
		assertTrue(messages("Upload", upload("daily.csv", "", new byte[0])).contains("デザインファイルは必須項目です。"));
		assertTrue(messages("Upload", upload("daily.csv", "d.xml", new byte[0])).contains("指定されたファイルにデータがありません。"));
		byte[] design = Files.readAllBytes(app.file("WEB-INF/design_xml/stretch.xml").toPath());
		assertEquals(Tag.SKIP_BODY, form("Upload", upload("daily.csv", "d.xml", design)));
		assertArrayEquals(design, Files.readAllBytes(app.file("WEB-INF/design_xml/daily.csv.xml").toPath()));
		assertTrue(new String(app.report("daily.csv").getContentAsByteArray(), "MS932").contains("Record 20:"));
	}
}
