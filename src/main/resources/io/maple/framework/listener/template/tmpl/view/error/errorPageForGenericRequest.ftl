<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统提示</title></head>
<body>
<h3>系统提示</h3>
<p id="errorMessage">${r"${requestScope.SPT_INTAPP_ERROR_MESSAGE}"}</p>
<p><a href="${appContextPath}">返回首页</a></p>
</body>
</html>
