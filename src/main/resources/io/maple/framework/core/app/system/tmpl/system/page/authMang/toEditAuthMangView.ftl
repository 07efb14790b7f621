<!DOCTYPE html>
<html>
<head>
<#include "/master/common-head-part.ftl">
</head>
<body>
<#-- 编辑权限：未在界面上修改的字段以隐藏域原样提交 -->
<h3>编辑权限</h3>
<form id="authMangForm" onsubmit="saveAuthMang(this); return false;">
    <#list ["id", "parentId", "tagName", "menuSery", "menuIcon", "lft", "rgt", "createDate", "isSubmit"] as k>
    <input type="hidden" name="${k}" value="${(authMang[k])!}">
    </#list>
    <p>上级菜单 ${perName!}</p>
    <p><label>菜单名称 <input name="menuName" value="${authMang.menuName!}" required></label></p>
    <p><label>菜单URL <input name="menuUrl" value="${authMang.menuUrl!}"></label></p>
    <p><label>类型 <select name="menuType"><option value="0">菜单</option><option value="1">按钮</option></select></label></p>
    <p><label>权限标识 <input name="authTag" value="${authMang.authTag!}"></label></p>
    <p><label>系统菜单 <select name="isSysMenu"><option value="1">是</option><option value="0">否</option></select></label></p>
    <p><label>备注 <input name="remarks" value="${authMang.remarks!}"></label></p>
    <p><button type="submit">保存</button> <a href="${ctx}/authMang/toAuthMangListView">返回</a></p>
</form>
<script>
var authMangForm = document.getElementById('authMangForm');
authMangForm.elements.menuType.value = '${authMang.menuType!"0"}';
authMangForm.elements.isSysMenu.value = '${authMang.isSysMenu!"1"}';

function saveAuthMang(f) {
    kitPost('/authMang/editAuthMang', new FormData(f)).then(function (r) {
        if (r.statusCode === '200') location.href = kitUrl('/authMang/toAuthMangListView');
    });
}
</script>
</body>
</html>
