package com.zenvovex.jrservlet.config;

import com.zenvovex.jrservlet.taglib.html.DispTag;
import com.zenvovex.jrservlet.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;

/**
 * JRSコンフィグレーションをＸＭＬ化する
 */
class XMLWritor {

	/**
	 * Set by the one-argument constructor. save needs it to be non-null.
	 */
	DesignConfig _DesignConfig;

	public XMLWritor() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param designConfig
	 */
	public XMLWritor(DesignConfig designConfig) {
		_DesignConfig = designConfig;
	}

	/**
	 * XMLにして書き込む
	 * 
	 * @param string ファイル名
	 */
	public synchronized void save(String string) {
		try {
			// Output goes to a ".$$" file first and replaces the target by rename only after the
			// whole document is written.
			File makefile = new File(new StringBuffer(String.valueOf(string)).append(".$$").toString());
			// Shift_JIS here must match the encoding named in the XML declaration from doHead.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(makefile),Charset.forName("shift_jis"));
			PrintWriter pw = new PrintWriter(osw);
			
			doHead(pw);
			pw.println("<JRSConfig>");
			doControl(pw);
			doDesignXml(pw);

			pw.println("</JRSConfig>");
			// Closing flushes the writer, which must happen before the rename. PrintWriter hides
			// write errors, so a failed write leaves the old file in place.
			pw.close();
			if (pw.checkError()) throw new IOException(new StringBuffer("Write failed:").append(makefile).toString());
			FileUtil.rename(makefile.toString(), string);
		} catch (IOException e) {
			// IOException is wrapped so saveXML needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param string_key
	 * @param int_value
	 * @return
	 */
	private String getElement(String string_key, int int_value) {
		// For example, ("maxConnect", 5) gives ` maxConnect="5" `. The key may carry leading tabs
		// for indentation.
		String string_rtn =
			new StringBuffer()
				.append(" ")
				.append(string_key)
				.append("=\"")
				.append(int_value)
				.append("\" ")
				.toString();
		return string_rtn;
	}

	/**
	 * @param string_key
	 * @param string_value
	 * @return
	 */
	private String getElement(String string_key, String string_value) {
		String string_rtn;
		// A null value yields "", so the attribute is left out and reads back as null. The value is
		// escaped so that &, <, > and quotes read back unchanged.
		if (string_value == null) {
			string_rtn = "";
		} else {
			string_rtn =
				new StringBuffer()
					.append(" ")
					.append(string_key)
					.append("=\"")
					.append(DispTag.escapeHtml(string_value))
					.append("\" ")
					.toString();
		}

		return string_rtn;
	}

	/**
	 * XML Head хэсгийг бичнэ
	 * 
	 * @param pw PrintWriter
	 */
	private void doHead(PrintWriter pw) {
		// XMLParse validates, so the output must satisfy the DTD named here, which JRSDigester
		// loads from the web application.
		pw.println("<?xml version=\"1.0\" encoding=\"shift_jis\"?>");
		pw.println("");
		pw.println("<!DOCTYPE JRSConfig");
		pw.println("PUBLIC \"-//JRSConfig//DTD Config Design//EN\"");
		pw.println("\"/WEB-INF/dtd/JRSConfig1_6.dtd\">");
	}

	/**
	 * コントールをＸＭＬ形式で書き出す
	 * 
	 * @param pw PrintWriter
	 */
	private void doControl(PrintWriter pw) {
		pw.println("<control>");
		// The jdbc element appears only when drivers is set, matching isJdbcDefine. maxConnect and
		// minConnect are always written, as 0 when unset.
		if (_DesignConfig.getDrivers() != null) {
			pw.println("	<jdbc");
			pw.println(getElement("		drivers", _DesignConfig.getDrivers()));
			pw.println(getElement("		url", _DesignConfig.getUrl()));
			pw.println(getElement("		user", _DesignConfig.getUser()));
			pw.println(getElement("		password", _DesignConfig.getPassword()));
			pw.println(getElement("		maxConnect", _DesignConfig.getMaxConnect()));
			pw.println(getElement("		minConnect", _DesignConfig.getMinConnect()));
			pw.println("	/>");
		}
		
		// An empty data source is still written, as an empty element.
		if (_DesignConfig.getDataSource() != null) {
			pw.print("	<dataSource>");
			pw.print(DispTag.escapeHtml(_DesignConfig.getDataSource()));
			pw.println("</dataSource>");
		}
		
		if (_DesignConfig.getSecurity() != null) {
			pw.print("	<security>");
			pw.print(DispTag.escapeHtml(_DesignConfig.getSecurity()));
			pw.println("</security>");
		}
		pw.println("</control>");
	}

	/**
	 * デザインXMLをＸＭＬ形式で書き出す
	 * 
	 * @param pw PrintWriter
	 */
	private void doDesignXml(PrintWriter pw) {
		pw.println("<designXml>");
		doDesignDef(pw);
		doImageDef(pw);
		pw.println("</designXml>");
	}

	/**
	 * デザイン定義をＸＭＬ形式で書き出す
	 *
	 * @param pw PrintWriter
	 */
	private void doDesignDef(PrintWriter pw) {
		DesignDef designDef;
		// Entries come out in URL order because the map is a TreeMap.
		Collection col = _DesignConfig.getDesignDef().values();
		Iterator iter = col.iterator();
		while(iter.hasNext()) {
			designDef = (DesignDef) iter.next();
			pw.print("	<designDef");
			pw.print(getElement("url", designDef.getUrl()));
			pw.print(getElement("outType", designDef.getOutType()));
			// downLoad is written only when it is on, and a missing attribute reads back as off.
			if (designDef.canDownLoad()) {
				pw.print(getElement("downLoad", "ON"));
			}
			pw.print(getElement("dataClass", designDef.getDataClass()));

			pw.println("/>");
		}
	}

	/**
	 * イメージ定義をＸＭＬ形式で書き出す
	 *
	 * @param pw PrintWriter
	 */
	private void doImageDef(PrintWriter pw) {
		ImageDef imageDef;
		Collection col = _DesignConfig.getImageDef().values();
		Iterator iter = col.iterator();
		while(iter.hasNext()) {
			imageDef = (ImageDef) iter.next();
			pw.print("	<imageDef");
			pw.print(getElement("id", imageDef.getId()));
			pw.print(getElement("dataClass", imageDef.getDataClass()));
			pw.println("/>");
		}
	}

}
