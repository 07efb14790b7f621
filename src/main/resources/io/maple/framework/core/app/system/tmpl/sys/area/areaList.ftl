<#-- 区域管理：区域树，以及所选角色在各区域上的数据权限 -->
<h3>区域管理</h3>
<ul id="areaTree"></ul>
<h3>角色区域数据权限</h3>
<p><label>角色 <select id="roleId" onchange="refresh()"></select></label> 在上面的区域树中点“分配给角色”</p>
<ul id="roleTree"></ul>
<script>
function openDialog(url) {
    window.open(kitUrl(url), "_blank", "width=640,height=420");
}

function tree(params) {
    return kitPost("/sys/area/clientInterface", params);
}

function roleId() {
    return document.getElementById("roleId").value;
}

function permission(action, nodeId) {
    if (!roleId()) return alert("请选择角色");
    kitPost("/sys/areaPermission/" + action, {roleId: roleId(), nodeId: nodeId}).then(refresh);
}

// 有roleId时列出该角色分配了权限的区域，标题后的(1)/(0)表示是否设置了权限位
function loadNodes(ul, id, level, role) {
    tree({m: 6, id: id, roleId: role || ""}).then(function (nodes) {
        ul.innerHTML = "";
        nodes.forEach(function (n) { ul.appendChild(nodeItem(n, level, role)); });
    });
}

function nodeItem(n, level, role) {
    var li = document.createElement("li"), sub = document.createElement("ul"), id = encodeURIComponent(n.id);
    var acts = role ? [
        ["详情", function () { openDialog("/sys/areaPermission/permissionDetail?roleId=" + encodeURIComponent(role) + "&nodeId=" + id); }],
        ["解除", function () { permission("deallocatePermission", n.id); }]
    ] : [
        ["新增下级", function () { openDialog("/sys/area/entry?parentId=" + id + "&level=" + (level + 1)); }],
        ["修改", function () { openDialog("/sys/area/entry?isEdit=true&id=" + id + "&level=" + level); }],
        ["删除", function () {
            if (confirm("删除该区域及其所有下级区域？")) tree({m: 2, id: n.id}).then(function (r) { if (r.__default_succ__) refresh(); });
        }],
        ["分配给角色", function () { permission("allocatePermission", n.id); }]
    ];
    if (n.childrenCount > 0) acts.unshift(["展开", function () { loadNodes(sub, n.id, level + 1, role); }]);
    li.appendChild(document.createTextNode(n.title + " [" + n.id + "] "));
    acts.forEach(function (a) {
        var b = document.createElement("button");
        b.textContent = a[0];
        b.onclick = a[1];
        li.appendChild(b);
    });
    li.appendChild(sub);
    return li;
}

function showTree(ulId, role) {
    var ul = document.getElementById(ulId);
    ul.innerHTML = "";
    if (role === "") return;
    tree({m: 9}).then(function (root) {
        var li = nodeItem(root, 0, role);
        ul.appendChild(li);
        loadNodes(li.lastChild, root.id, 1, role);
    });
}

function refresh() {
    showTree("areaTree", null);
    showTree("roleTree", roleId());
}

kitPost("/sys/role/fetchRoleList").then(function (roles) {
    var select = document.getElementById("roleId");
    (roles || []).forEach(function (r) { select.add(new Option(r.TXT, r.VAL)); });
    refresh();
});
</script>
