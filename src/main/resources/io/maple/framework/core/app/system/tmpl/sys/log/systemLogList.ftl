<#-- 操作日志列表 -->
<h3>操作日志</h3>
<form id="query" onsubmit="load(1); return false;">
    <label>操作人 <input name="operateUserName"></label> <label>操作URI <input name="operateUri"></label>
    <label>IP <input name="operateIp"></label>
    <button type="submit">查询</button>
</form>
<table border="1">
    <thead><tr><th>时间</th><th>操作人</th><th>操作URI</th><th>IP</th><th>消息</th></tr></thead>
    <tbody id="rows"></tbody>
</table>
<p><button onclick="load(pageNow - 1)">上一页</button> <span id="pager"></span> <button onclick="load(pageNow + 1)">下一页</button></p>
<script>
var pageNow = 1, pageCount = 1;
function load(n) {
    if (n < 1 || n > pageCount) return;
    var q = document.getElementById("query");
    kitPost("/sys/log/fetchSysLogPager", {pageNow: n, pageSize: 20, operateUserName: q.elements.operateUserName.value, operateUri: q.elements.operateUri.value, operateIp: q.elements.operateIp.value}).then(function (page) {
        var rows = document.getElementById("rows");
        rows.innerHTML = "";
        if (page.msg) document.getElementById("pager").textContent = page.msg;
        if (!page.data) return;
        pageNow = n;
        pageCount = Math.max(page.pageCount, 1);
        document.getElementById("pager").textContent = "第 " + pageNow + " / " + pageCount + " 页，共 " + page.total + " 条";
        page.data.forEach(function (item) {
            var tr = rows.insertRow();
            ["createTime", "operateUserName", "operateUri", "operateIp", "message"].forEach(function (k) { tr.insertCell().textContent = item[k] || ""; });
        });
    });
}
load(1);
</script>
