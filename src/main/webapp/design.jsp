<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="jrs" uri="/WEB-INF/jrs.tld" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>JRServlet デザイン定義</title></head>
<body>
<h2>デザイン定義</h2>
<jrs:form type="com.zenvovex.jrservlet.form.data.Design" success="index.jsp">
<form method="post">
<table>
<tr><th>URL</th><td><jrs:text name="url" size="40"/></td></tr>
<tr><th>出力形式</th><td><jrs:select id="outType"/></td></tr>
<tr><th>ダウンロード</th><td><jrs:check name="downLoad"/></td></tr>
<tr><th>データクラス</th><td><jrs:text name="dataClass" size="60"/></td></tr>
</table>
<input type="submit" value="保存"> <input type="submit" name="DEL" value="削除">
</form>
</jrs:form>
<p><a href="index.jsp">一覧へ</a></p>
</body>
</html>
