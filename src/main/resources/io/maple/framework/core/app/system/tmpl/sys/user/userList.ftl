<#-- 用户管理 -->
<h3>用户管理</h3>
<form onsubmit="loadUsers(); return false;">
    <label>姓名 <input id="name"></label> <button type="submit">查询</button>
    <a href="${ctx}/sys/user/entry">新增用户</a> <a href="${ctx}/sys/user/amendPassword">修改我的密码</a>
</form>
<table border="1">
    <thead><tr><th>用户名</th><th>姓名</th><th>手机</th><th>动态口令</th><th>操作</th></tr></thead>
    <tbody id="rows"></tbody>
</table>
<script>
function loadUsers() {
    kitPost('/sys/user/fetchUserPage', {pageNow: 1, pageSize: 100, name: document.getElementById('name').value}).then(function (page) {
        document.getElementById('rows').innerHTML = page.data.map(function (u) {
            return '<tr><td>' + u.userName + '</td><td>' + u.name + '</td><td>' + (u.mobilePhone || '') + '</td><td>' + u.enableTotpTxt + '</td><td>'
                + '<a href="' + kitUrl('/sys/user/entry?id=' + u.id) + '">编辑</a> '
                + '<button onclick="userAct(\'removeUser\', {ids: \'' + u.id + '\'}, \'删除该用户？\')">删除</button> '
                + '<button onclick="resetPassword(\'' + u.id + '\')">重置密码</button> '
                + '<button onclick="userAct(\'' + (u.enableTotp == 1 ? 'closeTotp' : 'openTotp') + '\', {id: \'' + u.id + '\'})">' + (u.enableTotp == 1 ? '关闭' : '开启') + '动态口令</button>'
                + '</td></tr>';
        }).join('');
    });
}

function userAct(action, params, question) {
    if (question && !confirm(question)) return;
    kitPost('/sys/user/' + action, params).then(function (r) { if (r.__default_succ__) loadUsers(); });
}

function resetPassword(id) {
    var p = prompt('新密码');
    if (p) userAct('resetPassword', {id: id, passWord: p, surePassWord: p});
}

loadUsers();
</script>
