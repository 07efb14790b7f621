<#-- 角色编辑 -->
<h3>角色信息</h3>
<form id="roleForm" onsubmit="saveRole(this); return false;">
    <input type="hidden" name="id">
    <p><label>角色名称 <input name="roleName" required></label></p>
    <p><label>描述 <input name="roleDetail"></label></p>
    <p><button type="submit">保存</button> <a href="${ctx}/sys/role/roleList.shtml">返回</a></p>
</form>
<script>
var roleData = window.__kit_form_data__ ? __kit_form_data__.form : {};
var roleForm = document.getElementById('roleForm');
['id', 'roleName', 'roleDetail'].forEach(function (k) {
    if (roleData[k]) roleForm.elements[k].value = roleData[k];
});

function saveRole(f) {
    var params = new FormData(f);
    if (!params.get('id')) params.delete('id');
    kitPost('/sys/role/saveRole', params).then(function (r) {
        if (r.__default_succ__) location.href = kitUrl('/sys/role/roleList.shtml');
    });
}
</script>
