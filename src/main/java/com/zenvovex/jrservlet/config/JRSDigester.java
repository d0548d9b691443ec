/*
 * Resolves external entities, such as the DTD named in a config file's DOCTYPE, through the web
 * application's resources, using the servlet config given at construction.
 */
package com.zenvovex.jrservlet.config;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletConfig;

import org.apache.commons.digester.Digester;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * JRServlet digester
 */
public class JRSDigester extends Digester {
    ServletConfig _ServletConfig;
	
    /**
     * default constracter
     */
    public JRSDigester() {
    }
    
    public JRSDigester(XMLReader reader,ServletConfig servletConfig) {
    	super(reader);
    	_ServletConfig = servletConfig;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    public InputSource resolveEntity(String publicId, String systemId)
    	throws SAXException {
		InputSource is = null;
		if (systemId != null) {
			// Tries the system id as a resource path first, then again without its first eight
			// characters; if neither resolves, the returned null leaves the SAX parser to resolve
			// the entity itself.
			InputStream ins = _ServletConfig.getServletContext().getResourceAsStream(systemId);
			if (ins == null) {
				ins =
					_ServletConfig.getServletContext().getResourceAsStream(systemId.substring(8));
			}
			if (ins != null) {
				InputStreamReader ir = new InputStreamReader(ins);
				is = new InputSource(ir);
			}
		}
		return is;
    }

}
