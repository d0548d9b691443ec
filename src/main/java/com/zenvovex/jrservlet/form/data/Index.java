/*
 * A read-only listing form: the constructor takes the config's map view for getData, while
 * setData, validate and logic do nothing. getIterator gives list tags either the design or the
 * image definitions of the shared DesignConfig.
 */
package com.zenvovex.jrservlet.form.data;

import com.zenvovex.jrservlet.config.DesignConfig;
import com.zenvovex.jrservlet.taglib.core.FormData;
import com.zenvovex.jrservlet.taglib.logic.IterateData;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * 設定一覧の表示用フォーム
 */
public class Index implements FormData,IterateData{
	public Index(PageContext pageContext)throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		_DesignConfig = (DesignConfig)pageContext.findAttribute(DesignConfig.FIND_KEY);
		_Map = _DesignConfig.cnvMapData();
	}
	public Object getData(String key){
		return _Map.get(key);
	}

	public void setData(HttpServletRequest request) {
	}

	public void validate() {
	}

	public void logic(){
	}

	public Iterator getIterator(String name){
		Iterator it = null;
		// Only the names "desigin" and "image" are matched; any other name returns null. The
		// iteration order follows the config map's values.
		if(name.equals("desigin")){
			it = _DesignConfig.getDesignDef().values().iterator();
		}else if(name.equals("image")){
			it = _DesignConfig.getImageDef().values().iterator();
		}
		return it;
	}
	private DesignConfig _DesignConfig;
	private Map _Map;
}
