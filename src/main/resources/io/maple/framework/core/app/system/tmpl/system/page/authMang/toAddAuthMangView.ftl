<!DOCTYPE html>
<html>
<head>
<#include "/master/common-head-part.ftl">
</head>
<body>
<#-- 新增权限 -->
<h3>新增权限</h3>
<form onsubmit="saveAuthMang(this); return false;">
    <input type="hidden" name="parentId" value="${parentId!}">
    <input type="hidden" name="permenuSery" value="${menuSery!}">
    <p><label>菜单名称 <input name="menuName" required></label></p>
    <p><label>菜单URL <input name="menuUrl"></label></p>
    <p><label>类型 <select name="menuType"><option value="0">菜单</option><option value="1">按钮</option></select></label></p>
    <p><label>权限标识 <input name="authTag"></label></p>
    <p><label>系统菜单 <select name="isSysMenu"><option value="1">是</option><option value="0">否</option></select></label></p>
    <p><label>备注 <input name="remarks"></label></p>
    <p><button type="submit">保存</button> <a href="${ctx}/authMang/toAuthMangListView">返回</a></p>
</form>
<script>
function saveAuthMang(f) {
    kitPost('/authMang/addAuthMang', new FormData(f)).then(function (r) {
        if (r.statusCode === '200') location.href = kitUrl('/authMang/toAuthMangListView');
    });
}
</script>
</body>
</html>
