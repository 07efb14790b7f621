<#-- 区域编辑：新增下级区域或修改区域名称 -->
<h3>区域信息</h3>
<form id="areaForm">
    <input type="hidden" name="parentId"><input type="hidden" name="oldId"><input type="hidden" name="isEdit">
    <p>上级区域 <span id="parentAreaName"></span></p>
    <p><label>区域代码 <input name="id"></label></p>
    <p><label>区域名称 <input name="title"></label></p>
    <button type="submit">保存</button>
</form>
<script>
var form = document.getElementById("areaForm"), data = __kit_form_data__.form;
["parentId", "oldId", "isEdit", "id", "title"].forEach(function (k) { form.elements.namedItem(k).value = data[k] == null ? "" : data[k]; });
// 修改时区域代码不可改
form.elements.namedItem("id").readOnly = data.isEdit === "true";
document.getElementById("parentAreaName").textContent = data.parentAreaName;
form.onsubmit = function () {
    kitPost("/sys/area/saveArea", new FormData(form)).then(function (r) {
        if (r && r.id) {
            if (window.opener && window.opener.refresh) window.opener.refresh();
            window.close();
        }
    });
    return false;
};
</script>
