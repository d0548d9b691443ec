/*
 * Writes a select named by the tag id, with one option per OptionData from the page's SelectData.
 * The option whose value equals the current value for that id is marked selected, each label is
 * HTML-escaped, and the markup is built in a buffer and printed once.
 */
package com.zenvovex.jrservlet.taglib.html;

import com.zenvovex.jrservlet.taglib.core.DataManager;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 選択リスト用タグ。id を名前として、SelectData の一覧を option にする
 */
public class SelectTag extends TagSupport {
	public int doStartTag() throws JspException {
		SelectData selectData = (SelectData) DataManager.getFormData(pageContext);
		String value = selectData.getValue(getId());
		OptionData[] options = selectData.getOptions(getId());
		TagAttribute attributes = new TagAttribute();
		attributes.put("name", getId());
		StringBuffer out = new StringBuffer("<select ").append(attributes.getAttributes()).append(">");
		for (int i = 0; i < options.length; i++) {
			// One TagAttribute serves every option, so it is cleared first to drop the previous
			// option's value and selected flag.
			attributes.clean();
			attributes.put("value", options[i].getValue());
			if (options[i].getValue().equals(value)) {
				// A null name adds a bare attribute, giving for example option value="CSV"
				// selected.
				attributes.put(null, "selected");
			}
			out.append("<option ").append(attributes.getAttributes()).append(">")
				.append(DispTag.escapeHtml(options[i].getLavel())).append("</option>");
		}
		out.append("</select>");
		try {
			pageContext.getOut().print(out.toString());
		} catch (IOException e) {
			throw new JspException(e);
		}
		return SKIP_BODY;
	}
}
