/*
 * Builds a DesignConfig from a JRSConfig XML stream with a validating Commons Digester, creating
 * one DesignDef or ImageDef per matching element, filling it from that element's attributes and
 * adding it to the config's maps. The same instance serves as the SAX error handler, so problems
 * are gathered rather than thrown and checked once parse returns.
 */
package com.zenvovex.jrservlet.config;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * JRServlet XML файлийг шириээгч
 */
public class XMLParse implements ErrorHandler {

	/*
	 * Log
	 */
	private Log log = LogFactory.getLog(JRSDigester.class);

	private DesignConfig _DesignConfig;

	/**
	 * Filled by all three ErrorHandler callbacks while parsing and examined only after
	 * digester.parse returns.
	 */
	private List errors;

	/**
	 * Default Constructer
	 */
	public XMLParse() {
		super();
		errors = new Vector();
	
	}

	/**
	 * DesignConfig-iin ug butsaana
	 * 
	 * @return
	 */
	public DesignConfig getDesignConfig() {
		return _DesignConfig;
	}

	/**
	 * DesignConfig-iin set
	 * 
	 * @param config
	 */
	public void setDesignConfig(DesignConfig config) {
		_DesignConfig = config;
	}

	/**
	 * XML файлийг шириээгч
	 *
	 * @param  input_stream
	 * @param  servlet_config
	 * @return
	 * @throws Exception
	 */

	public DesignConfig XMLLoad(InputStream input_stream, ServletConfig servlet_config)
		throws Exception {

		// Selects Xerces as the SAX driver only when none is already set; this changes a JVM-wide
		// system property.
		if(System.getProperty("org.xml.sax.driver") == null){
			System.setProperty("org.xml.sax.driver",
				"org.apache.xerces.parsers.SAXParser");
		}
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setFeature("http://xml.org/sax/features/validation", true);
		JRSDigester digester = new JRSDigester(reader, servlet_config);

		digester.setValidating(true);
		// This instance sits at the bottom of the Digester stack, so the addSetNext rule for
		// JRSConfig calls setDesignConfig on it with the newly created DesignConfig.
		digester.push(this);
		digester.setErrorHandler(this);
		
		/*
		 * JSRConfig ===========================================
		 */
		digester.addObjectCreate(
			"JRSConfig",
			DesignConfig.class.getName());
		digester.addSetNext(
			"JRSConfig",
			"setDesignConfig",
			DesignConfig.class.getName());

		/*
		 * JRSConfig/control ===================================
		 */
		digester.addSetProperties("JRSConfig/control/jdbc");
		// The jdbc attributes are copied onto the DesignConfig on top of the stack; dataSource and
		// security are set from their element body text, as zero-parameter calls do.
		digester.addCallMethod(
			"JRSConfig/control/dataSource",
			"setDataSource",
			0);
		digester.addCallMethod(
			"JRSConfig/control/security",
			"setSecurity",
			0);

		/*
		 * JRSConfig/designXml =================================
		 */
		digester.addObjectCreate(
			"JRSConfig/designXml/designDef",
			DesignDef.class.getName());
		digester.addSetProperties("JRSConfig/designXml/designDef");
		digester.addSetNext(
			"JRSConfig/designXml/designDef",
			"setDesignDef",
			DesignDef.class.getName());

		digester.addObjectCreate(
			"JRSConfig/designXml/imageDef",
			ImageDef.class.getName());
		digester.addSetProperties("JRSConfig/designXml/imageDef");
		digester.addSetNext(
			"JRSConfig/designXml/imageDef",
			"setImageDef",
			ImageDef.class.getName());

		// ============================================================
		digester.parse(input_stream);

		
		// Warnings count as failures too; every message is logged and the last collected exception
		// is thrown.
		if (!errors.isEmpty()) {
			Exception exception = null;

			Iterator _errors = errors.iterator();
			while (_errors.hasNext()) {
				exception = (Exception) _errors.next();
				log.error(exception.getMessage());
			}
			throw exception;

		} else {
			return _DesignConfig;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException exception) throws SAXException {
		// Recording instead of throwing lets parsing go on, so several problems can be reported
		// together.
		errors.add(exception);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException exception) throws SAXException {
		errors.add(exception);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException exception) throws SAXException {
		errors.add(exception);
	}

}
