<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="jrs" uri="/WEB-INF/jrs.tld" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>JRServlet 基本設定</title></head>
<body>
<h2>基本設定</h2>
<jrs:form type="com.zenvovex.jrservlet.form.data.Main" success="index.jsp">
<form method="post">
<table>
<tr><th>Driver</th><td><jrs:text name="drivers" size="40"/></td></tr>
<tr><th>URL</th><td><jrs:text name="url" size="40"/></td></tr>
<tr><th>User</th><td><jrs:text name="user" size="20"/></td></tr>
<tr><th>Password</th><td><jrs:password name="password" size="20"/></td></tr>
<tr><th>最大コネクト数</th><td><jrs:text name="maxConnect" size="5"/></td></tr>
<tr><th>最小コネクト数</th><td><jrs:text name="minConnect" size="5"/></td></tr>
<tr><th>セキュリティークラス</th><td><jrs:text name="security" size="40"/></td></tr>
</table>
<input type="submit" value="保存">
</form>
</jrs:form>
<p><a href="index.jsp">一覧へ</a></p>
</body>
</html>
