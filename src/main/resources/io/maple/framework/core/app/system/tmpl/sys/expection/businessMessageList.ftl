<#-- 业务消息列表 -->
<h3>业务消息</h3>
<form id="query" onsubmit="load(1); return false;">
    <label>消息代码 <input name="code"></label>
    <button type="submit">查询</button>
    <a href="${ctx}/sys/business/message/entry" target="_blank">新增</a>
    <button type="button" onclick="removeChecked()">删除所选</button>
    <button type="button" onclick="kitPost('/sys/business/message/rebuildCache').then(function (r) { if (r.__default_succ__) alert('缓存已重建'); })">重建缓存</button>
    <button type="button" onclick="preview()">预览消息代码类</button>
    <button type="button" onclick="kitPost('/sys/business/message/generateToProject').then(function (r) { if (r.__default_succ__) alert('已生成MessageCodes.java'); })">生成到项目</button>
</form>
<table border="1">
    <thead><tr><th></th><th>消息代码</th><th>消息内容</th><th>类别</th><th>创建时间</th><th>创建者</th><th></th></tr></thead>
    <tbody id="rows"></tbody>
</table>
<p><button onclick="load(pageNow - 1)">上一页</button> <span id="pager"></span> <button onclick="load(pageNow + 1)">下一页</button></p>
<pre id="preview"></pre>
<script>
var pageNow = 1, pageCount = 1;
function load(n) {
    if (n < 1 || n > pageCount) return;
    kitPost("/sys/business/message/fetchBusinessMessagePager", {pageNow: n, pageSize: 20, code: document.getElementById("query").elements.code.value}).then(function (page) {
        var rows = document.getElementById("rows");
        rows.innerHTML = "";
        pageNow = n;
        pageCount = Math.max(page.pageCount, 1);
        document.getElementById("pager").textContent = "第 " + pageNow + " / " + pageCount + " 页，共 " + page.total + " 条";
        page.data.forEach(function (item) {
            var tr = rows.insertRow();
            tr.insertCell().innerHTML = '<input type="checkbox" name="ids" value="' + item.id + '">';
            ["code", "content", "flag", "createTime", "createBy"].forEach(function (k) { tr.insertCell().textContent = k === "createTime" && item[k] ? new Date(item[k]).toLocaleString() : item[k] || ""; });
            tr.insertCell().innerHTML = '<a href="' + kitUrl("/sys/business/message/entry?id=" + item.id) + '" target="_blank">编辑</a>';
        });
    });
}
function removeChecked() {
    var ids = Array.from(document.querySelectorAll("input[name=ids]:checked")).map(function (c) { return c.value; });
    if (ids.length && confirm("确定删除所选业务消息？")) kitPost("/sys/business/message/removeBusinessMessages", {ids: ids.join(",")}).then(function () { load(1); });
}
function preview() {
    kitPost("/sys/business/message/generatePreview").then(function (r) { document.getElementById("preview").textContent = r.responseString; });
}
load(1);
</script>
