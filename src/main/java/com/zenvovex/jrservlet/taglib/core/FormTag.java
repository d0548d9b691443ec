/*
 * JSP tag that creates the page's FormData from the class named by type and stores it in
 * DataManager, where the page's other tags read it. A GET simply renders the body. A POST runs
 * setData, validate and logic in that order and then redirects to the success page; doEndTag then
 * skips the rest of the page through _Redirected. A ValidateError from any of the three steps
 * stops the chain, prints its messages as an escaped list and still renders the body.
 */
package com.zenvovex.jrservlet.taglib.core;

import com.zenvovex.jrservlet.taglib.html.DispTag;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * フォームタグ。FormData を生成し、POST のときは入力・検証・処理を行う
 */
public class FormTag extends TagSupport {
	private String _Type;
	private String _Success;
	private boolean _Redirected;

	/**
	 * FormData のクラス名
	 */
	public void setType(String type) {
		_Type = type;
	}

	/**
	 * 処理が成功したときの遷移先
	 */
	public void setSuccess(String success) {
		_Success = success;
	}

	public int doStartTag() throws JspException {
		// Reset on every start so that a flag left by an earlier use of this handler cannot make
		// doEndTag skip a page.
		_Redirected = false;
		FormData formData;
		try {
			// The class needs a public constructor taking PageContext. An exception thrown inside
			// that constructor is unwrapped, so the JspException carries the real cause.
			formData = (FormData) Class.forName(_Type).getConstructor(new Class[] { PageContext.class })
					.newInstance(new Object[] { pageContext });
		} catch (InvocationTargetException e) {
			throw new JspException(e.getTargetException());
		} catch (Exception e) {
			throw new JspException(e);
		}
		DataManager.setFormData(pageContext, formData);

		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		if (!"POST".equals(request.getMethod())) {
			return EVAL_BODY_INCLUDE;
		}
		try {
			formData.setData(request);
			formData.validate();
			formData.logic();
			((HttpServletResponse) pageContext.getResponse()).sendRedirect(_Success);
			_Redirected = true;
			return SKIP_BODY;
		} catch (ValidateError e) {
			printMsg(e);
			return EVAL_BODY_INCLUDE;
		} catch (IOException e) {
			throw new JspException(e);
		}
	}

	public int doEndTag() {
		return _Redirected ? SKIP_PAGE : EVAL_PAGE;
	}

	private void printMsg(ValidateError e) throws JspException {
		try {
			JspWriter out = pageContext.getOut();
			out.println("<ul class=\"error\">");
			for (Iterator it = e.getMsg().iterator(); it.hasNext();) {
				out.print("<li>");
				out.print(DispTag.escapeHtml((String) it.next()));
				out.println("</li>");
			}
			out.println("</ul>");
		} catch (IOException ioe) {
			throw new JspException(ioe);
		}
	}
}
