/*
 * Checks three behaviours of the configuration. Settings saved with DesignConfig.saveXML read back
 * the same through XMLParse. A write that fails leaves the earlier file untouched. A document that
 * breaks the DTD is rejected with a SAXParseException naming designXml.
 */
package com.zenvovex.jrservlet.config;

import static org.junit.Assert.*;

import com.zenvovex.jrservlet.TestWebApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.xml.sax.SAXParseException;

public class XMLParseTest {
	@Rule
	public TestWebApp app = new TestWebApp();

	@Test
	public void savedConfigurationLoadsBackToTheSameSettings() throws Exception {
		DesignConfig config = app.config;
		// Quotes, ampersands and angle brackets must survive the round trip, so the writer has to
		// escape them.
		config.setPassword("s&e\"c<r>e't");
		config.setDataSource("jdbc/j&rs");
		DesignDef def = new DesignDef();
		def.setUrl("sub/daily.csv");
		def.setOutType("CSV");
		def.setDownLoad("ON");
		def.setDataClass("a.B");
		config.setDesignDef(def);
		ImageDef img = new ImageDef();
		img.setId("logo");
		img.setDataClass("a.Logo");
		config.setImageDef(img);
		config.saveXML();

		DesignConfig loaded = app.load(new FileInputStream(app.file("WEB-INF/JRSConfig.xml")));
		assertEquals(config.cnvMapData().keySet(), loaded.cnvMapData().keySet());
		// Driver, pool sizes and security were not set above; they come from the copied
		// JRSConfig.xml and must survive the save.
		assertEquals("org.h2.Driver", loaded.getDrivers());
		assertEquals("s&e\"c<r>e't", loaded.getPassword());
		assertEquals(5, loaded.getMaxConnect());
		assertEquals(1, loaded.getMinConnect());
		assertEquals("jdbc/j&rs", loaded.getDataSource());
		assertEquals("com.zenvovex.jrservlet.sample.Security", loaded.getSecurity());
		assertEquals(config.getDesignDef().keySet(), loaded.getDesignDef().keySet());
		DesignDef back = loaded.getDesignDef("sub/daily.csv");
		assertEquals("CSV", back.getOutType());
		assertTrue(back.canDownLoad());
		assertEquals("a.B", back.getDataClass());
		// An existing definition without downLoad must still read back as not downloadable.
		assertFalse(loaded.getDesignDef("stretch").canDownLoad());
		assertEquals("a.Logo", loaded.getImageDef("logo").getDataClass());
	}

	@Test
	public void failedWriteKeepsTheSavedConfiguration() throws Exception {
		File file = app.file("WEB-INF/JRSConfig.xml");
		byte[] saved = Files.readAllBytes(file.toPath());
		// The test expects saveXML to write to this .$$ name before replacing the real file.
		// Linking it to /dev/full, where every write reports a full device, makes that write fail.
		Files.createSymbolicLink(new File(file + ".$$").toPath(), new File("/dev/full").toPath());
		try {
			app.config.saveXML();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Write failed"));
		}
		assertArrayEquals(saved, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void documentBreakingTheDtdFails() throws Exception {
		String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE JRSConfig PUBLIC \"-//JRSConfig//DTD Config Design//EN\" \"/WEB-INF/dtd/JRSConfig1_6.dtd\">\n"
				+ "<JRSConfig><control/><designXml><imageDef id=\"a\"/><designDef url=\"b\"/></designXml></JRSConfig>";
		// The error must name designXml, so its contents are what breaks the DTD.
		try {
			app.load(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			fail();
		} catch (SAXParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("designXml"));
		}
	}
}
