<#-- 系统配置项编辑 -->
<h3>系统配置项</h3>
<form id="entry" onsubmit="save(); return false;">
    <input type="hidden" name="id">
    <p><label>代码 <input name="code" required></label></p>
    <p><label>名称 <input name="title" required></label></p>
    <p><label>配置值 <textarea name="value" rows="3" cols="40"></textarea></label></p>
    <p><label>描述 <input name="description" size="40"></label></p>
    <button type="submit">保存</button>
</form>
<script>
var form = document.getElementById("entry");
["id", "code", "title", "value", "description"].forEach(function (k) { form.elements[k].value = __kit_form_data__.form[k] || ""; });
function save() {
    kitPost("/sys/setting/save", new FormData(form)).then(function (r) {
        if (r.__default_succ__) {
            if (window.opener && window.opener.load) window.opener.load(1);
            window.close();
        }
    });
}
</script>
