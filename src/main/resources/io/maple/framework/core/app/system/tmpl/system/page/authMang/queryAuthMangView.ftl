<!DOCTYPE html>
<html>
<head>
<#include "/master/common-head-part.ftl">
</head>
<body>
<#-- 权限管理：逐级加载的权限树 -->
<h3>权限管理</h3>
<ul id="tree"></ul>
<script>
// toZtreeAuth 返回的是JavaScript对象字面量文本，不是JSON
function loadChildren(ul, id) {
    kitPost('/authMang/toZtreeAuth', id ? {id: id} : {}).then(function (text) {
        (text ? new Function('return ' + text)() : []).forEach(function (n) {
            var li = ul.appendChild(document.createElement('li'));
            li.innerHTML = n.name
                + ' <a href="' + kitUrl('/authMang/toAddAuthMang?parentId=' + n.id + '&menuSery=' + n.menuSery) + '">新增下级</a>'
                + ' <a href="' + kitUrl('/authMang/toEditAuthMang?id=' + n.id) + '">编辑</a>'
                + ' <a href="' + kitUrl('/authMang/findAuthMang?id=' + n.id) + '">查看</a>';
            if (n.isParent) loadChildren(li.appendChild(document.createElement('ul')), n.id);
        });
    });
}

loadChildren(document.getElementById('tree'));
</script>
</body>
</html>
