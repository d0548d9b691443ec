/*
 * Servlet front end for report requests. At init it reads the XML file named by the config init
 * parameter from the web application, publishes the resulting DesignConfig as a context attribute
 * under DesignConfig.FIND_KEY and obtains the connection pool for it. GET and POST both go to a
 * new JRSRequestProcesser per request, and destroy releases the pool's connections.
 */
package com.zenvovex.jrservlet.servlet;

import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.config.XMLParse;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;


public class JRServlet extends HttpServlet {

    private Log log = LogFactory.getLog(JRServlet.class);
    private DesignConfig _DesignConfig;
    private DBConnectionPool _ConnectionPool;

    public JRServlet() {
        super();
        this._DesignConfig    = null;
    }


    public void init(ServletConfig cfg) throws javax.servlet.ServletException {
        super.init(cfg);
        try {

            String fileName = this.getInitParameter("config");
            // getResourceAsStream resolves the value against the web application root and needs it
            // to start with a slash.
            InputStream configStream = this.getServletContext().getResourceAsStream(fileName);

            // A missing file is raised as a SAXException so it is logged and then wrapped by the
            // catch below, failing servlet initialisation.
            if (configStream == null) {
                SAXException e =  new SAXException(new StringBuffer("File Not Found:").append(fileName).toString());
                log.error(e.getMessage(),e);
                throw e;
            }
            XMLParse xmlLoad = new XMLParse();
            this._DesignConfig = xmlLoad.XMLLoad(configStream,cfg);
            this._DesignConfig.setXMLFileName(this.getServletContext().getRealPath(fileName) );
            this.getServletContext().setAttribute(DesignConfig.FIND_KEY,this._DesignConfig);
            this._ConnectionPool  = DBConnectionPool.getInstance(this._DesignConfig);
        } catch (Exception e) {
            log.error("Initialization is failure.",e);
            throw new javax.servlet.ServletException(e);
        }

    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        // The servlet's fields are only read here, so concurrent requests share the configuration
        // and pool while each gets its own processor.
        JRSRequestProcesser jrRequestProcesser = new JRSRequestProcesser(this,this._DesignConfig,this._ConnectionPool);
        jrRequestProcesser.doRequest(req,res);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        this.doGet(req,res);
    }

    public void destroy() {
        try {
            this._ConnectionPool.releaseAll();
        } catch (Exception e) {
                log.error("destroy() error",e);
        }
    }
}
