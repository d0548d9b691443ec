/*
 * Static string checks. checkFomat is true if the pattern matches anywhere in the input, ignoring
 * case. checkEmpty is true for null or "". checkLen is true unless the input has exactly len
 * characters.
 */
package com.zenvovex.jrservlet.taglib.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
	public static boolean checkFomat(String in ,String fmt) {
		Pattern ptn = Pattern.compile(fmt,Pattern.CASE_INSENSITIVE);
		Matcher matcher = ptn.matcher(in);
		return matcher.find();
	}

	public static boolean checkEmpty(String in ) {
		boolean rtn = true;
		if(in != null && in.length() > 0) {
			rtn = false;
		}
		return rtn;
	}

	public static boolean checkLen(String in ,int len) {
		boolean rtn = true;
		if(in != null && in.length()  == len) {
			rtn = false;
		}
		return rtn;
	}

}
