<#-- 菜单权限：菜单树的维护，以及把菜单节点授权给角色、撤销授权 -->
<h3>菜单权限</h3>
<p><label>授权角色 <select id="role" onchange="loadTree()"><option value="">（不授权）</option></select></label></p>
<ul id="tree"></ul>
<script>
function treeCall(params) {
    return kitPost('/authMang/clientInterface', params);
}

// 授权层级：二级菜单连同一级菜单，按钮连同其上两级一起授权
function grant(action, n) {
    var level = Math.max(0, 2 - parseInt(n.extra.menuSery || '0', 10));
    kitPost('/authMang/' + action, {nodeId: n.id, roleId: document.getElementById('role').value, level: level}).then(loadTree);
}

function nodeItem(n, granted) {
    var li = document.createElement('li');
    var roleId = document.getElementById('role').value;
    li.innerHTML = n.text + (granted ? ' [已授权]' : '')
        + ' <a href="' + kitUrl('/authMang/entry?level=0&parentId=' + n.id + '&menuSery=' + n.extra.menuSery) + '">新增下级</a>'
        + ' <a href="' + kitUrl('/authMang/entry?level=0&isEdit=true&id=' + n.id) + '">编辑</a>'
        + ' <button onclick="treeCall({m: 4, id: \'' + n.id + '\', dir: \'up\'}).then(loadTree)">上移</button>'
        + ' <button onclick="treeCall({m: 4, id: \'' + n.id + '\', dir: \'down\'}).then(loadTree)">下移</button>'
        + ' <button onclick="if (confirm(\'删除该菜单及其下级？\')) treeCall({m: 2, id: \'' + n.id + '\'}).then(loadTree)">删除</button> ';
    if (roleId) {
        [['authorize', '授权'], ['unauthorize', '撤销']].forEach(function (a) {
            var b = li.appendChild(document.createElement('button'));
            b.textContent = a[1];
            b.onclick = function () { grant(a[0], n); };
        });
    }
    if (n.childrenCount > 0) {
        var ul = li.appendChild(document.createElement('ul'));
        Promise.all([treeCall({m: 6, id: n.id}), roleId ? kitPost('/authMang/authorizedlist', {id: n.id, roleId: roleId}) : []]).then(function (r) {
            var grantedIds = r[1].map(function (g) { return g.id; });
            r[0].forEach(function (c) { ul.appendChild(nodeItem(c, grantedIds.indexOf(c.id) >= 0)); });
        });
    }
    return li;
}

function loadTree() {
    var tree = document.getElementById('tree');
    treeCall({m: 8}).then(function (roots) {
        tree.innerHTML = '';
        roots.forEach(function (n) { tree.appendChild(nodeItem(n, false)); });
    });
}

kitPost('/sys/role/fetchRoleList').then(function (roles) {
    roles.forEach(function (r) { document.getElementById('role').add(new Option(r.TXT, r.VAL)); });
});
loadTree();
</script>
