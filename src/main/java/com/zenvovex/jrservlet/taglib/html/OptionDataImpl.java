/*
 * Holds a label and a value fixed in the constructor, with no setters.
 */
package com.zenvovex.jrservlet.taglib.html;

public class OptionDataImpl implements OptionData{
	private String _Lavel;
	private String _Value;
	
	public OptionDataImpl(String lavel ,String value){
		_Lavel = lavel;
		_Value = value;
	}
	
	public String getLavel() {
		return _Lavel;
	}

	public String getValue() {
		return _Value;
	}


}
