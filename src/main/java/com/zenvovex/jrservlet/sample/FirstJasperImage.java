/*
 * Loads a fixed JPEG from the web application's directory as an AWT image, blocking until the
 * image has fully loaded.
 */
package com.zenvovex.jrservlet.sample;

import com.zenvovex.jrservlet.interfeces.JRSImageData;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FirstJasperImage implements JRSImageData {

	HttpServlet _HttpServlet;
	public FirstJasperImage(HttpServlet hs){
		_HttpServlet = hs;
	}

	public java.awt.Image getImage(HttpServletRequest req, HttpServletResponse res){
        ServletContext ctx = _HttpServlet.getServletContext();
		Image img = Toolkit.getDefaultToolkit().createImage(ctx.getRealPath(
                "/samples/images/dukesign.jpg"));
        // Toolkit.createImage loads asynchronously, so the tracker waits on ID 0; the Panel only
        // satisfies MediaTracker's component argument.
        MediaTracker t = new MediaTracker(new Panel());
        t.addImage(img, 0);
        try{
            t.waitForID(0);
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return img;
	}
}
