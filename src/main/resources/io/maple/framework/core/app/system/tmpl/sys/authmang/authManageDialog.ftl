<#-- 菜单编辑 -->
<h3>菜单信息</h3>
<form id="authForm" onsubmit="saveAuth(this); return false;">
    <input type="hidden" name="id">
    <input type="hidden" name="parentId">
    <input type="hidden" name="isEdit">
    <input type="hidden" name="premenuSery">
    <p><label>菜单名称 <input name="menuName" required></label></p>
    <p><label>菜单URL <input name="menuUrl"></label></p>
    <p><label>类型 <select name="menuType"><option value="0">菜单</option><option value="1">按钮</option></select></label></p>
    <p><label>权限标识 <input name="authTag"></label></p>
    <p><label>系统菜单 <select name="isSysMenu"><option value="1">是</option><option value="0">否</option></select></label></p>
    <p><label>备注 <input name="remarks"></label></p>
    <p><button type="submit">保存</button> <a href="${ctx}/sys/authmang/authMangList.shtml">返回</a></p>
</form>
<script>
var authData = __kit_form_data__.form;
var authForm = document.getElementById('authForm');
['id', 'parentId', 'isEdit', 'premenuSery', 'menuName', 'menuUrl', 'menuType', 'authTag', 'isSysMenu', 'remarks'].forEach(function (k) {
    if (authData[k]) authForm.elements[k].value = authData[k];
});

function saveAuth(f) {
    var params = new FormData(f);
    if (!params.get('id')) params.delete('id');
    kitPost('/authMang/saveAuth', params).then(function (r) {
        if (r && r.id) location.href = kitUrl('/sys/authmang/authMangList.shtml');
    });
}
</script>
