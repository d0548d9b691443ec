package com.zenvovex.jrservlet.config;

/**
 * <p>JRServlet зургийн тодорхойлолт
 */
public class ImageDef {

	/**
	 * Stored in DesignConfig under its id. Empty id or dataClass strings are stored as null.
	 */
	private String _Id;
	private String _DataClass;
	
	/**
	 * id
	 * 
	 * @return _Id
	 */
	public String getId() {
		return _Id;
	}
	
	/**
	 * id
	 * 
	 * @param string
	 */
	public void setId(String string) {
		_Id = LoadUtil.cnvString(string);
	}
	
	/**
	 * Data class
	 * 
	 * @return _DataClass
	 */
	public String getDataClass() {
		return _DataClass;
	}
	
	/**
	 * Дата классыг оноох
	 * 
	 * @param string
	 */
	public void setDataClass(String string) {
		_DataClass = LoadUtil.cnvString(string);
	}

}
