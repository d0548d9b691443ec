<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="jrs" uri="/WEB-INF/jrs.tld" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>JRServlet</title></head>
<body>
<jrs:form type="com.zenvovex.jrservlet.form.data.Index" success="index.jsp">
<h2>基本設定</h2>
<table border="1">
<tr><th>Driver</th><td><jrs:disp id="drivers"/></td></tr>
<tr><th>URL</th><td><jrs:disp id="url"/></td></tr>
<tr><th>User</th><td><jrs:disp id="user"/></td></tr>
<tr><th>最大コネクト数</th><td><jrs:disp id="maxConnect"/></td></tr>
<tr><th>最小コネクト数</th><td><jrs:disp id="minConnect"/></td></tr>
<tr><th>DataSource</th><td><jrs:disp id="dataSource"/></td></tr>
<tr><th>セキュリティークラス</th><td><jrs:disp id="security"/></td></tr>
</table>
<p><a href="main.jsp">基本設定の変更</a></p>
<h2>デザイン定義</h2>
<table border="1">
<tr><th>URL</th><th>出力形式</th><th>ダウンロード</th><th>データクラス</th><th></th></tr>
<jrs:iterate id="design" name="desigin">
<tr><td><a href="report/${design.url}">${design.url}</a></td><td>${design.outType}</td><td>${design.downLoad}</td><td>${design.dataClass}</td>
<td><a href="design.jsp?url=${design.url}">変更</a> <a href="upload.jsp?url=${design.url}">アップロード</a></td></tr>
</jrs:iterate>
</table>
<p><a href="design.jsp">デザインの追加</a></p>
<h2>画像定義</h2>
<table border="1">
<tr><th>ID</th><th>データクラス</th><th></th></tr>
<jrs:iterate id="image" name="image">
<tr><td>${image.id}</td><td>${image.dataClass}</td><td><a href="image.jsp?id=${image.id}">変更</a></td></tr>
</jrs:iterate>
</table>
<p><a href="image.jsp">画像の追加</a></p>
</jrs:form>
</body>
</html>
