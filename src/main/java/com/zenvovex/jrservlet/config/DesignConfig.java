package com.zenvovex.jrservlet.config;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.beanutils.BeanUtils;

/**
 * JRServlet конфигү
 */
public class DesignConfig {
	
	/**
	 * ServletContext-ээс конфиг ширээнү KEY
	 */
	public static String FIND_KEY = DesignConfig.class + ".FIND_KEY";
	
	private String _Drivers;
	private String _Url;
	private String _User;
	private String _Password;
	private int _MaxConnect;
	private int _MinConnect;
	private String _DataSource;
	private String _Security;

	/**
	 * Design definitions are keyed by URL and image definitions by id. TreeMap keeps the keys
	 * sorted, so XMLWritor saves entries in key order, and a null key throws NullPointerException.
	 */
	private Map _DesignDef = new TreeMap();
	private Map _ImageDef = new TreeMap();
	private String _XMLFileName;

	/**
	 * Драйвер
	 * 
	 * @return _Drivers
	 */
	public String getDrivers() {
		return _Drivers;
	}

	/**
	 * Пассворд
	 * 
	 * @return _Password;
	 */
	public String getPassword() {
		return _Password;
	}

	/**
	 * замчлэл
	 * 
	 * @return _Url
	 */
	public String getUrl() {
		return _Url;
	}

	/**
	 * @return _User
	 */
	public String getUser() {
		return _User;
	}

	/**
	 * Драйверыг set
	 * 
	 * @param string
	 */
	public void setDrivers(String string) {
		_Drivers = LoadUtil.cnvString(string);
	}

	/**
	 * Пассворд set
	 * 
	 * @param string
	 */
	public void setPassword(String string) {
		_Password = LoadUtil.cnvString(string);
	}

	/**
	 * замчлэл set
	 * 
	 * @param string
	 */
	public void setUrl(String string) {
		_Url = LoadUtil.cnvString(string);
	}

	/**
	 * Хэрэглэгч set
	 * 
	 * @param string
	 */
	public void setUser(String string) {
		_User = LoadUtil.cnvString(string);
	}

	/**
	 * Дизайний мэдээлэл олно
	 * 
	 * @return
	 */
	public DesignDef getDesignDef(String url) {
		return (DesignDef) _DesignDef.get(url);
	}

	/**
	 * зургийн мэдээлэл олно
	 * 
	 * @return 
	 */
	public ImageDef getImageDef(String key) {
		return (ImageDef) _ImageDef.get(key);
	}

	/**
	 * Дизайн set
	 * 
	 * @param design
	 */
	public void setDesignDef(DesignDef design) {
		// A second definition with the same URL replaces the first.
		_DesignDef.put(design.getUrl(), design);
	}

	/**
	 * зураг set
	 * 
	 * @param image
	 */
	public void setImageDef(ImageDef image) {
		_ImageDef.put(image.getId(), image);
	}

	/**
	 * үүсгэх хамгийн их тоо
	 * 
	 * @return
	 */
	public int getMaxConnect() {
		return _MaxConnect;
	}

	/**
	 * уусгэх хамгийн их тоо
	 * 
	 * @param i
	 */
	public void setMaxConnect(int i) {
		_MaxConnect = i;
	}

	/**
	 * үүсгэх хамгийн их тоо	 
	 * 
	 * @param string
	 */
	public void setMaxConnect(String string) {
		// Unlike the string setters, an empty or non-numeric value throws NumberFormatException
		// rather than becoming null or 0.
		_MaxConnect = Integer.parseInt(string);
	}

	/**
	 * үүсгэх хамгийн бага тоо
	 * 
	 * @return
	 */
	public int getMinConnect() {
		return _MinConnect;
	}

	/**
	 * үүсгэх хамгийн бага тоо
	 * 
	 * @param i
	 */
	public void setMinConnect(int i) {
		_MinConnect = i;
	}

	/**
	 * үүсэх хамгийн бага тоо
	 * @param string
	 */
	public void setMinConnect(String string) {
		_MinConnect = Integer.parseInt(string);
	}

	public String getSecurity() {
		return _Security;
	}

	public void setSecurity(String stype) {
		_Security = LoadUtil.cnvString(stype);
	}

	public Map getDesignDef() {
		return _DesignDef;
	}

	public Map getImageDef() {
		return _ImageDef;
	}
	/**
	 * Бүх өгөгдөлийн сонгоно
	 * 
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	public Map cnvMapData()
		throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

		// describe turns each property into a string, so the two definition maps are put back
		// afterwards as the Map objects themselves.
		Map org = BeanUtils.describe(this);
		org.put("designDef", getDesignDef());
		org.put("imageDef", getImageDef());
		return org;
	}

	/**
	 * өгөгдлийго XML файл рүү хадгалах
	 */
	public void saveXML() {
		XMLWritor wri = new XMLWritor(this);
		wri.save(_XMLFileName);
	}

	/**
	 * XML файлийн нэр
	 * 
	 * @param string
	 */
	public void setXMLFileName(String string) {
		_XMLFileName = string;
	}

	public boolean isJdbcDefine() {
		// Only drivers decides whether JDBC is configured. The setter has already turned an empty
		// drivers attribute into null.
		if (_Drivers != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDataSourceDefine() {
		// setDataSource stores the raw text without turning empty into null, so emptiness is
		// checked here.
		if (_DataSource != null && _DataSource.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	

	public String getDataSource() {
		return _DataSource;
	}

	public void setDataSource(String string) {
		_DataSource = string;
	}

}
