<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="jrs" uri="/WEB-INF/jrs.tld" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>JRServlet 画像定義</title></head>
<body>
<h2>画像定義</h2>
<jrs:form type="com.zenvovex.jrservlet.form.data.Image" success="index.jsp">
<form method="post">
<table>
<tr><th>ID</th><td><jrs:text name="id" size="20"/></td></tr>
<tr><th>データクラス</th><td><jrs:text name="dataClass" size="60"/></td></tr>
</table>
<input type="submit" value="保存"> <input type="submit" name="DEL" value="削除">
</form>
</jrs:form>
<p><a href="index.jsp">一覧へ</a></p>
</body>
</html>
