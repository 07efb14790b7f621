<#-- 外部接口列表 -->
<h3>外部接口</h3>
<form id="query" onsubmit="load(1); return false;">
    <label>接口号 <input name="serviceId"></label> <label>描述 <input name="description"></label>
    <button type="submit">查询</button>
    <a href="${ctx}/sys/exinterface/entry" target="_blank">新增</a>
</form>
<table border="1">
    <thead><tr><th>接口号</th><th>Bean ID</th><th>类名</th><th>描述</th><th>创建时间</th><th></th></tr></thead>
    <tbody id="rows"></tbody>
</table>
<p><button onclick="load(pageNow - 1)">上一页</button> <span id="pager"></span> <button onclick="load(pageNow + 1)">下一页</button></p>
<script>
var pageNow = 1, pageCount = 1;
function load(n) {
    if (n < 1 || n > pageCount) return;
    var q = document.getElementById("query");
    kitPost("/sys/exinterface/fetchExternalInterfaces", {pageNow: n, pageSize: 20, serviceId: q.elements.serviceId.value, description: q.elements.description.value}).then(function (page) {
        var rows = document.getElementById("rows");
        rows.innerHTML = "";
        pageNow = n;
        pageCount = Math.max(page.pageCount, 1);
        document.getElementById("pager").textContent = "第 " + pageNow + " / " + pageCount + " 页，共 " + page.total + " 条";
        page.data.forEach(function (item) {
            var tr = rows.insertRow();
            ["serviceId", "beanId", "className", "description", "createTime"].forEach(function (k) { tr.insertCell().textContent = k === "createTime" && item[k] ? new Date(item[k]).toLocaleString() : item[k] || ""; });
            var cell = tr.insertCell();
            cell.innerHTML = '<a href="' + kitUrl("/sys/exinterface/entry?id=" + item.id) + '" target="_blank">编辑</a> <button>删除</button>';
            cell.lastChild.onclick = function () {
                if (confirm("确定删除接口 " + item.serviceId + "？")) kitPost("/sys/exinterface/removeExternalInterface", {serviceId: item.serviceId}).then(function () { load(1); });
            };
        });
    });
}
load(1);
</script>
