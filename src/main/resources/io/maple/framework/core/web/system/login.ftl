<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录</title>
<link rel="stylesheet" href="${ctx}/resources/framework/css/framework.css">
</head>
<body>
<h2>系统登录</h2>
<#if message?has_content><p class="message" id="message">${message}</p></#if>
<form method="post" action="${ctx}/login/doLogin">
    <p><label>用户名 <input name="userName" value="${userName!}"></label></p>
    <p><label>密码 <input type="password" name="passWord"></label></p>
    <p><label>验证码 <input name="kaptcha" size="6"></label>
        <img src="${ctx}/login/defaultKaptcha" alt="验证码" onclick="this.src='${ctx}/login/defaultKaptcha?'+Date.now()"></p>
    <p><button type="submit">登录</button></p>
</form>
</body>
</html>
