<!DOCTYPE html>
<html>
<head>
<#include "/master/common-head-part.ftl">
</head>
<body>
<#-- 权限详情 -->
<h3>权限详情</h3>
<table border="1">
    <tr><th>菜单名称</th><td>${authMang.menuName!}</td></tr>
    <tr><th>菜单URL</th><td>${authMang.menuUrl!}</td></tr>
    <tr><th>类型</th><td>${("1" == authMang.menuType)?string("按钮", "菜单")}</td></tr>
    <tr><th>权限标识</th><td>${authMang.authTag!}</td></tr>
    <tr><th>系统菜单</th><td>${("1" == authMang.isSysMenu)?string("是", "否")}</td></tr>
    <tr><th>备注</th><td>${authMang.remarks!}</td></tr>
</table>
<p><a href="${ctx}/authMang/toAuthMangListView">返回</a></p>
</body>
</html>
