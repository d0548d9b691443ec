/*
 * Handles the basic-settings form, which edits the top-level properties of the shared
 * DesignConfig. The constructor drops the design and image collections from the config's map view,
 * and setData overlays the request parameters. validate checks formats and, when no dataSource is
 * set, requires driver and URL together, then test-connects through JDBC. logic copies the map
 * onto the config, saves it as XML and resets the DBConnectionPool.
 */
package com.zenvovex.jrservlet.form.data;

import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.servlet.DBConnectionPool;
import com.zenvovex.jrservlet.taglib.core.FormData;
import com.zenvovex.jrservlet.taglib.core.ValidateError;
import com.zenvovex.jrservlet.util.RequestUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 基本設定の入力フォーム
 */
public class Main implements FormData{

	public Main(PageContext pageContext)throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		_DesignConfig = (DesignConfig)pageContext.findAttribute(DesignConfig.FIND_KEY);
		_Map = _DesignConfig.cnvMapData();
		// These two keys are removed so that populate in logic does not set the design and image
		// collections from this form.
		_Map.remove("designDef");
		_Map.remove("imageDef");
	}

	public Object getData(String key){
		return _Map.get(key);
	}

	public void setData(HttpServletRequest request) {
		RequestUtil.putMap(request, _Map);
	}

	public void validate() throws ValidateError {
		ValidateError valError = new ValidateError();
		//JDBCの定義があれば必須
		String value = (String)_Map.get("drivers");
		if(JrsValidator.CheckClass(value)){
			valError.setMsg("Driver に{英数字}(.も含む)以外の文字があります。");
		}
		// The empty flags are collected first and used by the cross-field rule further down.
		boolean isJDBCEmpty = value.length() == 0;

		value = (String)_Map.get("url");
		if(JrsValidator.CheckUrl(value)){
			valError.setMsg("URL に{英数字}(./も含む)以外の文字があります。");
		}
		boolean isURLEmpty = value.length() == 0;

		value = (String)_Map.get("user");
		value = (String)_Map.get("password");
		boolean isMaxConnect = false;
		value = (String)_Map.get("maxConnect");
		if(JrsValidator.CheckDigit(value)){
			valError.setMsg("最大コネクト数は数字で指定して下さい");
		}else if(value.length() == 0){
			// isMaxConnect here means the field was left empty.
			isMaxConnect = true;
		}else{
			// CheckDigit has already passed, so the value holds digits only; "0" or "000" is
			// rejected.
			if(Integer.parseInt(value) == 0){
				valError.setMsg("最大コネクト数は0を指定できません");
			}
		}

		boolean isMinConnect = false;
		value = (String)_Map.get("minConnect");
		if(JrsValidator.CheckDigit(value)){
			valError.setMsg("最小コネクト数は数字で指定して下さい");
		}
		isMinConnect = value.length() == 0;
		value = (String)_Map.get("security");
		if(JrsValidator.CheckClass(value)){
			valError.setMsg("セキュリティークラス に{英数字}(.も含む)以外の文字があります。");
		}
		String dataSource = (String)_Map.get("dataSource");
		//dataSourceが指定されているときはJDBC系のチェックは行わない
		if(dataSource == null){
			// Both driver and URL empty skips the JDBC checks; one of them set asks for the other;
			// both set requires the connection counts and a test connection.
			if((isJDBCEmpty !=true) || (isURLEmpty !=true)){
				if((isJDBCEmpty !=true) && (isURLEmpty !=true)){
					if(isMaxConnect){
						valError.setMsg("最大コネクト数を指定して下さい");
					}
					if(isMinConnect){
						valError.setMsg("最小コネクト数を指定して下さい");
					}
					// The test connection is tried only when no earlier check has added a message.
					if(valError.getMsg().isEmpty()){
						try {
							// Loads the driver class so that DriverManager can find it for the
							// url.
							Class.forName((String)_Map.get("drivers"));
							// 接続確認のみなので、取得した接続はすぐに閉じる
							DriverManager.getConnection(
							 (String)_Map.get("url"),
							 (String)_Map.get("user"),
							 (String)_Map.get("password")).close();
						} catch (ClassNotFoundException e) {
							StringBuffer sb = new StringBuffer();
							sb.append("Driverが見つかりません。").append(_Map.get("drivers"));
							valError.setMsg(sb.toString());
						} catch (SQLException e) {
							StringBuffer sb = new StringBuffer();
							sb.append("DBに接続できません。").append(e.getMessage());
							valError.setMsg(sb.toString());
						}
					}
				}else{
					// For example, a driver with a blank URL gives "URL を指定して下さい".
					if(isJDBCEmpty){
						valError.setMsg("Driver を指定して下さい");
					}else if(isURLEmpty){
						valError.setMsg("URL を指定して下さい");
					}
				}
			}
		}

		if(!valError.getMsg().isEmpty()){
			throw valError;
		}
	}

	public void logic() throws JspException {
		try{
			// The config is updated and saved before the pool is touched, so the pool sees the new
			// settings.
			BeanUtils.populate(_DesignConfig,_Map);
			_DesignConfig.saveXML();
			DBConnectionPool pool =
				DBConnectionPool.getInstance(_DesignConfig);
			// All pooled connections are released while the pool's lock is held, and getInstance
			// is called again only when the config still defines JDBC.
			synchronized (pool) {
				pool.releaseAll();
				if (_DesignConfig.isJdbcDefine()) {
						pool = DBConnectionPool.getInstance(_DesignConfig);
				}
			}
		}catch(Exception e){
			throw new JspException(e);
		}
	}

	private DesignConfig _DesignConfig;
	private Map _Map;
}
