package com.zenvovex.jrservlet.config;

/**
 * JRServlet Config дээр ашигаглагдах туслах хэрэгсэл
 */
class LoadUtil {
	private LoadUtil() {
	}

	/**
	 * String-ийг DATA хэлбэр болгоно
	 * 
	 * @param s
	 * @return
	 */
	public static String cnvString(String s) {
		// Empty strings become null, so blank and missing attributes read the same.
		if (s == null)
			return null;
		return (s.length() == 0) ? null : s;
	}
	
}
