<#-- 系统配置项列表 -->
<h3>系统配置项</h3>
<form id="query" onsubmit="load(1); return false;">
    <label>代码 <input name="code"></label> <label>名称 <input name="title"></label>
    <label>配置值 <input name="value"></label> <label>描述 <input name="description"></label>
    <button type="submit">查询</button>
    <a href="${ctx}/sys/setting/entry" target="_blank">新增</a>
    <button type="button" onclick="removeChecked()">删除所选</button>
    <button type="button" onclick="kitPost('/sys/setting/rebuildCache').then(function (r) { if (r.__default_succ__) alert('缓存已重建'); })">重建缓存</button>
</form>
<table border="1">
    <thead><tr><th></th><th>代码</th><th>名称</th><th>配置值</th><th>描述</th><th></th></tr></thead>
    <tbody id="rows"></tbody>
</table>
<p><button onclick="load(pageNow - 1)">上一页</button> <span id="pager"></span> <button onclick="load(pageNow + 1)">下一页</button></p>
<script>
var pageNow = 1, pageCount = 1;
function load(n) {
    if (n < 1 || n > pageCount) return;
    var q = document.getElementById("query");
    kitPost("/sys/setting/fetchItems", {pageNow: n, pageSize: 20, code: q.elements.code.value, title: q.elements.title.value, value: q.elements.value.value, description: q.elements.description.value}).then(function (page) {
        var rows = document.getElementById("rows");
        rows.innerHTML = "";
        pageNow = n;
        pageCount = Math.max(page.pageCount, 1);
        document.getElementById("pager").textContent = "第 " + pageNow + " / " + pageCount + " 页，共 " + page.total + " 条";
        page.data.forEach(function (item) {
            var tr = rows.insertRow();
            tr.insertCell().innerHTML = '<input type="checkbox" name="ids" value="' + item.id + '">';
            ["code", "title", "value", "description"].forEach(function (k) { tr.insertCell().textContent = item[k] || ""; });
            tr.insertCell().innerHTML = '<a href="' + kitUrl("/sys/setting/entry?id=" + item.id) + '" target="_blank">编辑</a>';
        });
    });
}
function removeChecked() {
    var ids = Array.from(document.querySelectorAll("input[name=ids]:checked")).map(function (c) { return c.value; });
    if (ids.length && confirm("确定删除所选配置项？")) kitPost("/sys/setting/removeItems", {ids: ids.join(",")}).then(function () { load(1); });
}
load(1);
</script>
