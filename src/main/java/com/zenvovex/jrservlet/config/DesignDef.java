package com.zenvovex.jrservlet.config;

import com.zenvovex.jrservlet.util.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

/**
 * JRServlet Дайзныг тохиргоо
 */
public class DesignDef {

	/**
	 * _OldUrl holds the first URL that was set since the last update, so update can rename the
	 * design XML file after the URL changes.
	 */
	private String _Url;
	private String _OldUrl;
	private String _OutType;
	private boolean _DownLoad = false;
	private String _DataClass;

	/**
	 * mime-ийг олно
	 * 
	 * @return
	 */

	public String getMimeType() {
		// Download mode always answers the generic type whatever _OutType is. Otherwise _OutType
		// must be set, since null throws NullPointerException, and an unknown value gives "".
		if (_DownLoad) {
			return "application/octet-stream";
		} else {
			if (_OutType.equals("PDF")) {
				return "application/pdf";
			} else if (_OutType.equals("JPEG")) {
				return "image/jpeg";
			} else if (_OutType.equals("EXCEL")) {
				return "application/vnd.ms-excel";
			} else if (_OutType.equals("CSV")) {
				return "text/*";
			} else if (_OutType.equals("HTML")) {
				return "text/html";
			} else if (_OutType.equals("XML")) {
				return "text/xml";
			} else {
				return "";
			}
		}
	}
	
	
	/**
	 * Ялгах арга
	 * 
	 * @return _OutType
	 */
	public String getOutType() {
		return _OutType;
	}
	/**
	 * Ялгах аргыг set хийнэ
	 * 
	 * @param out_type
	 */
	public void setOutType(String out_type) {
		_OutType = LoadUtil.cnvString(out_type);
	}
	
	/**
	 * Гаралтын өгөгдлийн төрөл
	 * 
	 * @return _DataClass Датагчлын класс
	 */
	public String getDataClass() {
		return _DataClass;
	}
	
	/**
	 * Гаралтын өгөгдлийн төрлийг set
	 * 
	 * @param data_class
	 */
	public void setDataClass(String data_class) {
		_DataClass = LoadUtil.cnvString(data_class);
	}
	
	/**
	 * Файлийн зам
	 * 
	 * @return _Url
	 */
	public String getUrl() {
		return _Url;
	}
	
	/**
	 * Файлийн зам
	 * 
	 * @param string
	 */
	public void setUrl(String string) {
		// Only the first non-null URL is kept as old, so several changes in a row still rename
		// from the file on disk.
		if (_Url != null && _OldUrl == null) {
			_OldUrl = _Url;
		}
		_Url = LoadUtil.cnvString(string);
	}
	/**
	 * татах эсэх 
	 * 
	 * @return ON||OFF
	 */
	public String getDownLoad() {
		return (_DownLoad) ? "ON" : "OFF";
	}
	
	/**
	 * Татах эсэх
	 * 
	 * @return
	 */
	public boolean canDownLoad() {
		return _DownLoad;
	}
	
	/**
	 * Татах эсэх
	 * 
	 * @param value ON||OFF
	 */
	public void setDownLoad(String value) {
		// Anything other than exactly "OFF", such as "on" or "", turns download on. A null value
		// throws NullPointerException.
		_DownLoad = value.equals("OFF") ? false : true;
	}

	/**
	 * дизайн XML файлийн нэр
	 * 
	 * @return
	 */
	public String getDesignXMLFileName() {
		return getDesignXMLFileName(_Url);
	}

	/**
	 * дизайн XML файлийн нэр
	 * 
	 * @param url
	 * @return
	 */
	private String getDesignXMLFileName(String url) {
		// For example, url "sales/daily" maps to "/WEB-INF/design_xml/sales/daily.xml", and
		// slashes in the URL become subfolders.
		return new StringBuffer("/WEB-INF/design_xml/")
					.append(url)
					.append(".xml").toString();
	}

	/**
	 * дизайн XML файл үүсгэх
	 * 
	 * @param servletContext
	 * @param input_stream дизайн мэдээлэл
	 * @throws IOException
	 */
	public void writeDesignXML(ServletContext servletContext, InputStream input_stream) throws IOException {
		String sourcefile = servletContext.getRealPath(getDesignXMLFileName());
		// Missing folders are created first, which is needed when the URL contains slashes.
		FileUtil.mkdirParent(sourcefile);
        // The copy goes to a ".$$" file that is renamed only after it closes, so a failed read
        // leaves the existing design file untouched. The caller owns input_stream and must close
        // it.
        FileOutputStream fs = new FileOutputStream(new StringBuffer(String.valueOf(sourcefile)).append(".$$").toString());
        try {
        	int buff;
        	while ((buff = input_stream.read()) != -1) {
        		fs.write(buff);
        	}
        } finally {
        	fs.close();
        }
        
        FileUtil.rename( new StringBuffer(String.valueOf(sourcefile)).append(".$$").toString(),  sourcefile);
	}
	
	/**
	 * дизайн XML файл засах
	 * 
	 * @param servletContext 
	 * @throws IOException 
	 */
	public void update(ServletContext servletContext) throws IOException {
		// The file is renamed only when the URL really changed since it was loaded.
		if ((_OldUrl != null) && (!_Url.equals(_OldUrl))) {
			FileUtil.rename(servletContext.getRealPath(getDesignXMLFileName(_OldUrl)), servletContext.getRealPath(getDesignXMLFileName()));
		}
		_OldUrl = null;
	}
	
	/**
	 * дизайн XML файл устгах
	 * 
	 * @param servletContext 
	 * @throws IOException 
	 */
	public void delete(ServletContext servletContext) throws IOException {
		// This uses the current URL, so call it before changing the URL or after update.
		FileUtil.delete(servletContext.getRealPath(getDesignXMLFileName()));
	}

}
