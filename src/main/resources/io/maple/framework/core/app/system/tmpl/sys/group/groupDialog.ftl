<#-- 组织机构编辑 -->
<h3>组织机构信息</h3>
<form id="groupForm" onsubmit="saveGroup(this); return false;">
    <input type="hidden" name="id">
    <input type="hidden" name="parentId">
    <input type="hidden" name="isEdit">
    <p>机构编码 <span id="groupMark"></span></p>
    <p><label>机构名称 <input name="title" required></label></p>
    <p><label>负责人 <input name="principal"></label></p>
    <p><label>联系电话 <input name="phone"></label></p>
    <p><label>说明 <input name="groupDetail"></label></p>
    <p><button type="submit">保存</button> <a href="${ctx}/sys/group/groupList.shtml">返回</a></p>
</form>
<script>
var groupData = __kit_form_data__.form;
var groupForm = document.getElementById('groupForm');
['id', 'parentId', 'isEdit', 'title', 'principal', 'phone', 'groupDetail'].forEach(function (k) {
    if (groupData[k]) groupForm.elements[k].value = groupData[k];
});
document.getElementById('groupMark').textContent = groupData.selfgroupMark || '';

function saveGroup(f) {
    var params = new FormData(f);
    if (!params.get('id')) params.delete('id');
    kitPost('/sys/group/saveGruop', params).then(function (r) {
        if (r && r.id) location.href = kitUrl('/sys/group/groupList.shtml');
    });
}
</script>
