package com.zenvovex.jrservlet.util;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * リクエストを扱う共通処理
 */
public class RequestUtil {
	private RequestUtil() {
	}

	/**
	 * Path info without its leading "/", or "" when there is none. /jrs/report/sample.pdf gives
	 * sample.pdf.
	 */
	public static String getPathInfo(HttpServletRequest request) {
		String path = request.getPathInfo();
		if (path == null) {
			return "";
		}
		return path.startsWith("/") ? path.substring(1) : path;
	}

	/**
	 * Puts every request parameter into the map. Where a name comes twice (query string and form
	 * body) the last value wins.
	 */
	public static void putMap(HttpServletRequest request, Map map) {
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String[] values = request.getParameterValues(name);
			map.put(name, values[values.length - 1]);
		}
	}
}
