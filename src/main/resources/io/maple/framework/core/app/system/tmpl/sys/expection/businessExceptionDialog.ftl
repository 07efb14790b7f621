<#-- 业务消息编辑 -->
<h3>业务消息</h3>
<form id="entry" onsubmit="save(); return false;">
    <input type="hidden" name="id">
    <p><label>消息代码 <input name="code" required></label></p>
    <p><label>消息内容 <textarea name="content" rows="3" cols="40" required></textarea></label></p>
    <p><label>创建者 <input name="createBy"></label></p>
    <button type="submit">保存</button>
</form>
<script>
var form = document.getElementById("entry");
["id", "code", "content", "createBy"].forEach(function (k) { form.elements[k].value = __kit_form_data__.form[k] || ""; });
function save() {
    kitPost("/sys/business/message/saveBusinessMessage", new FormData(form)).then(function (r) {
        if (r.__default_succ__) {
            if (window.opener && window.opener.load) window.opener.load(1);
            window.close();
        }
    });
}
</script>
