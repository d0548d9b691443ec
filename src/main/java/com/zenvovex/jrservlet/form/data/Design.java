/*
 * Handles the form that adds, edits or deletes one design entry in the shared DesignConfig. The
 * constructor looks up the entry named by the "url" request parameter and flattens its properties
 * into _Map with BeanUtils.describe, or starts an empty map for a new entry. setData overlays the
 * request parameters, validate checks url and dataClass, and logic writes _Map back onto the
 * entry, re-keys it and saves the config as XML. The same form also supplies the output-format
 * choices for a select list.
 */
package com.zenvovex.jrservlet.form.data;

import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.config.DesignDef;
import com.zenvovex.jrservlet.taglib.core.FormData;
import com.zenvovex.jrservlet.taglib.core.ValidateError;
import com.zenvovex.jrservlet.taglib.html.OptionData;
import com.zenvovex.jrservlet.taglib.html.SelectData;
import com.zenvovex.jrservlet.util.RequestUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

/**
 * デザイン情報の入力フォーム
 */
public class Design implements FormData,SelectData {
	public Design(PageContext pageContext)throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		// The servlet context is kept for the DesignDef update and delete calls in logic.
		_ServletContext = pageContext.getServletContext();
		_DesignConfig = (DesignConfig)pageContext.findAttribute(DesignConfig.FIND_KEY);
		ServletRequest request = pageContext.getRequest();
		String url =request.getParameter("url");
		// With no url, _DesignDef stays null, and logic takes that as the signal to create a new
		// DesignDef.
		if(url == null){
			_DesignDef = null;
			// 初期値
			_Map = new HashMap();
		}else{
			_DesignDef = (DesignDef)_DesignConfig.getDesignDef().get(url);
			_Map = BeanUtils.describe(_DesignDef);
		}
	}

	public Object getData(String key){
		return _Map.get(key);
	}

	public void setData(HttpServletRequest request) {
		RequestUtil.putMap(request, _Map);
		if(!request.getParameterMap().containsKey("downLoad")){
			// Without this, a downLoad value loaded from the existing design would stay in the
			// map, so a request that carries no downLoad parameter is recorded as "OFF".
			_Map.put("downLoad", "OFF");
		}
	}

	public void validate() throws ValidateError {
		//削除の場合はチェック無し
		if(_Map.containsKey("DEL")){
			return;
		}
		// Each failed check adds a message to this one ValidateError, so url and dataClass
		// problems are reported together, and it is thrown only if some message was set.
		ValidateError valError = new ValidateError();
		String url = (String)_Map.get("url");
		if(JrsValidator.checkEmpty(url)){
			valError.setMsg("URL は必須項目です。");
		}else if(JrsValidator.CheckUrl(url)){
			valError.setMsg("URL に{英数字}(./も含む)以外の文字があります。");
		}else if(hasParentSegment(url)){
			valError.setMsg("URL に .. は指定できません。");
		}else{
			File urlFile = new File(url);
			// Only the last path segment must start with a letter: for "rep/1a.jrxml" the name is
			// "1a.jrxml", which fails.
			if(!urlFile.getName().matches("[a-zA-Z].*")){
				StringBuffer sb = new StringBuffer();
				sb.append("URLの").append(urlFile.getName()).append("は先頭が{英字}でなくてはいけません。");
				valError.setMsg(sb.toString());
			}
		}

		url = (String)_Map.get("dataClass");
		// CheckClass returns false for null, so a missing dataClass passes.
		if(JrsValidator.CheckClass(url)){
			valError.setMsg("データクラスに{英数字}(.も含む)以外の文字があります。");
		}

		if(!valError.getMsg().isEmpty()){
			throw valError;
		}
	}

	public void logic() throws JspException {
		try{
			if(_Map.containsKey("DEL")){
				_DesignConfig.getDesignDef().remove(_Map.get("url"));
				_DesignDef.delete(_ServletContext);
			}else{
				Map designs = _DesignConfig.getDesignDef();
				if(_DesignDef == null){
					_DesignDef = new DesignDef();
				}else{
					//キーの値の変更の可能性があるため、一度削除する
					designs.remove(_DesignDef.getUrl());
				}
				// populate copies the string values in _Map onto the matching bean properties.
				BeanUtils.populate(_DesignDef, _Map);
				designs.put(_DesignDef.getUrl(),_DesignDef);
				_DesignDef.update(_ServletContext);
			}
			// Saving follows both branches, so the XML file matches the in-memory map after a
			// delete or an update.
			_DesignConfig.saveXML();
		}catch(Exception e){
			throw new JspException(e);
		}
	}
	/**
	 * Checks whole "/"-separated segments: "a/../b" is rejected, but "a..b" is one segment and
	 * passes.
	 */
	private static boolean hasParentSegment(String url){
		String[] parts = url.split("/");
		for(int i = 0; i < parts.length; i++){
			if(parts[i].equals("..")){
				return true;
			}
		}
		return false;
	}
	public OptionData[] getOptions(String key)throws JspException{
		// The key is ignored, so every select on this form gets the same shared output-format
		// list.
		return OptionOutType.getOptionDatas();
	}
	public String getValue(String key)throws JspException{
		return (String)_Map.get(key);
	}
	private ServletContext _ServletContext;
	private DesignConfig _DesignConfig;
	private DesignDef _DesignDef =null;
	private Map _Map;
}
