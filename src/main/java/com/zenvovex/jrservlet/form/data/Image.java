/*
 * Handles the form that adds, edits or deletes one image entry in the shared DesignConfig, keyed
 * by the "id" request parameter. The constructor loads that entry's properties into _Map, or
 * starts an empty map when no id is given, and setData overlays the request parameters. validate
 * requires an alphanumeric id and a class-like dataClass. logic removes the entry or copies _Map
 * onto it, stores it under its id and saves the config as XML.
 */
package com.zenvovex.jrservlet.form.data;

import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.config.ImageDef;
import com.zenvovex.jrservlet.taglib.core.FormData;
import com.zenvovex.jrservlet.taglib.core.ValidateError;
import com.zenvovex.jrservlet.util.RequestUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 画像情報の入力フォーム
 */
public class Image implements FormData{
	public Image(PageContext pageContext)	throws JspException{
		_DesignConfig = (DesignConfig)pageContext.findAttribute(DesignConfig.FIND_KEY);
		try{
			ServletRequest request = pageContext.getRequest();
			String id =request.getParameter("id");
			// A missing id means a new image, and logic then creates a fresh ImageDef.
			if(id == null){
				_ImageDef = null;
				// 初期値
				_Map = new HashMap();
			}else{
				_ImageDef = (ImageDef)_DesignConfig.getImageDef().get(id);
				_Map = BeanUtils.describe(_ImageDef);
			}
		}catch(Exception e){
			throw new JspException(e);
		}
	}
	public Object getData(String key){
		return _Map.get(key);
	}
	public void setData(HttpServletRequest request) {
		RequestUtil.putMap(request, _Map);
	}

	public void validate() throws ValidateError {
		//削除の場合はチェック無し
		if(_Map.containsKey("DEL")){
			return;
		}
		ValidateError valError = new ValidateError();
		String value = (String)_Map.get("id");
		// Both fields are checked, so a bad id and a bad dataClass can be reported at once.
		if(JrsValidator.checkEmpty(value)){
			valError.setMsg("ID は必須項目です。");
		}else if(JrsValidator.CheckAlphanumeric(value)){
			valError.setMsg("ID に{英数字}以外の文字があります。");
		}

		value = (String)_Map.get("dataClass");
		// Unlike the design form, dataClass is required here.
		if(JrsValidator.checkEmpty(value)){
			valError.setMsg("データクラスは必須項目です。");
		}else if(JrsValidator.CheckClass(value)){
			valError.setMsg("データクラスに{英数字}(._も含む)以外の文字があります。");
		}

		if(!valError.getMsg().isEmpty()){
			throw valError;
		}
	}

	public void logic() throws JspException {
		try{
			if(_Map.containsKey("DEL")){
				// Deleting only removes the map entry keyed by the submitted id, and the config is
				// saved afterwards.
				_DesignConfig.getImageDef().remove(_Map.get("id"));
			}else{
				Map imgs = _DesignConfig.getImageDef();
				if(_ImageDef == null){
					_ImageDef = new ImageDef();
				}else{
					//キーの値の変更の可能性があるため、一度削除する
					imgs.remove(_ImageDef.getId());
				}
				BeanUtils.populate(_ImageDef, _Map);
				// Stored under the id taken from the form, so changing the id moves the entry to a
				// new key.
				imgs.put(_ImageDef.getId(), _ImageDef);
			}
			_DesignConfig.saveXML();
		}catch(Exception e){
			throw new JspException(e);
		}
	}

	private DesignConfig _DesignConfig;
	private ImageDef _ImageDef;
	private Map _Map;
}
