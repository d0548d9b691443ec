/*
 * Holds a fixed list of six output formats, each built from the same string twice. getOptionDatas
 * returns this same array to every caller.
 */
package com.zenvovex.jrservlet.form.data;

import com.zenvovex.jrservlet.taglib.html.OptionData;
import com.zenvovex.jrservlet.taglib.html.OptionDataImpl;

/**
 * 出力形式のオプション一覧
 */
public class OptionOutType {
	private OptionOutType(){}

	private static final OptionData[] _Options ={
		new OptionDataImpl("PDF","PDF"),
		new OptionDataImpl("JPEG","JPEG"),
		new OptionDataImpl("EXCEL","EXCEL"),
		new OptionDataImpl("CSV","CSV"),
		new OptionDataImpl("HTML","HTML"),
		new OptionDataImpl("VIEW","VIEW")
	};

	public static OptionData[] getOptionDatas(){
		return _Options;
	}
}
