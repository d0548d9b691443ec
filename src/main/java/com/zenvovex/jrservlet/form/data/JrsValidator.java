package com.zenvovex.jrservlet.form.data;

import com.zenvovex.jrservlet.taglib.core.Validator;

/**
 * The Check methods return true when the value contains a disallowed character, so true means
 * invalid.
 */
public class JrsValidator extends Validator{

	/**
	 * URLチェック<br>
	 * [^@\.a-z0-9:/A-Z_-]と一致するを除外する <br>
	 * http://www.yahoo.co.jp/para/_jkl-sub.jsp
	 * @param val  url　string
	 * @return 不正文字列 True
	 */
	public static boolean CheckUrl(String val) {
		return checkFomat(val,"[^@\\.a-z0-9:/A-Z_-]");
	}

	/**
	 * Javaクラスチェック<br>
	 * [^a-zA-Z0-9._]と一致するを除外する <br>
	 * パッケージ_
	 * @param val  string
	 * @return 不正文字列 True
	 */
	public static boolean CheckClass(String val) {
		// Null is treated as valid; required fields need checkEmpty as well.
		if(val==null) return false;
		return checkFomat(val,"[^a-zA-Z0-9._]");
	}

	/**
	 * 英数字チェック <br>
	 * [^a-zA-Z0-9]と一致するを除外する
	 * @param val  string
	 * @return 不正文字列 True
	 */
	public static boolean CheckAlphanumeric(String val) {
		if(val==null) return false;
		return checkFomat(val,"[^a-zA-Z0-9]");
	}

	/**
	 * 数字チェック <br>
	 * [^0-9]と一致するを除外する
	 * @param val  string
	 * @return 不正文字列 True
	 */
	public static boolean CheckDigit(String val) {
		if(val==null) return false;
		return checkFomat(val,"[^0-9]");
	}

}
