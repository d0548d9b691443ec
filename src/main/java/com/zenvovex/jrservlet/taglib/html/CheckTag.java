/*
 * Checkbox input that is always valued ON and checked when the form value is ON. Clearing _Value
 * prevents a second value attribute.
 */
package com.zenvovex.jrservlet.taglib.html;

public class CheckTag extends InputTag{
	public static final String CHECKED = "ON"; 
	public static final String NO_CHECKED = "OFF";
	
	protected String getType() {
		return "checkbox";
	}
	
	protected void doStartTagBefor() {
		_Attributes.put("value", CHECKED);
		if(CHECKED.equals(_Value)) {
			_Attributes.put(null, "checked");
		}
		_Value = null;
		
	}

}
