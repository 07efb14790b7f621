<#-- 角色管理：角色列表，选中角色后分配、移除用户 -->
<h3>角色管理</h3>
<p><a href="${ctx}/sys/role/entry">新增角色</a></p>
<table border="1">
    <thead><tr><th>角色名称</th><th>描述</th><th>操作</th></tr></thead>
    <tbody id="roles"></tbody>
</table>
<div id="roleUsers" hidden>
    <h4>角色 <span id="roleName"></span> 的用户</h4>
    <table border="1"><tbody id="users"></tbody></table>
    <h4>可分配的用户</h4>
    <table border="1"><tbody id="freeUsers"></tbody></table>
</div>
<script>
var roleId;

function loadRoles() {
    kitPost('/sys/role/fetchRolePage', {pageNow: 1, pageSize: 100}).then(function (page) {
        document.getElementById('roles').innerHTML = page.data.map(function (r) {
            return '<tr><td>' + r.roleName + '</td><td>' + (r.roleDetail || '') + '</td><td>'
                + '<a href="' + kitUrl('/sys/role/entry?id=' + r.id) + '">编辑</a> '
                + '<button onclick="removeRole(\'' + r.id + '\')">删除</button> '
                + '<button onclick="showUsers(\'' + r.id + '\', \'' + r.roleName + '\')">用户</button></td></tr>';
        }).join('');
    });
}

function removeRole(id) {
    if (confirm('删除该角色？')) kitPost('/sys/role/removeRoles', {ids: id}).then(loadRoles);
}

function userRows(page, action, label) {
    return page.data.map(function (u) {
        return '<tr><td>' + u.userName + '</td><td>' + u.name + '</td><td><button onclick="roleUser(\'' + action + '\', \'' + u.id + '\')">' + label + '</button></td></tr>';
    }).join('');
}

function showUsers(id, name) {
    roleId = id;
    document.getElementById('roleName').textContent = name;
    document.getElementById('roleUsers').hidden = false;
    kitPost('/sys/role/fetchUserByRoleId', {pageNow: 1, pageSize: 100, roleId: id}).then(function (page) {
        document.getElementById('users').innerHTML = userRows(page, 'removeUserByRoleId', '移除');
    });
    kitPost('/sys/role/fetchUserNotInRoleId', {pageNow: 1, pageSize: 100, roleId: id}).then(function (page) {
        document.getElementById('freeUsers').innerHTML = userRows(page, 'assignUserByRoleId', '分配');
    });
}

function roleUser(action, userId) {
    kitPost('/sys/role/' + action, {roleId: roleId, ids: userId}).then(function () {
        showUsers(roleId, document.getElementById('roleName').textContent);
    });
}

loadRoles();
</script>
