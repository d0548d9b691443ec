/*
 * Ordered list of HTML attribute entries rendered into one string for an input tag. put appends,
 * putAtFirst inserts at the front, and duplicate keys are kept, so a key can appear twice.
 * getAttributes writes the entries in list order with escaped values, and clean empties the list
 * for the next tag.
 */
package com.zenvovex.jrservlet.taglib.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TagAttribute{
	
	private class TagAttributeData{
		private String _Key;
		private String _Value;
		
		public TagAttributeData(String key, String value) {
			_Key = key;
			_Value = value;
		}
		public String getKey() {
			return _Key;
		}
		public String getValue() {
			return _Value;
		}
		public String toString() {
			return new StringBuffer().append(_Key).append(" ").append(_Value).toString();
		}
	}
	
	List _Attributes = new ArrayList();
	public TagAttribute() {
	}
	
	public void put(String key ,String value) {
		_Attributes.add(new TagAttributeData(key,value));
	}
	public void putAtFirst(String key ,String value) {
		_Attributes.add(0 ,new TagAttributeData(key,value));
	}
	
	public void clean() {
		_Attributes.clear();
	}
	public String getAttributes() {
		StringBuffer rtn = new StringBuffer(); 
		for (Iterator iterate = _Attributes.iterator(); iterate.hasNext();) {
			TagAttributeData attribData = (TagAttributeData) iterate.next();
			// A null key marks a bare attribute such as checked. It is written as is: not escaped
			// and with no trailing space.
			if (attribData.getKey() == null) {
				rtn.append(attribData.getValue());
			} else {
				// Other entries become key="escaped value" followed by a space. Example: name a"b
				// gives name="a&quot;b" .
				rtn.append(new StringBuffer().append(attribData.getKey())
						.append("=\"").append(escapeHtml(attribData.getValue())).append("\" ")
						.toString());
			}
		}
		return rtn.toString();
	}

	private static String escapeHtml(String in) {
		// A null value stays null, and StringBuffer.append writes it as the text null, so
		// put("size", null) renders size="null".
		if (in == null)
			return null;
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
