<#-- 角色在某区域上的数据权限：每个业务数据项一个勾选框 -->
<h3>区域数据权限</h3>
<p>角色：${dataX.roleName!}　区域：${dataX.areaPath!}</p>
<form id="permissionForm">
    <div id="defines"></div>
    <p><label><input type="checkbox" name="inheritable"> 接受上级区域的设置</label></p>
    <p><label><input type="checkbox" name="inherit"> 同时设置下级区域</label></p>
    <button type="submit">保存</button>
</form>
<script>
var form = document.getElementById("permissionForm"), data = __kit_form_data__.form, defines = [];
form.elements.namedItem("inheritable").checked = data.inheritable;
// 权限位从permissionValueS右端数起，position为0即最后一位
kitPost("/sys/areaPermission/fetchAreaBizDataDefines").then(function (r) {
    defines = r.data;
    var s = data.permissionValueS || "";
    defines.forEach(function (d) {
        var label = document.createElement("label"), box = document.createElement("input");
        box.type = "checkbox";
        box.id = "define" + d.position;
        box.checked = s.charAt(s.length - 1 - d.position) === "1";
        label.appendChild(box);
        label.appendChild(document.createTextNode(" " + d.name + " "));
        document.getElementById("defines").appendChild(label);
    });
});
form.onsubmit = function () {
    var s = data.permissionValueS || "0", w = s.length;
    defines.forEach(function (d) { w = Math.max(w, d.position + 1); });
    s = s.padStart(w, "0").split("");
    defines.forEach(function (d) { s[w - 1 - d.position] = document.getElementById("define" + d.position).checked ? "1" : "0"; });
    var params = {permissionId: data.permissionId, permissionValueS: s.join("")};
    if (form.elements.namedItem("inheritable").checked) params.inheritable = "1";
    if (form.elements.namedItem("inherit").checked) params.inherit = "1";
    kitPost("/sys/areaPermission/savePermission", params).then(function (r) {
        if (r && r.type) return;
        if (window.opener && window.opener.refresh) window.opener.refresh();
        window.close();
    });
    return false;
};
</script>
