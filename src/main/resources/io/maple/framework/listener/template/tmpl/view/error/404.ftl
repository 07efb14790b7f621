<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>404</title></head>
<body>
<h3>404 页面未找到</h3>
<p><a href="${appContextPath}">返回首页</a></p>
</body>
</html>
