/*
 * JUnit rule whose before() runs in a fixed order: build the folder, then init the servlet over a
 * context rooted there, then read back the DesignConfig that init published. Tests then use
 * helpers that build requests under the /jrs context, run them through the same servlet, parse
 * config streams and add design definitions. after() destroys the servlet and deletes the folder.
 */
package com.zenvovex.jrservlet;

import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.config.DesignDef;
import com.zenvovex.jrservlet.config.XMLParse;
import com.zenvovex.jrservlet.servlet.JRServlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * A copy of src/main/webapp (with the test designs of src/test/webapp) in a folder, served by
 * JRServlet through spring-test's mock ServletContext.
 */
public class TestWebApp extends ExternalResource {
	private final TemporaryFolder _Folder = new TemporaryFolder();
	public File root;
	public MockServletContext context;
	public final JRServlet servlet = new JRServlet();
	public DesignConfig config;

	protected void before() throws Throwable {
		_Folder.create();
		root = _Folder.getRoot();
		copy(new File("src/main/webapp").toPath(), root.toPath());
		// Copied second. Files.copy without REPLACE_EXISTING throws if a file exists in both
		// trees, while createDirectories accepts folders that are already there.
		copy(new File("src/test/webapp").toPath(), root.toPath());
		context = new MockServletContext("file:" + root.getAbsolutePath(), new FileSystemResourceLoader());
		servlet.init(servletConfig("/WEB-INF/JRSConfig.xml"));
		// The object stored under FIND_KEY, so tests that change it change what the servlet
		// serves.
		config = (DesignConfig) context.getAttribute(DesignConfig.FIND_KEY);
	}

	/** The pool is a static singleton: released here, between tests. */
	protected void after() {
		servlet.destroy();
		_Folder.delete();
	}

	public DesignConfig load(InputStream in) throws Exception {
		try {
			// Parses with a fresh config over the same context, leaving the servlet's state alone.
			// The stream is closed even when parsing throws.
			return new XMLParse().XMLLoad(in, new MockServletConfig(context));
		} finally {
			in.close();
		}
	}

	public MockServletConfig servletConfig(String configFile) {
		MockServletConfig cfg = new MockServletConfig(context, "JRServlet");
		cfg.addInitParameter("config", configFile);
		return cfg;
	}

	public DesignDef define(String url, String outType, String dataClass) {
		DesignDef def = new DesignDef();
		def.setUrl(url);
		def.setOutType(outType);
		def.setDataClass(dataClass);
		// Goes into the live configuration, so the next request for url finds it.
		config.setDesignDef(def);
		return def;
	}

	public MockHttpServletRequest request(String method, String servletPath, String pathInfo) {
		// For example ("GET", "/report", "/duke.pdf") gives the URI /jrs/report/duke.pdf.
		MockHttpServletRequest req = new MockHttpServletRequest(context, method, "/jrs" + servletPath + pathInfo);
		req.setContextPath("/jrs");
		req.setServletPath(servletPath);
		req.setPathInfo(pathInfo);
		return req;
	}

	public MockHttpServletResponse report(MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		servlet.service(req, res);
		return res;
	}

	public MockHttpServletResponse report(String url) throws Exception {
		return report(request("GET", "/report", "/" + url));
	}

	public File file(String path) {
		return new File(root, path);
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Iterator<Path> it = paths.iterator(); it.hasNext();) {
				Path p = it.next();
				// Files.walk yields from itself first; its empty relative path resolves to the
				// target root.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}
}
