<#-- 组织机构：机构树，新增下级、编辑、移动、删除 -->
<h3>组织机构</h3>
<ul id="tree"></ul>
<script>
function treeCall(params) {
    return kitPost('/sys/group/clientInterface', params);
}

function nodeItem(n) {
    var li = document.createElement('li');
    var extra = n.extra || {};
    li.innerHTML = n.text + ' <a href="' + kitUrl('/sys/group/entry?parentId=' + n.id + '&groupMark=' + extra.groupMark) + '">新增下级</a>'
        + ' <a href="' + kitUrl('/sys/group/entry?isEdit=true&id=' + n.id + '&parentId=' + n.parentId) + '">编辑</a>'
        + ' <button onclick="treeCall({m: 4, id: \'' + n.id + '\', dir: \'up\'}).then(loadTree)">上移</button>'
        + ' <button onclick="treeCall({m: 4, id: \'' + n.id + '\', dir: \'down\'}).then(loadTree)">下移</button>'
        + ' <button onclick="if (confirm(\'删除该机构及其下级？\')) treeCall({m: 2, id: \'' + n.id + '\'}).then(loadTree)">删除</button>';
    if (n.childrenCount > 0) {
        var ul = li.appendChild(document.createElement('ul'));
        treeCall({m: 6, id: n.id}).then(function (children) { children.forEach(function (c) { ul.appendChild(nodeItem(c)); }); });
    }
    return li;
}

function loadTree() {
    var tree = document.getElementById('tree');
    treeCall({m: 8}).then(function (roots) {
        tree.innerHTML = '';
        roots.forEach(function (n) { tree.appendChild(nodeItem(n)); });
    });
}

loadTree();
</script>
