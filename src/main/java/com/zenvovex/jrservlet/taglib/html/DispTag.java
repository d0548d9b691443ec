package com.zenvovex.jrservlet.taglib.html;

import com.zenvovex.jrservlet.taglib.core.DataManager;
import com.zenvovex.jrservlet.taglib.core.FormData;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 文字列表示用タグ
 */
public class DispTag extends TagSupport {
	/**
	 * Writes the escaped form value for this tag's id, through toString when it is not a String, or
	 * nothing when it is null. Form data must already be set through DataManager on this page.
	 */
	public int doStartTag() throws JspException {
		//構築されたデータ構成を取得
		FormData formData = (FormData)DataManager.getFormData(pageContext);
		Object value = formData.getData(getId());
		try {
			pageContext.getOut().print((value == null ? "" : escapeHtml(value.toString())));
		} catch (IOException e) {
			throw new JspException(e);
		}
		return SKIP_BODY;
	}

	/**
	 * Escapes the five HTML special characters so a value cannot open markup.
	 */
	public static String escapeHtml(String in) {
		StringBuffer sb = new StringBuffer(in.length());
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
