/*
 * Base for tags that write a single HTML input element. setName records the name attribute and
 * loads the field's current value from the page's form data, so DataManager form data must be set
 * first. doStartTag lets a subclass adjust the attributes, adds the type and value, writes the tag
 * and then clears the attributes.
 */
package com.zenvovex.jrservlet.taglib.html;

import com.zenvovex.jrservlet.taglib.core.DataManager;
import com.zenvovex.jrservlet.taglib.core.FormData;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

abstract class InputTag extends TagSupport {
	protected TagAttribute _Attributes = new TagAttribute();
	protected String _Value;
	
	public final int doStartTag() throws JspException {
		try {
			doStartTagBefor();
			
			StringBuffer out = new StringBuffer();
			
			// The type goes in front because setName and setSize have already appended their
			// attributes.
			_Attributes.putAtFirst("type",getType());
			if(_Value != null)
				_Attributes.put("value", _Value);
			
			out.append("<input ");
			out.append(_Attributes.getAttributes());
			out.append(">");
			pageContext.getOut().print(out.toString());
			// Clearing prevents a reused tag instance from repeating the previous output's
			// attributes.
			_Attributes.clean();
		} catch (IOException e) {
			throw new JspException(e);
		}
		return SKIP_BODY;
	}
	
	protected abstract String getType();
	
	protected void doStartTagBefor() {
	}
	
	public void setName(String name) throws JspException {
		_Attributes.put("name",name);
		//フォームデータの取得
		FormData formData = (FormData)DataManager.getFormData(pageContext);
		Object obj = formData.getData(name);
		if( obj instanceof String) {
			_Value = (String)obj;
		} else if(obj == null ) {
			_Value = null;
		} else {
			_Value = obj.toString();
		}
	}
	
	public void setSize(String size) {
		_Attributes.put("size",size);
	}
}
