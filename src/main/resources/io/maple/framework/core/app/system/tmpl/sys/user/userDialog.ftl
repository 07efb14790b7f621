<#-- 用户编辑：密码留空则不修改 -->
<h3>用户信息</h3>
<form id="userForm" onsubmit="saveUser(this); return false;">
    <input type="hidden" name="id">
    <p><label>用户名 <input name="userName" required></label></p>
    <p><label>密码 <input type="password" name="passWord"></label></p>
    <p><label>姓名 <input name="name" required></label></p>
    <p><label>手机 <input name="mobilePhone"></label></p>
    <p><label>邮箱 <input name="email"></label></p>
    <p><label>组织机构 <select name="groupId" required></select></label></p>
    <p><label>停用 <select name="isStop"><option value="0">否</option><option value="1">是</option></select></label></p>
    <p>角色 <span id="roles"></span></p>
    <p><button type="submit">保存</button> <a href="${ctx}/sys/user/userList.shtml">返回</a></p>
</form>
<script>
var userData = window.__kit_form_data__ ? __kit_form_data__.form : {};
var userForm = document.getElementById('userForm');
['id', 'userName', 'name', 'mobilePhone', 'email', 'isStop'].forEach(function (k) {
    if (userData[k]) userForm.elements[k].value = userData[k];
});
kitPost('/sys/group/fetchGroupInfoPage', {pageNow: 1, pageSize: 1000}).then(function (page) {
    page.data.forEach(function (g) { userForm.elements.groupId.add(new Option(g.groupName, g.id)); });
    if (userData.groupId) userForm.elements.groupId.value = userData.groupId;
});
kitPost('/sys/role/fetchRoleList').then(function (roles) {
    var held = (userData.roleIds || '').split(',');
    document.getElementById('roles').innerHTML = roles.map(function (r) {
        return '<label><input type="checkbox" name="role" value="' + r.VAL + '"' + (held.indexOf(r.VAL) >= 0 ? ' checked' : '') + '> ' + r.TXT + '</label> ';
    }).join('');
});

function saveUser(f) {
    var params = new FormData(f);
    ['id', 'passWord'].forEach(function (k) { if (!params.get(k)) params.delete(k); });
    params.set('roleIds', params.getAll('role').join(','));
    params.delete('role');
    kitPost('/sys/user/saveUser', params).then(function (r) {
        if (r.__default_succ__) location.href = kitUrl('/sys/user/userList.shtml');
    });
}
</script>
