<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="jrs" uri="/WEB-INF/jrs.tld" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>JRServlet アップロード</title></head>
<body>
<h2>デザインファイルのアップロード</h2>
<jrs:form type="com.zenvovex.jrservlet.form.data.Upload" success="index.jsp">
<form method="post" enctype="multipart/form-data">
<jrs:file name="fileName" size="40"/>
<input type="submit" value="アップロード">
</form>
</jrs:form>
<p><a href="index.jsp">一覧へ</a></p>
</body>
</html>
