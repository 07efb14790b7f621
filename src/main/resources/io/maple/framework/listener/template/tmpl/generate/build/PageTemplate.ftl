<#assign module = moduleName?uncap_first>
<#assign Module = moduleName?cap_first>
<h3>${tableComment}</h3>
<form id="${module}Search" onsubmit="${module}PageNow = 1; load${Module}Page(); return false;">
<#list tableDataSearch as item>
    <label>${item.comment?has_content?then(item.comment, item.field)} <input name="${item.attr}"></label>
</#list>
    <button type="submit">查询</button>
    <button type="button" onclick="window.open(kitUrl('/${module}/entry'))">新增</button>
</form>
<table border="1">
    <thead>
        <tr>
<#list tableDataList as item>
            <th>${item.comment?has_content?then(item.comment, item.field)}</th>
</#list>
            <th>操作</th>
        </tr>
    </thead>
    <tbody id="${module}Rows"></tbody>
</table>
<p><button onclick="${module}PageNow--; load${Module}Page();">上一页</button> <span id="${module}Pager"></span> <button onclick="${module}PageNow++; load${Module}Page();">下一页</button></p>
<script>
var ${module}PageNow = 1;

function load${Module}Page() {
    var params = new FormData(document.getElementById("${module}Search"));
    params.append("pageNow", ${module}PageNow);
    params.append("pageSize", 20);
    kitPost("/${module}/fetch${Module}Page", params).then(function (page) {
        var rows = document.getElementById("${module}Rows");
        rows.innerHTML = "";
        ${module}PageNow = page.pageCurrent;
        document.getElementById("${module}Pager").textContent = page.pageCurrent + " / " + page.pageCount + "，共 " + page.total + " 条";
        page.data.forEach(function (row) {
            var tr = rows.insertRow();
            [<#list tableDataList as item>"${item.attr}"<#sep>, </#list>].forEach(function (k) {
                // 日期列以毫秒数返回
                tr.insertCell().textContent = row[k] == null ? "" : typeof row[k] === "number" ? new Date(row[k]).toLocaleString() : row[k];
            });
            var op = tr.insertCell();
            op.innerHTML = '<a href="#">编辑</a> <a href="#">删除</a>';
            op.children[0].onclick = function () { window.open(kitUrl("/${module}/entry?id=" + encodeURIComponent(row.id))); return false; };
            op.children[1].onclick = function () { remove${Module}(row.id); return false; };
        });
    });
}

function remove${Module}(id) {
    if (confirm("确定删除吗？")) {
        kitPost("/${module}/remove${Module}", {ids: id}).then(function (r) {
            if (r.__default_succ__) load${Module}Page();
        });
    }
}

load${Module}Page();
</script>
