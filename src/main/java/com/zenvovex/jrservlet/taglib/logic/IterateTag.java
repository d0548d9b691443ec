/*
 * Repeats its body over the iterator that the page's IterateData returns for name, putting each
 * element into the page attribute named by id. When the elements run out, or the iterator is null,
 * next removes the attribute and the body is skipped, so nothing is left behind after the loop.
 */
package com.zenvovex.jrservlet.taglib.logic;

import com.zenvovex.jrservlet.taglib.core.DataManager;

import java.util.Iterator;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * 繰り返しタグ。IterateData の各要素を id のページ属性に置いて本体を繰り返す
 */
public class IterateTag extends TagSupport {
	private String _Name;
	private Iterator _Iterator;

	public void setName(String name) {
		_Name = name;
	}

	public int doStartTag() {
		IterateData iterateData = (IterateData) DataManager.getFormData(pageContext);
		_Iterator = iterateData.getIterator(_Name);
		return next() ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	public int doAfterBody() {
		return next() ? EVAL_BODY_AGAIN : SKIP_BODY;
	}

	private boolean next() {
		if (_Iterator != null && _Iterator.hasNext()) {
			pageContext.setAttribute(getId(), _Iterator.next());
			return true;
		}
		pageContext.removeAttribute(getId());
		return false;
	}
}
