/*
 * Handles a multipart upload of the design file for the design named by the "url" request
 * parameter. setData parses the request with commons-fileupload and keeps the "fileName" item,
 * validate requires a file name and a non-empty file, and logic passes the file's stream to the
 * design's writeDesignXML. getData returns "" for every key.
 */
package com.zenvovex.jrservlet.form.data;

import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.config.DesignDef;
import com.zenvovex.jrservlet.taglib.core.FormData;
import com.zenvovex.jrservlet.taglib.core.ValidateError;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class Upload implements FormData{

	public Upload(PageContext pageContext){
		_DesignConfig = (DesignConfig)pageContext.findAttribute(DesignConfig.FIND_KEY);
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		_ServletContex = pageContext.getServletContext();
		String url =request.getParameter("url");
		_DesignDef = (DesignDef)_DesignConfig.getDesignDef().get(url);
	}

	public Object getData(String key){
		return "";
	}

	public void setData(HttpServletRequest request) throws JspException {
		// DiskFileUpload reads the multipart body and returns one FileItem for each form field and
		// file.
		DiskFileUpload fu = new DiskFileUpload(); //  Create a instance of commons.fileupload
		try{
			List fileItems = fu.parseRequest(request); //  Parsing..
			// Check field..
			Iterator iter = fileItems.iterator();
			while (iter.hasNext()) {
			    FileItem item = (FileItem) iter.next();
			    // The loop stops at the first item named fileName, so any later item with that
			    // name is ignored.
			    if(item.getFieldName().equals("fileName")){
			    	_FileItem = item;
			    	break;
			    }
			}
		}catch(FileUploadException e){
			throw new JspException(e);
		}
	}

	public void validate() throws ValidateError {
		ValidateError valError = new ValidateError();
	    if(JrsValidator.checkEmpty(_FileItem.getName())){
			valError.setMsg("デザインファイルは必須項目です。");
		}else{
			// A size of zero catches a named file that has no content.
			if(_FileItem.getSize() <= 0){
				valError.setMsg("指定されたファイルにデータがありません。");
			}

		}
		if(!valError.getMsg().isEmpty()){
			throw valError;
		}
	}

	public void logic() throws JspException {
		try {
			// The servlet context and the uploaded stream go to the DesignDef, and an IOException
			// is rethrown as a JspException.
			_DesignDef.writeDesignXML(_ServletContex,_FileItem.getInputStream());
		} catch (IOException e) {
			throw new JspException(e);
		}

	}

    private FileItem _FileItem;
	private DesignConfig _DesignConfig;
	private DesignDef _DesignDef =null;
	private ServletContext _ServletContex = null;

}
